/*
 * Sizes the layout so its height follows the width it is offered, scaled by a height-to-width
 * ratio taken from XML attributes or the 3:4 defaults. The ratio fields are set once during
 * construction and read on every measure pass, after which RelativeLayout lays out the children
 * against the forced height.
 */
package org.garrivel.android.tvlab.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.garrivel.android.tvlab.R;

/**
 * A layout that maintains a fixed size aspect ratio
 */
public class FixedAspectRatioLayout extends RelativeLayout {

    /** Default aspect ratio width to height = 3:4 */
    private static final int DEFAULT_WIDTH_RATIO = 3;
    private static final int DEFAULT_HEIGHT_RATIO = 4;

    private int aspectRatioWidth;
    private int aspectRatioHeight;

    public FixedAspectRatioLayout(Context context) {
        super(context);
        aspectRatioWidth = DEFAULT_WIDTH_RATIO;
        aspectRatioHeight = DEFAULT_HEIGHT_RATIO;
    }

    public FixedAspectRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FixedAspectRatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Missing attributes fall back to the defaults, and the TypedArray is recycled once both
        // values are read.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioLayout, 0, 0);
        aspectRatioWidth = a.getInt(R.styleable.FixedAspectRatioLayout_aspectRatioWidth, DEFAULT_WIDTH_RATIO);
        aspectRatioHeight = a.getInt(R.styleable.FixedAspectRatioLayout_aspectRatioHeight, DEFAULT_HEIGHT_RATIO);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The ratio is computed in double so 4/3 is not cut to 1; for example width 300 at 3:4
        // gives 400, and width 301 gives 401.33, truncated to 401.
        int height = (int) ((double) aspectRatioHeight / aspectRatioWidth * width);

        // Height is forced to follow the measured width at the configured aspect ratio
        int newHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // The width spec passes through unchanged, keeping its mode, while the height is made
        // EXACTLY so children cannot change it.
        super.onMeasure(widthMeasureSpec, newHeightSpec);
    }
}
