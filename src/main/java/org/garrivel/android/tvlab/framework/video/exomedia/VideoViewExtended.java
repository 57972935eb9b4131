/*
 * Customises the library's video view in three ways: a layout attribute can pick the video
 * implementation layout, a replacement notifier keeps the preview image shown for audio-only
 * media, and the preview image gets its own styling. setup builds the attribute container, which
 * stores implementationOption, before initView inflates the view, and
 * getVideoViewApiImplementation reads that field. hasVideoTrack is set from outside through
 * setHasVideoTrack and feeds the notifier's visibility rule.
 */
package org.garrivel.android.tvlab.framework.video.exomedia;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.devbrackets.android.exomedia.core.ListenerMux;
import com.devbrackets.android.exomedia.core.api.VideoViewApi;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.Utils;

public class VideoViewExtended extends VideoView {
    /**
     * Holds the layout resource id from videoViewImplementationLayout, or 0 when the attribute is
     * not set.
     */
    public int implementationOption;
    private boolean hasVideoTrack = true;
    private PlaybackHealthMonitor healthMonitor;

    public VideoViewExtended(Context context) { super(context); }
    public VideoViewExtended(Context context, AttributeSet attrs) { super(context, attrs); }
    public VideoViewExtended(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override protected void setup(Context context, AttributeSet attrs) {
        // Layout-editor previews skip all setup, so the view stays uninitialised there.
        if (isInEditMode()) return;

        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        ExtendedAttributeContainer attributeContainer = new ExtendedAttributeContainer(context, attrs);

        initView(context, attributeContainer);
        postInit(attributeContainer);
    }

    @Override protected void initView(Context context, AttributeContainer attrContainer) {
        inflateVideoView(context, attrContainer);

        previewImageView = (ImageView) findViewById(R.id.exomedia_video_preview_image);
        videoViewImpl = (VideoViewApi) findViewById(R.id.exomedia_video_view);

        // Replacing the base notifier here, before the mux is built around it, is what routes
        // onPreviewImageStateChanged through MuxNotifierExtended.
        muxNotifier = new MuxNotifierExtended();
        listenerMux = new ListenerMux(muxNotifier);
        videoViewImpl.setListenerMux(listenerMux);
    }

    public void setPreviewImageUri(Uri uri) {
        // Does nothing when the preview view is missing or when Utils.isValidContext rejects the
        // context.
        if (previewImageView != null && Utils.isValidContext(getContext())) {
            previewImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            previewImageView.setBackgroundColor(Color.BLACK);

            // Converts 100 dp to pixels, rounded to the nearest pixel: at density 2.0, 200 + 0.5
            // truncates to 200 px on every side. The image then sits inside a black frame.
            float dp100 = 100f * getResources().getDisplayMetrics().density + 0.5f;
            int dp100int = (int) dp100;
            previewImageView.setPadding(dp100int, dp100int, dp100int, dp100int);

            Glide.with(getContext())
                    .load(uri)
                    .into(previewImageView)
            ;
        }
    }

    public void setHasVideoTrack(boolean hasVideo) { hasVideoTrack = hasVideo; }

    protected class ExtendedAttributeContainer extends VideoView.AttributeContainer{
        ExtendedAttributeContainer(Context context, AttributeSet attrs) {
            super(context, attrs);
            if (attrs != null) {
                TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VideoViewExtended, 0, 0);
                // An absent attribute gives 0 and keeps the default implementation.
                implementationOption = a.getResourceId(R.styleable.VideoViewExtended_videoViewImplementationLayout, 0);
                a.recycle();
            }
        }
    }

    protected class MuxNotifierExtended extends VideoView.MuxNotifier {
        @Override public void onPreviewImageStateChanged(boolean previewIsShown) {
            if (previewImageView != null) {
                // For audio-only media the preview stays visible even when the player asks to hide
                // it.
                previewImageView.setVisibility(previewIsShown || !hasVideoTrack ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override protected int getVideoViewApiImplementation(Context context, AttributeContainer attributeContainer) {
        // Returns the custom layout resource when the attribute was given, and otherwise the
        // library's default choice.
        return (implementationOption == 0) ? super.getVideoViewApiImplementation(context, attributeContainer) : implementationOption;
    }

    public long getPositionOffset() {return positionOffset;}

    /**
     * The debug overlay of this view's playback.
     */
    public void setHealthMonitor(PlaybackHealthMonitor healthMonitor) { this.healthMonitor = healthMonitor; }

    public int getImplementationOptionLayoutRes() { return implementationOption; }

    @Override public boolean performClick() {return super.performClick();}

    /**
     * Reports every media as seekable.
     */
    public boolean isMediaSeekable() {return true;}
}
