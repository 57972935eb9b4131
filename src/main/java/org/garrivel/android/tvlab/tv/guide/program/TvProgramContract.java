/*
 * Declares the two sides of the program pane. The View is filled by the presenter with a program's
 * title, times, ratings, credits, posters and timeline, and it also holds the week-day selector.
 * The Presenter reacts to program selection, playback requests, context updates and day
 * navigation, and serves the poster and week-day lists.
 */
package org.garrivel.android.tvlab.tv.guide.program;

import android.net.Uri;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.view.accordion.PaneTransitionState;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramCredit;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramDisposition;

/**
 * Contract of the program pane: the selected program's details and the week-day list.
 */
public interface TvProgramContract {

    interface View extends MvpView<Presenter> {

        boolean isVisible();

        /**
         * Setters that return View let the presenter chain several updates in one expression.
         */
        View showProgramDisposition(TvProgramDisposition disposition);

        View showTitle(String title);

        View showDetails(String details);

        View showDescription(String description);

        View startPosterSlideShow(List<Uri> posterUris);

        void stopPosterSlideShow();

        void hidePosterSlideShow();

        View showBegin(String beginAndDate);

        View showEnd(String endAndDate);

        /**
         * Takes the two rating values as separate strings, one for each rating source.
         */
        View showRating(String kinopoiskRate, String imdbRate);

        View showPhotoGallery(List<TvProgramCredit> credits);

        View showAgeLimitation(String ageRestriction);

        View showTimeLine(int percent);

        View showCompactDigestExtract(String digestExtract);

        View showCompactCredits(String credits);

        void setWeekDaySelectPosition(int position);

        /**
         * Takes an Integer, unlike setWeekDaySelectPosition, so callers may pass null.
         */
        void updateWeekDaySelectPosition(Integer position);

        void showNoDataBanner();

        void removeNoDataBanner();
    }

    interface Presenter extends MvpPresenter {

        /**
         * Receives the pane's transition state from the accordion view framework.
         */
        void setTransitionState(PaneTransitionState transitionState);

        List<Uri> getPosterUris();

        void onProgramPlaybackRequested();

        void onProgramSelected(TvGuideProgram program);

        void onUpdateContext(TvUpdateContextEvent event);

        void onPreviousDayRequested(TvGuideWeekDay weekDay);

        void onNextDayRequested(TvGuideWeekDay weekDay);

        List<TvGuideWeekDay> getWeekDays();

        int getWeekDaySelectPosition();
    }
}
