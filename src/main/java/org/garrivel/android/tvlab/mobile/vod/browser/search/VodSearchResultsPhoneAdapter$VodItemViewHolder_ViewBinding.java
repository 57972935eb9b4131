/*
 * Takes the icon and title of a search result row from the item view into the holder and releases
 * both on unbind. Unbind may run only once.
 */
package org.garrivel.android.tvlab.mobile.vod.browser.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

/**
 * Binds the holder's fields from the search result row.
 */
public class VodSearchResultsPhoneAdapter$VodItemViewHolder_ViewBinding implements Unbinder {
  private VodSearchResultsPhoneAdapter.VodItemViewHolder target;

  public VodSearchResultsPhoneAdapter$VodItemViewHolder_ViewBinding(VodSearchResultsPhoneAdapter.VodItemViewHolder target, View source) {
    this.target = target;

    // The icon is looked up before the title, so a row missing the icon throws before the title is
    // even searched.
    target.iconView = Utils.findRequiredViewAsType(source, R.id.tvlab_search_result_icon, "field 'iconView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.tvlab_search_result_title, "field 'titleView'", TextView.class);
  }

  @Override
  public void unbind() {
    VodSearchResultsPhoneAdapter.VodItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.titleView = null;
  }
}
