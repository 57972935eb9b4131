package org.garrivel.android.tvlab.vod.exoplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.devbrackets.android.exomedia.ui.widget.VideoControlsMobile;

/**
 * Touch-screen twin of ExoVodVideoControlsLeanback: the ExoMedia mobile controls. Subclasses pick
 * their own layout through getLayoutResource() and find their extra views in retrieveViews(), both
 * called from the constructor.
 */
public class ExoVodVideoControlsMobile extends VideoControlsMobile {

    public ExoVodVideoControlsMobile(Context context) {
        super(context);
    }

    public ExoVodVideoControlsMobile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoVodVideoControlsMobile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
