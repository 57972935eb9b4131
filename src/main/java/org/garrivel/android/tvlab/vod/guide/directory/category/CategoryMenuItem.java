/*
 * Holds a category id and its display title for the chooser; both are fixed at construction, and
 * the chooser's list adapter reads only the title.
 */
package org.garrivel.android.tvlab.vod.guide.directory.category;

/**
 * One category (directory section) of the chooser.
 */
public class CategoryMenuItem {

    private final int categoryId;
    private final String title;

    public CategoryMenuItem(int categoryId, String title) {
        this.categoryId = categoryId;
        this.title = title;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }
}
