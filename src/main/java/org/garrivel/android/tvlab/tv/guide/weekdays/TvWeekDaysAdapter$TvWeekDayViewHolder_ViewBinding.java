/*
 * Connects a TvWeekDayViewHolder's four view fields to children of a row view by id, and clears
 * them on unbind.
 */
package org.garrivel.android.tvlab.tv.guide.weekdays;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class TvWeekDaysAdapter$TvWeekDayViewHolder_ViewBinding implements Unbinder {
  private TvWeekDaysAdapter.TvWeekDayViewHolder target;

  public TvWeekDaysAdapter$TvWeekDayViewHolder_ViewBinding(TvWeekDaysAdapter.TvWeekDayViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing or, for the text
    // views, the view is not a TextView.
    target.mMonthDayView = Utils.findRequiredViewAsType(source, R.id.tv_week_day_month_day, "field 'mMonthDayView'", TextView.class);
    target.mWeekDayView = Utils.findRequiredViewAsType(source, R.id.tv_week_day_week_day, "field 'mWeekDayView'", TextView.class);
    target.mInactiveCursorView = Utils.findRequiredView(source, R.id.tv_week_day_cursor_inactive, "field 'mInactiveCursorView'");
    target.mActiveCursorView = Utils.findRequiredView(source, R.id.tv_week_day_cursor_active, "field 'mActiveCursorView'");
  }

  @Override
  public void unbind() {
    TvWeekDaysAdapter.TvWeekDayViewHolder target = this.target;
    // A second unbind throws, since the first cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMonthDayView = null;
    target.mWeekDayView = null;
    target.mInactiveCursorView = null;
    target.mActiveCursorView = null;
  }
}
