/*
 * Turns a list of videos into the rows of a D-pad-driven RecyclerView, inserting season header
 * rows, and maps between video indexes and row positions. The inner MvpListView is the view side
 * the presenter drives: setListItems rebuilds the rows, while selectItem and onItemChanged turn
 * video indexes into rows through toRow. Each view type packs row kind, layout size, selection and
 * focus into one int, from which the layout and holder are picked. Selection moves update the
 * season caption and go to the presenter with the row position; actions go with the video index.
 * toRow relies on videos and mItems being rebuilt together.
 */
package org.garrivel.android.tvlab.vod.guide.series;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.view.dpad.DpadCursorItemViewHolder;
import org.garrivel.android.tvlab.framework.view.dpad.DpadRecyclerViewAdapter;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentGenericItem;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListHeader;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;

/**
 * DPAD-driven list adapter for the series content items of a VOD item.
 * <p>
 * Items are grouped by season with season header rows; the first season's
 * title is shown in the caption view instead of a header row.
 * <p>
 * Selection and action events are delivered through the
 * {@link VodItemContentContract.Presenter} attached to {@link #getMvpView()}.
 */
class VodItemContentAdapter extends DpadRecyclerViewAdapter<DpadCursorItemViewHolder<VodItemContentGenericItem>, VodItemContentGenericItem> {

    /**
     * View side of the series contract, backed by this adapter's rows; the presenter attaches
     * itself through setPresenter when it is constructed.
     */
    class MvpListView extends MvpBaseView implements VodItemContentContract.ListView {

        private VodItemContentContract.Presenter presenter;

        MvpListView(Context context) {
            super(context);
        }

