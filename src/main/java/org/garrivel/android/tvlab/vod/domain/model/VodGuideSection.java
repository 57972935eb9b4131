/*
 * Describes one guide section and the units it contains. The list constructor indexes unit ids to
 * their list positions for findUnitPositionById. The count-only constructor leaves the units null
 * and the index empty, so every lookup there returns null.
 */
package org.garrivel.android.tvlab.vod.domain.model;

import android.util.SparseArray;

import java.util.List;

public class VodGuideSection {
    private int id;
    private String title;
    private List<VodGuideUnit> items;
    /**
     * Filled only by the list constructor; with duplicate unit ids, the last position wins.
     */
    private SparseArray<Integer> positionById = new SparseArray<>();
    private Integer total;

    public VodGuideSection(int id, String title, int total) {
        this.id = id;
        this.title = title;
        this.total = total;
    }

    public VodGuideSection(int id, String title, List<VodGuideUnit> items) {
        this.id = id;
        this.title = title;
        this.items = items;
        // This constructor leaves total null.
        int count = items.size();
        for (int i = 0; i < count; i++) {
            this.positionById.put(items.get(i).getId(), i);
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<VodGuideUnit> getUnits() {
        return items;
    }

    public Integer findUnitPositionById(int unitId) {
        // SparseArray.get returns null for an absent key.
        return positionById.get(unitId);
    }

    public Integer getTotal() {
        return total;
    }

}
