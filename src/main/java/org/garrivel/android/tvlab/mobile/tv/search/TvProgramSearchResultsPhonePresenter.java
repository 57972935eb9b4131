/*
 * Runs program searches over a two-week window ending on Sunday of the current week, either using
 * the current program as an example or matching a text pattern on the current channel. The last
 * results are kept so a tapped row position can be turned back into a program. Selecting one finds
 * that program's day schedule, first from the shared guide context, then from a synchronous
 * lookup, and finally by a callback request. It then updates the shared context and posts update
 * and playback events.
 */
package org.garrivel.android.tvlab.mobile.tv.search;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.schedule.TvRequestProgramPlaybackEvent;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TvProgramSearchResultsPhonePresenter
        extends MvpBasePresenter<TvProgramSearchResultsPhoneContract.View>
        implements TvProgramSearchResultsPhoneContract.Presenter {

    private static final DateTimeFormatter DATE_PARAM_FORMAT
            = DateTimeFormat.forPattern("ddMMyy");

    private final TvDataContract mDS;
    private final TvGuideContext mTvContext;
    private final boolean mRunInitialSearchByExample;
    private final String mSearchQuery;

    /**
     * Written only by successful searches and read by sendResult; the same list is given to the
     * view, so row positions index it directly.
     */
    private List<TvGuideProgram> mLastResults;

    /**
     * Used for the current-program search; mSearchQuery stays null, so start runs only the example
     * search, and only when the flag is true.
     */
    public TvProgramSearchResultsPhonePresenter(Context context,
                                                TvProgramSearchResultsPhoneContract.View view,
                                                boolean runInitialSearchByExample) {
        super(context, view);

        mRunInitialSearchByExample = runInitialSearchByExample;
        mSearchQuery = null;

        mDS = App.getComponent().getTvDataSource();
        mTvContext = App.getComponent().getTvGuideContext();
    }

    public TvProgramSearchResultsPhonePresenter(Context context,
                                                TvProgramSearchResultsPhoneContract.View view,
                                                String searchQuery) {
        super(context, view);

        mRunInitialSearchByExample = false;
        mSearchQuery = searchQuery;

        mDS = App.getComponent().getTvDataSource();
        mTvContext = App.getComponent().getTvGuideContext();
    }

    /**
     * The example flag wins over a stored query; with neither, nothing is searched until the view
     * calls a search method.
     */
    @Override
    public void start() {
        if (mRunInitialSearchByExample) searchByCurrentProgramExample();
        else if (mSearchQuery != null) searchByPattern(mSearchQuery);
    }

    @Override
    public void searchByCurrentProgramExample() {
        final TvGuideProgram currentProgram = mTvContext.getCurrentProgram();
        // withDayOfWeek keeps the ISO Monday-to-Sunday week, so toDate is this week's Sunday and
        // fromDate the Monday before last: on a Wednesday, toDate is four days ahead and fromDate
        // nine days back, fourteen days inclusive.
        final LocalDate toDate = LocalDate.now().withDayOfWeek(DateTimeConstants.SUNDAY);
        final LocalDate fromDate = toDate.minusDays(13);

        mView.showProgress(R.string.message_progress_search);

        mDS.searchProgramsByExample(currentProgram, fromDate, toDate,
                programs -> {
                    mView.dismissProgress();
                    mLastResults = programs;
                    mView.onSearchResultsReady(programs);
                },
                t -> {
                    mView.dismissProgress();
                    mView.showError(R.string.error_search_program_by_example_string);
                }
        );
    }

    @Override
    public void searchByPattern(String searchPattern) {

        // Null or blank patterns and any whose trimmed length is under five are rejected without a
        // request; "  news " trims to four characters and fails.
        if (TextUtils.isEmpty(searchPattern) || searchPattern.trim().length() < 5) {
            mView.showError(R.string.error_message_search_pattern_too_short);
            return;
        }

        final LocalDate toDate = LocalDate.now().withDayOfWeek(DateTimeConstants.SUNDAY);
        final LocalDate fromDate = toDate.minusDays(13);

        mView.showProgress(R.string.message_progress_search);

        // Unlike the example search, this one is scoped to the current channel's id.
        mDS.searchProgramsByPattern(mTvContext.getCurrentChannel().getId(), searchPattern,
                fromDate, toDate,
                programs -> {
                    mView.dismissProgress();
                    mLastResults = programs;
                    mView.onSearchResultsReady(programs);
                },
                t -> {
                    mView.dismissProgress();
                    mView.showError(R.string.error_search_program_by_example_string);
                }
        );
    }

    @Override
    public boolean isArchiveAvailable() {
        return mTvContext.getCurrentChannel().hasArchive();
    }

    @Override
    public void sendResult(int searchResultPosition) {

        // Rejects taps before any search has completed and positions outside the list, including
        // the -1 an adapter reports for a row without a position.
        if (mLastResults == null) return;
        if (searchResultPosition < 0 || searchResultPosition >= mLastResults.size()) return;

        final TvGuideProgram selectedProgram = mLastResults.get(searchResultPosition);
        // LocalDate built from an instant uses the default time zone, so the day matches the start
        // time as the adapter shows it.
        final LocalDate selectedProgramDate = new LocalDate(selectedProgram.getTime().getStartUnixTimeMillis());

        mTvContext.setBrowsingDate(selectedProgramDate);

        final TvGuideChannel currentChannel = mTvContext.getCurrentChannel();
        final TvGuideDaySchedule currentDaySchedule = mTvContext.getCurrentSchedule();

        /* Check if schedule for the selected program detail is current
         * to avoid extra API call */
        if (currentDaySchedule != null &&
            currentDaySchedule.getChannelId().equals(currentChannel.getId()) &&
            selectedProgramDate.equals(currentDaySchedule.getDate())) {

            setResultContext(currentDaySchedule, selectedProgram);
            mView.notifyOnSelectionAndDismiss();
            return;
        }

        // A non-null synchronous result for this channel and day avoids the callback request
        // below.
        TvGuideDaySchedule cachedSchedule =
                mDS.getSchedule(currentChannel.getId(), selectedProgramDate);
        if (cachedSchedule != null) {
            setResultContext(cachedSchedule, selectedProgram);
            mView.notifyOnSelectionAndDismiss();
            return;
        }

        mView.showProgress();
        mDS.getSchedule(currentChannel.getId(), selectedProgramDate,
            schedule -> {
                mView.dismissProgress();
                // On this path TvUpdateContextEvent is posted once, by setResultContext.
                mTvContext.setCurrentSchedule(schedule);
                setResultContext(schedule, selectedProgram);
                mView.notifyOnSelectionAndDismiss();
            },
            throwable -> {
                mView.dismissProgress();
                mView.showError(R.string.error_getting_today_program);
            }
        );
    }

    /**
     * Makes the given schedule and its date current in the shared context, then posts a context
     * update and a playback request, both carrying the program's position in the schedule and the
     * schedule's item count; every caller dismisses the view only after this.
     */
    private void setResultContext(TvGuideDaySchedule schedule, TvGuideProgram selectedProgram) {
        mTvContext.setCurrentSchedule(schedule);
        mTvContext.setBrowsingDate(schedule.getDate());
        EventBus.getDefault().post(new TvUpdateContextEvent(mTvContext, selectedProgram,
                schedule.getProgramPosition(selectedProgram), schedule.getItems().size()));
        EventBus.getDefault().post(new TvRequestProgramPlaybackEvent(mTvContext, selectedProgram,
                schedule.getProgramPosition(selectedProgram), schedule.getItems().size()));
    }
}
