/*
 * Fills three view fields of a search result row holder from the row's root view when built, and
 * clears them on unbind. The binding holds the holder until unbind, which may run only once.
 */
package org.garrivel.android.tvlab.mobile.tv.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

/**
 * Binds the holder's fields from the result row.
 */
public class TvProgramSearchResultsPhoneAdapter$SearchResultViewHolder_ViewBinding implements Unbinder {
  private TvProgramSearchResultsPhoneAdapter.SearchResultViewHolder target;

  public TvProgramSearchResultsPhoneAdapter$SearchResultViewHolder_ViewBinding(TvProgramSearchResultsPhoneAdapter.SearchResultViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at once when the row lacks the id or the view has another type; the quoted
    // field name goes into that error.
    target.mLiveImageView = Utils.findRequiredViewAsType(source, R.id.tv_program_search_result_status_live, "field 'mLiveImageView'", ImageView.class);
    target.mRecordImageView = Utils.findRequiredViewAsType(source, R.id.tv_program_search_result_status_record, "field 'mRecordImageView'", ImageView.class);
    target.mTimeTitleView = Utils.findRequiredViewAsType(source, R.id.tv_program_search_result_text, "field 'mTimeTitleView'", TextView.class);
  }

  @Override
  public void unbind() {
    TvProgramSearchResultsPhoneAdapter.SearchResultViewHolder target = this.target;
    // A second unbind throws, because the first has already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLiveImageView = null;
    target.mRecordImageView = null;
    target.mTimeTitleView = null;
  }
}
