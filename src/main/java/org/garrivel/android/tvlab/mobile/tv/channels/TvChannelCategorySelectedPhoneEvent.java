package org.garrivel.android.tvlab.mobile.tv.channels;

/**
 * The channel list moved to another category; the category pager follows it.
 */
public class TvChannelCategorySelectedPhoneEvent {

    private final long categoryId;

    public TvChannelCategorySelectedPhoneEvent(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getCategoryId() {
        return categoryId;
    }
}
