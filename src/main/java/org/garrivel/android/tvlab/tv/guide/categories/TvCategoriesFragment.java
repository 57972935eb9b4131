/*
 * Shows the category list of the guide and moves a cursor over it. onCreateView reads the colour
 * palette and the categories from the data source, then sets the adapter and opens the list at the
 * cursor. D-pad keys and taps go through selectPosition, which repaints the old and new rows and
 * posts the selection. The fragment and its adapter share the category list, the cursor index and
 * the focus flag. Events from the bus reach it only between onStart and onStop, and
 * TvUpdateContextEvent makes it load the categories again.
 */
package org.garrivel.android.tvlab.tv.guide.categories;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.rx.RxEventBus;
import org.garrivel.android.tvlab.framework.view.accordion.AccordionPane;
import org.garrivel.android.tvlab.framework.view.accordion.PaneAnimationCourse;
import org.garrivel.android.tvlab.framework.view.accordion.PaneTransitionState;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * First accordion pane: the channel categories, All (0) and Favorites (1000) first, then the
 * server categories in the data source's order. Moving the cursor makes the category current and
 * posts TvCategorySelectedEvent, so the channels pane lists it; OK posts TvCategoryActionEvent,
 * which moves the focus on to the channels. Each category takes a colour of the category palette.
 */
public class TvCategoriesFragment extends Fragment implements AccordionPane {

    public static final String TAG = "TvCategoriesFragment";

    private RecyclerView mListView;
    private View mFocusIndicator;

