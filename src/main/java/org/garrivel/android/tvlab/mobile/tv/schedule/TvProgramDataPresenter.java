/*
 * Fills a channel header and an expandable details block, either for a channel's current program
 * or for a given program. bindChannel asks the data source for the channel's schedule and shows
 * the header from the result callback, while bindProgram shows the header at once. The fields
 * channel, program and helper keep the last bound state that onDetailsBlockToggle reads. mBindSeq
 * lets a schedule callback detect that a newer bind has replaced its request.
 */
package org.garrivel.android.tvlab.mobile.tv.schedule;

import android.content.Context;

import org.garrivel.android.tvlab.BuildConfig;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.domain.presentation.TvProgramPresentationHelper;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramTimeInterval;

import timber.log.Timber;

public class TvProgramDataPresenter extends MvpBasePresenter<TvProgramDataContract.View>
        implements TvProgramDataContract.Presenter {

    /** Reference to application data source for convenience */
    private final TvDataContract mDS;

    private TvGuideChannel channel;
    private TvGuideProgram program;
    private TvProgramPresentationHelper helper;
    /**
     * Every bind call raises this counter, and a schedule callback goes on only if the value it
     * captured still matches.
     */
    private int mBindSeq;

    TvProgramDataPresenter(Context ctx, TvProgramDataContract.View view) {
        super(ctx, view);
        mDS = App.getComponent().getTvDataSource();
    }

    @Override
    public void start() {
        // Do nothing in default presenter
    }

    @Override
    public void bindChannel(long channelId) {
        // Collapse the details block and clear the previous program, so a toggle made before the
        // schedule answers does nothing.
        mView.resetDetailsBlock();
        mView.showDetailsBlock(false);
        program = null;
        helper = null;
        // Capture this bind's number. If bindChannel or bindProgram runs again before a callback,
        // for example raising mBindSeq from 3 to 4, the callback holding 3 returns early and
        // cannot overwrite the newer header.
        final int bindSeq = ++mBindSeq;
        // Bind channel
        channel = mDS.getChannelById(channelId);
        // Get the channel's schedule for the current date
        mDS.getSchedule(channelId, mDS.getCurrentDate(),
            s -> {
                if (bindSeq != mBindSeq) {
                    return;
                }
                program = s.getCurrentProgram();
                // Fall back to the program the channel itself reports as current when the schedule
                // has none.
                if (program == null) {
                    program = channel.getCurrentProgram();
                }
                showHeader(program, true);
            },
            e -> {
                if (bindSeq != mBindSeq) {
                    return;
                }
                // On failure the field program stays null and details are not allowed, so the
                // header still shows but the toggle is hidden and onDetailsBlockToggle can only
                // collapse.
                showHeader(channel.getCurrentProgram(), false);
                if (BuildConfig.BUILD_FOR_TESTER) {
                    mView.showError(e.getMessage());
                } else {
                    mView.showError(e.getMessage());
                }
                Timber.e(e, "%s @fetchSchedule", LogTopic.CRITICAL);
            });
    }

    /**
     * Show channel header with the given program and update the details toggle.
     */
    private void showHeader(TvGuideProgram program, boolean allowDetails) {
        // The helper is rebuilt even for a null program. The parameter shadows the field, so each
        // caller decides which program is shown.
        helper = new TvProgramPresentationHelper(mContext, program);
        TvProgramTimeInterval time = program != null ? program.getTime() : null;
        // Title order: the loading text until the EPG is preloaded, then an empty title for a
        // missing program or title, then the compound title, and otherwise the not-available text.
        String programTitle = mDS.isEpgPreloaded() ?
                program == null || program.getTitle() == null ? "" :
                // Title is available for day
                        program.isTitleAvailable() ? helper.buildTitleCompound() :
                                mContext.getString(
                                        R.string.title_channel_program_not_available
                                ) :
                mContext.getString(R.string.title_channel_program_loading);
        // The description puts the slot's date-time string before the title. Progress is 0 when
        // the channel has no schedule or the program has no time.
        mView.showHeader(
                channel.getLogoUri(),
                String.valueOf(channel.getNumber()),
                channel.getTitle(),
                (time != null ? time.getDateTimeString(mContext) + " " : "") + programTitle,
                channel.hasSchedule() && time != null ? time.getProgressPercent() : 0
        );
        // The toggle appears only when details are allowed, a program exists and the helper has
        // something to show.
        mView.showDetailsToggle(allowDetails && program != null && helper.hasDetailsToShow());
    }

    @Override
    public void bindProgram(TvGuideProgram program) {
        // Raising the sequence discards any pending schedule callback from an earlier bindChannel,
        // so it cannot replace this program's header.
        mBindSeq++;
        mView.resetDetailsBlock();
        mView.showDetailsBlock(false);
        this.program = program;
        // The program must be non-null here, since its channel id is read before any check.
        channel = mDS.getChannelById(program.getChannelId());
        helper = new TvProgramPresentationHelper(mContext, program);
        TvProgramTimeInterval time = program.getTime();
        String programTitle = program != null && program.isTitleAvailable() ?
                helper.buildTitleCompound() :
                mContext.getString(R.string.title_channel_program_not_available);
        // Unlike showHeader, this uses the short time string and leaves the details toggle's
        // visibility as it was.
        mView.showHeader(
                channel.getLogoUri(),
                String.valueOf(channel.getNumber()),
                channel.getTitle(),
                (time != null ? time.getShortTimeString() + " " : "") + programTitle,
                channel.hasSchedule() && time != null ? time.getProgressPercent() : 0
        );
    }

    @Override
    public void onDetailsBlockToggle() {
        // The block expands only when it is hidden and a program is bound. The helper is set
        // wherever program is, so the chained builders always have one. Any other state collapses
        // the block.
        if (!mView.isDetailsBlockShown() && program != null) {
            mView.showDetailsBlock(true)
                    .showCompactDigestExtract(helper.buildCompactDigestExtract())
                    .showDescription(program.getDescription())
                    .showPhotoGallery(program.getCredits())
                    .showCompactCredits(helper.buildCompactCreditList())
                    .showDetails(helper.buildProductionAndAwardsShort());
        } else {
            mView.showDetailsBlock(false);
        }
    }
}
