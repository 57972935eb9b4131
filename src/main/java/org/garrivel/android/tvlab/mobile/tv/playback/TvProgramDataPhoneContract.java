/*
 * Pairs the view and presenter interfaces for the phone panel that shows the current TV program's
 * details. The presenter handles channel and program selection, day navigation and context
 * updates. The view's setters return the view itself so that calls can be chained.
 */
package org.garrivel.android.tvlab.mobile.tv.playback;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramDisposition;

public interface TvProgramDataPhoneContract {
    interface View extends MvpView<Presenter> {
        /**
         * Returns void, unlike the other view methods, so it cannot take part in a chain.
         */
        void showAnimatedToast(int stringResourceId);
        View showProgramDisposition(TvProgramDisposition disposition);
        View showTitle(String title);
        View showDescription(String description);
        View setTime(String time);
        View setDate(String date);
        View showTimeLine(boolean shown);
        View setTimeLinePercent(int percent);
        View showChannelReference(String channelReference);
    }

    interface Presenter extends MvpPresenter {
        void onChannelSelected();

        /**
         * The boolean reports whether the program was accepted for display.
         */
        boolean onProgramSelected(TvGuideProgram program);

        void onPreviousDayRequested(TvGuideWeekDay weekday);

        void onNextDayRequested(TvGuideWeekDay weekday);

        void onUpdateContext(TvUpdateContextEvent event);
    }
}
