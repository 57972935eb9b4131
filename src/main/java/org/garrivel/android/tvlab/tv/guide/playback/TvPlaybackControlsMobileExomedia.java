/*
 * Supplies a playback control bar for an ExoMedia video view, based on the library's
 * VideoControlsMobile, with this app's own layout and a fixed fast-forward/rewind step. It answers
 * the ExomediaVideoControlsExtension calls with fixed or empty responses.
 */
package org.garrivel.android.tvlab.tv.guide.playback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.devbrackets.android.exomedia.ui.widget.VideoControlsMobile;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.exomedia.ExomediaVideoControlsExtension;
import org.garrivel.android.tvlab.app.exomedia.VideoSeekHandler;
import org.garrivel.android.tvlab.framework.video.exomedia.controls.TvRemoteControlMapper;

@Deprecated
public class TvPlaybackControlsMobileExomedia extends VideoControlsMobile implements ExomediaVideoControlsExtension {

    private boolean isLivePlaybackMode = false;


    public TvPlaybackControlsMobileExomedia(Context context) {
        super(context);
    }

    public TvPlaybackControlsMobileExomedia(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvPlaybackControlsMobileExomedia(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResource() {
        // Replaces the base layout; findGestureHelpButton can only find the help button if this
        // layout contains that id.
        return R.layout.playback_controls_mobile;
    }


    public ImageButton findGestureHelpButton() {
        // findViewById returns null when the id is not in the inflated hierarchy, so callers
        // should check the result.
        return findViewById(R.id.playback_controls_mobile_help_button);
    }

    /**
     * The empty override stops VideoControlsMobile's own preparation-start handling from running.
     */
    @Override
    public void onPreparationStarted() {
    }

    @Override
    public void setLivePlaybackMode(boolean livePlaybackMode) {
        isLivePlaybackMode = livePlaybackMode;
    }

    @Override
    public long getFastForwardRewindAmount() {
        // 60 * 1000 = 60000, which is one minute if the caller reads it as milliseconds.
        return 60 * 1000;
    }

    @Override
    public void setRemoteControlMapper(TvRemoteControlMapper controlMapper) {

    }

    @Override
    public void setSeekWithRestartHandler(VideoSeekHandler seekHandler) {

    }

    @Override
    public Long getPostponedSeekPosition() {
        return null;
    }
}
