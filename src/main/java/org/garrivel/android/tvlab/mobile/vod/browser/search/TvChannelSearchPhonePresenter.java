/*
 * Searches TV channels by a text pattern and turns each match into a SearchResult built from the
 * channel's id, title and logo URI, which it hands to the search-results view. start runs the
 * initial query when one was given, later queries arrive through searchByPattern, and result
 * clicks pass straight back to the view.
 */
package org.garrivel.android.tvlab.mobile.vod.browser.search;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.view.search.SearchResult;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;

public class TvChannelSearchPhonePresenter
		extends MvpBasePresenter<VodSearchResultsPhoneContract.View>
		implements VodSearchResultsPhoneContract.Presenter {

	private TvDataContract dataSource;

	private final long mCategoryId;

	private final String mInitialSearchQuery;

	public TvChannelSearchPhonePresenter(Context context, VodSearchResultsPhoneContract.View view, long categoryId, String initialSearchQuery) {
		super(context, view);
		// The data source comes from the application component rather than from the constructor's
		// arguments.
		this.dataSource = App.getComponent().getTvDataSource();
		this.mCategoryId = categoryId;
		this.mInitialSearchQuery = initialSearchQuery;
	}

	@Override
	public void start() {
		super.start();
		// A null initial query leaves the list empty until searchByPattern is called.
		if(mInitialSearchQuery != null){
			searchByPattern(mInitialSearchQuery);
		}
	}

	@Override
	public void searchByPattern(String pattern) {
		List<TvGuideChannel> channels = dataSource.searchChannelsByPattern(pattern);
		List<SearchResult> results = new ArrayList<>();
		for(TvGuideChannel channel: channels){
			results.add(new SearchResult(channel.getId(), channel.getTitle(), channel.getLogoUri()));
		}
		// Each call delivers a complete new list that replaces the shown results, even when no
		// channel matches and the list is empty.
		mView.onSearchResultsReady(results);
	}

	@Override
	public void onSearchResultAction(Long resultId) {
		mView.onSearchResultAction(resultId);
	}
}
