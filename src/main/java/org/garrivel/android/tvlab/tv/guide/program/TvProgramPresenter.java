/*
 * Drives the program pane. It keeps the program to show in mProgram, taken from the shared guide
 * context on start and on every context update, or handed in by onProgramSelected, and
 * updateProgramView redraws every field from it. Previous and next day requests go through
 * selectWeekDay, which moves the week-day cursor and then posts a week-day selection whose
 * constructor moves the context's browsing date. Playback requests post an event built from the
 * context's current program, not from mProgram. The data source supplies the week-day range,
 * today's date and the channel lookup.
 */
package org.garrivel.android.tvlab.tv.guide.program;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.domain.presentation.TvProgramPresentationHelper;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.view.accordion.PaneTransitionState;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramTimeInterval;
import org.garrivel.android.tvlab.tv.guide.schedule.TvRequestProgramPlaybackEvent;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDaySelectedEvent;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;

/**
 * Presenter of the program pane: shows the selected program (the context's current program) and
 * keeps the week-day list on the browsing date. A previous or next day request (the schedule list
 * or the playback reached a day edge) moves the week-day cursor and selects that day, which makes
 * the schedule pane load it.
 */
public class TvProgramPresenter
        extends MvpBasePresenter<TvProgramContract.View>
        implements TvProgramContract.Presenter {

    /**
     * Both come from the app component and are final, so the presenter reads the same data source
     * and context for its whole life.
     */
    private final TvDataContract mDS;
    private final TvGuideContext mTvContext;
    /**
     * The program on screen, where null shows the no-data banner. After onProgramSelected it can
     * differ from the context's current program until the next start or context update.
     */
    private TvGuideProgram mProgram;

    public TvProgramPresenter(Context context, TvProgramContract.View view) {
        super(context, view);
        mDS = App.getComponent().getTvDataSource();
        mTvContext = App.getComponent().getTvGuideContext();
    }

    @Override
    public void start() {
        mProgram = mTvContext.getCurrentProgram();
        updateProgramView();
    }

    @Override
    public void setTransitionState(PaneTransitionState transitionState) {
        // A collapsed pane skips the redraw; any other state redraws, so a pane opening again
        // shows fresh values.
        if (transitionState != PaneTransitionState.COLLAPSED) updateProgramView();
    }

    @Override
    public List<Uri> getPosterUris() {
        // Gives a new empty list rather than null when there is no program or no posters, so the
        // slide show always receives a list.
        return mProgram != null && mProgram.getAllPosterUris() != null ?
                mProgram.getAllPosterUris() : new ArrayList<>();
    }

    /**
     * Plays the shown program, which is the context's current program.
     */
    @Override
    public void onProgramPlaybackRequested() {
        // The event's single-argument constructor reads the program and its position from the
        // context, so nothing is posted while the context has no current program.
        if (mTvContext.getCurrentProgram() == null) return;
        EventBus.getDefault().post(new TvRequestProgramPlaybackEvent(mTvContext));
    }

    @Override
    public void onProgramSelected(TvGuideProgram program) {
        mProgram = program;
        updateProgramView();
    }

    @Override
    public void onUpdateContext(TvUpdateContextEvent event) {
        // The context may now hold another current program and browsing date, so both the program
        // fields and the week-day cursor are refreshed.
        mProgram = mTvContext.getCurrentProgram();
        updateProgramView();
        mView.updateWeekDaySelectPosition(getWeekDaySelectPosition());
    }

    @Override
    public void onPreviousDayRequested(TvGuideWeekDay weekDay) {
        selectWeekDay(weekDay);
    }

    @Override
    public void onNextDayRequested(TvGuideWeekDay weekDay) {
        selectWeekDay(weekDay);
    }

    /**
     * Days outside the week-day range are ignored.
     */
    private void selectWeekDay(TvGuideWeekDay weekDay) {
        // The position is the day's offset from the range's first day: if the range starts on a
        // Monday, the Wednesday gives 2. Null means the date lies outside the range, and then
        // neither the cursor nor the selection changes.
        Integer position = mDS.getWeekDayRange().getWeekDayPosition(weekDay.getDate());
        if (position == null) return;
        // The cursor moves before posting. The event's constructor sets the browsing date, and the
        // true flag marks the selection as coming from day scrolling.
        mView.updateWeekDaySelectPosition(position);
        EventBus.getDefault().post(new TvWeekDaySelectedEvent(mTvContext, weekDay, true));
    }

    @Override
    public List<TvGuideWeekDay> getWeekDays() {
        return mDS.getWeekDayRange().getWeekDays();
    }

    /**
     * The position of the browsing date (today when there is none); 0 when it lies outside the
     * range.
     */
    @Override
    public int getWeekDaySelectPosition() {
        // With no browsing date yet, the data source's current date is used, so the list opens on
        // today when today is inside the range.
        LocalDate date = mTvContext.getBrowsingDate() != null ?
                mTvContext.getBrowsingDate() : mDS.getCurrentDate();
        Integer position = mDS.getWeekDayRange().getWeekDayPosition(date);
        return position != null ? position : 0;
    }

    private void updateProgramView() {
        // With no program the slide show is hidden and the banner shown, and the early return
        // keeps every later field from reading a null program.
        if (mProgram == null) {
            mView.hidePosterSlideShow();
            mView.showNoDataBanner();
            return;
        }
        mView.removeNoDataBanner();

        // The disposition is evaluated against the channel's archive flag before it is shown. When
        // the channel is unknown, the program keeps whatever disposition it already had.
        TvGuideChannel channel = mDS.getChannelById(mProgram.getChannelId());
        if (channel != null) mProgram.evaluateDisposition(channel.hasArchive(), 0);

        TvProgramPresentationHelper helper = new TvProgramPresentationHelper(mContext, mProgram);
        // Begin and end read as the time, two spaces, the week day, a space and the month day.
        // Without a time interval they are empty and the time line shows 0. An age group of 16 is
        // shown as "16+".
        TvProgramTimeInterval time = mProgram.getTime();
        mView.showProgramDisposition(mProgram.getDisposition())
                .showTitle(helper.buildTitleCompound())
                .showDetails(helper.hasDetailsToShow() ? helper.buildProductionAndAwardsShort() : null)
                .showDescription(mProgram.getDescription())
                .showBegin(time != null ? String.format("%s  %s %s", time.getStartTimeString(),
                        time.getWeekDayAtStartString(), time.getMonthDayAtStartString()) : "")
                .showEnd(time != null ? String.format("%s  %s %s", time.getEndTimeString(),
                        time.getWeekDayAtEndString(), time.getMonthDayAtEndString()) : "")
                .showRating(formatRating(mProgram.getKinopoiskRating()),
                        formatRating(mProgram.getImdbRating()))
                .showPhotoGallery(mProgram.getCredits())
                .showAgeLimitation(mProgram.getAgeGroup() != null ? mProgram.getAgeGroup() + "+" : "")
                .showTimeLine(time != null ? time.getProgressPercent() : 0)
                .showCompactDigestExtract(helper.buildCompactDigestExtract())
                .showCompactCredits(helper.buildCompactCreditList());
        // Started after all fields are set; with no posters it gets an empty list.
        mView.startPosterSlideShow(getPosterUris());
    }

    private static String formatRating(Float rating) {
        // A null or non-positive rating becomes null, so 0 counts as missing. 7.46 becomes "7.5",
        // written with the default locale's decimal separator.
        return rating != null && rating > 0 ? String.format(Locale.getDefault(), "%.1f", rating) : null;
    }
}
