package org.garrivel.android.tvlab.framework.video;

import org.garrivel.android.tvlab.domain.model.AspectRatio;

/**
 * Size of the video view for a forced aspect ratio inside its container: FILL_SCREEN takes the
 * whole container; 16:9 and 4:3 take the largest box of that ratio that fits in it (centred by
 * the layout). Without a measured container the stream's own size stands in for it.
 */
public class VideoAspectRatioHelper {

    private int mContainerWidth;
    private int mContainerHeight;
    private int mStreamWidth;
    private int mStreamHeight;
    private AspectRatio mAspectRatio = AspectRatio.ASPECT_FILL_SCREEN;

    public VideoAspectRatioHelper(int containerWidth, int containerHeight) {
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
    }

    public void setStreamWidth(int streamWidth) {
        mStreamWidth = streamWidth;
    }

    public void setStreamHeight(int streamHeight) {
        mStreamHeight = streamHeight;
    }

    public void setContainerWidth(int containerWidth) {
        mContainerWidth = containerWidth;
    }

    public void setContainerHeight(int containerHeight) {
        mContainerHeight = containerHeight;
    }

    public AspectRatio getAspectRatio() {
        return mAspectRatio;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        if (aspectRatio != null) mAspectRatio = aspectRatio;
    }

    /** The ratio after the current one, in declaration order, wrapping round. */
    public AspectRatio getNextAspectRatio() {
        AspectRatio[] values = AspectRatio.values();
        return values[(mAspectRatio.ordinal() + 1) % values.length];
    }

    public int getVideoWidth() {
        int width = getAreaWidth();
        int height = getAreaHeight();
        float ratio = getRatio();
        if (ratio <= 0 || height <= 0) return width;
        return width / (float) height > ratio ? Math.round(height * ratio) : width;
    }

    public int getVideoHeight() {
        int width = getAreaWidth();
        int height = getAreaHeight();
        float ratio = getRatio();
        if (ratio <= 0 || height <= 0) return height;
        return width / (float) height > ratio ? height : Math.round(width / ratio);
    }

    /** Forced width-to-height ratio, or 0 for filling the area. */
    private float getRatio() {
        switch (mAspectRatio) {
            case ASPECT_16_9:
                return 16f / 9f;
            case ASPECT_4_3:
                return 4f / 3f;
            default:
                return 0;
        }
    }

    private int getAreaWidth() {
        return mContainerWidth > 0 ? mContainerWidth : mStreamWidth;
    }

    private int getAreaHeight() {
        return mContainerHeight > 0 ? mContainerHeight : mStreamHeight;
    }
}
