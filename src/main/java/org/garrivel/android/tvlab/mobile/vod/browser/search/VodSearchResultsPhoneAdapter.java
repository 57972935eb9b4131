/*
 * Inflates a caller-chosen item layout for each row and binds a SearchResult's text and poster to
 * it. A single click listener, shared by all rows, finds a row's holder through the view tag and
 * reports the id at that holder's current adapter position. The adapter keeps a reference to the
 * list it was given.
 */
package org.garrivel.android.tvlab.mobile.vod.browser.search;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.search.SearchResult;

/**
 * RecyclerView adapter for search results: a title and an optional poster per item.
 * Clicks are passed to the presenter with the result id.
 */
class VodSearchResultsPhoneAdapter extends RecyclerView.Adapter<VodSearchResultsPhoneAdapter.VodItemViewHolder> {

	/**
	 * One instance serves every row; the row's holder is found through its view tag.
	 */
	private OnItemViewClickListener mOnItemViewClickListener;

	private VodSearchResultsPhoneContract.Presenter mPresenter;

	/**
	 * The inflated layout must contain views with the icon and title ids bound in
	 * VodItemViewHolder.
	 */
	private final int mItemLayoutRes;

	private List<SearchResult> mItems;

	private final LayoutInflater mInflater;

	public VodSearchResultsPhoneAdapter(Context context,
	                                    VodSearchResultsPhoneContract.Presenter presenter,
	                                    int itemLayoutRes,
	                                    List<SearchResult> items
	) {

		mOnItemViewClickListener = new OnItemViewClickListener();

		this.mPresenter = presenter;
		
		this.mItemLayoutRes = itemLayoutRes;

		this.mItems = items;

		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public VodItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(mItemLayoutRes, parent, false);
		return new VodItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final VodItemViewHolder holder, int position) {
		holder.bind(position);
	}

	@Override
	public int getItemCount() {
		// A null list shows zero rows.
		return mItems != null ? mItems.size() : 0;
	}

	protected class VodItemViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.tvlab_search_result_icon)
		ImageView iconView;

		@BindView(R.id.tvlab_search_result_title)
		TextView titleView;

		public VodItemViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			// The tag lets the shared click listener map a clicked view back to its holder.
			itemView.setTag(this);
			itemView.setOnClickListener(mOnItemViewClickListener);
		}

		public void bind(int position){
			SearchResult item = mItems.get(position);
			titleView.setText(item.getText());
			Uri posterUri = item.getPoster();
			// Visibility is set in both branches because row views are recycled and may still show
			// an earlier item's state. A missing poster hides the icon with GONE so that it takes
			// no space.
			if(posterUri != null){
				iconView.setVisibility(View.VISIBLE);
				Glide.with(itemView.getContext()).load(posterUri).into(iconView);
			}else{
				iconView.setVisibility(View.GONE);
			}
		}
		
	}

	private class OnItemViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			VodItemViewHolder clickedViewHolder = (VodItemViewHolder) v.getTag();
			int position = clickedViewHolder.getAdapterPosition();
			// A holder whose row is being removed, or is awaiting layout, has no position, so the
			// click is ignored.
			if (position == RecyclerView.NO_POSITION) return;
			mPresenter.onSearchResultAction(mItems.get(position).getId());
		}
	}
}
