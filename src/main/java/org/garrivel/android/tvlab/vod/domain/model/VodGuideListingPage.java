/*
 * Holds one page of guide listing items for a unit and section, together with its total, count and
 * page number. Items are fetched by position or found by id through the items list. The
 * no-argument constructor leaves items null, and both lookup methods then fail.
 */
package org.garrivel.android.tvlab.vod.domain.model;

import java.util.List;

public class VodGuideListingPage {
    private int unitId;
    private int sectionId;
    private Integer total;
    private Integer count;
    private Integer pageNumber;
    private List<VodGuideListingItem> items;

    public VodGuideListingPage() {

    }

    public VodGuideListingPage(int sectionId, int unitId, Integer total, Integer count, Integer pageNumber, List<VodGuideListingItem> items) {
        this.sectionId = sectionId;
        this.unitId = unitId;
        this.total = total;
        this.count = count;
        this.pageNumber = pageNumber;
        this.items = items;
    }

    public int getUnitId() {
        return unitId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public List<VodGuideListingItem> getItems() {
        return items;
    }

    public VodGuideListingItem get(int position) {
        // A position at or past the end gives null, but a negative position still reaches List.get
        // and throws.
        return position < items.size()
                ? items.get(position)
                : null;
    }

    /**
     * Returns the position of the item with the given id on this page, or null when it is not here.
     */
    public Integer findItemPositionById(long itemId) {
        // Linear scan that returns the first matching position; with duplicate ids, later ones are
        // never reached.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == itemId) return i;
        }
        return null;
    }
}
