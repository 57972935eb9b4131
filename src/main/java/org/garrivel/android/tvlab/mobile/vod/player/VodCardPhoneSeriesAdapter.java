/*
 * Shows one page's videos as rows. A row is bold when its position equals the tracked selection
 * and half transparent when its item is marked viewed. A tap moves the selection, redraws the old
 * and new rows, and passes the item and its page position to the presenter. The list is held as
 * passed in, so setSeriesCompleted changes the caller's items too.
 */
package org.garrivel.android.tvlab.mobile.vod.player;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;

/**
 * The videos of one page of the phone VOD card. A tap plays the video; viewed videos are dimmed
 * and the selected one is shown in bold.
 */
class VodCardPhoneSeriesAdapter extends RecyclerView.Adapter<VodCardPhoneSeriesAdapter.SeriesItemViewHolder> {

    private final LayoutInflater mInflater;
    private final List<VodItemContentListItem> mItems;
    private final VodCardDataPhoneContract.Presenter mPresenter;
    /**
     * A value outside the list leaves no row bold.
     */
    private int mSelectedPosition;

    VodCardPhoneSeriesAdapter(Context context,
                              List<VodItemContentListItem> pageItems,
                              int initialSelectedPosition,
                              VodCardDataPhoneContract.Presenter presenter) {
        mInflater = LayoutInflater.from(context);
        mItems = pageItems;
        mSelectedPosition = initialSelectedPosition;
        mPresenter = presenter;
    }

    @NonNull
    @Override
    public SeriesItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.vod_card_phone_series_item, parent, false);
        return new SeriesItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeriesItemViewHolder holder, int position) {
        holder.bind(mItems.get(position), position == mSelectedPosition);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return mItems != null ? mItems.size() : 0;
    }

    /**
     * Marks the video at seriesIndex as viewed.
     */
    void setSeriesCompleted(int seriesIndex) {
        // Out-of-range indexes are ignored, and so is any index when the list is null, since the
        // count is then zero.
        if (seriesIndex >= 0 && seriesIndex < getItemCount()) {
            mItems.get(seriesIndex).setViewed(true);
            notifyItemChanged(seriesIndex);
        }
    }

    class SeriesItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView mTitleView;

        SeriesItemViewHolder(View itemView) {
            super(itemView);
            mTitleView = itemView.findViewById(R.id.vod_card_phone_series_item_title);
            itemView.setOnClickListener(this);
        }

        void bind(VodItemContentListItem item, boolean selected) {
            mTitleView.setText(item.getTitle());
            mTitleView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            // Both properties are set on every bind because holders are reused. Example: a viewed,
            // selected item shows bold at 0.5 alpha.
            mTitleView.setAlpha(item.isViewed() ? 0.5f : 1f);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A click can arrive while the holder has no adapter position, for example during
            // removal, and then nothing is selected.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int previous = mSelectedPosition;
            mSelectedPosition = position;
            // Redrawing both rows moves the bold style from the old row to the new one.
            notifyItemChanged(previous);
            notifyItemChanged(position);
            // The presenter looks the video up in the whole list of the card.
            mPresenter.onItemAction(mItems.get(position), position);
        }
    }
}
