package org.garrivel.android.tvlab.framework.view.dpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DimenRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * List adapter driven by the D-pad through a {@link DpadCursorLinearScroller} (created when the
 * adapter is attached to its RecyclerView). The list may be one section of a longer one: at its
 * top and bottom edges it moves to the previous or next section unless it is the first or last.
 * Rows are inflated from the layout given (or the one of their view type) and built from the
 * holder class given, unless a subclass builds them.
 */
public abstract class DpadRecyclerViewAdapter<VH extends DpadCursorItemViewHolder<T>, T>
        extends RecyclerView.Adapter<VH> implements DpadCursorScroller.Listener {

    protected final Context mContext;
    protected List<T> mItems;
    protected RecyclerView mRecyclerView;
    protected DpadCursorLinearScroller mScroller;
    protected boolean mHasFocus;

    private final String mTag;
    private final LayoutInflater mInflater;
    @LayoutRes
    private final int mLayoutRes;
    private final int mItemSizePx;
    private final Class<VH> mViewHolderClass;
    private int mStartPosition;

    public DpadRecyclerViewAdapter(Context context, @LayoutRes int layoutRes, Class<VH> viewHolderClass,
                                   List<T> items, int startPosition, boolean hasFocus) {
        this(context, layoutRes, 0, viewHolderClass, items, startPosition, hasFocus);
    }

    public DpadRecyclerViewAdapter(Context context, @LayoutRes int layoutRes, @DimenRes int itemSizeRes,
                                   Class<VH> viewHolderClass, List<T> items, int startPosition,
                                   boolean hasFocus) {
        mContext = context;
        mTag = getClass().getSimpleName();
        mInflater = LayoutInflater.from(context);
        mLayoutRes = layoutRes;
        mItemSizePx = itemSizeRes != 0 ? context.getResources().getDimensionPixelSize(itemSizeRes) : 0;
        mViewHolderClass = viewHolderClass;
        mItems = items;
        mStartPosition = startPosition;
        mHasFocus = hasFocus;
    }

    /** Base view type; subclasses may add their own in steps of 100. */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @LayoutRes
    protected int getLayoutByViewType(int viewType) {
        return mLayoutRes;
    }

    /**
     * Builds the row from the holder class given to the constructor: its constructor taking
     * (View, this adapter's class) or (View).
     */
    @SuppressWarnings("unchecked")
    protected VH createViewHolderForViewType(int viewType, View view) {
        try {
            for (Constructor<?> constructor : mViewHolderClass.getDeclaredConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length == 2 && types[0] == View.class && types[1].isInstance(this)) {
                    constructor.setAccessible(true);
                    return (VH) constructor.newInstance(view, this);
                }
            }
            Constructor<VH> constructor = mViewHolderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view);
        } catch (Exception e) {
            throw new RuntimeException("Cannot create " + mViewHolderClass, e);
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(getLayoutByViewType(viewType), parent, false);
        VH holder = createViewHolderForViewType(viewType, view);
        // A tap selects the row; a tap on the selected row acts on it (unless the row handles
        // taps itself).
        if (!view.hasOnClickListeners()) view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            if (position != getSelectedPosition()) {
                selectPosition(position, true, true);
            } else {
                notifyOnItemAction(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.bind(mItems.get(position));
        if (position == getSelectedPosition()) {
            holder.showCursor();
        } else {
            holder.hideCursor();
        }
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        mScroller = new DpadCursorLinearScroller(mTag, recyclerView, mStartPosition, mItemSizePx, this);
        if (mHasFocus) {
            recyclerView.requestFocus();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mStartPosition = getSelectedPosition();
        mScroller = null;
        mRecyclerView = null;
    }

    // sections

    protected boolean isFirstSection() {
        return true;
    }

    protected boolean isLastSection() {
        return true;
    }

    protected void getToPreviousSection() {}

    protected void getToNextSection() {}

    protected abstract void notifyOnItemSelected(int position);

    protected abstract void notifyOnItemAction(int position);

    // DpadCursorScroller.Listener

    @Override
    public void onItemSelected(int position, int previousPosition) {
        notifyOnItemSelected(position);
    }

    @Override
    public void onTopEdgeHit() {
        if (!isFirstSection()) getToPreviousSection();
    }

    @Override
    public void onBottomEdgeHit() {
        if (!isLastSection()) getToNextSection();
    }

    @Override
    public void onLeftEdgeHit() {}

    @Override
    public void onRightEdgeHit() {}

    // list control

    /** Replaces the items and selects the position (scrolled into view, not announced). */
    public void setItems(List<T> items, int selectedPosition) {
        mItems = items;
        notifyDataSetChanged();
        if (mScroller != null) {
            mScroller.selectPosition(selectedPosition);
        } else {
            mStartPosition = selectedPosition;
        }
    }

    /**
     * @param params [0] scroll smoothly to the item, [1] notify the listener (both default false);
     *               the scroller takes them in the other order
     */
    public void selectPosition(int position, boolean... params) {
        if (mScroller != null) {
            mScroller.selectPosition(position, params.length > 1 && params[1], params.length > 0 && params[0]);
        } else {
            mStartPosition = position;
        }
    }

    protected int getSelectedPosition() {
        return mScroller != null ? mScroller.getSelectedPosition() : mStartPosition;
    }

    public void handleDirectionDpadKey(int keyCode) {
        if (mScroller != null) mScroller.handleDirectionDpadKey(keyCode);
    }

    public void handleActionDpadKey() {
        int position = getSelectedPosition();
        if (position >= 0 && position < getItemCount()) {
            notifyOnItemAction(position);
        }
    }

    public void onFocusReceived() {
        mHasFocus = true;
        if (mRecyclerView != null) {
            mRecyclerView.requestFocus();
        }
        notifyDataSetChanged();
    }

    public void onFocusReleased() {
        mHasFocus = false;
        notifyDataSetChanged();
    }
}
