package org.garrivel.android.tvlab.mobile.vod.browser;

import android.content.Context;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideContext;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingPage;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingWindow;

/**
 * Presenter for the phone VOD listing. It keeps a window of loaded pages, and the view's positions
 * are always relative to that window's start, not to the whole listing.
 */
public class VodListingPhonePresenter implements VodListingPhoneContract.Presenter {

    private final VodListingPhoneContract.MainView mMainView;
    private final VodListingPhoneContract.ListView mListView;
    private final int mUnitId;

    private VodDataSourceProvider dataSourceProvider;

    private VodGuideListingWindow mListingWindow;
    private int mCurrentListingPosition = 0;

    /**
     * Page size comes from resources. Grid columns are fixed at 3 and serve as one row's step when
     * the selection moves after a page load.
     */
    private final int VOD_LIST_PAGE_SIZE;
    private final int NUMBER_OF_GRID_COLUMNS;


    VodListingPhonePresenter(Context context,
                             VodListingPhoneContract.MainView mainView,
                             VodListingPhoneContract.ListView listView,
                             int unitId) {

        mMainView = mainView;
        mListView = listView;
        mUnitId = unitId;

        VOD_LIST_PAGE_SIZE = context.getResources().getInteger(R.integer.VOD_LIST_PAGE_SIZE);
        NUMBER_OF_GRID_COLUMNS = 3;

        dataSourceProvider = App.getComponent().getDataSourceProviderVod();

        mListView.setPresenter(this);
    }

    @Override
    public void start() {

        mMainView.showProgress(R.string.message_loading_vod_listing);

        //the listing is always loaded starting from its first page
        dataSourceProvider.getDataSource().getVodListingPage(
                VodGuideContext.SECTION_ID.i(), mUnitId, 1, VOD_LIST_PAGE_SIZE,
                page -> {
                    mMainView.dismissProgress();
                    // The window starts with the first page at listing offset 0, so view positions
                    // equal listing positions until an earlier page is added.
                    mListingWindow = new VodGuideListingWindow(page, 0);

                    // An empty first page still reaches the view, with selection 0, so the list is
                    // cleared.
                    if (page.getItems().isEmpty()) {
                        mListView.onDataReady(page.getItems(), 0);
                    } else {
                        // Only the unit the saved position belongs to starts there, and only when
                        // it lies on this first page; other units start at the top.
                        int selectedPos = 0;
                        if (VodGuideContext.UNIT_ID.i() == mUnitId && !VodGuideContext.LIST_POS.isNotSet()
                                && VodGuideContext.LIST_POS.i() < page.getItems().size()) {
                            fixInitialContext(page);
                            // The saved listing position is used unchanged because the first page
                            // starts at offset 0.
                            selectedPos = VodGuideContext.LIST_POS.i() - (0 * VOD_LIST_PAGE_SIZE);
                        }
                        mListView.onDataReady(page.getItems(), selectedPos);
                    }
                },
                e -> {
                    mMainView.showError(R.string.error_loading_vod_page);
                });
    }

    private void fixInitialContext(VodGuideListingPage page) {

        //offset of the page within the whole listing
        int pageOffset = (VOD_LIST_PAGE_SIZE * (page.getPageNumber() - 1));
        if (VodGuideContext.LIST_POS.isNotSet()) {
            VodGuideContext.LIST_POS.set(0).save();
        }
        VodGuideListingItem selectedItem =
                page.get(VodGuideContext.LIST_POS.i() - pageOffset);

        //update ID in the context, if not set
        if (VodGuideContext.LIST_ID.isNotSet()) {
            VodGuideContext.LIST_ID
                    .set(selectedItem.getId()).save();
        } else if (selectedItem.getId() != VodGuideContext.LIST_ID.l()) {
            //find position of the item in the page and sync selection pos value
            Integer savedIdPosition =
                    page.findItemPositionById(VodGuideContext.LIST_ID.l());
            if (savedIdPosition != null) {
                int posValue = pageOffset + savedIdPosition;
                VodGuideContext.LIST_POS.set(posValue).save();
                VodGuideContext.PLAY_LIST_POS.set(VodGuideContext.LIST_POS.i()).save();
            } else {
                VodGuideContext.LIST_POS.set(pageOffset).save();
                VodGuideContext.LIST_ID
                        .set(page.getItems().get(0).getId()).save();
            }
        }
    }

    private void updateGuideContext() {
        VodGuideContext.UNIT_ID
                .set(mUnitId).save();
    }

    @Override
    public void onListingItemSelected(int position) {
        // Turns a view position into a listing position, e.g. window start 40 and position 5 give
        // 45.
        mCurrentListingPosition = mListingWindow.getWindowStart() + position;
        // The listing position and item are saved, so the unit page reopens at this tile.
        VodGuideContext.LIST_POS.set(mCurrentListingPosition).save();
        VodGuideContext.LIST_ID.set(mListingWindow.getItems().get(position).getId()).save();
        // Stores the unit id in the guide context, so the saved position is tied to this unit.
        updateGuideContext();
    }

