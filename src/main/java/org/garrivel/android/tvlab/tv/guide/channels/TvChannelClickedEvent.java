package org.garrivel.android.tvlab.tv.guide.channels;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

/**
 * A channel row was tapped. Creating the event also makes the channel the context's current one.
 */
public class TvChannelClickedEvent {

    private final TvGuideChannel channel;
    private final int position;

    public TvChannelClickedEvent(TvGuideContext tvGuideContext, TvGuideChannel channel,
                                 int position, int totalChannels) {
        this.channel = channel;
        this.position = position;
        tvGuideContext.setCurrentChannel(channel, position, totalChannels);
    }
}
