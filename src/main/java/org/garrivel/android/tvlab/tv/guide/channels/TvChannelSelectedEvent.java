package org.garrivel.android.tvlab.tv.guide.channels;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

/**
 * The channel cursor moved. Creating the event also makes the channel the context's current
 * one, since the schedule pane fetches the schedule of the context's channel.
 */
public class TvChannelSelectedEvent {

    private final TvGuideChannel channel;
    private final int position;

    public TvChannelSelectedEvent(TvGuideContext tvGuideContext, TvGuideChannel channel,
                                  int position, int totalChannels) {
        this.channel = channel;
        this.position = position;
        tvGuideContext.setCurrentChannel(channel, position, totalChannels);
    }
}
