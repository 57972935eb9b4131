package org.garrivel.android.tvlab.vod.guide.series;

import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentGenericItem;

/**
 * An event for navigation across the accordion pane,
 * triggered from an instance of a VOD / series.
 * <p>
 * Each notification's payload consists of the type and, if
 * relevant for the type, the VOD item, the series content item
 * and its index.
 * <p>
 * For the ACTION navigation type, holds the selected content item.
 */
public class VodItemContentNavigationEvent {

    public enum Kind {
        SELECT, // series item selected
        ACTION // start playback
    }

    private Kind kind;

    private VodGuideListingItem item;
    private VodItemContentGenericItem seriesItem;
    private Integer seriesIndex;


    /**
     * Kind only: the item and series item stay null, and the series index reads as 0.
     */
    VodItemContentNavigationEvent(Kind kind) {
        this.kind = kind;
    }

    VodItemContentNavigationEvent(Kind kind, VodGuideListingItem item, VodItemContentGenericItem seriesItem,
                                  Integer seriesIndex) {
        this.kind = kind;
        this.item = item;
        this.seriesItem = seriesItem;
        this.seriesIndex = seriesIndex;
    }

    public Kind getKind() {
        return kind;
    }

    public VodGuideListingItem getItem() { return item; }

    public VodItemContentGenericItem getSeriesItem() { return seriesItem; }

    /**
     * A null index is reported as 0, the first video.
     */
    public Integer getSeriesIndex() {
        return seriesIndex == null ? 0 : seriesIndex;
    }
}
