/*
 * Splits the background TV video into a view and a presenter. The view shows video controls,
 * overlays, toasts, the track menu, help overlays and the aspect ratio, and it asks for a
 * protected channel's password. The presenter gets lifecycle calls, key and remote-control input,
 * channel and program navigation, track choice and the entered password, and drives the view
 * through its methods. Neither side holds state here; both are interfaces only.
 */
package org.garrivel.android.tvlab.tv.guide.playback;

import android.view.KeyEvent;

import com.devbrackets.android.exomedia.ui.widget.VideoControls;

import java.util.List;

import org.garrivel.android.tvlab.domain.model.AspectRatio;
import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.video.VideoAspectRatioHelper;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

/**
 * Contract between the background TV video (TvPlaybackFragment) and TvPlaybackPresenter.
 */
public interface TvPlaybackContract {

    interface View extends MvpView<Presenter> {

        void addVideoControls(VideoControls controls);

        void removeVideoControls(VideoControls controls);

        void askProtectedChannelPassword();

        VideoAspectRatioHelper createAspectRatioHelper(int streamWidth, int streamHeight);

        /**
         * One overload of setAspectRatio picks the ratio itself and may show a hint; the other
         * applies a given ratio and says whether the user chose it.
         */
        boolean setAspectRatio(boolean showAHint);

        boolean setAspectRatio(AspectRatio ratio, boolean byUser);

        void requestBackground();

        void showBottomSheet(boolean show);

        void updateBottomSheet();

        void showMessageOverlay();

        void showMessageOverlay(String message);

        /**
         * timeoutSeconds is an Integer, so null can be passed.
         */
        void showMessageOverlay(String message, Integer timeoutSeconds);

        void hideMessageOverlay();

        void showAnimatedToast(String message, long duration, boolean persistent);

        void showAnimatedToast(int messageResId);

        void hideAnimatedToast();

        void showTransitMessageToast(String message, int durationMillis);

        void showLeftBottomMessageToast(int messageResId);

        /**
         * selectedIndex is a position in trackTitles.
         */
        void showTracksSelectionMenu(List<String> trackTitles, int selectedIndex);

        void showLivePlayerHelpOverlay();

        void showArchivePlayerHelpOverlay();
    }

    interface Presenter extends MvpPresenter {

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();

        boolean openTrackSelectMenu();

        void onContextMenuItemClicked(int selectedItemIndex);

        /**
         * Turns a key code into an app function, or whatever the implementation returns for an
         * unmapped key.
         */
        RemoteControlFunction getRemoteControlFunction(int key);

        void regetVideoUrl();

        void restartVideo();

        boolean isLiveBroadcastingNow();

        void onFocusReceived();

        void onFocusReleased();

        boolean handleVideoControllerEvent(int keyCode, KeyEvent event);

        void onPlaybackRequested();

        void onPlaybackUpdate();

        void onChannelBackward();

        void onChannelForward();

        void onAction();

        void onActivation(int keyCode);

        void onReturnBack();

        void tryNextAspectRatio();

        void toggleHealthMonitor();

        void onChannelPasswordProvided(String code);

        boolean showVideoControls();

        void onScreenOn();

        /**
         * shouldSeekOffset is varargs, so callers may pass no flag at all.
         */
        void playNextProgramByDirection(int direction, boolean... shouldSeekOffset);

        void onProgramSelected(TvGuideProgram selectedProgram);

        void onSwitchToVod();
    }
}
