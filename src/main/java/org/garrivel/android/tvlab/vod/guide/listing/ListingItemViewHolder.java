/*
 * Binds a regular listing grid cell: the title text and a Glide poster load that shows the
 * placeholder while loading and on failure, cropped by the adapter's rounded-corner transformation
 * when it has one. showCursor and hideCursor only toggle the item view's selected state, so the
 * cursor's look depends on how the item view draws that state.
 */
package org.garrivel.android.tvlab.vod.guide.listing;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.dpad.DpadCursorItemViewHolder;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;

/**
 * Grid cell of a regular listing item: its poster (rounded as the theme asks) and its title.
 */
class ListingItemViewHolder extends DpadCursorItemViewHolder<ListingItemWrapper>
{
  private final VodGuideListingGridAdapter adapter;
  private final ImageView posterView;
  private final TextView titleView;

  ListingItemViewHolder(View itemView, VodGuideListingGridAdapter adapter)
  {
    super(itemView);
    this.adapter = adapter;
    posterView = itemView.findViewById(R.id.vod_list_item_icon);
    titleView = itemView.findViewById(R.id.vod_list_item_title);
  }

  @Override
  public void bind(ListingItemWrapper wrapper)
  {
    VodGuideListingItem item = wrapper.getRegular();
    titleView.setText(item.getTitle());
    RequestBuilder<Drawable> request = Glide.with(posterView.getContext())
        .load(item.getPoster())
        .placeholder(R.drawable.vod_poster_placeholder)
        .error(R.drawable.vod_poster_placeholder);
    // With no transformation from the adapter the poster keeps its loaded shape; the getter is
    // read twice, so it must return the same value both times.
    if (adapter.getPosterRoundedCorners() != null)
      request = request.apply(RequestOptions.bitmapTransform(adapter.getPosterRoundedCorners()));
    request.into(posterView);
  }

  @Override
  public void showCursor()
  {
    itemView.setSelected(true);
  }

  @Override
  public void hideCursor()
  {
    itemView.setSelected(false);
  }
}
