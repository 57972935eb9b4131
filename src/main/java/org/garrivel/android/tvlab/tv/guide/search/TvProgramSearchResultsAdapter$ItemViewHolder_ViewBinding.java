/*
 * Connects a search result row's view holder to its item layout. The constructor stores the text
 * view and the record and live icons, found by id, in the holder's fields, and unbind sets them
 * back to null. Each binding serves one holder and can be unbound only once.
 */
package org.garrivel.android.tvlab.tv.guide.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

/**
 * Binds the search result row's fields from the item view. A required view missing from the
 * layout makes the lookup throw.
 */
public class TvProgramSearchResultsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Cleared on unbind, so a repeated unbind throws.
   */
  private TvProgramSearchResultsAdapter.ItemViewHolder target;

  public TvProgramSearchResultsAdapter$ItemViewHolder_ViewBinding(TvProgramSearchResultsAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Each view must exist and have the stated type, or the lookup fails instead of leaving a
    // field null.
    target.mTimeTitleView = Utils.findRequiredViewAsType(source, R.id.tv_program_search_result_text, "field 'mTimeTitleView'", TextView.class);
    target.mRecordImageView = Utils.findRequiredViewAsType(source, R.id.tv_program_search_result_status_record, "field 'mRecordImageView'", ImageView.class);
    target.mLiveImageView = Utils.findRequiredViewAsType(source, R.id.tv_program_search_result_status_live, "field 'mLiveImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    TvProgramSearchResultsAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTimeTitleView = null;
    target.mRecordImageView = null;
    target.mLiveImageView = null;
  }
}
