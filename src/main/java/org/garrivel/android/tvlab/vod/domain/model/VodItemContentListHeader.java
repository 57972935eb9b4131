package org.garrivel.android.tvlab.vod.domain.model;

/**
 * A header of a group of videos (a season), counting its videos.
 */
public class VodItemContentListHeader extends VodItemContentGenericItem {

    private final int ordinal;
    private int count;

    public VodItemContentListHeader(int ordinal, int count) {
        this.ordinal = ordinal;
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public int getCount() {
        return count;
    }

    public void incrementCount() {
        count++;
    }
}
