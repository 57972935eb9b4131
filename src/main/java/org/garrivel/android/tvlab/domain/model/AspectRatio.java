package org.garrivel.android.tvlab.domain.model;

import org.garrivel.android.tvlab.R;

/**
 * Video aspect ratios the players can force. Names are stored per channel, so keep them stable.
 */
public enum AspectRatio {
    ASPECT_FILL_SCREEN(R.string.aspect_ratio_fill_screen),
    ASPECT_16_9(R.string.aspect_ratio_16_9),
    ASPECT_4_3(R.string.aspect_ratio_4_3);

    private final int titleResourceId;

    AspectRatio(int titleResourceId) {
        this.titleResourceId = titleResourceId;
    }

    public int getTitleResourceId() {
        return titleResourceId;
    }
}
