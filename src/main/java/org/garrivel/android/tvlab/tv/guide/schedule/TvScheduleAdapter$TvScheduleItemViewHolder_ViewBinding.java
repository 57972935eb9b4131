/*
 * Connects a schedule row's view holder to its item layout. The constructor finds the two cursor
 * views, the time-and-title text and the live and record status icons by id and stores them in the
 * holder's fields. unbind sets those fields back to null. The binding keeps its target until
 * unbind, which can run only once.
 */
package org.garrivel.android.tvlab.tv.guide.schedule;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

/**
 * Binds the schedule row's fields from the item view. A required view missing from the layout
 * makes the lookup throw.
 */
public class TvScheduleAdapter$TvScheduleItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private TvScheduleAdapter.TvScheduleItemViewHolder target;

  public TvScheduleAdapter$TvScheduleItemViewHolder_ViewBinding(TvScheduleAdapter.TvScheduleItemViewHolder target,
      View source) {
    this.target = target;

    // The cursor views are taken as plain views, while the other three must be a TextView or
    // ImageView; a view of another type fails the lookup instead of leaving a field null.
    target.mInactiveCursorView = Utils.findRequiredView(source, R.id.tv_schedule_list_item_cursor_inactive, "field 'mInactiveCursorView'");
    target.mActiveCursorView = Utils.findRequiredView(source, R.id.tv_schedule_list_item_cursor_active, "field 'mActiveCursorView'");
    target.mTimeAndTitleView = Utils.findRequiredViewAsType(source, R.id.tv_schedule_list_item_time_and_title, "field 'mTimeAndTitleView'", TextView.class);
    target.mStatusLiveView = Utils.findRequiredViewAsType(source, R.id.tv_schedule_list_item_status_live, "field 'mStatusLiveView'", ImageView.class);
    target.mStatusRecordView = Utils.findRequiredViewAsType(source, R.id.tv_schedule_list_item_status_record, "field 'mStatusRecordView'", ImageView.class);
  }

  @Override
  public void unbind() {
    TvScheduleAdapter.TvScheduleItemViewHolder target = this.target;
    // A second call throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInactiveCursorView = null;
    target.mActiveCursorView = null;
    target.mTimeAndTitleView = null;
    target.mStatusLiveView = null;
    target.mStatusRecordView = null;
  }
}
