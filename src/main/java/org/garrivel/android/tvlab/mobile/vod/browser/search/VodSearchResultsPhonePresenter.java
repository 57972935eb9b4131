/*
 * Runs VOD listing searches for the phone search screen and turns the results into generic search
 * results for the view. The constructor takes the VOD data source provider from the app component
 * and keeps the initial query. start runs that query once if it is not null; later calls to
 * searchByPattern go the same way. Each search shows progress, asks the data source for matching
 * listings and, on success, maps each listing item to a SearchResult before handing the list to
 * the view.
 */
package org.garrivel.android.tvlab.mobile.vod.browser.search;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.exception.DataSourceException;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.view.search.SearchResult;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideContext;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;

public class VodSearchResultsPhonePresenter
        extends MvpBasePresenter<VodSearchResultsPhoneContract.View>
        implements VodSearchResultsPhoneContract.Presenter {

    /**
     * Null means start leaves the screen empty without searching.
     */
    private final String mInitialSearchQuery;
    private VodDataSourceProvider dataSourceProvider;

    public VodSearchResultsPhonePresenter(Context context,
                                          VodSearchResultsPhoneContract.View view,
                                          long searchId,
                                          String initialSearchQuery) {
        super(context, view);
        dataSourceProvider = App.getComponent().getDataSourceProviderVod();
        mInitialSearchQuery = initialSearchQuery;
    }

    @Override
    public void start() {
        super.start();
        if (mInitialSearchQuery != null) {
            searchByPattern(mInitialSearchQuery);
        }
    }

    @Override
    public void searchByPattern(String pattern) {

        // Progress goes up before the request, and only the success callback below dismisses it.
        mView.showProgress(R.string.message_searching_vod_genre_lising);
        dataSourceProvider.getDataSource().searchVodListing(
                VodGuideContext.SECTION_ID.i(),
                VodGuideContext.UNIT_ID.i(),
                pattern,
                page -> {
                    mView.dismissProgress();
                    final List<SearchResult> searchResults = new ArrayList<>();
                    // Results keep the page's item order. An empty page still yields an empty
                    // list, which is handed to the view.
                    for (VodGuideListingItem item : page.getItems()) {
                        searchResults.add(new SearchResult(
                                item.getId(),
                                item.getTitle(),
                                item.getPoster()
                        ));
                    }
                    mView.onSearchResultsReady(searchResults);
                },
                err -> {
                    // A DataSourceException shows its own message with a button handler that
                    // cancels the search. Any other error shows a fixed error string instead.
                    if (err instanceof DataSourceException) {
                        mView.showError(err.getMessage(),
                                (dialog, which) -> mView.onSearchCancelled());
                    } else {
                        mView.showError(R.string.error_loading_vod_page);
                    }
                });
    }

    @Override
    public void onSearchResultAction(Long searchResultId) {
        // Selection is passed straight back to the view, which decides what to open for the id.
        mView.onSearchResultAction(searchResultId);
    }
}
