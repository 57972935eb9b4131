package org.garrivel.android.tvlab.vod.domain.model;

/**
 * A row of the content of a VOD item: a video or a season header.
 */
public abstract class VodItemContentGenericItem {

    protected String title;

    public String getTitle() {
        return title;
    }
}
