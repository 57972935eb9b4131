/*
 * Presents the program being played on the phone's program-details panel, taking it from the
 * shared TV guide context and the TV data source. Each entry point (start, channel or program
 * selection, context update) first sets mProgram and mChannel, and then updateProgramView pushes
 * both to the view in one chained call. Day navigation does not touch the view; it checks the day
 * against the data source's week-day range and posts a selection event on the default EventBus.
 */
package org.garrivel.android.tvlab.mobile.tv.playback;

import android.content.Context;

import java.util.Locale;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramDisposition;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramTimeInterval;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDaySelectedEvent;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;

public class TvProgramDataPhonePresenter
        extends MvpBasePresenter<TvProgramDataPhoneContract.View>
        implements TvProgramDataPhoneContract.Presenter
{
    private final TvDataContract mDS;
    private final TvGuideContext mTvContext;
    /**
     * mChannel must be non-null whenever mProgram is, because updateProgramView reads both.
     */
    private TvGuideChannel mChannel;
    private TvGuideProgram mProgram;

    public TvProgramDataPhonePresenter(Context context, TvProgramDataPhoneContract.View view)
    {
        super(context, view);
        mDS = App.getComponent().getTvDataSource();
        mTvContext = App.getComponent().getTvGuideContext();
        mChannel = mTvContext.getCurrentChannel();
    }

    //region MvpBasePresenter
    @Override
    public void start() {
        // With no playback program the channel is cleared and the view is left untouched,
        // including its progress indicator.
        mProgram = mTvContext.getCurrentPlaybackProgram();
        if(mProgram == null) mChannel = null;
        else {
            // The channel is looked up by the program's own channel id, not taken from the
            // context. Its archive flag feeds evaluateDisposition.
            mChannel = mDS.getChannelById(mProgram.getChannelId());
            mProgram.evaluateDisposition(mChannel.hasArchive(), 0);
            updateProgramView();
        }
    }
    //endregion MvpBasePresenter

    //region TvProgramDataPhoneContract.Presenter
    @Override
    public void onChannelSelected() {
        mChannel = mTvContext.getCurrentChannel();
        mProgram = mChannel.getCurrentProgram();
        // The disposition is forced to LIVE here instead of being evaluated from the archive flag.
        mProgram.setDisposition(TvProgramDisposition.LIVE);
        updateProgramView();
    }

    @Override
    public boolean onProgramSelected(TvGuideProgram program) {
        mChannel = mTvContext.getCurrentChannel();
        // Both fields are replaced before the FUTURE check, so a rejected program stays in
        // mProgram even though the view is not redrawn.
        mProgram = program;
        mProgram.evaluateDisposition(mChannel.hasArchive(), 0);
        if(mProgram.getDisposition() == TvProgramDisposition.FUTURE) {
            mView.showAnimatedToast(R.string.error_message_video_not_available);
            return false;
        }
        updateProgramView();
        return true;
    }

    @Override
    public void onPreviousDayRequested(TvGuideWeekDay weekday) {
        // The position is used only as a range check: if the range returns null for the day's
        // date, no event is posted. The next-day handler below behaves the same, so the caller
        // chooses which weekday to pass.
        Integer position = getWeekDayPosition(weekday);
        if(position != null) EventBus.getDefault().post(new TvWeekDaySelectedEvent(mTvContext, weekday, true));
    }

    @Override
    public void onNextDayRequested(TvGuideWeekDay weekday) {
        Integer position = getWeekDayPosition(weekday);
        if(position != null) EventBus.getDefault().post(new TvWeekDaySelectedEvent(mTvContext, weekday, true));
    }

    @Override
    public void onUpdateContext(TvUpdateContextEvent event) {
        // The event's contents are not read; the context's current program is shown instead.
        TvGuideProgram program = mTvContext.getCurrentProgram();
        setAndShowProgram(program);
    }
    //endregion TvProgramDataPhoneContract.Presenter

    private Integer getWeekDayPosition(TvGuideWeekDay weekday) {
        return getWeekDayPosition(weekday.getDate());
    }

    private Integer getWeekDayPosition(LocalDate date) {
        return mDS.getWeekDayRange().getWeekDayPosition(date);
    }

    private void setAndShowProgram(TvGuideProgram program) {
        // Progress is dismissed before the null check, so it clears even when there is no program
        // to show.
        mView.dismissProgress();
        if(program == null) return;

        mProgram = program;
        mChannel = mTvContext.getCurrentChannel();
        mProgram.evaluateDisposition(mChannel.hasArchive(), 0);
        updateProgramView();
    }

    private void updateProgramView() {
        // Worked example: channel 5 titled "News" gives the reference "5. News", and the start and
        // end strings are joined as "start - end". The date joins the weekday and month-day
        // strings, both taken at the program's end, with a space.
        mView.dismissProgress();
        if(mProgram == null) return;

        TvProgramTimeInterval time = mProgram.getTime();
        mView.showProgramDisposition(mProgram.getDisposition())
                .showTitle(mProgram.getTitle())
                .showChannelReference(String.format(Locale.getDefault(), "%d. %s", mChannel.getNumber(), mChannel.getTitle()))
                .showDescription(mProgram.getDescription())
                .setTime(time.getStartTimeString() + " - " + time.getEndTimeString())
                .setDate(time.getWeekDayAtEndString() + " " + time.getMonthDayAtEndString())
                .showTimeLine(true);
    }
}