        @Override
        public void setPresenter(VodItemContentContract.Presenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public VodItemContentContract.Presenter getPresenter() {
            return presenter;
        }

        @Override
        public void setListItems(List<VodItemContentListItem> items, int selectedIndex) {

            List<VodItemContentGenericItem> listItems = new ArrayList<>();
            // The given list is kept as is, so toRow and notifyOnItemAction can locate a video's
            // row with indexOf on the shared objects.
            videos = items;

            // Reset on every rebuild. Only the season branch below sets them, so a list without
            // seasons always uses the plain entry layout.
            hasPosters = false;
            hasDescriptions = false;

            // A null or empty list hides the caption, separator and list, and clears the rows with
            // selection 0.
            if(items == null || items.isEmpty()) {

                captionView.setVisibility(View.GONE);
                captionSeparatorView.setVisibility(View.GONE);

                mRecyclerView.setVisibility(View.GONE);

                setItems(listItems, 0);
                
            } else {

                captionView.setVisibility(View.VISIBLE);
                captionSeparatorView.setVisibility(View.VISIBLE);

                // Cleared so a previous list's season does not remain; without seasons the caption
                // stays empty.
                captionView.setText(null);

                mRecyclerView.setVisibility(View.VISIBLE);

                // The first video's season alone decides whether the list is grouped.
                if(items.get(0).getSeason() != null) {

                    // Keyed by season only to find an existing header; header rows are placed in
                    // the order seasons first appear in items. Example: seasons 1,1,2 give rows
                    // [v0, v1, header 2, v2] and caption "season 1".
                    Map<Integer, VodItemContentListHeader> seasons = new TreeMap<>();
                    // True only for the first video, whose season title goes to the caption
                    // instead of a header row.
                    Boolean first = true;

                    for(VodItemContentListItem item : items) {
                        Integer season = item.getSeason();
                        String title = mContext.getString(R.string.title_season, season);
                        VodItemContentListHeader header = seasons.get(season);
                        if(header == null) {
                            // new season: add a header row unless it is the first one
                            header = new VodItemContentListHeader(season, 1);
                            header.setTitle(title);
                            seasons.put(season, header);
                            if(!first) {
                                listItems.add(header);
                            } else {
                                // set as the fragment's caption instead
                                captionView.setText(title);
                            }
                        } else {
                            // A later video of a known season only raises the count; it adds no
                            // second header, even if that season's videos are not consecutive.
                            header.incrementCount();
                        }
                        // Any single video with a poster or a non-null description switches every
                        // entry row to the extended layout in getItemViewType.
                        if(!hasPosters && item.getPosterUri() != null) {
                            hasPosters = true;
                        }
                        if(!hasDescriptions && item.getDescription() != null) {
                            hasDescriptions = true;
                        }
                        listItems.add(item);
                        first = false;
                    }
                } else {
                    // no season information
                    listItems.addAll(items);
                }
                // The row of the video at selectedIndex is selected (season headers shift rows).
                int selectedRow = selectedIndex >= 0 && selectedIndex < items.size()
                        ? Math.max(listItems.indexOf(items.get(selectedIndex)), 0) : 0;
                // Selected row example: rows [v0, v1, header 2, v2] and selectedIndex 2 give
                // indexOf(v2) = 3. An out-of-range index gives row 0, and Math.max turns a
                // not-found -1 into 0.
                setItems(listItems, selectedRow);
                mScroller.selectPosition(selectedRow);
            }
        }

        @Override
        public void selectItem(Integer videoIndex) {
            // The video index is mapped to its row. Positions outside the current rows are ignored.
            int position = toRow(videoIndex);
            // toRow returns -1 for an unknown video, and the count check rejects rows beyond the
            // current list.
            if(position >= 0 && position < getItemCount()) {
                selectPosition(position);
            }
        }

        @Override
        public void onItemChanged(Integer videoIndex) {

            int position = toRow(videoIndex);
            if(position >=0 && position < getItemCount()) {

                // Only video rows carry a viewed flag; a header row at that position is left
                // untouched.
                VodItemContentGenericItem item = mItems.get(position);
                if(item instanceof VodItemContentListItem) {
                    ((VodItemContentListItem) mItems.get(position)).setViewed(true);
                    notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * A view type is the sum of one row kind, one layout size, the selected flag and 1 when
     * focused. Example: a selected, focused header in an extended list is 2000 + 200 + 10 + 1 =
     * 2211; an unselected, unfocused plain entry is 1100.
     */
    private static final int VIEW_TYPE_MASK_HEADER = 2000;
    private static final int VIEW_TYPE_MASK_ENTRY = 1000;
    private static final int VIEW_TYPE_MASK_EXTENDED = 200;
    private static final int VIEW_TYPE_MASK_PLAIN = 100;
    private static final int VIEW_TYPE_FLAG_SELECTED = 10;

    private final TextView captionView;
    private final View captionSeparatorView;

    /**
     * Recommended colour for the listing title of normal (not fully
     * watched or scheduled) VOD content
     */
    int normalTitleTextColor;

    /**
     * Recommended colour for the listing title of fully watched
     * VOD content
     */
    int watchedTitleTextColor;

    /**
     * Stays null when the theme radius is not positive.
     */
    private RoundedCorners posterRoundedCorners;
    private boolean hasPosters = false;
    private boolean hasDescriptions = false;

    private final MvpListView mvpView;

    /** The videos shown; rows hold them in this order, with season header rows in between. */
    private List<VodItemContentListItem> videos;

    /**
     * Initializes a new instance of the adapter with VOD-specific
     * parameters and other arguments provided by client
     *
     * @param context              An activity or fragment context
     * @param hasFocus             Initial focus state of the list
     * @param captionView          Caption showing the current season
     * @param captionSeparatorView Separator below the caption
     */
    VodItemContentAdapter(Context context, boolean hasFocus, TextView captionView, View captionSeparatorView) {
        super(context, R.layout.vod_item_content_header, R.dimen.vod_guide_series_list_item_height, null, null, 0, hasFocus);

        this.captionView = captionView;
        this.captionSeparatorView = captionSeparatorView;

        // Created once here, so the presenter and every rebuild share the same view object.
        mvpView = new MvpListView(context);

        adjustToTheme(context);
    }

    private void adjustToTheme(Context context) {

        Resources.Theme theme = context.getTheme();

        TypedValue typedValue = new TypedValue();

        // Colours are read from typedValue.data after resolving references; the same TypedValue is
        // reused for each attribute.
        theme.resolveAttribute(R.attr.vod_title_text_color, typedValue, true);
        normalTitleTextColor = typedValue.data;

        theme.resolveAttribute(R.attr.vod_title_watched_series_text_color, typedValue, true);
        watchedTitleTextColor = typedValue.data;

        theme.resolveAttribute(R.attr.vod_poster_corner_radius, typedValue, true);
        float radius = typedValue.getDimension(context.getResources().getDisplayMetrics());
        // Only a positive radius creates a rounding transformation; otherwise
        // getPosterRoundedCorners returns null.
        if(radius > 0) {
            posterRoundedCorners = new RoundedCorners(Math.round(radius));
        }
    }

    public MvpListView getMvpView() {
        return mvpView;
    }

    @Override
    public int getItemViewType(int position) {
        // Selection and focus are part of the type, so the selected row and the focus state get
        // view types separate from the other rows.
        return (mItems.get(position) instanceof VodItemContentListHeader ?
                VIEW_TYPE_MASK_HEADER :
                VIEW_TYPE_MASK_ENTRY) +
                (hasPosters || hasDescriptions ?
                        VIEW_TYPE_MASK_EXTENDED :
                        VIEW_TYPE_MASK_PLAIN) +
                (mScroller.getSelectedPosition() == position ?
                        VIEW_TYPE_FLAG_SELECTED : 0) +
                (mHasFocus ? 1 : 0);
    }

    @Override
    protected int getLayoutByViewType(int viewType) {
        // Thresholds follow the sums: 2000 and up is a header (2100 to 2211), 1200 to 1211 an
        // extended entry, 1100 to 1111 a plain entry.
        return viewType >= VIEW_TYPE_MASK_HEADER ?
                R.layout.vod_item_content_header :
                viewType >= VIEW_TYPE_MASK_ENTRY + VIEW_TYPE_MASK_EXTENDED ?
                        R.layout.vod_item_content_entry_extended :
                        R.layout.vod_item_content_entry_plain;
    }

    @Override
    protected DpadCursorItemViewHolder<VodItemContentGenericItem> createViewHolderForViewType(int viewType, View view) {
        // Uses the same header threshold as getLayoutByViewType, so the holder always matches the
        // inflated header layout.
        return viewType >= VIEW_TYPE_MASK_HEADER ?
                new VodItemContentHeaderViewHolder(view, this) :
                new VodItemContentEntryViewHolder(view, this);
    }

    @Override
    public void onItemSelected(int currentIndex, int previousIndex) {
        
        super.onItemSelected(currentIndex, previousIndex);

        // Ignores selections that fall outside the current rows, such as after the list was
        // emptied.
        if(mItems != null && mItems.size() > 0 && currentIndex < mItems.size()) {

            LinearLayoutManager layoutManager = (LinearLayoutManager)(mRecyclerView.getLayoutManager());

            if(layoutManager != null) {

                // Picks the row next to the first visible one, in the direction of the move: below
                // it when moving down, above it when moving up. Indexes outside the rows are
                // skipped below.
                int nextIndex = currentIndex > previousIndex ?
                        layoutManager.findFirstVisibleItemPosition() + 1 :
                        layoutManager.findFirstVisibleItemPosition() - 1;

                if (nextIndex >= 0 && nextIndex < mItems.size()) {
                    VodItemContentGenericItem nextItem = mItems.get(nextIndex);
                    // A header gives its ordinal as the season; any other row is cast to a video
                    // and gives its own season, and a video without a season leaves the caption
                    // unchanged.
                    if (nextItem instanceof VodItemContentListHeader) {
                        int season = ((VodItemContentListHeader) nextItem).getOrdinal();
                        captionView.setText(captionView.getContext().getString(R.string.title_season, season));
                    } else if (((VodItemContentListItem)nextItem).getSeason() != null) {
                        int season = ((VodItemContentListItem)nextItem).getSeason();
                        captionView.setText(captionView.getContext().getString(R.string.title_season, season));
                    }
                }
            }
        }
    }

    @Override
    protected void notifyOnItemSelected(int position) {
        if(mItems != null && mItems.size() > 0 && position < mItems.size()) {
            // Selection passes the row position, header rows included, unlike notifyOnItemAction,
            // which passes the video index.
            mvpView.getPresenter().notifyOnItemSelected(mItems.get(position), position);
        }
    }

    @Override
    protected void notifyOnItemAction(int position) {
        if(mItems != null && mItems.size() > 0 && position < mItems.size()) {
            // Actions on header rows are dropped, so the presenter only receives videos.
            if(mItems.get(position) instanceof VodItemContentListHeader) {
                return;
            }
            // The presenter and playback take the video index, not the row position.
            mvpView.getPresenter().notifyOnItemAction(mItems.get(position), videos.indexOf(mItems.get(position)));
        }
    }

    /**
     * Row position of the video at videoIndex, or -1 when there is no such video.
     */
    private int toRow(Integer videoIndex) {
        // Returns -1 for a missing list, a null or out-of-range index, or a video not found among
        // the rows.
        if(videos == null || videoIndex == null || videoIndex < 0 || videoIndex >= videos.size()) return -1;
        return mItems.indexOf(videos.get(videoIndex));
    }

    public int getWatchedSeriesTitleColor() {
        return watchedTitleTextColor;
    }

    public int getNormalSeriesTitleColor() {
        return normalTitleTextColor;
    }

    public RoundedCorners getPosterRoundedCorners() {
        return posterRoundedCorners;
    }
}
