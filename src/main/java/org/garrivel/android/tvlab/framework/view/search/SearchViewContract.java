/*
 * Groups the interfaces that tie the search presenter to its two views: the dialog's main view and
 * the suggestions list. The presenter also acts as the query listener, so it can be handed
 * straight to the SearchView; the list view stores the presenter it forwards item selections and
 * actions to.
 */
package org.garrivel.android.tvlab.framework.view.search;

import androidx.appcompat.widget.SearchView;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;

public class SearchViewContract {

    public interface Presenter extends MvpPresenter, SearchView.OnQueryTextListener {

        void setInitialQueryText(String queryText);

        void stop();

        /**
         * Invoked when the user acts on a suggestion, after onItemAction has forwarded it.
         */
        void onSearchResultSelected(SearchResult searchResult, int position);

        void onItemAction(SearchResult suggestion, int position);

        void onItemSelected(SearchResult searchResult, int position);

    }

    public interface View extends MvpView<Presenter> {

        void dismiss();

        /**
         * Called by the presenter only when a non-empty result has arrived.
         */
        void setFocusToSuggestions();

        void setFocusToSearchView();

    }

    public interface SuggestionsListView extends MvpView<Presenter> {

        void setPresenter(Presenter presenter);

        Presenter getPresenter();

        void setListItems(List<SearchResult> items, int selectedPosition);

    }

}
