/*
 * Runs a debounced suggestion search for a search dialog as the user types, driving a main search
 * view (progress and focus) and a suggestions list view. Each text change of at least two
 * characters replaces any queued work in the shared RxHashQueue with a new SearchTask that calls
 * the subclass's executeSearch. The result callback fills the list, moves focus to it when it is
 * non-empty, and hides progress. The host calls start to replay an initial query and stop to drop
 * pending work; subclasses supply the search itself and the handling of submitted queries and
 * chosen results.
 */
package org.garrivel.android.tvlab.framework.view.search;

import android.text.TextUtils;
import android.widget.SearchView;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.rx.RxHashQueue;
import org.garrivel.android.tvlab.framework.rx.RxTask;
import org.garrivel.android.tvlab.framework.timber.LogTopic;

import rx.Subscription;
import rx.functions.Action1;

import timber.log.Timber;

public abstract class BaseSearchViewPresenter
        extends MvpBasePresenter<SearchViewContract.View>
        implements SearchViewContract.Presenter, SearchView.OnQueryTextListener {

    /**
     * Handed to every SearchTask together with its query text.
     */
    private static final long DELAY_TO_REQUEST_SUGGESTION_MILLIS = 2000L;
    /**
     * Texts shorter than this (for example the single character "a") start no search and cancel
     * any queued one.
     */
    protected static final int MIN_TEXT_LENGTH_TO_SUGGEST = 2;

    private final SearchViewContract.SuggestionsListView suggestionsListView;
    protected final SearchViewContract.View mainSearchView;

    /**
     * Holds the current SearchTask; it is looked up by class, so at most one search is kept per
     * presenter as used here.
     */
    protected final RxHashQueue taskHandler = new RxHashQueue();

    /**
     * Set before start; start replays it through onQueryTextChange when it is not empty.
     */
    private String initialQueryText;

    public BaseSearchViewPresenter(SearchViewContract.View mainSearchView,
                                   SearchViewContract.SuggestionsListView suggestionsListView) {
        super(App.getComponent().getContext(), mainSearchView);

        this.mainSearchView = mainSearchView;
        this.suggestionsListView = suggestionsListView;

        // Wires the list back to this presenter so the suggestions adapter can forward selections
        // and actions to it.
        this.suggestionsListView.setPresenter(this);
    }

    @Override
    public void setInitialQueryText(String initialQueryText) {
        this.initialQueryText = initialQueryText;
    }

    @Override
    public boolean onQueryTextChange(String queryText) {
        // Too short to search, so any spinner is hidden and queued work is dropped; the event is
        // still reported as handled.
        if (queryText.length() < MIN_TEXT_LENGTH_TO_SUGGEST) {
            mainSearchView.dismissProgress();
            taskHandler.removeAll();
            return true;
        }

        SearchTask searchTask = taskHandler.get(SearchTask.class);
        if (searchTask != null) {
            // Typing that produces the same text as a task still running keeps that task instead
            // of restarting it.
            if (searchTask.getQueryText().equals(queryText) && searchTask.getState() == RxTask.State.RUNNING) {
                return true;
            } else {
                taskHandler.removeAll();
            }
        }

        searchTask = new SearchTask(
                () -> executeSearch(
                        queryText,
                        list -> {
                            Timber.d("%s SearchTask COMPLETE for '%s'", LogTopic.SEARCH, queryText);
                            // The list is filled before focus moves, because filling it makes the
                            // list visible, and the dialog only keeps itself open when the input
                            // loses focus while the list is visible.
                            suggestionsListView.setListItems(list, 0);
                            if (list != null && list.size() > 0) {
                                mainSearchView.setFocusToSuggestions();
                            }
                            mainSearchView.dismissProgress();
                        },
                        t -> onError(mContext, t, R.string.error_search_failed)
                ),
                DELAY_TO_REQUEST_SUGGESTION_MILLIS,
                queryText
        );

        mainSearchView.showProgress();
        // Progress is shown before queuing, and only the result callback or a later short query
        // hides it again.
        taskHandler.add(searchTask, true);
        Timber.d("%s SearchTask ADDED for '%s'", LogTopic.SEARCH, queryText);
        return true;
    }

    @Override
    public void start() {
        // An empty or null initial text only hides the progress indicator; a one-character text
        // still goes through onQueryTextChange, which hides it too.
        if (!TextUtils.isEmpty(initialQueryText)) {
            onQueryTextChange(initialQueryText);
        } else {
            mainSearchView.dismissProgress();
        }
    }

    @Override
    public void stop() {
        // Pending and running searches are dropped so no result arrives after the dialog stops.
        taskHandler.removeAll();
    }

    @Override
    public void onItemSelected(SearchResult item, int position) {
        // Highlighting a suggestion only logs; only onItemAction reaches the subclass, through
        // onSearchResultSelected.
        Timber.d("%s SearchTask SELECTED suggestion '%s'", LogTopic.SEARCH, item.getText());
    }

    @Override
    public void onItemAction(SearchResult item, int position) {
        onSearchResultSelected(item, position);
    }

    /**
     * Starts the search for queryText and must report through exactly one of the two callbacks;
     * the returned Subscription belongs to the SearchTask that wraps this call.
     */
    protected abstract Subscription executeSearch(String queryText, Action1<List<SearchResult>> onResult,
                                                  Action1<Throwable> onFailure);

    @Override
    public abstract boolean onQueryTextSubmit(String query);

}
