/*
 * Wraps a video block view. The superclass receives the block's video, subtitle and placeholder
 * views, and the getters hand it the progress indicator, hint, message overlay, controls anchor
 * and popup menu anchor found in the same block. setPresenter connects the presenter and installs
 * its DRM callback when present. The layout callbacks only toggle the close button or reset
 * playback, and dismiss asks the layout presenter to close.
 */
package org.garrivel.android.tvlab.mobile.vod.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.drm.MediaDrmCallback;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.video.exomedia.VideoViewExtended;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.BaseExomediaVideoAdapter;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.ExomediaVideoAdapter;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.ExomediaVideoPresenter;
import org.garrivel.android.tvlab.framework.video.exomedia.subtitle.SubtitleView;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoLayoutContract;

/**
 * The phone VOD player in the video block of the VOD card. It plays for its presenter and follows
 * the presentations of the phone video layout: hidden stops playback, floating hides the close
 * button (a swipe dismisses, a tap expands).
 */
public class VodPlaybackPhoneAdapter extends BaseExomediaVideoAdapter
        implements ExomediaVideoAdapter, VodPlaybackPhoneContract.Playback {

    private final ProgressModalView mProgressIndicator;
    private final TextView mHintTextView;
    private final TextView mMessageOverlay;
    private final ViewGroup mPlayerControllersAnchor;
    private final View mPopupMenuAnchor;

    private final PhoneVideoLayoutContract.Presenter mVideoLayoutPresenter;
    private final ImageButton mCloseButton;

    public VodPlaybackPhoneAdapter(Context context, ViewGroup videoBlock,
                                   PhoneVideoLayoutContract.Presenter videoLayoutPresenter,
                                   ImageButton closeButton) {
        // The casts require the block to use exactly these view classes; any other class fails
        // with a ClassCastException at construction.
        super(context,
                (VideoViewExtended) videoBlock.findViewById(R.id.vod_playback_phone_video_view),
                (SubtitleView) videoBlock.findViewById(R.id.vod_playback_phone_caption_view),
                (ImageView) videoBlock.findViewById(R.id.vod_playback_phone_placeholder_view));
        // All these lookups search the passed block, so the views must lie inside it. The close
        // button instead comes from the caller.
        mProgressIndicator = videoBlock.findViewById(R.id.vod_playback_phone_progress_indicator);
        mHintTextView = videoBlock.findViewById(R.id.vod_playback_phone_video_hint);
        mMessageOverlay = videoBlock.findViewById(R.id.vod_playback_phone_message_overlay);
        mPlayerControllersAnchor = videoBlock.findViewById(R.id.vod_playback_phone_video_controls);
        mPopupMenuAnchor = videoBlock.findViewById(R.id.vod_playback_phone_popup_menu_anchor);
        mVideoLayoutPresenter = videoLayoutPresenter;
        mCloseButton = closeButton;
    }

    @Override
    public void setPresenter(VodPlaybackPhoneContract.Presenter presenter) {
        // The cast selects the base class overload. Without it, the call would resolve to this
        // method again and recurse.
        setPresenter((ExomediaVideoPresenter) presenter);

        // mPresenter is the field set by the call above. The DRM callback is installed only when
        // the presenter supplies one.
        MediaDrmCallback mediaDrmCallback = mPresenter.getMediaDrmCallBack();
        if (mediaDrmCallback != null) {
            // A null callback leaves the video view's DRM setting untouched.
            mVideoView.setDrmCallback(mediaDrmCallback);
        }
    }

    @Override
    public void dismiss() {
        // Dismiss does not stop playback itself; it asks the layout presenter to close.
        mVideoLayoutPresenter.close();
    }

    @Override
    public ProgressModalView getProgressModal() {
        return mProgressIndicator;
    }

    @Override
    public TextView getAnimatedMessageView() {
        return mHintTextView;
    }

    @Override
    public TextView getMessageOverlayView() {
        return mMessageOverlay;
    }

    @Override
    protected ViewGroup getPlayerControlsAnchor() {
        return mPlayerControllersAnchor;
    }

    @Override
    protected View getPopupMenuAnchorView() {
        return mPopupMenuAnchor;
    }

    /*
     * PhoneVideoLayoutContract.Playback
     */

    @Override
    public void onFloatingPresentation(int width, int height) {
        // Width and height are ignored by all three sized presentations; only the close button's
        // visibility changes.
        mCloseButton.setVisibility(View.GONE);
    }

    @Override
    public void onFullScreenPresentation(int width, int height) {
        mCloseButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEmbeddedPresentation(int width, int height) {
        mCloseButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHiddenPresentation() {
        // Only the hidden presentation touches playback; the others leave it as it is.
        resetPlayback();
    }

    @Override
    public void showControls() {
        // Forwards to the video view without checking the current presentation.
        mVideoView.showControls();
    }
}
