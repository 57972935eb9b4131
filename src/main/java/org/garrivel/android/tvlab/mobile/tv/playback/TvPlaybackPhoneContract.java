/*
 * Pairs the view and presenter interfaces for phone TV playback on the MVP base types. The
 * presenter receives program, channel and generic playback requests, a channel password, reset,
 * dismissal and lifecycle calls. The view shows toasts, asks for a protected channel's password,
 * runs a poster slide show, creates aspect-ratio helpers and applies ratios, adds or removes video
 * controls, and supplies an anchor view for popup menus.
 */
package org.garrivel.android.tvlab.mobile.tv.playback;

import android.net.Uri;

import com.devbrackets.android.exomedia.ui.widget.VideoControls;

import java.util.List;

import org.garrivel.android.tvlab.domain.model.AspectRatio;
import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.video.VideoAspectRatioHelper;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoLayoutContract;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

public interface TvPlaybackPhoneContract {
    interface View extends MvpView<TvPlaybackPhoneContract.Presenter> {
        void showAnimatedToast(String text);

        void onStartPlayback();

        void askProtectedChannelPassword();

        void startPosterSlideShow(List<Uri> uriList);

        VideoAspectRatioHelper createAspectRatioHelper(int videoWidth, int videoHeight);

        boolean setAspectRatio(boolean shrink);

        boolean setAspectRatio(AspectRatio ratio, boolean byUser);

        void removeVideoControls(VideoControls videoControls);

        void addVideoControls(VideoControls videoControls);

        android.view.View getPopupMenuAnchorView();
    }

    interface Presenter extends MvpPresenter {
        /**
         * Connects this presenter to the presenter of the phone video layout contract.
         */
        void linkPresenter(PhoneVideoLayoutContract.Presenter presenter);

        void onProgramPlaybackRequested(TvGuideProgram program);

        void onChannelPlaybackRequested();

        void resetPlayback();

        void onChannelPasswordProvided(String password);

        void onPlaybackRequested();

        void dismiss();

        void onResume();

        void stop();

        void onStop();
    }
}
