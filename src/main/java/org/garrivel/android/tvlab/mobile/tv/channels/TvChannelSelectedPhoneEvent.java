package org.garrivel.android.tvlab.mobile.tv.channels;

/**
 * A channel picked by the phone channel search.
 */
public class TvChannelSelectedPhoneEvent {

    private final long channelId;

    public TvChannelSelectedPhoneEvent(long channelId) {
        this.channelId = channelId;
    }

    public long getChannelId() {
        return channelId;
    }
}
