package org.garrivel.android.tvlab.vod.guide.listing;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.view.search.SearchViewContract;
import org.garrivel.android.tvlab.vod.guide.VodGuideContract;

/**
 * Contract for VOD guide listing.
 */
public interface  VodGuideListingContract {
  /**
   * Listing main view abstraction for use by the presenter.
   */
  interface MainView extends MvpView<VodGuideContract.Presenter> {
    /**
     * Opens search widget for user input.
     */
    void openSearchWidget();
  }

  /**
   * Listing view abstraction for use by the presenter.
   */
  interface ListView extends MvpView<VodGuideContract.Presenter> {
    /**
     * Sets the presenter for this view, the presenter can operate it this way.
     *
     * @param presenter The presenter.
     */
    void setPresenter(Presenter presenter);

    /**
     * Gets presenter instance for navigating the view.
     *
     * @return The presenter.
     */
    Presenter getPresenter();

    /**
     * Sets a list of items to be displayed in the view.
     *
     * @param items The items.
     * @param startPosition A position where the list should start scrolling initially.
     */
    void setListItems(List<ListingItemWrapper> items, int startPosition);
  }

  /**
   * Presenter of logic for handling user action with VOD guide listing pane.
   */
  interface Presenter extends MvpPresenter {
    /**
     * Gets SearchPresenter instance for use by a view.
     *
     * @param mvpView The search view.
     * @param suggestionsListView Suggestions list view (part of the search view).
     * @return Search presenter instance.
     */
    SearchViewContract.Presenter getSearchPresenter(SearchViewContract.View mvpView, SearchViewContract.SuggestionsListView suggestionsListView);

    /**
     * Gets previous query string.
     *
     * @return The query string.
     */
    String getLastSearchQuery();

    /**
     * Gets title string.
     *
     * @return The title.
     */
    String getSearchTitle();

    /**
     * Handles "left edge hit" event.
     */
    void onLeftEdgeHit();

    /**
     * Handles "right edge hit" event.
     */
    void onRightEdgeHit();

    /**
     * Sections are pages of listing. Tells whether the current page is the first one.
     *
     * @return Boolean, true if there is no previous page.
     */
    boolean isFirstListingPage();

    /**
     * Sections are pages of listing. Tells whether the current page is the last one.
     *
     * @return Boolean, true if there is no next page.
     */
    boolean isLastListingPage();

    /**
     * Gets previous section (page) of list items as in {@link #isFirstListingPage()} description.
     */
    void getPreviousListingPage();

    /**
     * Gets next section (page) of list items as in {@link #isLastListingPage()} description.
     */
    void getNextListingPage();

    /**
     * Releases observed listing data.
     */
    void stop();

    /**
     * To be notified that an item of the view's list is selected.
     *
     * @param item The item.
     * @param position An item's list position.
     */
    void notifyOnItemSelected(ListingItemWrapper item, int position);

    /**
     * To be notified that an item of the view's list is acted upon.
     *
     * @param item The item.
     * @param position An item's list position.
     */
    void notifyOnItemAction(ListingItemWrapper item, int position);

    /**
     * To be notified that a banner switched to another of its inner items.
     *
     * @param item The list item wrapping the banner.
     * @param position An item's position inside of underlying list.
     */
    void notifyOnBannerSwitched(ListingItemWrapper item, int position);
  }
}
