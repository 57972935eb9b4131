/*
 * Plain holder for a channel category. The id and colour are fixed at construction, while the
 * title and logo may change later. TvGuide builds its two synthetic categories from it with a null
 * logo.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.net.Uri;

/**
 * A category (group) of TV channels.
 */
public class TvGuideCategory {

    private final long id;
    private String title;
    /**
     * A packed ARGB colour int, such as the android.graphics.Color constants.
     */
    private final int color;
    private Uri logoUri;

    public TvGuideCategory(long id, String title, int color, Uri logoUri) {
        this.id = id;
        this.title = title;
        this.color = color;
        this.logoUri = logoUri;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getColor() {
        return color;
    }

    public Uri getLogoUri() {
        return logoUri;
    }

    public void setLogoUri(Uri logoUri) {
        this.logoUri = logoUri;
    }
}
