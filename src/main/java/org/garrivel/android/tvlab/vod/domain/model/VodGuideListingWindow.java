package org.garrivel.android.tvlab.vod.domain.model;

import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.app.App;

/**
 * Consecutive pages of one listing, grown a page at a time at either end. Positions in the window
 * count from its first item; the window start is the listing index of that item, pages being
 * R.integer.VOD_LIST_PAGE_SIZE long.
 */
public class VodGuideListingWindow {

    private final int sectionId;
    private final int unitId;
    private final int pageSize;
    private final Integer total;
    private int firstPageNumber;
    private int lastPageNumber;
    private boolean lastPageAdded;
    private final List<VodGuideListingItem> items = new ArrayList<>();

    /**
     * @param firstPage       the page the window opens with
     * @param listingPosition the listing index the window was opened at; the window start follows
     *                        from the page number alone
     */
    public VodGuideListingWindow(VodGuideListingPage firstPage, int listingPosition) {
        this.sectionId = firstPage.getSectionId();
        this.unitId = firstPage.getUnitId();
        this.pageSize = App.getComponent().getContext().getResources().getInteger(R.integer.VOD_LIST_PAGE_SIZE);
        this.total = firstPage.getTotal();
        this.firstPageNumber = firstPage.getPageNumber() != null ? firstPage.getPageNumber() : 1;
        this.lastPageNumber = this.firstPageNumber;
        this.items.addAll(firstPage.getItems());
        this.lastPageAdded = isLastPage(firstPage);
    }

    private boolean isLastPage(VodGuideListingPage page) {
        final int size = page.getItems().size();
        if (total != null)
            return lastPageNumber * pageSize >= total || size < pageSize;
        return size < pageSize;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getUnitId() {
        return unitId;
    }

    public int getWindowStart() {
        return (firstPageNumber - 1) * pageSize;
    }

    public boolean isLastPageAdded() {
        return lastPageAdded;
    }

    public int getPreviousPageNumber() {
        return firstPageNumber - 1;
    }

    public int getNextPageNumber() {
        return lastPageNumber + 1;
    }

    /**
     * Adds the page before the first or after the last one.
     *
     * @return false when the page is empty or not adjacent to the window
     */
    public boolean addPage(VodGuideListingPage page) {
        if (page.getPageNumber() == null || page.getItems() == null || page.getItems().isEmpty())
            return false;
        final int pageNumber = page.getPageNumber();
        if (pageNumber == firstPageNumber - 1) {
            items.addAll(0, page.getItems());
            firstPageNumber = pageNumber;
            return true;
        }
        if (pageNumber == lastPageNumber + 1) {
            items.addAll(page.getItems());
            lastPageNumber = pageNumber;
            lastPageAdded = isLastPage(page);
            return true;
        }
        return false;
    }

    public List<VodGuideListingItem> getItems() {
        return items;
    }

    public VodGuideListingItem get(int windowPosition) {
        return windowPosition >= 0 && windowPosition < items.size() ? items.get(windowPosition) : null;
    }

    public int getSize() {
        return items.size();
    }
}
