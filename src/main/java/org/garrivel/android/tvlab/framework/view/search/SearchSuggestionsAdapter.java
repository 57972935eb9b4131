/*
 * Adapts a list of search results into a d-pad driven RecyclerView and exposes it to the presenter
 * as the suggestions view. The inner SuggestionsListView holds the presenter and toggles the
 * list's visibility with each new set of items. Selections and actions from the d-pad are
 * forwarded to that presenter, and moving back past the list returns focus to the search input of
 * the main view.
 */
package org.garrivel.android.tvlab.framework.view.search;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.view.dpad.DpadRecyclerViewAdapter;

public class SearchSuggestionsAdapter
        extends DpadRecyclerViewAdapter<SearchSuggestionViewHolder, SearchResult> {

    private final SuggestionsListView mvpSuggestionsView;
    private final SearchViewContract.View mvpMainView;

    public SearchSuggestionsAdapter(Context context, SearchViewContract.View mvpMainView) {
        // No item listener is passed here; selections reach the presenter through the notifyOnItem
        // overrides instead.
        super(context, R.layout.search_view_suggestion, SearchSuggestionViewHolder.class,
                null, RecyclerView.HORIZONTAL, false);
        this.mvpMainView = mvpMainView;
        this.mvpSuggestionsView = new SuggestionsListView(context);
    }

    public SearchViewContract.SuggestionsListView getMvpView() {
        return mvpSuggestionsView;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The list starts hidden and only becomes visible once setListItems delivers at least one
        // item.
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean isFirstSection() {
        // Reporting that this is never the first section lets a backward d-pad move leave the list
        // through getToPreviousSection.
        return false;
    }

    @Override
    protected void getToPreviousSection() {
        mvpMainView.setFocusToSearchView();
    }

    @Override
    protected void notifyOnItemSelected(int position) {
        // Relies on the presenter having registered itself via setPresenter, which
        // BaseSearchViewPresenter's constructor does.
        mvpSuggestionsView.getPresenter().onItemSelected(mItems.get(position), position);
    }

    @Override
    protected void notifyOnItemAction(int position) {
        mvpSuggestionsView.getPresenter().onItemAction(mItems.get(position), position);
    }

    private class SuggestionsListView
            extends MvpBaseView
            implements SearchViewContract.SuggestionsListView {

        private SearchViewContract.Presenter presenter;

        SuggestionsListView(Context context) {
            super(context);
        }

        @Override
        public void setPresenter(SearchViewContract.Presenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public SearchViewContract.Presenter getPresenter() {
            return presenter;
        }

        @Override
        public void setListItems(List<SearchResult> items, int selectedPosition) {
            // Null or empty results hide the list again, which lets the dialog close when the
            // search input later loses focus.
            mRecyclerView.setVisibility(items != null && items.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            setItems(items, selectedPosition);
        }
    }

}
