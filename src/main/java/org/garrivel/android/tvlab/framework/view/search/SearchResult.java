package org.garrivel.android.tvlab.framework.view.search;

import android.net.Uri;

/**
 * One search suggestion: the id of what was found, its text and an optional poster.
 */
public class SearchResult {

    private final Long id;
    private final String text;
    private final Uri poster;

    public SearchResult(long id, String text) {
        this(id, text, null);
    }

    public SearchResult(long id, String text, Uri poster) {
        this.id = id;
        this.text = text;
        this.poster = poster;
    }

    public Long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Uri getPoster() {
        return poster;
    }

    @Override
    public String toString() {
        return text;
    }
}
