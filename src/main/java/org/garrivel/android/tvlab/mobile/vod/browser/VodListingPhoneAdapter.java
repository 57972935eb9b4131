/*
 * Feeds a grid of VOD listing tiles and also acts as the listing presenter's list view through its
 * inner MvpView, which the fragment passes to the presenter. The presenter installs itself with
 * setPresenter and pushes data through onDataReady, which swaps the items, redraws the grid and
 * may scroll to the selected tile. The presenter can also ask for the first and last visible
 * positions. Tile clicks, and scroll events at either end of the list, are reported back to the
 * presenter, so setPresenter has to run before the first click or scroll event.
 */
package org.garrivel.android.tvlab.mobile.vod.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;

class VodListingPhoneAdapter extends RecyclerView.Adapter<VodListingPhoneAdapter.VodItemViewHolder> {

    /**
     * One listener instance serves every tile; it recovers the tile's holder from the view tag
     * that the holder constructor sets.
     */
    private OnItemViewClickListener mOnItemViewClickListener = new OnItemViewClickListener();
    private final LayoutInflater mInflater;
    private final VodListingPhoneContract.ListView mMvpView;
    /**
     * Null until the first onDataReady call, and getItemCount reports 0 while it is null.
     */
    private List<VodGuideListingItem> mItems;
    private VodListingPhoneContract.Presenter mPresenter;
    /**
     * Set when the adapter is attached. onDataReady scrolls this list, so data must arrive after
     * attachment, and the visible-position queries answer null before it.
     */
    private RecyclerView mRecyclerView;

    VodListingPhoneAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mMvpView = new MvpView(context);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new OnScrollListener());
    }

    public VodListingPhoneContract.ListView getMvpView() {
        return mMvpView;
    }

    @Override
    public VodItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.vod_list_item, parent, false);
        return new VodItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VodItemViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }


    private class MvpView extends MvpBaseView implements VodListingPhoneContract.ListView {

        public MvpView(Context context) {
            super(context);
        }

        @Override
        public void setPresenter(VodListingPhoneContract.Presenter presenter) {
            mPresenter = presenter;
        }


        @Override
        public void onDataReady(List<VodGuideListingItem> items, int currentSelectedPosition) {
            mItems = items;
            VodListingPhoneAdapter.this.notifyDataSetChanged();
            // Only positive positions cause a scroll, and 0 leaves the grid where it is. Example:
            // with 40 items and position 12, the grid scrolls so that tile 12 comes into view.
            if (currentSelectedPosition > 0) {
                mRecyclerView.scrollToPosition(currentSelectedPosition);
            }
        }

        @Override
        public Integer getFirstVisiblePosition() {
            if (mRecyclerView == null) {
                return null;
            }
            // The cast relies on the fragment installing a GridLayoutManager.
            GridLayoutManager lm = mRecyclerView != null ? (GridLayoutManager) mRecyclerView.getLayoutManager() : null;
            if (lm == null) {
                return null;
            }
            int p = lm.findFirstVisibleItemPosition();
            // NO_POSITION, as when no items are laid out, becomes null, which is the same answer
            // as for an unattached list.
            if (p != RecyclerView.NO_POSITION) {
                return p;
            } else {
                return null;
            }
        }

        @Override
        public Integer getLastVisiblePosition() {
            if (mRecyclerView == null) {
                return null;
            }
            GridLayoutManager lm = mRecyclerView != null ? (GridLayoutManager) mRecyclerView.getLayoutManager() : null;
            if (lm == null) {
                return null;
            }
            int p = lm.findLastVisibleItemPosition();
            if (p != RecyclerView.NO_POSITION) {
                return p;
            } else {
                return null;
            }
        }

    }

    protected class VodItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.vod_list_item_title)
        TextView titleView;
        @BindView(R.id.vod_list_item_icon)
        ImageView iconView;

        VodItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setTag(this);
            // click listener to notify presenter of selected item
            itemView.setOnClickListener(mOnItemViewClickListener);
        }

        public void bind(int position) {
            VodGuideListingItem item = mItems.get(position);
            // Glide loads the poster into the icon in the background, tied to the tile view's
            // context.
            Glide.with(itemView.getContext()).load(item.getPoster()).into(iconView);
            titleView.setText(item.getTitle());
        }
    }

    private class OnScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
            if (lm == null) {
                return;
            }
            // This runs on every scroll state change, not only when idle, and the top check is
            // tried first. Example: with 5 items all fully visible, position 0 is fully visible,
            // so onTopHit fires and onBottomHit does not.
            if (lm.findFirstCompletelyVisibleItemPosition() == 0) {
                mPresenter.onTopHit();
            } else if (lm.findLastCompletelyVisibleItemPosition() == (getItemCount() - 1)) {
                mPresenter.onBottomHit();
            }
        }
    }

    private class OnItemViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // get holder tag
            VodItemViewHolder holder = (VodItemViewHolder) view.getTag();
            // find out the position
            int position = holder.getAdapterPosition();
            // A holder that is being removed, or that is not yet laid out after a data change, has
            // no adapter position, so the click is dropped. Otherwise the selection is reported
            // before the default action runs.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // notify presenter of tile selection
            mPresenter.onListingItemSelected(position);
            // trigger the default tile action
            mPresenter.onListingItemAction(mItems.get(position));
        }
    }

}
