/*
 * Drives the phone playback screen. Before playback it shows a poster slide show and hides it once
 * playback starts. It asks for a protected channel's password in a dialog and passes the entry to
 * the playback presenter. It resizes the video view using a VideoAspectRatioHelper sized to the
 * container the video layout presenter reports. Both presenters are set after construction, and
 * createAspectRatioHelper must run before either setAspectRatio overload has any effect.
 */
package org.garrivel.android.tvlab.mobile.tv.playback;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.domain.model.AspectRatio;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.video.VideoAspectRatioHelper;
import org.garrivel.android.tvlab.framework.view.PosterSlideShowTask;
import org.garrivel.android.tvlab.framework.view.PosterSwitcherRequestListener;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoLayoutContract;

public class PhonePlaybackView extends MvpBaseView implements TvPlaybackPhoneContract.View {
    @BindView(R.id.phone_playback_view_video_view)
    VideoView mVideoView;
    @BindView(R.id.phone_playback_view_video_controls_container)
    FrameLayout mVideoControlsContainer;
    @BindView(R.id.phone_playback_view_video_popup_menu_anchor)
    View mPopupMenuAnchor;
    @BindView(R.id.phone_playback_view_slide_presentation_expand_more)
    ImageButton mPresentationExpandMoreButton;
    /**
     * Supplied by the caller and returned from getAnimatedMessageView, which is where the aspect
     * ratio hint is shown.
     */
    private final TextView mMessageToastView;
    private PhoneVideoLayoutContract.Presenter mVideoLayoutPresenter;
    private TvPlaybackPhoneContract.Presenter mPlaybackPresenter;
    private VideoAspectRatioHelper mAspectRatioHelper;

    private ViewSwitcher mPosterViewSwitcher;
    /**
     * Holds the last task created; it is replaced only when a call brings more than one poster.
     */
    private PosterSlideShowTask mPosterSlideShowTask;

    public PhonePlaybackView(ViewGroup container,
                             ViewSwitcher posterViewSwitcher,
                             TextView messageToastView) {
        super(container.getContext());
        mPosterViewSwitcher = posterViewSwitcher;
        // Fills the @BindView fields from the container, so no method may touch them before
        // construction ends.
        ButterKnife.bind(this, container);
        mMessageToastView = messageToastView;
    }

    public void setVideoLayoutPresenter(PhoneVideoLayoutContract.Presenter presenter) {
        mVideoLayoutPresenter = presenter;
    }

    public void setPlaybackPresenter(TvPlaybackPhoneContract.Presenter presenter) {
        mPlaybackPresenter = presenter;
    }

    @OnClick(R.id.phone_playback_view_slide_presentation_expand_more)
    void onPresentationExpandMore() {
        // setVideoLayoutPresenter must have been called before the button can be pressed.
        mVideoLayoutPresenter.expandMore();
    }

