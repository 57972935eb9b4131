package org.garrivel.android.tvlab.framework.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid that never scrolls itself: it is laid out inside a scrolling parent.
 */
public class GridLayoutManagerNoScroll extends GridLayoutManager {

    public GridLayoutManagerNoScroll(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}
