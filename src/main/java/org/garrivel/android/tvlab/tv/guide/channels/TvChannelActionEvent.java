package org.garrivel.android.tvlab.tv.guide.channels;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

/**
 * OK pressed on a channel: its current program is to be played live. The channel is the
 * context's current channel.
 */
public class TvChannelActionEvent {

    private final TvGuideContext tvGuideContext;

    public TvChannelActionEvent(TvGuideContext tvGuideContext) {
        this.tvGuideContext = tvGuideContext;
    }
}
