/*
 * Fills the view holder's text field from its item view when constructed and empties it on unbind.
 * The binding keeps the holder until unbind, and a second unbind throws.
 */
package org.garrivel.android.tvlab.mobile.tv.weekdays;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

/**
 * Binds the holder's text from the week day page.
 */
public class TvWeekDaysPagerListAdapter$TvWeekDayViewHolder_ViewBinding implements Unbinder {
  private TvWeekDaysPagerListAdapter.TvWeekDayViewHolder target;

  public TvWeekDaysPagerListAdapter$TvWeekDayViewHolder_ViewBinding(TvWeekDaysPagerListAdapter.TvWeekDayViewHolder target, View source) {
    this.target = target;

    // Fails with an exception naming the field if the item view lacks this id or the view is not a
    // TextView.
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.tv_week_day_pager_list_item_text, "field 'mTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    TvWeekDaysPagerListAdapter.TvWeekDayViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextView = null;
  }
}
