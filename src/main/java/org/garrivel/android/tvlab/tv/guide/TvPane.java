package org.garrivel.android.tvlab.tv.guide;

/**
 * The panes of the TV guide accordion, left to right. The order is fixed: ordinals index the
 * scene weight tables of TvGuideActivity.
 */
public enum TvPane {
    CATEGORIES,
    CHANNELS,
    SCHEDULE,
    PROGRAM
}
