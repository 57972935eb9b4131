/*
 * Binds the search fragment's RecyclerView using the same id as the VOD listing fragment's list,
 * so its layout must contain a view with that listing id. Unbind clears the field, and a repeat
 * unbind throws.
 */
package org.garrivel.android.tvlab.mobile.vod.browser.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

/**
 * Binds the search results grid.
 */
public class VodSearchResultsPhoneFragment_ViewBinding implements Unbinder {
  private VodSearchResultsPhoneFragment target;

  public VodSearchResultsPhoneFragment_ViewBinding(VodSearchResultsPhoneFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.vod_listing_phone_fragment_list, "field 'mListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VodSearchResultsPhoneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
