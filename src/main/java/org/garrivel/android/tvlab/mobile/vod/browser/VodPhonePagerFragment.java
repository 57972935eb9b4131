/*
 * Shows the directory units of one VOD section as swipeable pages, with a top tab strip that
 * mirrors the pages and a bottom tab strip that lists the sections. The presenter drives the
 * screen through the inner view class, which rebuilds the bottom tabs and swaps in a new pager
 * adapter whenever the section or its units change. Page and bottom-tab selections are reported
 * back to the presenter. Drag gestures from the navigation overlay move the pager, or snap it to a
 * page, within the bounds of the unit list. When the fragment attaches, it registers search
 * callbacks with the host that add, update or remove a search-results fragment in the overlay
 * dock, and a chosen result comes back through onActivityResult to the host.
 */
package org.garrivel.android.tvlab.mobile.vod.browser;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.fragment.MvpFragment;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.mobile.vod.browser.search.VodSearchResultsPhoneFragment;
import org.garrivel.android.tvlab.mobile.vod.browser.views.VodPhoneNavigationOverlay;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideSection;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;

import rx.functions.Action0;
import rx.functions.Action1;

import timber.log.Timber;

public class VodPhonePagerFragment
		extends MvpFragment<VodDirectoryPhoneContract.Presenter>
		implements VodPhoneNavigationOverlay.Listener {

	/**
	 * Receives drag gestures and forwards them to the Listener methods this fragment implements,
	 * such as scrollPageBy and finalizePageScrolling.
	 */
	@BindView(R.id.vod_guide_phone_pager_fragment_view_pager_navigation_overlay)
	protected VodPhoneNavigationOverlay mNavigationOverlay;

	@BindView(R.id.vod_guide_phone_pager_fragment_view_pager)
	protected ViewPager mUnitsPager;

	@BindView(R.id.vod_guide_phone_pager_fragment_view_pager_tabs)
	protected TabLayout mTabLayout;

	@BindView(R.id.vod_guide_phone_pager_fragment_bottom_tabs)
	protected TabLayout mBottomTabLayout;

	@BindView(R.id.vod_guide_phone_pager_fragment_overlay)
	protected ViewGroup mOverlayDock;
	
	private final static String TAG = "VodPhonePagerFragment";

	/**
	 * View implementation handed to the presenter; its callbacks write to this fragment's widgets
	 * and to mDirectoryUnits.
	 */
	private VodDirectoryPhoneView mVodDirectoryPhoneView;

	private Listener mListener;

	/**
	 * Units of the current section, used for the adapter's pages and titles, for the gesture
	 * bounds and for the search category id. It stays null until the presenter supplies a section
	 * or units, so readers check it for null first.
	 */
	private List<VodGuideUnit> mDirectoryUnits;

	private DirectoryPagerAdapter mUnitsPagerAdapter;
	
	/**
	 * Set as the search fragment's target request code; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_CODE_SEARCH = 201;

	/**
	 * Non-null while a search results fragment sits in the overlay dock; it decides whether new
	 * search text creates a fragment or is forwarded to the existing one.
	 */
	private VodSearchResultsPhoneFragment mSearchResultsFragment;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails at attach time, because search handling and result delivery both call the host
		// through Listener.
		if (!(context instanceof Listener)) {
			throw new IllegalStateException(TAG + ": listener not implemented!");
		}
		mListener = (Listener) context;
		// Runs on every attach, and the registered callbacks capture this fragment instance.
		subscribeSearchActions();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vod_guide_phone_pager_fragment, container, false);

		ButterKnife.bind(this, view);

		mNavigationOverlay.setListener(this);

		mUnitsPager.addOnPageChangeListener(new UnitPageChangeListener());
		/*
			Keep up to 3 pages on each side of the current one
		 */
		mUnitsPager.setOffscreenPageLimit(3);
		
		// The top tabs take their labels from DirectoryPagerAdapter.getPageTitle.
		mTabLayout.setupWithViewPager(mUnitsPager);

		mVodDirectoryPhoneView = new VodDirectoryPhoneView(getContext());
		// A fresh view and presenter are created each time the view hierarchy is inflated,
		// replacing any earlier presenter.
		mPresenter = new VodDirectoryPhonePresenter(getContext(), mVodDirectoryPhoneView);

		mBottomTabLayout.addOnTabSelectedListener(new BottomTabSelectedListener());

		return view;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		/*
		Restart the presenter so the view is rebuilt for the new configuration
		 */
		mPresenter.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests with other codes are ignored.
		if (requestCode == REQUEST_CODE_SEARCH) {
			/*
			If search results fragment was previously attached -
			we have to remove it now
			 */
			if (mSearchResultsFragment != null && getActivity() != null) {
				// Clearing the reference after removal lets the next search text create a new
				// results fragment.
				getActivity().getSupportFragmentManager().beginTransaction().remove(mSearchResultsFragment).commit();
				mSearchResultsFragment = null;
			}
			/*
			Delegate back to the listener to close search
			and show the selected VOD
			 */
			if (mListener != null) {
				// If the Intent carries no id extra, 0 is passed to the host.
				mListener.showVodAndCloseSearchView(data.getLongExtra(VodSearchResultsPhoneFragment.INTENT_EXTRA_SEARCH_RESULT_ID, 0));
			}
		}
	}

	@Override
	public void flingPage(float v) {
	}

	@Override
	public void scrollPageBy(float dX) {
		// Positive dX is a drag to the right, toward the previous page. Drags past the first or
		// last page are dropped: at page 0 with dX = 12.4 nothing moves.
		if(mDirectoryUnits == null) return;
		if(
				((mUnitsPager.getCurrentItem() == 0) && (dX > 0)) ||
				((mUnitsPager.getCurrentItem() == mDirectoryUnits.size() - 1) && (dX < 0))
		){
			return;
		}
		// The sign is flipped and the value rounded to whole pixels, so on a middle page dX = 12.4
		// scrolls the pager by -12.
		mUnitsPager.scrollBy(Math.round(-dX), 0);
	}

	@Override
	public void stopPageScrolling() {
	}

	@Override
	public void finalizePageScrolling(float dX) {
		if(mDirectoryUnits == null) return;
		// The sign of dX picks the page. Negative moves one page forward and positive moves one
		// page back; at an edge, or when dX is 0, the pager stays put. For example, with 5 units
		// at position 4 and dX = -30, the else branch keeps page 4.
		int position = mUnitsPager.getCurrentItem();
		if((dX < 0) && (position < mDirectoryUnits.size() - 1)){
			mUnitsPager.setCurrentItem(position + 1); 
		}else if((dX > 0 ) && (position > 0)){
			mUnitsPager.setCurrentItem(position - 1);
		}else{
			/*
			Snap back to the current page
			 */
			mUnitsPager.setCurrentItem(position);
		}
	}

	private class UnitPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int i, float v, int i1) {
		}

		@Override
		public void onPageSelected(int i) {
			// The page index is the index into mDirectoryUnits.
			mPresenter.onUnitSelected(i);
		}

		@Override
		public void onPageScrollStateChanged(int i) {
		}
	}

	private class VodDirectoryPhoneView extends MvpBaseView implements VodDirectoryPhoneContract.View {

		VodDirectoryPhoneView(Context context) {
			super(context);
		}

		@Override
		public void showSectionsBrowser(List<VodGuideSection> sections, int position) {
			// The log reads sections.get(position), so position must be a valid index into
			// sections.
			Timber.d("%s @showSectionsBrowser: selection %s, position %d ", LogTopic.VOD_CURSOR, sections.get(position).getTitle(), position);
			// Tabs are rebuilt from scratch on each call. Each tab's tag holds its section so that
			// BottomTabSelectedListener can pass the section back. Adding the first tab to an
			// empty TabLayout selects it, which reports that section to the presenter.
			mBottomTabLayout.removeAllTabs();
			for (VodGuideSection section : sections) {
				mBottomTabLayout.addTab(
										mBottomTabLayout.newTab()
												.setTag(section)
												.setText(section.getTitle())
				);
			}
			TabLayout.Tab selectedTab = mBottomTabLayout.getTabAt(position);
			if (selectedTab != null) {
				/*
				Select the tab once the tab layout has been laid out
				 */
				final ViewTreeObserver observer = mBottomTabLayout.getViewTreeObserver();
				// The listener removes itself on the first layout pass, so later layout passes do
				// not reselect the tab.
				observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						observer.removeOnGlobalLayoutListener(this);
						selectedTab.select();
					}
				});
			}
			mBottomTabLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void switchToSection(VodGuideSection section, int selectedUnitPosition) {
			Timber.d("%s @switchToSection: selection %s, unit position %d ", LogTopic.VOD_CURSOR, section.getTitle(), selectedUnitPosition);
			// The adapter built below reads this list for its count, titles and pages.
			mDirectoryUnits = section.getUnits();
			if(getActivity() != null){
				// When detached from an activity, only the unit list is stored and the pager is
				// left as it was.
				mUnitsPagerAdapter = new DirectoryPagerAdapter(getChildFragmentManager());
				mUnitsPager.setAdapter(mUnitsPagerAdapter);
				// Passing false jumps to the page without a scroll animation.
				mUnitsPager.setCurrentItem(selectedUnitPosition, false);
			}
		}

		@Override
		public void hideSectionsBrowser() {
			mBottomTabLayout.setVisibility(View.GONE);
		}

		@Override
		public void setSectionUnits(List<VodGuideUnit> units, int selectedUnitPosition) {
			// The log reads units.get(selectedUnitPosition), so the position must be a valid index
			// into units.
			Timber.d("%s @setSectionUnits: selection %s, position %d ", LogTopic.VOD_CURSOR, units.get(selectedUnitPosition).getTitle(), selectedUnitPosition);
			mDirectoryUnits = units;
			if(getActivity() != null){
				// A new adapter is set each time. Together with getItemPosition returning
				// POSITION_NONE, this drops the pages built for the previous list.
				mUnitsPagerAdapter = new DirectoryPagerAdapter(getChildFragmentManager());
				mUnitsPager.setAdapter(mUnitsPagerAdapter);
				mUnitsPager.setCurrentItem(selectedUnitPosition, false);
			}			
		}
	}

	private class DirectoryPagerAdapter extends FragmentStatePagerAdapter {

		DirectoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Each page is a listing fragment built from its unit's id and index. The state
			// adapter may destroy and rebuild pages that fall outside the offscreen limit.
			return VodListingPhoneFragment.newInstance(
					mDirectoryUnits.get(i).getId(),
					i
			);
		}

		@Override

		public int getCount() {
			return mDirectoryUnits != null ? mDirectoryUnits.size() : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return mDirectoryUnits != null ? mDirectoryUnits.get(position).getTitle() : null;
		}

		/**
		 * The default implementation returns POSITION_UNCHANGED, telling
		 * ViewPager that existing child fragments need not be recreated,
		 * so a new unit list would be ignored.
		 *
		 * @param object the object (fragment) to return position for
		 * @return POSITION_NONE to force full view re-creation
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Passes the section stored in the tag to the presenter; unselect and reselect events are
	 * ignored.
	 */
	class BottomTabSelectedListener implements TabLayout.OnTabSelectedListener {
		@Override
		public void onTabSelected(TabLayout.Tab selectedTab) {
			mPresenter.onSectionSelected((VodGuideSection) selectedTab.getTag());
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
			
		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {

		}
	}

	private void subscribeSearchActions() {
		// Search text is handled in three cases. With no results fragment, an attached activity
		// and loaded units, a grid results fragment is created for the current page's unit with
		// the text as its initial query. With an existing fragment, the text is forwarded to it.
		// Otherwise the text is dropped.
		mListener.subscribeSearchActions((search) -> {
			if(mSearchResultsFragment == null && getActivity() != null && mDirectoryUnits != null) {
				mSearchResultsFragment = VodSearchResultsPhoneFragment.newInstance(
						mDirectoryUnits.get(mUnitsPager.getCurrentItem()).getId(),
						search,
						true,
						R.layout.vod_search_result_item
				);
				getActivity().getSupportFragmentManager()
						.beginTransaction()
						.replace(mOverlayDock.getId(), mSearchResultsFragment)
						.commit();
				// Links the results fragment back to this one, so a picked result arrives in
				// onActivityResult under REQUEST_CODE_SEARCH.
				mSearchResultsFragment.setTargetFragment(this, REQUEST_CODE_SEARCH);
			}else if (mSearchResultsFragment != null) {
				mSearchResultsFragment.onSearchQuery(search);
			}
		}, () -> {
			// The cancel callback removes the shown results fragment and clears the reference; it
			// does nothing when no fragment is shown.
			if(mSearchResultsFragment != null && getActivity() != null) {
				getActivity().getSupportFragmentManager().beginTransaction().remove(mSearchResultsFragment).commit();
				mSearchResultsFragment = null;
			}
		});
	}
	
	/**
	 * Rebuilds every page from the current mDirectoryUnits without changing the list itself.
	 */
	void recreateVodListing(){
		if(getActivity() != null){
			mUnitsPagerAdapter = new DirectoryPagerAdapter(getChildFragmentManager());
			mUnitsPager.setAdapter(mUnitsPagerAdapter);
		}
	}

	/**
	 * Contract the host activity must fulfil; onAttach rejects any host without it.
	 */
	public interface Listener {
		void subscribeSearchActions(Action1<String> onSearchActionActive, Action0 onSearchActionCancel);
		void showVodAndCloseSearchView(Long vodId);
	}
}
