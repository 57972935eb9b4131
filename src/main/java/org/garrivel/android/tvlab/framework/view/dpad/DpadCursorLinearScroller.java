/*
 * Moves a selection index through a RecyclerView's items with D-pad keys and reports selection
 * changes and hit edges to a Listener. handleDirectionDpadKey reads the layout manager to choose
 * the path. A vertical GridLayoutManager with more than one span goes through handleGridKey and
 * findInRow, which use its span lookup. Every other list moves one step along its orientation.
 * Each move ends in selectPosition, which stores the index, rebinds the old and new rows and
 * scrolls. Between detach() and attach(), keys are ignored.
 */
package org.garrivel.android.tvlab.framework.view.dpad;

import android.util.Log;
import android.view.KeyEvent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * D-pad cursor for a RecyclerView with a linear (or grid) layout manager. Arrow keys move the
 * selection along the list's orientation (by rows in a grid); at the first or last item, or
 * across the list, the listener hears of the edge that was hit. While detached, keys are ignored.
 */
public class DpadCursorLinearScroller implements DpadCursorScroller {

    private final String mTag;
    private final RecyclerView mRecyclerView;
    private final DpadCursorScroller.Listener mListener;
    /**
     * Not range-checked when set: refreshItems and scrollTo skip indexes outside 0..count-1, and
     * key handling clamps the index before stepping.
     */
    private int mSelectedPosition;
    private boolean mAttached = true;

    public DpadCursorLinearScroller(String tag, RecyclerView recyclerView, int initialPosition,
                                    int itemSizePx, DpadCursorScroller.Listener listener) {
        mTag = tag;
        mRecyclerView = recyclerView;
        mSelectedPosition = initialPosition;
        mListener = listener;
    }

    @Override
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public void selectPosition(int position, boolean... params) {
        // Missing flags default to false, so selectPosition(p) jumps to the item without telling
        // the listener.
        boolean notify = params.length > 0 && params[0];
        boolean smooth = params.length > 1 && params[1];

        int previous = mSelectedPosition;
        mSelectedPosition = position;
        Log.d(mTag, "selectPosition: " + previous + " -> " + position);

        // Rebinding the previous and new rows is what moves the cursor, since the adapter's bind
        // shows or hides it by position.
        refreshItems(previous, position);
        scrollTo(position, smooth);

        // The listener runs after the index and rows are updated, so reading getSelectedPosition
        // inside the callback gives the new position.
        if (notify && mListener != null) {
            mListener.onItemSelected(position, previous);
        }
    }

    /** (Re)starts key handling with the given selection; nothing is announced. */
    public void attach(int position) {
        mAttached = true;
        // Does not rebind rows or scroll; call restateCurrentPosition to show the new selection.
        mSelectedPosition = position;
    }

    /** Stops key handling until attach() (e.g. while another list is being loaded). */
    public void detach() {
        mAttached = false;
    }

    /** Shows the current selection again (cursor and scroll) without announcing it. */
    public void restateCurrentPosition() {
        // With the same index passed twice, refreshItems rebinds that one row only.
        refreshItems(mSelectedPosition, mSelectedPosition);
        scrollTo(mSelectedPosition, false);
    }

