package org.garrivel.android.tvlab.vod.guide.playback.model;

import android.net.Uri;

import org.garrivel.android.tvlab.framework.video.exomedia.adapter.VideoStreamPlayback;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;

/**
 * Playback model for a VOD item that has a single video (a film).
 */
public class VodGuideSinglePlayback extends VideoStreamPlayback {

    /**
     * Initializes a new instance of the class with the attributes of the provided VOD content
     * item and its only video.
     *
     * @param item        VOD content item, with at least one video
     * @param captionsUri Captions location, or null
     */
    public VodGuideSinglePlayback(VodGuideListingItem item, Uri captionsUri) {

        VodItemContentListItem video = item.getVideo();

        setId(video.getId());
        setVodId(item.getId());

        setVideoUri(video.getUri());
        setCaptionsUri(captionsUri);

        setPosterUri(item.getPoster());

        // The item's duration, or the video's when the item has none.
        setDurationMillis(item.getDurationMillis() != null ? item.getDurationMillis() : video.getDurationMillis());
        setTitle(item.getTitle());
        setDescription(item.getDescription());

        setIsLiveStream(false);
        // A null seekable flag on the VOD item means the stream is treated as seekable.
        setVideoStreamSeekable(item.isVideoStreamSeekable() != null ? item.isVideoStreamSeekable() : true);
    }
}
