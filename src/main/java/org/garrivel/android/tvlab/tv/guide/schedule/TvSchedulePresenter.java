/*
 * Keeps the program guide's day-schedule screen in step with a shared TvGuideContext, which holds
 * the current channel, schedule, program and browsing date. Channel, week-day and playback events
 * all lead into fetchSchedule. That method reuses the cached schedule, reads one from the data
 * source directly, or loads it through callbacks, then stores it in the context. It then posts a
 * TvProgramSelectedEvent on the EventBus to pick a program. Finally it updates the header,
 * week-day selector and message banner of the view.
 */
package org.garrivel.android.tvlab.tv.guide.schedule;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import org.garrivel.android.tvlab.BuildConfig;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelSelectedEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.garrivel.android.tvlab.tv.guide.playback.TvProgramPlaybackEvent;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDayActionEvent;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDaySelectedEvent;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class TvSchedulePresenter implements TvScheduleContract.Presenter {

    private static final DateTimeFormatter DATE_HEADER_FORMAT = DateTimeFormat.forPattern("dd/MM");

    private final Context mContext;
    private final TvDataContract mDS;
    private final TvScheduleContract.View mView;
    private final TvGuideContext mTvContext;
    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and onChannelPlaybackRequested skips the title update.
     */
    private Toolbar mToolbar;


    public TvSchedulePresenter(TvScheduleContract.View view) {
        mContext = App.getContext();
        mDS = App.getComponent().getTvDataSource();
        mTvContext = App.getComponent().getTvGuideContext();
        mView = view;
    }

    public TvSchedulePresenter(TvScheduleContract.View view, Toolbar toolbar) {
        mContext = App.getContext();
        mDS = App.getComponent().getTvDataSource();
        mTvContext = App.getComponent().getTvGuideContext();
        mView = view;
        mToolbar = toolbar;
    }


    @Override
    public void start() {
        fetchSchedule(false, false);
    }


    @Override
    public TvGuideDaySchedule getSchedule() {
        return mTvContext.getCurrentSchedule();
    }


    @Override
    public void onChannelSelected(TvChannelSelectedEvent event) {
        fetchSchedule(false, false);
    }


    @Override
    public void onChannelPlaybackRequested(long channelId) {
        if (mToolbar != null) {
            mToolbar.setTitle(mDS.getChannelById(channelId).getTitle());
        }
        // Resets the browsing date to the data source's today before fetching, so fetchSchedule
        // loads today's schedule instead of the day being browsed.
        LocalDate today = mDS.getCurrentDate();
        mTvContext.setBrowsingDate(today);
        fetchSchedule(false, false);
        Integer weekDayPosition = mDS.getWeekDayRange().getWeekDayPosition(today);
        // A null position means today is outside the week-day range, so the selector is left where
        // it is.
        if (weekDayPosition != null) {
            mView.setDaySelectorPosition(weekDayPosition);
        }
    }


    @Override
    public void onProgramPlaybackEvent(TvProgramPlaybackEvent event) {
        int listPosition = event.getSelectListPosition();
        // Negative positions mean the event carries no list selection, so nothing is selected.
        if (listPosition >= 0) {
            mView.setSelectPosition(listPosition, true, false);
        }
    }


    @Override
    public void onUpdateContext(TvUpdateContextEvent event) {
        updateToContext();
    }


    @Override
    public void updateToContext() {
        // The header comes from the browsing date, and getHeaderText reads the current channel's
        // title, so a current channel must be set.
        mView.setHeaderText(getHeaderText(new TvGuideWeekDay(mTvContext.getBrowsingDate())));
        TvGuideDaySchedule schedule = mTvContext.getCurrentSchedule();
        // A null or empty schedule shows the banner instead of refreshing the list.
        if (schedule != null && !schedule.isEmpty()) {
            mView.removeMessageBanner();
            mView.onDataSetChanged();
        } else {
            mView.showMessageBanner();
        }
    }


    @Override
    public boolean isLiveProgramSelected() {
        // evaluateDisposition must run before isLiveStreaming so the live flag reflects the
        // channel's archive and the user's time shift; both the current program and the current
        // channel must be non-null.
        int timeShiftHours = mDS.getUserSettings().getTimeShiftSet().getSelectedTimeShiftHours();
        mTvContext.getCurrentProgram().evaluateDisposition(
                mTvContext.getCurrentChannel().hasArchive(), timeShiftHours);
        return mTvContext.getCurrentProgram().isLiveStreaming();
    }


    @Override
    public List<TvGuideWeekDay> getWeekDays() {
        return mDS.getWeekDayRange().getWeekDays();
    }


    @Override
    public int getWeekDaySelectPosition() {
        LocalDate date = mTvContext.getBrowsingDate();
        // Falls back to the device date, not mDS.getCurrentDate(); a date outside the week-day
        // range yields position 0.
        if (date == null) date = LocalDate.now();
        Integer position = mDS.getWeekDayRange().getWeekDayPosition(date);
        if (position != null) return position;
        return 0;
    }


    @Override
    public int getSelectPosition() {
        Integer position = mTvContext.getCurrentProgramPosition();
        if (position != null) return position;
        return 0;
    }


    @Override
    public void onWeekDaySelected(TvWeekDaySelectedEvent... params) {
        // Passes true as the scrolling flag only when the first event says the day was reached by
        // scrolling; with no events it passes false.
        fetchSchedule(true, false,
                params.length > 0 && params[0].isSelectedByScrollingDays());
    }


    @Override
    public void onWeekDayActionEvent(TvWeekDayActionEvent event) {
        // A week-day action forces a fresh date selection and asks for playback once the schedule
        // is shown.
        fetchSchedule(true, true);
    }


    /**
     * @param params... Expects:
     *                  0 - boolean, selected by scrolling through week days
     */
    private void fetchSchedule(boolean alwaysNewDate, boolean play, boolean... params) {
        TvGuideChannel channel = mTvContext.getCurrentChannel();
        // Without a current channel only an error is shown, and the context is left unchanged.
        if (channel == null) {
            mView.showError(R.string.error_getting_today_program);
            return;
        }
        // A channel with no schedule gets a placeholder schedule for today, and its current
        // program is selected with position -1 and a list size of 0.
        if (!channel.hasSchedule()) {
            mView.showMessageBanner();
            mTvContext.setCurrentSchedule(
                    new TvGuideDaySchedule(channel.getId(), mDS.getCurrentDate(), 0, null));
            EventBus.getDefault().post(new TvProgramSelectedEvent(
                    mTvContext, channel.getCurrentProgram(), -1, 0));
            return;
        }

        TvGuideDaySchedule fetchedSchedule;
        TvGuideDaySchedule schedule = mTvContext.getCurrentSchedule();
        LocalDate date;
        // The browsing date wins; when none is set, the data source's current date is used.
        if (mTvContext.getBrowsingDate() != null) {
            date = mTvContext.getBrowsingDate();
        } else {
            date = mDS.getCurrentDate();
        }
        // For another day the program is picked by direction instead of by what airs now. Going
        // from a Tuesday schedule to Monday makes backwards true, so Monday's last program is
        // selected.
        boolean otherDay = !date.equals(mDS.getCurrentDate());
        boolean backwards = schedule != null && date.isBefore(schedule.getDate());
        final boolean selectedByScrolling = params.length > 0 && params[0];

        // Reuses the cached schedule when it belongs to this channel and date and no new date is
        // forced. Nothing is fetched.
        if (schedule != null && schedule.getChannelId() != null &&
                schedule.getChannelId().equals(channel.getId()) &&
                date.equals(schedule.getDate()) && !alwaysNewDate) {
            // Passing false keeps the already selected program when it belongs to this channel.
            selectCurrentDayProgram(schedule, false);
            if (!schedule.isEmpty()) {
                mView.removeMessageBanner();
                finalizeWeekDaySelection(date, play);
            } else {
                mView.showMessageBanner();
            }
            return;
        }

        // A null result means the schedule is not available at once, so the callback overload
        // below loads it.
        fetchedSchedule = mDS.getSchedule(channel.getId(), date);
        if (fetchedSchedule != null) {
            mTvContext.setCurrentSchedule(fetchedSchedule);
            if (otherDay) {
                selectAnotherDayProgram(fetchedSchedule, backwards);
            } else {
                selectCurrentDayProgram(fetchedSchedule, alwaysNewDate);
            }
            if (!fetchedSchedule.isEmpty()) {
                mView.removeMessageBanner();
                finalizeWeekDaySelection(date, play);
            } else {
                mView.showMessageBanner();
            }
        } else {
            // Both callbacks dismiss the progress view; they use the date, otherDay and backwards
            // values computed before the load started.
            mView.showProgress();
            mDS.getSchedule(channel.getId(),
                    date, loadedSchedule -> {
                        mView.dismissProgress();
                        mTvContext.setCurrentSchedule(loadedSchedule);
                        if (otherDay) {
                            selectAnotherDayProgram(loadedSchedule, backwards);
                        } else {
                            selectCurrentDayProgram(loadedSchedule, alwaysNewDate);
                        }
                        if (!loadedSchedule.isEmpty()) {
                            mView.removeMessageBanner();
                            finalizeWeekDaySelection(date, play);
                        } else {
                            mView.showMessageBanner();
                        }
                    }, error -> {
                        mView.dismissProgress();
                        // Tester builds add the error's message below the standard text.
                        if (BuildConfig.BUILD_FOR_TESTER) {
                            mView.showMessageBanner(mContext.getString(
                                    R.string.error_cannot_get_program_issues)+"\n\n" +
                                    error.getMessage());
                        } else {
                            mView.showMessageBanner(mContext.getString(
                                    R.string.error_cannot_get_program_issues));
                        }
                        Timber.e(error, "%s @fetchSchedule", LogTopic.CRITICAL);
                    });
        }
    }


    /**
     * The header uses the context's browsing date, while the selector position comes from the date
     * argument and falls back to 0 outside the range.
     */
    private void finalizeWeekDaySelection(LocalDate date, boolean play) {
        Integer weekDayPosition = mDS.getWeekDayRange().getWeekDayPosition(date);
        String headerText = getHeaderText(new TvGuideWeekDay(mTvContext.getBrowsingDate()));
        mView.setHeaderText(headerText);
        mView.setWeekDayDisplay(headerText, weekDayPosition!=null? weekDayPosition : 0);
        mView.onDataSetChanged();
        // The playback request is posted only after the list has been told to refresh.
        if (play) {
            EventBus.getDefault().post(new TvRequestProgramPlaybackEvent(mTvContext));
        }
    }


    /**
     * With null or empty items no event is posted, so the previous selection remains.
     */
    private void selectAnotherDayProgram(TvGuideDaySchedule schedule, boolean backwards) {
        List<TvGuideProgram> items = schedule.getItems();
        if (items != null && items.size() != 0) {
            TvGuideProgram program = backwards ?
                    schedule.getLastProgramItem() : schedule.getFirstProgramItem();
            // Backwards selects the last index: with 12 items the position is 11.
            int position = backwards ? schedule.getItems().size() - 1 : 0;
            EventBus.getDefault().post(new TvProgramSelectedEvent(mTvContext,
                    program, position, items.size()));
        }
    }


    /**
     * Keeps the current program when its channel is unknown or matches the schedule and no new
     * date is forced. Otherwise it picks the program airing now, then the last program. If neither
     * exists, nothing is posted.
     */
    private void selectCurrentDayProgram(TvGuideDaySchedule schedule, boolean newDate) {
        TvGuideProgram currentProgram = mTvContext.getCurrentProgram();
        if (currentProgram != null) {
            if ((currentProgram.getChannelId()==null ||
                    currentProgram.getChannelId().equals(schedule.getChannelId()))
                        && !newDate) {
                return;
            }
        }
        currentProgram = schedule.getCurrentProgram();
        if (currentProgram == null) currentProgram = schedule.getLastProgram();
        if (currentProgram == null) return;
        Integer position = schedule.getProgramPosition(currentProgram);
        EventBus.getDefault().post(new TvProgramSelectedEvent(mTvContext,
                currentProgram, position, schedule.getItems().size()));
    }


    /**
     * Produces the day text, two spaces, the weekday, then the channel title on a second line.
     */
    private String getHeaderText(TvGuideWeekDay weekDay) {
        TvGuideChannel channel = mTvContext.getCurrentChannel();
        return weekDay.getMonthDayString() + "  " + weekDay.getWeekDayString()
                + "\n" + channel.getTitle();
    }
}
