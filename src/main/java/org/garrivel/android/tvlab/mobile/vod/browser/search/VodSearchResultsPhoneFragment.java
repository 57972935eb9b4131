/*
 * Displays search results in a RecyclerView, configured by the arguments that newInstance stores.
 * At view creation, the presenter is obtained from the host Listener and given an inner view that
 * rebuilds the adapter for each result list. A picked result goes to the target fragment through
 * onActivityResult or, when there is no target, to the host Listener.
 */
package org.garrivel.android.tvlab.mobile.vod.browser.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.fragment.MvpFragment;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.view.search.SearchResult;

/**
 * Lean fragment view for search results, controlled through the presenter
 * supplied by the hosting {@link Listener}.
 */
public class VodSearchResultsPhoneFragment
		extends MvpFragment<VodSearchResultsPhoneContract.Presenter> {

	private static final String ARG_MAKE_GRID_LAYOUT = "ARG_MAKE_GRID_LAYOUT";

	private static final String ARG_ITEM_LAYOUT_RES = "ARG_ITEM_LAYOUT_RES";

	private static final String ARG_SEARCH_CATEGORY_ID = "ARG_SEARCH_CATEGORY_ID";

	private static final String ARG_SEARCH_QUERY = "ARG_SEARCH_QUERY";

	public final static String TAG = "VodSearchResultsPhoneFragment";

	/**
	 * Key under which a picked result id is placed in the Intent passed to the target fragment.
	 */
	public final static String INTENT_EXTRA_SEARCH_RESULT_ID = "INTENT_EXTRA_VOD_ID";

	@BindView(R.id.vod_listing_phone_fragment_list)
	RecyclerView mListView;

	/**
	 * Stays null if the host does not implement Listener, yet onCreateView and result delivery
	 * without a target call it directly, so hosts must implement Listener.
	 */
	private Listener listener;

	public VodSearchResultsPhoneFragment(){
	}

	/**
	 * A null initialQuery is stored as-is, which leaves the presenter to decide whether an initial
	 * search runs.
	 */
	public static VodSearchResultsPhoneFragment newInstance(long searchCategoryId, String initialQuery, boolean isGridLayout, int itemLayoutRes) {
		VodSearchResultsPhoneFragment fragment = new VodSearchResultsPhoneFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_SEARCH_CATEGORY_ID, searchCategoryId);
		args.putString(ARG_SEARCH_QUERY, initialQuery);
		args.putBoolean(ARG_MAKE_GRID_LAYOUT, isGridLayout);
		args.putInt(ARG_ITEM_LAYOUT_RES, itemLayoutRes);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if(context instanceof Listener){
			listener = (Listener) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState
	) {

		final View view = inflater.inflate(R.layout.vod_search_results_phone_fragment, container, false);

		// Bind views
		ButterKnife.bind(this, view);

		final Context context = getContext();

		final Bundle arguments = getArguments();
		// Without arguments, the presenter gets category id 0 and a null query.
		mPresenter = listener.getSearchPhonePresenter(
				context,
				new MvpView(context),
				arguments != null ? arguments.getLong(ARG_SEARCH_CATEGORY_ID) : 0,
				arguments != null ? arguments.getString(ARG_SEARCH_QUERY) : null
		);

		// Setup list layout (optionally linear or grid) and other
		// presentation elements
		if (arguments != null && arguments.getBoolean(ARG_MAKE_GRID_LAYOUT, false)) {
			boolean showAsPortrait = false;
			if (context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				showAsPortrait = true;
			}
			// Portrait shows 2 columns; landscape, or a null context, shows 3.
			mListView.setLayoutManager(new GridLayoutManager(context, (showAsPortrait) ? 2 : 3));
		} else {
			mListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		}

		return view;
	}

	/**
	 * Valid only after onCreateView, because that is where mPresenter is set.
	 */
	public void onSearchQuery(String searchQuery) {
		mPresenter.searchByPattern(searchQuery);
	}

	private class MvpView extends MvpBaseView implements VodSearchResultsPhoneContract.View {

		MvpView(Context context) {
			super(context);
		}

		@Override
		public void onSearchResultsReady(List<SearchResult> results) {
			// The item layout comes from the arguments, so without arguments the results are not
			// shown.
			final Bundle args = getArguments();
			if(args == null) {
				return;
			}
			// Each result set gets a new adapter rather than an update to the old one.
			VodSearchResultsPhoneAdapter adapter = new VodSearchResultsPhoneAdapter(
					getContext(),
					mPresenter,
					args.getInt(ARG_ITEM_LAYOUT_RES),
					results
			);
			mListView.setAdapter(adapter);
		}

		@Override
		public void onSearchResultAction(Long resultId) {
			// With a target fragment, the id is sent as a RESULT_OK Intent by calling the target's
			// onActivityResult directly. Otherwise the host listener receives it, which unboxes
			// the Long.
			if(getTargetFragment() != null){
				Intent intent = new Intent();
				intent.putExtra(INTENT_EXTRA_SEARCH_RESULT_ID, resultId);
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
			}else {
				listener.onSearchResultSelected(resultId);
			}
		}

		@Override
		public void onSearchCancelled() {
			// Cancellation is reported only to a target fragment, as RESULT_CANCELED with an empty
			// Intent; without a target nothing happens.
			if(getTargetFragment() != null){
				Intent intent = new Intent();
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
			}
		}
	}

	public interface Listener {
		void onSearchResultSelected(long id);
		VodSearchResultsPhoneContract.Presenter getSearchPhonePresenter(Context context, VodSearchResultsPhoneContract.View view, long categoryId, String query);
	}
}
