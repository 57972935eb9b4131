/*
 * Phone playback controls built on the mobile VOD controls: they inflate playback_controls_phone
 * and switch view visibility among three presentations, which are embedded, floating and
 * fullscreen. The stored presentation and the live-broadcast flag are shared state. Every mode
 * setter records its presentation, and in embedded and fullscreen the seek bar's visibility
 * depends on the live flag, so the flag must be set before a mode is applied for it to count.
 * Error mode swaps the playback buttons for a retry button, and resetErrorMode restores them
 * according to the stored presentation. The extension hooks are answered with no-ops, null or
 * zero.
 */
package org.garrivel.android.tvlab.mobile.tv.playback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.exomedia.ExomediaVideoControlsExtension;
import org.garrivel.android.tvlab.app.exomedia.VideoSeekHandler;
import org.garrivel.android.tvlab.framework.video.exomedia.controls.TvRemoteControlMapper;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoState;
import org.garrivel.android.tvlab.vod.exoplayer.ExoVodVideoControlsMobile;

import rx.functions.Action0;

public class TvPlaybackControlsPhone extends ExoVodVideoControlsMobile implements ExomediaVideoControlsExtension {

    ViewGroup seekBarContainer;
    ImageButton pausePlayButton;
    Button retryButton;
    TextView audioTrackToggle;
    ImageButton aspectRatioButton;
    ImageButton expandMoreButton;
    ImageButton closeButton;

    /**
     * Current presentation, read by setLiveBroadcastMode, showTrackControls and resetErrorMode;
     * every mode setter assigns it, and each constructor sets it.
     */
    PhoneVideoState presentation;
    private boolean isLiveBroadcastMode = false;