    @Override
    public void askProtectedChannelPassword() {
        // With no presenter to receive the password, no dialog is shown.
        if (mPlaybackPresenter == null) return;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent because the dialog supplies the window it lives in.
        View dialogView = inflater.inflate(R.layout.tv_playback_dialog_password, null);
        EditText passwordInput = dialogView.findViewById(R.id.password_input);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView)
                .setTitle(R.string.main_screen_dialog_protected_description)
                .setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> {
                    dialog.dismiss();
                    mPlaybackPresenter.onChannelPasswordProvided(passwordInput.getText().toString());
                })
                .setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setOnKeyListener((dialog, keyCode, event) -> {
                    // Enter or D-pad center with non-empty text is consumed on both key down and
                    // key up but submits only on up, so one press sends the password once. With
                    // empty text the key is left to default handling.
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) &&
                            !TextUtils.isEmpty(passwordInput.getText().toString())) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            dialog.dismiss();
                            mPlaybackPresenter.onChannelPasswordProvided(passwordInput.getText().toString());
                        }
                        return true;
                    }
                    return false;
                });
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            // The soft keyboard stays hidden when the dialog opens.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        dialog.show();
    }

    @Override
    public void addVideoControls(VideoControls videoControls) {
        mVideoControlsContainer.addView(videoControls);
    }

    @Override
    public void removeVideoControls(VideoControls videoControls) {
        mVideoControlsContainer.removeView(videoControls);
    }

    @Override
    public void startPosterSlideShow(List<Uri> posters) {
        // A null or empty list, or a null first poster, hides the poster area and the expand
        // button and starts nothing.
        if ((posters == null) || posters.isEmpty() || posters.get(0) == null) {
            mPosterViewSwitcher.setVisibility(View.INVISIBLE);
            mPresentationExpandMoreButton.setVisibility(View.GONE);
            return;
        }

        Context context = mPosterViewSwitcher.getContext();
        if (context == null) return;

        // Stops a running slide show first so two tasks never drive the same switcher.
        if (mPosterSlideShowTask != null && mPosterSlideShowTask.isSubscribed()) {
            mPosterSlideShowTask.unsubscribe();
        }
        mPosterViewSwitcher.setVisibility(View.VISIBLE);
        mPresentationExpandMoreButton.setVisibility(View.VISIBLE);

        RequestOptions posterOptions = new RequestOptions();
        posterOptions.placeholder(R.drawable.semi_transparent_100_60);
        PosterSwitcherRequestListener listener = new PosterSwitcherRequestListener(mPosterViewSwitcher);
        // The first poster goes into the switcher's next view, and the listener bound to the
        // switcher is shared with any slide show task.
        ImageView imageView = (ImageView) mPosterViewSwitcher.getNextView();
        imageView.setVisibility(View.VISIBLE);
        Glide.with(context).setDefaultRequestOptions(posterOptions)
                .load(posters.get(0))
                .listener(listener)
                .centerCrop()
                .into(imageView);

        // A single poster needs no rotation, so no task is created.
        if (posters.size() > 1) {
            mPosterSlideShowTask = new PosterSlideShowTask(mPosterViewSwitcher,
                    listener, posters, posterOptions);
        }
    }

    @Override
    public void onStartPlayback() {
        if (mPosterSlideShowTask != null && mPosterSlideShowTask.isSubscribed()) {
            mPosterSlideShowTask.unsubscribe();
        }
        mPosterViewSwitcher.setVisibility(View.INVISIBLE);
        mPresentationExpandMoreButton.setVisibility(View.GONE);
    }

    // Aspect Ratio

    @Override
    public VideoAspectRatioHelper createAspectRatioHelper(int streamWidth, int streamHeight) {
        // Returns null without a layout presenter and keeps any earlier helper.
        if (mVideoLayoutPresenter == null) return null;

        Point point = mVideoLayoutPresenter.getVideoContainerSize();
        // The helper is sized to the container first, then given the stream size, for example a
        // 1920x1080 stream in the reported container.
        mAspectRatioHelper = new VideoAspectRatioHelper(point.x, point.y);
        mAspectRatioHelper.setStreamWidth(streamWidth);
        mAspectRatioHelper.setStreamHeight(streamHeight);
        return mAspectRatioHelper;
    }

    @Override
    public boolean setAspectRatio(boolean showAHint) {
        if (mAspectRatioHelper == null) return false;
        // Re-applies whatever ratio the helper currently holds, for example after the container
        // has changed.
        return setAspectRatio(mAspectRatioHelper.getAspectRatio(), showAHint);
    }

    @Override
    public boolean setAspectRatio(AspectRatio ratio, boolean showAHint) {
        if (mAspectRatioHelper == null) return false;
        mAspectRatioHelper.setAspectRatio(ratio);
        ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
        // The view takes the helper's computed size and is invalidated so the new bounds are
        // drawn.
        params.height = mAspectRatioHelper.getVideoHeight();
        params.width = mAspectRatioHelper.getVideoWidth();
        mVideoView.setLayoutParams(params);
        mVideoView.invalidate();
        if (showAHint) {
            showAspectRatioHint();
        }
        // True means a helper existed and the layout was applied.
        return true;
    }

    @Override
    public View getPopupMenuAnchorView() {
        return mPopupMenuAnchor;
    }

    private void showAspectRatioHint() {
        showAnimatedToast(getAspectRatioText(mAspectRatioHelper.getAspectRatio()));
    }

    private String getAspectRatioText(AspectRatio aspectRatio) {
        // Each ratio supplies its own title string resource.
        return mContext.getString(aspectRatio.getTitleResourceId());
    }

    @Override
    public TextView getAnimatedMessageView() {
        return mMessageToastView;
    }
}
