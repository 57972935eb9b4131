package org.garrivel.android.tvlab.sync;

/**
 * A channel list whose visible rows ChannelListSynchronizationHandler keeps up to date with the
 * channels' current programs.
 */
public interface ChannelListSynchronizationView {

    void showProgressOverlay();

    void dismissProgressOverlay();

    /**
     * @return index of the first visible row, or RecyclerView.NO_POSITION (-1) when none is.
     */
    int getFirstVisibleItemIndex();

    int getLastVisibleItemIndex();

    /**
     * Rows must be shown again: some channels got a new current program.
     */
    void onDataSetChanged();
}
