/*
 * Carries one playback event: its kind and, when built with the three-argument constructor, the
 * listing item and series index it concerns; both constructors are package-private, so only this
 * package creates events.
 */
package org.garrivel.android.tvlab.vod.guide.playback;

import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;

/**
 * Playback state event: video started or video viewed.
 */
public class PlaybackNavigationEvent {

    public enum Kind {VIDEO_STARTED, VIDEO_VIEWED}

    private Kind kind;

    private VodGuideListingItem item;
    private Integer seriesIndex;

    PlaybackNavigationEvent(Kind kind) {
        this.kind = kind;
    }

    PlaybackNavigationEvent(Kind kind, VodGuideListingItem item, Integer seriesIndex) {
        this.kind = kind;
        this.item = item;
        this.seriesIndex = seriesIndex;
    }

    public Kind getKind() {
        return kind;
    }

    public VodGuideListingItem getItem() {
        return item;
    }

    /**
     * A missing series index reads as 0, so callers never unbox null; events from the one-argument
     * constructor always report 0.
     */
    public Integer getSeriesIndex() {
        return seriesIndex == null ? 0 : seriesIndex;
    }
}
