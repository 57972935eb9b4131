/*
 * Stores the RecyclerView of the listing layout into the fragment on construction and clears it on
 * unbind, which throws if called again.
 */
package org.garrivel.android.tvlab.mobile.vod.browser;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

/**
 * Binds the listing grid of one unit page.
 */
public class VodListingPhoneFragment_ViewBinding implements Unbinder {
  private VodListingPhoneFragment target;

  public VodListingPhoneFragment_ViewBinding(VodListingPhoneFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.vod_listing_phone_fragment_list, "field 'mListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VodListingPhoneFragment target = this.target;
    // The target is cleared before the fields, so any later unbind hits the check above.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
