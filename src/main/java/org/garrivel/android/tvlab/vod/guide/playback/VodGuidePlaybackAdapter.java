/*
 * Connects the VOD guide playback layout to the shared ExoMedia video adapter base and exposes its
 * views through the playback contract's view side. The constructor hands the video, caption and
 * placeholder views to the base class, then binds the remaining views and turns on the health
 * monitor panel. setPresenter registers the presenter with the base and, when the presenter
 * supplies a DRM callback, installs it on the video view. Focus changes forwarded by the hosting
 * fragment move key focus onto or off the video view before the base class reacts.
 */
package org.garrivel.android.tvlab.vod.guide.playback;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.drm.MediaDrmCallback;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.anim.AnimatorListenerWrapper;
import org.garrivel.android.tvlab.framework.video.exomedia.VideoViewExtended;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.BaseExomediaVideoAdapter;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.ExomediaVideoAdapter;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.ExomediaVideoPresenter;
import org.garrivel.android.tvlab.framework.video.exomedia.subtitle.SubtitleView;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

public class VodGuidePlaybackAdapter extends BaseExomediaVideoAdapter
        implements ExomediaVideoAdapter, VodGuidePlaybackContract.VideoAdapterView {

    @BindView(R.id.vod_guide_playback_progress_indicator)
    ProgressModalView mProgressIndicator;

    @BindView(R.id.vod_guide_playback_caption_view)
    SubtitleView mCaptionsView;

    @BindView(R.id.vod_guide_playback_video_hint)
    TextView mHintTextView;

    @BindView(R.id.vod_guide_playback_message_overlay)
    TextView mMessageOverlay;

    @BindView(R.id.health_monitor_layout)
    ViewGroup mHealthMonitorLayout;

    @BindView(R.id.vod_guide_playback_video_controls)
    ViewGroup mPlayerControllersAnchor;

    @BindView(R.id.vod_guide_playback_help_overlay)
    View mHelpOverlay;

    @BindView(R.id.vod_guide_playback_popup_menu_anchor)
    View mPopupMenuAnchor;

    /**
     * The base constructor needs the video, caption and placeholder views before any field
     * binding, so they are looked up by id directly from the root view here.
     */
    VodGuidePlaybackAdapter(Context context, View rootView) {
        super(context,
                (VideoViewExtended)rootView.findViewById(R.id.vod_guide_playback_video_view),
                (SubtitleView)rootView.findViewById(R.id.vod_guide_playback_caption_view),
                (ImageView)rootView.findViewById(R.id.vod_guide_playback_placeholder_view));
        // Binding must follow super() because the fields below are only set by this call;
        // enableHealthMonitor on the next line would otherwise receive a null layout.
        ButterKnife.bind(this, rootView);
        enableHealthMonitor(mHealthMonitorLayout);

    }

    /**
     * Narrows the contract's presenter to the base class's presenter type so the base keeps the
     * reference that mPresenter reads next.
     */
    @Override
    public void setPresenter(VodGuidePlaybackContract.Presenter presenter){
        setPresenter((ExomediaVideoPresenter) presenter);

        // A null callback leaves the video view's DRM setup untouched, so unprotected content
        // plays without one.
        MediaDrmCallback mediaDrmCallback = mPresenter.getMediaDrmCallBack();
        if(mediaDrmCallback != null) {
            mVideoView.setDrmCallback(mediaDrmCallback);
        }
    }

    @Override
    public ProgressModalView getProgressModal(){
        return mProgressIndicator;
    }

    @Override
    public TextView getAnimatedMessageView(){
        return mHintTextView;
    }

    @Override
    public TextView getMessageOverlayView(){
        return mMessageOverlay;
    }

    @Override
    protected ViewGroup getPlayerControlsAnchor() {
        return mPlayerControllersAnchor;
    }

    /**
     * Tells the base class this screen does not offer restarting from a seek position.
     */
    @Override
    protected boolean hasSeekWithRestartFeature() {
        return false;
    }

    @Override
    protected View getPopupMenuAnchorView() {
        return mPopupMenuAnchor;
    }

    /**
     * Shows the help overlay fully opaque, fades its alpha from 1 to 0 over 9000 ms, and hides it
     * with GONE when the fade ends so it no longer takes layout space or input.
     */
    @Override
    protected void showPlayerHelpOverlay(){
        mHelpOverlay.setVisibility(View.VISIBLE);
        ObjectAnimator playerHelpAnimator =
                ObjectAnimator.ofFloat(mHelpOverlay, "alpha", 1f, 0f);
        playerHelpAnimator.setDuration(9000);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(playerHelpAnimator);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerWrapper() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mHelpOverlay.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showVideoPlaceholder(Uri... thumbnailUrls) {
        super.showVideoPlaceholder(thumbnailUrls);
    }

    @Override
    public void hideVideoPlaceholder() {
        super.hideVideoPlaceholder();
    }

    /**
     * The video view is made focusable and given focus before the base class handles the event, so
     * remote keys reach the player.
     */
    @Override
    public void onFocusReceived() {
        mVideoView.setFocusable(true);
        mVideoView.requestFocus();

        super.onFocusReceived();
    }

    /**
     * Focus is cleared before the base class runs so the video view stops receiving keys once the
     * pane loses focus.
     */
    @Override
    public void onFocusReleased() {
        mVideoView.clearFocus();

        super.onFocusReleased();
    }

}
