/*
 * Groups the schedule screen's presenter and view interfaces into one pair. The presenter provides
 * the day's schedule, the week days and the selection positions, and it receives channel, weekday,
 * playback and context events. The view shows these results: it refreshes rows, moves the
 * selection, and updates the header, day selector and message banner.
 */
package org.garrivel.android.tvlab.tv.guide.schedule;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelSelectedEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.garrivel.android.tvlab.tv.guide.playback.TvProgramPlaybackEvent;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDayActionEvent;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDaySelectedEvent;

public class TvScheduleContract {

    public interface Presenter extends MvpPresenter {

        TvGuideDaySchedule getSchedule();

        List<TvGuideWeekDay> getWeekDays();

        int getSelectPosition();

        int getWeekDaySelectPosition();

        void onChannelSelected(TvChannelSelectedEvent event);

        /**
         * Varargs, so it can also be called with no event.
         */
        void onWeekDaySelected(TvWeekDaySelectedEvent... event);

        void onProgramPlaybackEvent(TvProgramPlaybackEvent event);

        void onUpdateContext(TvUpdateContextEvent event);

        void onWeekDayActionEvent(TvWeekDayActionEvent event);

        void onChannelPlaybackRequested(long channelId);

        void updateToContext();

        /**
         * Reports whether the selected program is the one currently airing.
         */
        boolean isLiveProgramSelected();
    }

    public interface View extends MvpView<Presenter> {

        void onDataSetChanged();

        /**
         * Flags are passed through unchanged to the list's scroller.
         */
        void setSelectPosition(int position, boolean... params);

        void setWeekDayDisplay(String headerText, int weekDayPosition);

        void setHeaderText(String text);

        void setDaySelectorPosition(int position);

        /**
         * Takes any number of message strings.
         */
        void showMessageBanner(String... message);

        void removeMessageBanner();
    }
}