    /** Redraws the cursor on the rows on screen. */
    public void updateCursor() {
        int count = mRecyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
            if (holder instanceof DpadCursorItemViewHolder) {
                // Only rows on screen are touched here; other rows get their cursor state when the
                // adapter binds them.
                if (holder.getAdapterPosition() == mSelectedPosition) {
                    ((DpadCursorItemViewHolder) holder).showCursor();
                } else {
                    ((DpadCursorItemViewHolder) holder).hideCursor();
                }
            }
        }
    }

    @Override
    public void handleDirectionDpadKey(int keyCode) {
        // Every branch below reports to the listener, so without one no key is handled at all.
        if (!mAttached || mListener == null) return;

        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // With no adapter, the list counts as empty.
        int count = adapter != null ? adapter.getItemCount() : 0;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // Only a LinearLayoutManager, or its subclass GridLayoutManager, can count as horizontal;
        // any other layout manager is treated as vertical.
        boolean horizontal = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL;

        // Horizontal grids and single-span grids take the linear path below.
        if (layoutManager instanceof GridLayoutManager && !horizontal
                && ((GridLayoutManager) layoutManager).getSpanCount() > 1) {
            handleGridKey((GridLayoutManager) layoutManager, keyCode, count);
            return;
        }

        int back = horizontal ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_UP;
        int forward = horizontal ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_DOWN;

        if (keyCode == back) {
            if (mSelectedPosition <= 0 || count == 0) {
                hitBackEdge(horizontal);
            } else {
                // Clamping handles a selection past the end: with count 5, a selection of 9 moves
                // back to 4, the last item, and a selection of 3 moves to 2.
                selectPosition(Math.min(mSelectedPosition, count) - 1, true, true);
            }
        } else if (keyCode == forward) {
            // With count 0, count - 1 is -1, so any selection of -1 or more reports the forward
            // edge.
            if (mSelectedPosition >= count - 1) {
                hitForwardEdge(horizontal);
            } else {
                // A selection below zero, such as -5, steps to item 0.
                selectPosition(Math.max(mSelectedPosition, -1) + 1, true, true);
            }
        } else {
            // A key across the list's axis reports the edge on its own side, e.g. UP in a
            // horizontal list calls onTopEdgeHit.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    mListener.onTopEdgeHit();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    mListener.onBottomEdgeHit();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    mListener.onLeftEdgeHit();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mListener.onRightEdgeHit();
                    break;
            }
        }
    }

    /**
     * Left and right move within a row, up and down to the item of the row above or below that
     * covers the same column.
     */
    private void handleGridKey(GridLayoutManager layoutManager, int keyCode, int count) {
        if (count == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP: mListener.onTopEdgeHit(); break;
                case KeyEvent.KEYCODE_DPAD_DOWN: mListener.onBottomEdgeHit(); break;
                case KeyEvent.KEYCODE_DPAD_LEFT: mListener.onLeftEdgeHit(); break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: mListener.onRightEdgeHit(); break;
            }
            return;
        }
        int spanCount = layoutManager.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
        // Example: with count 10, a selection of 12 is treated as 9.
        int position = Math.max(0, Math.min(mSelectedPosition, count - 1));
        // Example: with 3 spans and every item of size 1, position 7 is row 2, column 1.
        int row = lookup.getSpanGroupIndex(position, spanCount);
        int column = lookup.getSpanIndex(position, spanCount);

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (column == 0) {
                    mListener.onLeftEdgeHit();
                } else {
                    selectPosition(position - 1, true, true);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // In that example, RIGHT from 8 (column 2) reports the edge, because item 9 starts
                // row 3.
                if (position == count - 1 || lookup.getSpanGroupIndex(position + 1, spanCount) != row) {
                    mListener.onRightEdgeHit();
                } else {
                    selectPosition(position + 1, true, true);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (row == 0) {
                    mListener.onTopEdgeHit();
                } else {
                    selectPosition(findInRow(lookup, spanCount, position, row - 1, column, -1), true, true);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // DOWN is an edge only in the row that holds the last item.
                if (lookup.getSpanGroupIndex(count - 1, spanCount) == row) {
                    mListener.onBottomEdgeHit();
                } else {
                    selectPosition(findInRow(lookup, spanCount, position, row + 1, column, 1), true, true);
                }
                break;
        }
    }

    /** The item of the target row whose span covers the column, else the nearest one in it. */
    private int findInRow(GridLayoutManager.SpanSizeLookup lookup, int spanCount, int from,
                          int targetRow, int column, int step) {
        // The adapter is non-null here: handleGridKey calls this only when count > 0, and count is
        // 0 without an adapter.
        int count = mRecyclerView.getAdapter().getItemCount();
        int found = -1;
        // The walk skips rows on the way to the target row. Once an item of the target row has
        // been kept, leaving that row ends the loop.
        for (int p = from + step; p >= 0 && p < count; p += step) {
            int row = lookup.getSpanGroupIndex(p, spanCount);
            if (row != targetRow) {
                if (found >= 0) break;
                continue;
            }
            int start = lookup.getSpanIndex(p, spanCount);
            int end = start + lookup.getSpanSize(p);
            // Moving down keeps the rightmost item starting at or before the column. Moving up
            // keeps the leftmost item ending past it. Example with 3 spans of size 1 and 7 items:
            // DOWN from 5 (row 1, column 2) finds only item 6 in row 2, which sits at column 0, so
            // 6 is chosen.
            if (found < 0 || (step > 0 ? start <= column : end > column)) {
                found = p;
            }
            if (column >= start && column < end) return p;
        }
        // If nothing in the target row was reached, the current item is returned and the caller
        // reselects it.
        return found >= 0 ? found : from;
    }

    private void hitBackEdge(boolean horizontal) {
        if (horizontal) mListener.onLeftEdgeHit();
        else mListener.onTopEdgeHit();
    }

    private void hitForwardEdge(boolean horizontal) {
        if (horizontal) mListener.onRightEdgeHit();
        else mListener.onBottomEdgeHit();
    }

    /** Rows look different when selected, so both the old and the new row are rebound. */
    private void refreshItems(int previous, int current) {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter == null) return;
        // The item count is read when the refresh runs, so a posted refresh checks its range
        // against the count at that time.
        Runnable refresh = () -> {
            int count = adapter.getItemCount();
            if (previous >= 0 && previous < count) adapter.notifyItemChanged(previous);
            if (current != previous && current >= 0 && current < count) adapter.notifyItemChanged(current);
        };
        // RecyclerView throws if notifyItemChanged is called while it computes a layout, so in
        // that case the refresh is posted to run afterwards.
        if (mRecyclerView.isComputingLayout()) {
            mRecyclerView.post(refresh);
        } else {
            refresh.run();
        }
    }

    private void scrollTo(int position, boolean smooth) {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) return;
        // Without a layout manager, even a smooth request falls back to scrollToPosition.
        if (smooth && mRecyclerView.getLayoutManager() != null) {
            mRecyclerView.smoothScrollToPosition(position);
        } else {
            mRecyclerView.scrollToPosition(position);
        }
    }
}
