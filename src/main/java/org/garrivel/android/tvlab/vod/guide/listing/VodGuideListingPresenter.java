package org.garrivel.android.tvlab.vod.guide.listing;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.contract.VodDataContract;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.rx.RxEventBus;
import org.garrivel.android.tvlab.framework.view.accordion.AccordionRequest;
import org.garrivel.android.tvlab.framework.view.accordion.BaseAccordionPanePresenter;
import org.garrivel.android.tvlab.framework.view.search.BaseSearchViewPresenter;
import org.garrivel.android.tvlab.framework.view.search.SearchResult;
import org.garrivel.android.tvlab.framework.view.search.SearchViewContract;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideContext;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingPage;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingWindow;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;
import org.garrivel.android.tvlab.vod.guide.VodGuideEvent;
import org.garrivel.android.tvlab.vod.guide.directory.DirectoryNavigationEvent;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.Subject;

/**
 * This class is an implementation of the @see {@link VodGuideListingContract.Presenter} that
 * represents a listing presenter.
 */
class VodGuideListingPresenter extends BaseAccordionPanePresenter
		implements VodGuideListingContract.Presenter {

	public static final String TAG = VodGuideListingPresenter.class.getSimpleName();

	private final RxEventBus accordionNavigationBus;
	private Subject<AccordionRequest, AccordionRequest> masterSubject;
	private Subject<VodGuideEvent, VodGuideEvent> guideSubject;
	private Subscription directorySubscription;
	private Subscription guideSubscription;

	private final VodGuideListingContract.MainView mainListingView;
	private final VodGuideListingContract.ListView listingListView;
	private VodGuideUnit unit;
	private VodGuideListingWindow listingWindow;
	private VodGuideListingPage promoPage;
	private String searchFilterText;
	/**
	 * 1 while the promo banner heads the shown grid, else 0: grid positions are listing positions
	 * shifted by this.
	 */
	private int bannerOffset;

	private final int VOD_LIST_PAGE_SIZE;
	private final int NUMBER_OF_GRID_COLUMNS;

	private Subject<ListingNavigationEvent, ListingNavigationEvent> subject;
	private VodDataSourceProvider dataSourceProvider = App.getComponent().getDataSourceProviderVod();


	VodGuideListingPresenter(VodGuideListingContract.MainView mainView,
			VodGuideListingContract.ListView listView, RxEventBus accordionNavigationBus) {
		super(App.getComponent().getContext(), mainView);

		this.mainListingView = mainView;
		this.listingListView = listView;
		this.listingListView.setPresenter(this);

		// Initialize the member variables
		this.accordionNavigationBus = accordionNavigationBus;
		Context context = App.getContext();
		this.VOD_LIST_PAGE_SIZE = context.getResources().getInteger(R.integer.VOD_LIST_PAGE_SIZE);
		this.NUMBER_OF_GRID_COLUMNS =
				context.getResources().getInteger(R.integer.NUMBER_OF_GRID_COLUMNS);
	}


	@Override
	public void start() {
		// The subjects must be set before subscribing. Edge and selection notifications publish on
		// the listing subject, so start() has to run before any of them arrive.
		setEventSubjects();
		subscribeEvents();
	}


	/**
	 * Unsubscribes the events from Rx bus.
	 */
	@Override
	public void stop() {
		unsubscribeEvents();
	}


	@Override
	protected void setEventSubjects() {
		this.masterSubject = accordionNavigationBus.getSubject(AccordionRequest.class);
		this.guideSubject = accordionNavigationBus.getSubject(VodGuideEvent.class);
		this.subject = accordionNavigationBus.addSubject(ListingNavigationEvent.class);
	}


	@Override
	protected void subscribeEvents() {
		directorySubscription = accordionNavigationBus.subscribe(DirectoryNavigationEvent.class,
				event -> onDirectoryEvent(event));
		guideSubscription = accordionNavigationBus
				.subscribe(VodGuideEvent.class, event -> onGuideEvent(event));
	}


	@Override
	protected void unsubscribeEvents() {
		// Both subscriptions are only created in start(), so stop() may only follow a start().
		directorySubscription.unsubscribe();
		guideSubscription.unsubscribe();
	}


	private void onDirectoryEvent(DirectoryNavigationEvent event) {
		// First check the data context
		if (event.getContextId() != VodGuideContext.getDataContextOrdinal()) {
			// Events from other data contexts are ignored, so the listing context fields are left
			// untouched.
			return;
		}

		if (event.getKind() == DirectoryNavigationEvent.Kind.SELECT) {
			// Remember the selected unit
			unit = event.getItem();

			// If the listing window already exists ...
			if (listingWindow != null) {
				// ... if another unit is selected, then reinitialize the context with the LIST_POS
				if (listingWindow.getSectionId() != unit.getSectionId() ||
						listingWindow.getUnitId() != unit.getId()) {
					// When a different section or unit is selected, the listing restarts at
					// position 0. LIST_ID is cleared so fixInitialContext takes the id of the item
					// found there.
					VodGuideContext.LIST_POS.set(0).save();
					VodGuideContext.LIST_ID.reset();
				}
			} else {
				// If a play list position is stored:
				if (VodGuideContext.PLAY_LIST_POS.isSet() && VodGuideContext.PLAY_LIST_ID.isSet()) {
					// Save the current PLAY_LIST_POS and PLAY_LIST_ID as LIST_POS and LIST_ID
					// to use these values when creating the page
					VodGuideContext.LIST_POS.set(VodGuideContext.PLAY_LIST_POS.i()).save();
					// On the first selection no window exists yet. The stored playback position
					// and id are copied to LIST_POS and LIST_ID, so the initial page opens at the
					// played item.
					VodGuideContext.LIST_ID.set(VodGuideContext.PLAY_LIST_ID.l()).save();
				}
				// Finally, if there is no initial page available, create the LIST_POS
				if (VodGuideContext.LIST_POS.isNotSet()) {
					// LIST_POS must hold a value before loadInitialPage derives the page number
					// from it.
					VodGuideContext.LIST_POS.set(0).save();
					VodGuideContext.LIST_ID.reset();
				}
			}

			// Finally, check if it is a regular unit or the search results (UNIT_ID -12)
			if (VodGuideContext.UNIT_ID.i() != -12) {
				// This test reads the stored UNIT_ID, not the unit of the event. The value -12
				// marks search results.
				loadInitialPage(unit.getId());
			} else {
				// The search results are replayed from the SEARCH_* fields stored in
				// onSearchResultSelected.
				loadInitialSearchPage();
			}
		}
	}


	private void onGuideEvent(VodGuideEvent event) {
		switch (event.getKind()) {
			case SEARCH_REQUEST: {
				this.mainListingView.openSearchWidget();
				break;
			}
		}
	}


	@Override
	public boolean isFirstListingPage() {
		// With no window loaded yet, the listing counts as neither first nor last page.
		return this.listingWindow != null && this.listingWindow.getWindowStart() == 0;
	}


	@Override
	public boolean isLastListingPage() {
		return this.listingWindow != null && this.listingWindow.isLastPageAdded();
	}


	@Override
	public void getPreviousListingPage() {
		loadPreviousListingPage();
	}


	@Override
	public void getNextListingPage() {
		loadNextListingPage();
	}


	@Override
	public void onLeftEdgeHit() {
		this.subject.onNext(new ListingNavigationEvent(ListingNavigationEvent.Kind.LEFT_EDGE_HIT));
	}


	@Override
	public void onRightEdgeHit() {
		this.subject.onNext(new ListingNavigationEvent(ListingNavigationEvent.Kind.RIGHT_EDGE_HIT));
	}


	@Override
	public void notifyOnItemSelected(ListingItemWrapper item, int positionWithinList) {
		// The reported position is absolute within the whole listing, without the banner. For
		// example, window start 40 and list position 3 give 43 (42 under a banner); the banner
		// itself reports the window start.
		this.subject.onNext(new ListingNavigationEvent(ListingNavigationEvent.Kind.SELECT, item,
				this.listingWindow.getWindowStart() + Math.max(positionWithinList - bannerOffset, 0)));
	}


	@Override
	public void notifyOnItemAction(ListingItemWrapper item, int positionWithinList) {
		this.subject.onNext(new ListingNavigationEvent(ListingNavigationEvent.Kind.ACTION, item,
				this.listingWindow.getWindowStart() + Math.max(positionWithinList - bannerOffset, 0)));
	}


	@Override
	public void notifyOnBannerSwitched(ListingItemWrapper promoItem, int bannerPosition) {
		// Only banner items are published here. The banner position is passed on as-is, without a
		// window offset.
		if (!promoItem.of(ListingItemKind.BANNER)) {
			return;
		}
		this.subject.onNext(
				new ListingNavigationEvent(ListingNavigationEvent.Kind.SELECT, promoItem,
						bannerPosition));
	}


	/**
	 * Returns search title string.
	 *
	 * @return The string to use as title for the search view.
	 */
	@Override
	public String getSearchTitle() {
		return App.getContext().getString(R.string.vod_guide_search_title);
	}


	/**
	 * Returns the last search filter text
	 *
	 * @return The last search filter text, used as the initial query of the search view.
	 */
	@Override
	public String getLastSearchQuery() {
		return this.searchFilterText;
	}


	/**
	 * Creates search presenter
	 *
	 * @param mainSearchView The main view of the search widget.
	 * @param suggestionsListView Optional suggestions list view.
	 *
	 * @return ListingSearchPresenter.
	 */
	@Override
	public SearchViewContract.Presenter getSearchPresenter(SearchViewContract.View mainSearchView,
			SearchViewContract.SuggestionsListView suggestionsListView) {
		return new ListingSearchPresenter(mainSearchView, suggestionsListView);
	}


	/**
	 * Loads the first page for the selected section and unit, namely the page that contains
	 * the LIST_POS, and positions the listing at LIST_POS.
	 */
	private void loadInitialPage(int unitId) {
		VodDataContract dataSource = this.dataSourceProvider.getDataSource();
		// Clearing the filter enables paging again, since both page loaders return early while it
		// is set.
		this.searchFilterText = null;
		this.promoPage = dataSource.lastVodListingPromo();
		// Pages are 1-based. With page size 20 and LIST_POS 45, page 3 is requested.
		final int pageNumber = 1 + VodGuideContext.LIST_POS.i() / VOD_LIST_PAGE_SIZE;

		dataSource
				.getVodListingPage(VodGuideContext.SECTION_ID.i(), unitId, pageNumber,
						VOD_LIST_PAGE_SIZE, page -> {
					this.listingListView.dismissProgress();
					LinkedList<ListingItemWrapper> listingItems = wrapVodListing(page.getItems());
					this.listingWindow = new VodGuideListingWindow(page, VodGuideContext.LIST_POS.i());

					// Is it an empty list?
					if (listingItems.isEmpty()) {
						// An empty page is shown at position 0 and the context fields are left as
						// they are.
						this.listingListView.setListItems(listingItems, 0);
					}
					// No, this list contains items ...
					else {
						// This must run before the offset is computed, because it may move
						// LIST_POS to where LIST_ID sits. It only moves it within the same page,
						// so the offset stays in range.
						fixInitialContext(page);
						// This is the offset of LIST_POS within the loaded page. For example, 45 -
						// (3 - 1) * 20 = 5.
						int currentPagePosition =
								VodGuideContext.LIST_POS.i() - (pageNumber - 1) * VOD_LIST_PAGE_SIZE;
						this.listingListView.setListItems(listingItems, currentPagePosition + bannerOffset);
					}
				}, error -> onError(mContext, error, R.string.error_loading_vod_page));
	}


	/**
	 * Wraps the current list of {@link VodGuideListingItem} inside the list of {@link
	 * ListingItemWrapper}, preceded by the promo banner item if available.
	 *
	 * @param items The items to be wrapped.
	 * @param flags Whether to include the promo item (included when omitted).
	 *
	 * @return An extended list of {@link ListingItemWrapper} objects.
	 */
	private LinkedList<ListingItemWrapper> wrapVodListing(List<VodGuideListingItem> items,
			boolean... flags) {
		LinkedList<ListingItemWrapper> listingItems = new LinkedList<>();

		// Add promo item
		if (flags.length == 0 || flags[0]) {
			// When the promo page is available, get the promo ...
			if (this.promoPage != null && this.promoPage.getItems().size() > 0) {
				listingItems.add(new ListingItemWrapper(this.promoPage.getItems()));
			}
		}

		bannerOffset = listingItems.size();

		// Add grid items
		for (VodGuideListingItem item : items) {
			listingItems.add(new ListingItemWrapper(item));
		}

		return listingItems;
	}


	private void loadInitialSearchPage() {
		this.dataSourceProvider.getDataSource()
				.searchVodListing(VodGuideContext.SEARCH_SECTION_ID.i(),
						VodGuideContext.SEARCH_UNIT_ID.i(), VodGuideContext.SEARCH_TEXT.s(), page -> {
					this.listingListView.dismissProgress();
					// The list is repositioned at the stored search result position; search results
					// are shown without the banner, as when they were picked.
					this.listingListView.setListItems(wrapVodListing(page.getItems(), false),
							VodGuideContext.SEARCH_POSITION.i());
				}, error -> onError(mContext, error, R.string.error_loading_vod_page));
	}


	/**
	 * Makes the LIST_POS and LIST_ID context fields consistent with the initial listing page.
	 * <p>
	 * The LIST_ID has precedence over the LIST_POS value: as long as the LIST_ID is found on
	 * the page, the LIST_POS is moved to it. Otherwise the first item of the page is taken and
	 * both fields are set accordingly.
	 *
	 * @param page The initial page against which the context data are checked.
	 */
	private void fixInitialContext(VodGuideListingPage page) {
		// Calculate the window start value, which is required to tweak the position.
		final int windowStart = VOD_LIST_PAGE_SIZE * (page.getPageNumber() - 1);

		if (VodGuideContext.LIST_POS.isNotSet()) {
			VodGuideContext.LIST_POS.set(0).save();
		}

		// The page is indexed relative to its window start. A null item means LIST_POS lies
		// outside this page, and the context is left unchanged.
		VodGuideListingItem listingItem = page.get(VodGuideContext.LIST_POS.i() - windowStart);
		if (listingItem == null) return;

		if (VodGuideContext.LIST_ID.isNotSet()) {
			// When LIST_ID is missing, it is taken from the item at LIST_POS.
			VodGuideContext.LIST_ID.set(listingItem.getId()).save();
		} else if (listingItem.getId() != VodGuideContext.LIST_ID.l()) {
			// Search the current page for the LIST_ID
			Integer positionById = page.findItemPositionById(VodGuideContext.LIST_ID.l());
			// Is LIST_ID on the current page?
			if (positionById != null) {
				// Yes, we found the LIST_ID on this page.
				VodGuideContext.LIST_POS.set(windowStart + positionById).save();
				// The playback position follows the corrected LIST_POS.
				VodGuideContext.PLAY_LIST_POS.set(VodGuideContext.LIST_POS.i()).save();
			} else {
				// No, the LIST_ID value is not on this page!
				// Fall back to the first item of the page.
				VodGuideContext.LIST_POS.set(windowStart).save();
				// Both fields are moved to the first item of the page, so they stay consistent.
				VodGuideContext.LIST_ID.set(page.getItems().get(0).getId()).save();
			}
		}
	}


	private void loadPreviousListingPage() {
		// Paging is disabled while search results are listed.
		if (this.searchFilterText != null) return;
		// A window start of 0 means no earlier page exists.
		if (this.listingWindow == null || this.listingWindow.getWindowStart() == 0) return;

		// Show progress bar
		this.listingListView.showProgress(R.string.message_loading_vod_directory);
		this.dataSourceProvider.getDataSource()
				.getVodListingPage(VodGuideContext.SECTION_ID.i(), VodGuideContext.UNIT_ID.i(),
						this.listingWindow.getPreviousPageNumber(), VOD_LIST_PAGE_SIZE, page -> {
					this.listingListView.dismissProgress();

					// If the page is not added, nothing is shown and the context stays unchanged.
					if (this.listingWindow.addPage(page)) {
						// Focus moves up one grid row. For example, with 4 columns, LIST_POS 40
						// becomes 36. The window position is taken after addPage, because adding a
						// previous page changes the window start.
						int newListPosition = VodGuideContext.LIST_POS.i() - NUMBER_OF_GRID_COLUMNS;
						int newListWindowPosition =
								newListPosition - this.listingWindow.getWindowStart();

						// This adjustment has to be made regardless the player state.
						VodGuideContext.LIST_POS.set(newListPosition).save();
						// LIST_ID must follow LIST_POS, so both are updated together.
						VodGuideContext.LIST_ID.set(this.listingWindow.get(newListWindowPosition).getId()).save();

						this.listingListView.setListItems(wrapVodListing(this.listingWindow.getItems()),
								newListWindowPosition + bannerOffset);
					}
				}, error -> onError(mContext, error, R.string.error_loading_vod_page));
	}


	private void loadNextListingPage() {
		if (this.searchFilterText != null) return;
		if (this.listingWindow == null || isLastListingPage()) return;

		// Show progress bar
		this.listingListView.showProgress(R.string.message_loading_vod_directory);
		this.dataSourceProvider.getDataSource()
				.getVodListingPage(VodGuideContext.SECTION_ID.i(), VodGuideContext.UNIT_ID.i(),
						this.listingWindow.getNextPageNumber(), VOD_LIST_PAGE_SIZE, page -> {
					this.listingListView.dismissProgress();

					if (this.listingWindow.addPage(page)) {
						// Focus moves down one grid row. For example, with 4 columns, LIST_POS 36
						// becomes 40.
						int newListPosition = VodGuideContext.LIST_POS.i() + NUMBER_OF_GRID_COLUMNS;
						int newListWindowPosition =
								newListPosition - this.listingWindow.getWindowStart();

						// This adjustment has to be made regardless the player state.
						VodGuideContext.LIST_POS.set(newListPosition).save();
						VodGuideContext.LIST_ID.set(this.listingWindow.get(newListWindowPosition).getId()).save();

						this.listingListView.setListItems(wrapVodListing(this.listingWindow.getItems()),
								newListWindowPosition + bannerOffset);
					}
				}, error -> onError(mContext, error, R.string.error_loading_vod_page));
	}


	private class ListingSearchPresenter extends BaseSearchViewPresenter {
		String lastQueryText;
		List<VodGuideListingItem> lastQueryResults;


		ListingSearchPresenter(SearchViewContract.View mainSearchView,
				SearchViewContract.SuggestionsListView suggestionsListView) {
			super(mainSearchView, suggestionsListView);
			// The search widget is prefilled with the last submitted filter text.
			this.setInitialQueryText(VodGuideListingPresenter.this.getLastSearchQuery());
		}


		/**
		 * Executes the search for suggestions in the current section and unit.
		 *
		 * @param queryText the current query text.
		 * @param onSuccess the function to be executed on successful search.
		 * @param onError the function to be executed if an error occurs.
		 */
		@Override
		protected Subscription executeSearch(String queryText, Action1<List<SearchResult>> onSuccess,
				Action1<Throwable> onError) {
			return VodGuideListingPresenter.this.dataSourceProvider.getDataSource()
					.searchVodListing(VodGuideContext.SECTION_ID.i(), VodGuideContext.UNIT_ID.i(),
							queryText, listingPage -> {
								// Wrap the VOD listing items into the data type accepted by the view
								List<SearchResult> suggestionSearchResults =
										new ArrayList<>(listingPage.getItems().size());
								for (VodGuideListingItem item : listingPage.getItems()) {
									suggestionSearchResults
											.add(new SearchResult(item.getId(), item.getTitle()));
								}
								// Save query text and the actual results
								this.lastQueryText = queryText;
								this.lastQueryResults = listingPage.getItems();
								// Submit the results for presentation
								onSuccess.call(suggestionSearchResults);
							}, onError);
		}


		/**
		 * Shows the results of the last executed query in the listing when the query is submitted.
		 *
		 * @param queryText the submitted query text.
		 *
		 * @return This should always return false.
		 */
		@Override
		public boolean onQueryTextSubmit(String queryText) {
			// Queries shorter than 2 characters do not replace the listing.
			if (this.lastQueryText != null && this.lastQueryText.length() >= 2) {
				// Make sure that the suggestion look-up task is empty before proceeding
				if (!this.taskHandler.hasRunningOrWaitingTask()) {
					// The filter, which stops paging, is set only when the results are listed.
					VodGuideListingPresenter.this.searchFilterText = this.lastQueryText;
					VodGuideListingPresenter.this.listingListView
							.setListItems(wrapVodListing(this.lastQueryResults, false), 0);
					this.mainSearchView.dismiss();
					VodGuideListingPresenter.this.masterSubject.onNext(
							new AccordionRequest(AccordionRequest.Kind.MOVE_FOCUS_TO_PANE,
									VodGuideListingFragment.class));
				}
			}

			// Always false, whether or not the listing was replaced.
			return false;
		}


		/**
		 * Notifies the fact that the user has selected a suggested item.
		 *
		 * @param searchResult The selected search result.
		 * @param resultPosition The selected suggested item position.
		 */
		@Override
		public void onSearchResultSelected(SearchResult searchResult, int resultPosition) {
			VodGuideListingPresenter.this.searchFilterText = this.lastQueryText;
			VodGuideListingPresenter.this.listingListView
					.setListItems(wrapVodListing(this.lastQueryResults, false), resultPosition);

			// Close the main view
			this.mainSearchView.dismiss();
			// Move the focus to the listing pane
			VodGuideListingPresenter.this.masterSubject.onNext(
					new AccordionRequest(AccordionRequest.Kind.MOVE_FOCUS_TO_PANE,
							VodGuideListingFragment.class));

			// PREPARE THE CONTEXT

			// Save search criteria
			VodGuideContext.SEARCH_TEXT.set(this.lastQueryText);
			// These criteria let loadInitialSearchPage rebuild the same results after the
			// directory update.
			VodGuideContext.SEARCH_POSITION.set(resultPosition);
			// The current section and unit are kept here, because UNIT_ID is overwritten with -12
			// right after.
			VodGuideContext.SEARCH_SECTION_ID.set(VodGuideContext.SECTION_ID.i());
			VodGuideContext.SEARCH_UNIT_ID.set(VodGuideContext.UNIT_ID.i());

			// Mark the UNIT_ID with -12 to denote the search results in this context.
			VodGuideContext.UNIT_ID.set(-12);
			// Save LIST_ID (mandatory)
			VodGuideContext.LIST_ID.set(this.lastQueryResults.get(resultPosition).getId());
			// Save the changes to the persistent storage
			VodGuideContext.saveAll();

			// Finally notify about the directory update.
			VodGuideListingPresenter.this.guideSubject
					.onNext(new VodGuideEvent(VodGuideEvent.Kind.DIRECTORY_UPDATE));
		}
	}
}
