/*
 * Finds the title and icon views in a listing tile and assigns them to the holder, then nulls both
 * on unbind so the holder stops referring to the tile's views. Unbind works once.
 */
package org.garrivel.android.tvlab.mobile.vod.browser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

/**
 * Binds the holder's fields from the listing tile.
 */
public class VodListingPhoneAdapter$VodItemViewHolder_ViewBinding implements Unbinder {
  private VodListingPhoneAdapter.VodItemViewHolder target;

  public VodListingPhoneAdapter$VodItemViewHolder_ViewBinding(VodListingPhoneAdapter.VodItemViewHolder target, View source) {
    this.target = target;

    // The quoted text names the field in the exception thrown when a required view is absent or of
    // another type.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.vod_list_item_title, "field 'titleView'", TextView.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.vod_list_item_icon, "field 'iconView'", ImageView.class);
  }

  @Override
  public void unbind() {
    VodListingPhoneAdapter.VodItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.iconView = null;
  }
}
