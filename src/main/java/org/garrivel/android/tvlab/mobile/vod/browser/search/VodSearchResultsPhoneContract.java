/*
 * Defines how search-results screens talk to their presenter: the presenter takes query patterns
 * and result picks, and the view receives result lists, picks and cancellation.
 */
package org.garrivel.android.tvlab.mobile.vod.browser.search;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.view.search.SearchResult;

public interface VodSearchResultsPhoneContract {

	interface View extends MvpView<VodSearchResultsPhoneContract.Presenter> {
		void onSearchResultsReady(List<SearchResult> results);
		void onSearchResultAction(Long resultId);
		void onSearchCancelled();
	}
	
	interface Presenter extends MvpPresenter {
		void searchByPattern(String pattern);
		void onSearchResultAction(Long resultId);
	}
}
