/*
 * Binds the search dialog's four view fields by resource id from the given root view and clears
 * them again on unbind. A second unbind throws, so each binding can be released only once.
 */
package org.garrivel.android.tvlab.tv.guide.search;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

public class TvProgramSearchDialog_ViewBinding implements Unbinder {
  private TvProgramSearchDialog target;

  public TvProgramSearchDialog_ViewBinding(TvProgramSearchDialog target, View source) {
    this.target = target;

    // Fails when the id is missing from the layout or the view has another type.
    target.mSearchInput = Utils.findRequiredViewAsType(source, R.id.tv_program_search_input, "field 'mSearchInput'", SearchView.class);
    target.mSearchParams = Utils.findRequiredViewAsType(source, R.id.tv_program_search_params, "field 'mSearchParams'", TextView.class);
    target.mResultsListView = Utils.findRequiredViewAsType(source, R.id.tv_program_search_results, "field 'mResultsListView'", ListView.class);
    target.mSearchProgressIndicator = Utils.findRequiredViewAsType(source, R.id.tv_program_search_progress_indicator, "field 'mSearchProgressIndicator'", ProgressModalView.class);
  }

  @Override
  public void unbind() {
    TvProgramSearchDialog target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchInput = null;
    target.mSearchParams = null;
    target.mResultsListView = null;
    target.mSearchProgressIndicator = null;
  }
}
