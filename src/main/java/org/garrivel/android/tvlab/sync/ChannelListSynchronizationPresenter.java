package org.garrivel.android.tvlab.sync;

/**
 * A channel list presenter that drives a ChannelListSynchronizationHandler.
 */
public interface ChannelListSynchronizationPresenter {

    void attachSynchronizationHandler(ChannelListSynchronizationHandler handler);

    void detachSynchronizationHandler();

    void onResume();

    void onStop();

    /**
     * The visible rows may have changed (the list was scrolled).
     */
    void onItemsVisibilityChanged();
}
