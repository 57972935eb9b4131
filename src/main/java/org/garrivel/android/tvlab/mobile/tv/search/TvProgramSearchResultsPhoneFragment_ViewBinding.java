/*
 * Looks up the results list and the progress indicator in a source view and stores them into the
 * fragment's fields. On unbind it clears both fields again, and unbind may run only once per
 * binding.
 */
package org.garrivel.android.tvlab.mobile.tv.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

/**
 * Binds the program search results list and its progress indicator.
 */
public class TvProgramSearchResultsPhoneFragment_ViewBinding implements Unbinder {
  private TvProgramSearchResultsPhoneFragment target;

  public TvProgramSearchResultsPhoneFragment_ViewBinding(TvProgramSearchResultsPhoneFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when source lacks the id or the view
    // found is of another type.
    target.mResultsListView = Utils.findRequiredViewAsType(source, R.id.tv_program_search_results_phone, "field 'mResultsListView'", RecyclerView.class);
    target.mSearchProgressModalView = Utils.findRequiredViewAsType(source, R.id.tv_program_search_results_phone_progress_indicator, "field 'mSearchProgressModalView'", ProgressModalView.class);
  }

  @Override
  public void unbind() {
    TvProgramSearchResultsPhoneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mResultsListView = null;
    target.mSearchProgressModalView = null;
  }
}