    @Override
    public void onListingItemAction(VodGuideListingItem item) {
        mMainView.showVod(item.getId(), item.getPoster());
    }

    @Override
    public boolean onTopHit() {
        // True means a page request was started, not that it has finished.
        return loadPreviousListingPage();
    }

    @Override
    public boolean onBottomHit() {
        return loadNextListingPage();
    }

    private boolean loadPreviousListingPage() {

        // The window is null until the first page arrives. A window start of 0 means the first
        // page is already loaded, so there is nothing above.
        if (mListingWindow != null && mListingWindow.getWindowStart() != 0) {
            mListView.showProgress(R.string.message_loading_vod_directory);

            dataSourceProvider.getDataSource().getVodListingPage(
                    VodGuideContext.SECTION_ID.i(), mUnitId,
                    mListingWindow.getPreviousPageNumber(), VOD_LIST_PAGE_SIZE,
                    page -> {
                        mListView.dismissProgress();
                        int previousWindowStart = mListingWindow.getWindowStart();
                        //only refresh the view when the page was added to the window
                        if (mListingWindow.addPage(page)) {
                            int firstItemPosition;
                            Integer firstVisiblePos = mListView.getFirstVisiblePosition();
                            if (firstVisiblePos != null) {
                                // Moves one grid row above the first visible item, e.g. 12 - 3 =
                                // 9. With no visible position, page 2 of size 20 gives 40 - 3 =
                                // 37.
                                firstItemPosition = previousWindowStart + firstVisiblePos - NUMBER_OF_GRID_COLUMNS;
                            } else {
                                //no visible position known, fall back to the tail of the loaded page
                                firstItemPosition = (page.getPageNumber() * VOD_LIST_PAGE_SIZE) - NUMBER_OF_GRID_COLUMNS;
                            }
                            //we cannot select an item above 0
                            if (firstItemPosition < 0) {
                                firstItemPosition = 0;
                            }
                            //recalculate position index related to the window start
                            int cursorPosition = firstItemPosition - mListingWindow.getWindowStart();
                            // The cursor is computed after addPage because prepending a page moves
                            // the window start. For example, listing position 37 with window start
                            // 20 gives cursor 17.
                            mListView.onDataReady(mListingWindow.getItems(), cursorPosition);
                        }
                    },
                    e -> {
                        mListView.showError(R.string.error_loading_vod_page);
                    });
            // Returns as soon as the request is issued; the result arrives in the callbacks.
            return true;
        }
        return false;
    }

    private boolean loadNextListingPage() {

        // Returns false when no window exists yet, because isLastListingPage() is false in that
        // case.
        if (!isLastListingPage() && mListingWindow != null) {
            mListView.showProgress(R.string.message_loading_vod_directory);

            dataSourceProvider.getDataSource().getVodListingPage(
                    VodGuideContext.SECTION_ID.i(), mUnitId,
                    mListingWindow.getNextPageNumber(), VOD_LIST_PAGE_SIZE,
                    page -> {
                        mListView.dismissProgress();
                        int nextWindowStart = mListingWindow.getWindowStart();
                        //only refresh the view when the page was added to the window
                        if (mListingWindow.addPage(page)) {
                            int lastItemPosition;
                            //previous last visible item's position is the starting point for the new selection
                            Integer lastVisiblePos = mListView.getLastVisiblePosition();
                            if (lastVisiblePos != null) {
                                // Moves one grid row below the last visible item, e.g. 17 + 3 =
                                // 20. With no visible position, page 3 of size 20 gives 40 + 3 =
                                // 43.
                                lastItemPosition = nextWindowStart + lastVisiblePos + NUMBER_OF_GRID_COLUMNS;
                            } else {
                                //no visible position known, fall back to the start of the new page
                                lastItemPosition = ((page.getPageNumber() - 1) * VOD_LIST_PAGE_SIZE) + NUMBER_OF_GRID_COLUMNS;
                            }
                            //we cannot select an item, which does not exist, beyond the list size
                            if (lastItemPosition > mListingWindow.getWindowStart() + mListingWindow.getSize() - 1) {
                                // Clamps to the last loaded item, e.g. window start 0 and size 60 give 59.
                                lastItemPosition = mListingWindow.getWindowStart() + mListingWindow.getSize() - 1;
                            }
                            //recalculate position index related to the window start
                            int cursorPosition = lastItemPosition - mListingWindow.getWindowStart();
                            mListView.onDataReady(mListingWindow.getItems(), cursorPosition);
                        }
                    },
                    e -> {
                        mListView.showError(R.string.error_loading_vod_page);
                    });
            return true;
        }
        return false;
    }

    private boolean isLastListingPage() {
        return (mListingWindow != null && mListingWindow.isLastPageAdded());
    }
}
