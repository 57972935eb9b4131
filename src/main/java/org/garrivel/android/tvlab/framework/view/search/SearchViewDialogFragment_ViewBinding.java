/*
 * Binds the dialog's four annotated fields to views found by id in the inflated layout and clears
 * them again on unbind. Each lookup requires the view to exist with the expected type. One binding
 * instance serves a single bind and unbind pair.
 */
package org.garrivel.android.tvlab.framework.view.search;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;

import org.garrivel.android.tvlab.R;

public class SearchViewDialogFragment_ViewBinding implements Unbinder {
	private SearchViewDialogFragment target;

	@UiThread
	public SearchViewDialogFragment_ViewBinding(SearchViewDialogFragment target, View source) {
		this.target = target;

		// Each lookup fails with an exception naming the field when the id is missing or the view
		// has a different type.
		target.searchInput = Utils.findRequiredViewAsType(source, R.id.search_view_input, "field 'searchInput'", SearchView.class);
		target.titleView = Utils.findRequiredViewAsType(source, R.id.search_view_title, "field 'titleView'", TextView.class);
		target.suggestionsListView = Utils.findRequiredViewAsType(source, R.id.search_view_suggestions_list, "field 'suggestionsListView'", RecyclerView.class);
		target.progressIndicator = Utils.findRequiredViewAsType(source, R.id.search_view_progress_indicator, "field 'progressIndicator'", AVLoadingIndicatorView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		SearchViewDialogFragment target = this.target;
		// A second unbind throws, because the first one nulls target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Cleared before the fields, so the fragment is released even though the field resets
		// follow.
		this.target = null;

		target.searchInput = null;
		target.titleView = null;
		target.suggestionsListView = null;
		target.progressIndicator = null;
	}
}
