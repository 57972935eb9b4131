/*
 * Binds the channel list fragment's recycler view from its layout and clears that one field on
 * unbind; a second unbind throws.
 */
package org.garrivel.android.tvlab.mobile.tv.channels;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

/**
 * Binds the channel list of one category page.
 */
public class TvPhoneChannelListFragment_ViewBinding implements Unbinder {
  private TvPhoneChannelListFragment target;

  public TvPhoneChannelListFragment_ViewBinding(TvPhoneChannelListFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.fragment_tv_channels_list, "field 'mListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TvPhoneChannelListFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