    public TvPlaybackControlsPhone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setFullScreenMode dereferences the view fields, so it depends on retrieveViews having
        // filled them during the superclass construction.
        setFullScreenMode();
    }
    public TvPlaybackControlsPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFullScreenMode();
    }

    public TvPlaybackControlsPhone(Context context) {
        super(context);
        setFullScreenMode();
    }
    
    public TvPlaybackControlsPhone(Context context, PhoneVideoState presentation, boolean isLiveBroadcastMode) {
        super(context);
        // The flag is assigned before the mode is applied so that the mode setter hides the seek
        // bar for a live broadcast.
        this.isLiveBroadcastMode = isLiveBroadcastMode;
        // The presentation parameter is not stored directly here; the mode setter that
        // setPresentationMode picks stores the resulting presentation.
        setPresentationMode(
                presentation
        );
    }

    @Override protected int getLayoutResource() {
        return R.layout.playback_controls_phone;
    }

    @Override protected void retrieveViews() {
        super.retrieveViews();
        seekBarContainer    = (ViewGroup) findViewById(R.id.exomedia_controls_video_seek_container);
        pausePlayButton     = (ImageButton) findViewById(R.id.exomedia_controls_play_pause_btn);
        retryButton         = (Button) findViewById(R.id.exomedia_controls_retry);
        audioTrackToggle    = (TextView) findViewById(R.id.exomedia_controls_audio_track_toggle);
        aspectRatioButton   = (ImageButton) findViewById(R.id.exomedia_controls_aspect_ratio_btn);
        expandMoreButton    = (ImageButton) findViewById(R.id.playback_controls_phone_expand_more);
        closeButton         = (ImageButton) findViewById(R.id.exomedia_controls_close_button);
    }

    public TextView findAudioTrackToggle() {
        return audioTrackToggle;
    }

    public ImageButton findAspectRatioButton() {
        return aspectRatioButton;
    }

    public ImageButton findExpandMoreButton() {
        return expandMoreButton;
    }

    public ImageButton findCloseButton() {
        return closeButton;
    }

    public void setPresentationMode(PhoneVideoState presentation) {
        this.presentation = presentation;
        // A null presentation throws NullPointerException at this switch; FULLSCREEN and any other
        // value fall to the default branch.
        switch (presentation) {
            case EMBEDDED:
                setEmbeddedMode();
                break;
            case FLOATING:
                setFloatingMode();
                break;
            default:
                setFullScreenMode();
        }
    }

    /**
     * Updates only the seek bar for the current presentation. Floating always hides it, while
     * embedded and fullscreen hide it only for a live broadcast.
     */
    public void setLiveBroadcastMode(boolean isLiveBroadcastMode) {
        this.isLiveBroadcastMode = isLiveBroadcastMode;
        switch (presentation) {
            case EMBEDDED:
                seekBarContainer.setVisibility(isLiveBroadcastMode ? GONE : VISIBLE);
                break;
            case FLOATING:
                seekBarContainer.setVisibility(GONE);
                break;
            default:
                seekBarContainer.setVisibility(isLiveBroadcastMode ? GONE : VISIBLE);
        }
    }

    public void toggleTrackControlsVisibility() {
        int visibility = audioTrackToggle.getVisibility();
        // Swaps VISIBLE and INVISIBLE and leaves GONE unchanged, so after hideTrackControls this
        // toggle does nothing until showTrackControls runs.
        audioTrackToggle.setVisibility(visibility == VISIBLE ? INVISIBLE : visibility == INVISIBLE ? VISIBLE : visibility);
    }
    public void showTrackControls() {
        // In floating mode the toggle is made INVISIBLE rather than VISIBLE, which keeps it hidden
        // but still reachable by toggleTrackControlsVisibility.
        audioTrackToggle.setVisibility(presentation == PhoneVideoState.FLOATING ? INVISIBLE : VISIBLE);
    }
    public void hideTrackControls() {
        audioTrackToggle.setVisibility(GONE);
    }

    public void setEmbeddedMode() {
        setCaptionTextsVisibility(VISIBLE);

        pausePlayButton.setVisibility(VISIBLE);
        seekBarContainer.setVisibility(isLiveBroadcastMode ? GONE : VISIBLE);
        aspectRatioButton.setVisibility(VISIBLE);
        expandMoreButton.setVisibility(VISIBLE);

        presentation = PhoneVideoState.EMBEDDED;
    }

    public void setFloatingMode() {
        setCaptionTextsVisibility(GONE);

        seekBarContainer.setVisibility(GONE);
        pausePlayButton.setVisibility(GONE);
        aspectRatioButton.setVisibility(GONE);
        expandMoreButton.setVisibility(GONE);

        presentation = PhoneVideoState.FLOATING;
    }

    public void setFullScreenMode() {
        setCaptionTextsVisibility(VISIBLE);

        pausePlayButton.setVisibility(VISIBLE);
        seekBarContainer.setVisibility(isLiveBroadcastMode ? GONE : VISIBLE);
        aspectRatioButton.setVisibility(VISIBLE);
        expandMoreButton.setVisibility(VISIBLE);

        presentation = PhoneVideoState.FULLSCREEN;
    }

    /**
     * controlsContainer comes from the superclass. The retry listener calls the given action on
     * each click until resetErrorMode clears it.
     */
    public void setErrorMode(Action0 retryVideo) {
        seekBarContainer.setVisibility(GONE);
        controlsContainer.setVisibility(GONE);
        pausePlayButton.setVisibility(GONE);
        retryButton.setVisibility(VISIBLE);
        retryButton.setOnClickListener((v) -> retryVideo.call());
    }

    public void resetErrorMode() {
        retryButton.setVisibility(GONE);
        retryButton.setOnClickListener(null);
        
        // Play/pause comes back in embedded and fullscreen. Only fullscreen also restores the seek
        // bar (subject to the live flag) and the controls container.
        if (presentation != PhoneVideoState.FLOATING) {
            pausePlayButton.setVisibility(VISIBLE);
        }
        if (presentation == PhoneVideoState.FULLSCREEN) {
            seekBarContainer.setVisibility(isLiveBroadcastMode ? GONE : VISIBLE);
            controlsContainer.setVisibility(VISIBLE);
        }
    }

    private void setCaptionTextsVisibility(int visibility) {
        titleTextView.setVisibility(visibility);
        subTitleTextView.setVisibility(visibility);
        descriptionTextView.setVisibility(visibility);
    }

    /**
     * The ExomediaVideoControlsExtension hooks below have no effect here: no postponed seek
     * (null), a zero fast-forward/rewind amount, and empty setters and callbacks.
     */
    @Override
    public Long getPostponedSeekPosition() {
        return null;
    }

    @Override
    public void setLivePlaybackMode(boolean livePlaybackMode) {

    }

    @Override
    public long getFastForwardRewindAmount() {
        return 0;
    }

    @Override
    public void setSeekWithRestartHandler(VideoSeekHandler handler) {

    }

    @Override
    public void setRemoteControlMapper(TvRemoteControlMapper mapper) {
    }

    @Override
    public void onPreparationStarted() {
    }
}
