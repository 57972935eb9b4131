/*
 * Immutable pair of a numeric genre id and its display title, both set once in the constructor.
 */
package org.garrivel.android.tvlab.vod.domain.model;

public class VodGenre {

    private final int id;
    private final String title;

    public VodGenre(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