    private TvDataContract mDS;
    private TvGuideContext mTvContext;
    /**
     * Rows in display order. The adapter and the cursor index both point into this list, so it is
     * refilled only by loadCategories, followed by a full adapter refresh.
     */
    private final List<TvGuideCategory> mCategories = new ArrayList<>();
    /**
     * Empty until onCreateView reads the palette; while it is empty, getCategoryColor falls back
     * to gray.
     */
    private int[] mPalette = new int[0];
    private CategoriesAdapter mAdapter;
    /**
     * Index of the cursor row in mCategories; loadCategories resets it to 0 when the current
     * category is not in the list.
     */
    private int mSelectedPosition = 0;
    /**
     * Changed only by the accordion focus callbacks. While it is false, keys are not handled and
     * the cursor row takes the inactive colour.
     */
    private boolean mHasFocus = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_categories_fragment, container, false);
        mListView = view.findViewById(R.id.tv_categories_list);
        mFocusIndicator = view.findViewById(R.id.tv_categories_focus_indicator);
        mListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // The data source and the context must be set before loadCategories below reads them.
        mDS = App.getComponent().getTvDataSource();
        mTvContext = App.getComponent().getTvGuideContext();

        // Each palette entry is read as a colour, or gray when it cannot be read; recycle gives
        // the typed array back.
        TypedArray palette = getResources().obtainTypedArray(R.array.category_palette_material_spread);
        mPalette = new int[palette.length()];
        for (int i = 0; i < mPalette.length; i++) mPalette[i] = palette.getColor(i, Color.GRAY);
        palette.recycle();

        loadCategories();
        mAdapter = new CategoriesAdapter();
        mListView.setAdapter(mAdapter);
        // Opens the list on the current category, which may sit below the first screen of rows.
        mListView.scrollToPosition(mSelectedPosition);
        // Focus may arrive before the view exists, and onFocusReceived then skips the null
        // indicator, so the indicator is set here from the stored flag.
        mFocusIndicator.setVisibility(mHasFocus ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so a TvUpdateContextEvent posted while the fragment is
        // stopped is not seen here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Keeps the cursor on the context's current category.
     */
    private void loadCategories() {
        mCategories.clear();
        // All is added only when the business rule does not exclude it; Favorites always comes
        // next. Each is added only if the data source knows its id.
        if (BusinessRule.EXCLUDE_CATEGORY_ALL.no()) addCategory(TvGuide.CATEGORY_ID_ALL);
        addCategory(TvGuide.CATEGORY_ID_FAVORITES);
        long[] order = mDS.getCategoriesOrder();
        if (order != null) {
            for (long id : order) {
                // All and Favorites already head the list, so they are skipped here. For example,
                // order {5, 0, 7} with all ids known gives All, Favorites, 5, 7.
                if (id != TvGuide.CATEGORY_ID_ALL && id != TvGuide.CATEGORY_ID_FAVORITES) addCategory(id);
            }
        }
        // With no current category, or one not in the list, the cursor stays on the first row.
        mSelectedPosition = 0;
        TvGuideCategory current = mTvContext.getCurrentCategory();
        for (int i = 0; current != null && i < mCategories.size(); i++) {
            if (mCategories.get(i).getId() == current.getId()) {
                mSelectedPosition = i;
                break;
            }
        }
    }

    private void addCategory(long id) {
        TvGuideCategory category = mDS.getCategoryById(id);
        // Unknown ids are dropped, so list positions do not match the order array one to one.
        if (category != null) mCategories.add(category);
    }

    private int getCategoryColor(int position) {
        // Colours repeat by position: with an eight-colour palette, position 9 takes colour 1.
        return mPalette.length == 0 ? Color.GRAY : mPalette[position % mPalette.length];
    }

    private void selectPosition(int position) {
        // A position out of range or already selected does nothing, so pressing up on the first
        // row posts no event.
        if (position < 0 || position >= mCategories.size() || position == mSelectedPosition) return;
        int formerPosition = mSelectedPosition;
        mSelectedPosition = position;
        // Both rows are bound again, so the old highlight is cleared and the new one is drawn.
        mAdapter.notifyItemChanged(formerPosition);
        mAdapter.notifyItemChanged(position);
        mListView.scrollToPosition(position);
        notifyOnCategorySelected(position);
    }

    /**
     * The channels pane keeps the current channel selected when it belongs to the category, and
     * starts at the first channel otherwise.
     */
    private void notifyOnCategorySelected(int position) {
        TvGuideCategory category = mCategories.get(position);
        // Stays 0 when there is no current channel, when the category has no channel list, or when
        // the current channel is not in it.
        int channelPosition = 0;
        TvGuideChannel currentChannel = mTvContext.getCurrentChannel();
        List<TvGuideChannel> channels = mDS.getCategoryChannels(category.getId());
        for (int i = 0; currentChannel != null && channels != null && i < channels.size(); i++) {
            if (channels.get(i).getId() == currentChannel.getId()) {
                channelPosition = i;
                break;
            }
        }
        // Building the event also sets the context's current category, so the context is updated
        // before any subscriber runs.
        EventBus.getDefault().post(new TvCategorySelectedEvent(mTvContext, category,
                getCategoryColor(position), channelPosition));
    }

    /* **************************************
     * AccordionPane
     * **************************************/

    @Override
    public void configureNavigation(RxEventBus rxEventBus) {
    }

    @Override
    public void setInitialTransitionState(PaneTransitionState transitionState) {
    }

    @Override
    public void onAnimationStart(PaneAnimationCourse animationCourse) {
    }

    @Override
    public void onAnimationUpdate(float fraction) {
    }

    @Override
    public void onAnimationEnd() {
    }

    @Override
    public void onFocusReceived() {
        // Only the cursor row's look depends on focus, so only that row is bound again.
        mHasFocus = true;
        if (mFocusIndicator != null) mFocusIndicator.setVisibility(View.VISIBLE);
        if (mAdapter != null) mAdapter.notifyItemChanged(mSelectedPosition);
    }

    @Override
    public void onFocusReleased() {
        // Same as onFocusReceived: only the cursor row is repainted, now in the inactive colour.
        mHasFocus = false;
        if (mFocusIndicator != null) mFocusIndicator.setVisibility(View.INVISIBLE);
        if (mAdapter != null) mAdapter.notifyItemChanged(mSelectedPosition);
    }

    @Override
    public void onPlaybackForeground() {
    }

    @Override
    public void onPlaybackBackground() {
    }

    @Override
    public boolean handleKeyPress(int keyCode, KeyEvent event) {
        // Returning false lets the accordion pass the key on when the pane is unfocused, not yet
        // created or empty.
        if (!mHasFocus || mAdapter == null || mCategories.isEmpty()) return false;
        int action = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Moves on ACTION_DOWN, so held-key repeats step through the list; the matching
                // ACTION_UP is consumed as well.
                if (action == KeyEvent.ACTION_DOWN) selectPosition(mSelectedPosition - 1);
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_DOWN) selectPosition(mSelectedPosition + 1);
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // OK acts on release, once per press, though its down event is consumed too.
                if (action == KeyEvent.ACTION_UP) EventBus.getDefault().post(new TvCategoryActionEvent());
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean handleKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Reloaded data may bring other categories.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvUpdateContextEvent event) {
        // Before onCreateView there is no list to refresh.
        if (mAdapter == null) return;
        // Reloaded data may add, drop or reorder categories, so the whole list is rebuilt rather
        // than single rows.
        loadCategories();
        mAdapter.notifyDataSetChanged();
        mListView.scrollToPosition(mSelectedPosition);
    }

    private class CategoriesAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tv_category_item, parent, false));
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            holder.mTitleView.setText(mCategories.get(position).getTitle());
            holder.mColorView.setBackgroundColor(getCategoryColor(position));
            // Only the cursor row is coloured, brighter while the pane has the focus.
            if (position != mSelectedPosition) {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(),
                        mHasFocus ? R.color.tv_guide_cursor_active : R.color.tv_guide_cursor_inactive));
            }
        }

        @Override
        public int getItemCount() {
            return mCategories.size();
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        final View mColorView;
        final TextView mTitleView;

        CategoryViewHolder(View view) {
            super(view);
            mColorView = view.findViewById(R.id.tv_category_item_color);
            mTitleView = view.findViewById(R.id.tv_category_item_title);
            // A tap selects the category; a tap on the selected one acts as OK.
            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // A row whose place is still pending after a data change reports NO_POSITION; its
                // taps are ignored.
                if (position == RecyclerView.NO_POSITION) return;
                if (position == mSelectedPosition) {
                    EventBus.getDefault().post(new TvCategoryActionEvent());
                } else {
                    selectPosition(position);
                }
            });
        }
    }
}
