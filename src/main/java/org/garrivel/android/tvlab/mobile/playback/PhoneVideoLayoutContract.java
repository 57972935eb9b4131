/*
 * Defines the phone video MVP contract. View carries out the layout transitions among embedded,
 * floating, hidden and fullscreen presentations. Window toggles the action bar and immersive mode.
 * Presenter receives user and rotation events and decides which View and Window calls to make.
 * Playback lets the presenter push presentation changes and sizes into the player. Most View
 * methods are named for a source and target layout, so each transition the presenter performs maps
 * to one call. The init methods set a starting layout that has no source.
 */
package org.garrivel.android.tvlab.mobile.playback;

import android.graphics.Point;
import android.view.MenuItem;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;

/**
 * Contract interfaces for phone video layouts
 */
public interface PhoneVideoLayoutContract {

    /** Goes between an Activity (or Fragment) and it's video view */
    interface View extends MvpView<Presenter> {

        /**
         * Presenter start() uses these to restore the saved presentation when a screen begins.
         */
        void initEmbedded();
        void initFloating();
        void initHidden();
        void initFullScreen();

        void embeddedToFloating();
        void embeddedToFullScreen();
        void embeddedToHidden();

        void hiddenToEmbedded();
        void hiddenToFloating();
        void hiddenToFullScreen();

        /**
         * Floating transitions are split by orientation. The two floating rotation methods keep
         * the floating presentation and only adapt it.
         */
        void floatingPortraitToEmbedded();
        void floatingPortraitToLandscape();
        void floatingLandscapeToPortrait();
        void floatingLandscapeToFullScreen();

        void floatingToHidden();

        void fullScreenToEmbedded();
        void fullScreenToFloatingLandscape();
        void fullScreenToHidden();

        void showVideoControls();

        /**
         * The presenter treats a negative x or y as not yet measured and computes a size from the
         * display metrics instead.
         */
        Point getVideoContainerSize();
        /**
         * The presenter sets either its swipe listener or its tap listener on this view, never
         * both at once.
         */
        android.view.View getTouchOverlay();
        /**
         * The swipe-to-dismiss listener is built around this view when the view is attached to the
         * presenter.
         */
        android.view.View getDraggableView();
    }

    /** Goes between an Activity and its "Window" */
    interface Window extends MvpView<Presenter> {

        void toggleActionBar(boolean show);
        void toggleImmersiveMode(boolean enable);
    }

    /** Presenter (Business Logic) */
    interface Presenter extends MvpPresenter {

        void setKeepImmersiveMode(boolean enable);
        void setView(View view);
        void onPresentationChangeEvent(PhoneVideoEvent event);
        /**
         * Returns true when the presenter consumed the back press by hiding the video, and false
         * when the caller should handle it.
         */
        boolean onBackPressed();
        Point getVideoContainerSize();
        boolean isVodSubscribed();
        boolean isExtraVodSubscribed();
        void switchToVodMain();
        void switchToVodExtra();
        boolean isMainVodSelected();
        void expandMore();
        void close();
        void toggleGestureListener(boolean enable);
        void toggleSingleTouchListener(boolean enable);
        /**
         * The returned picker is limited to the guide's week range and preset to the current
         * browsing date.
         */
        CalendarDatePickerDialogFragment createDatePicker(MenuItem menuItem);
    }


    /**
     * Lets the Presenter push presentation changes into the Player.
     */
    interface Playback {

        void onFloatingPresentation(int width, int height);
        void onFullScreenPresentation(int width, int height);
        void onEmbeddedPresentation(int width, int height);
        /**
         * This is the only presentation without a size, since nothing is shown.
         */
        void onHiddenPresentation();
        void showControls();
    }
}
