package org.garrivel.android.tvlab.vod.guide.playback.model;

import android.net.Uri;
import android.text.TextUtils;

import org.garrivel.android.tvlab.framework.video.exomedia.adapter.VideoStreamPlayback;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;

/**
 * Playback model for a single video of a VOD item's series of videos
 * (like TV series) or of a multi-part video.
 */
public class VodGuideSeriesPlayback extends VideoStreamPlayback {

    /**
     * Initializes a new instance of the class with the attributes
     * of the provided VOD content item and the series item
     * targeted by series index.
     * <p>
     * Where the series item description is empty, the VOD content
     * description is taken as a fallback.
     *
     * @param item        VOD content item
     * @param seriesIndex Series item index
     * @param captionsUri Captions location
     */
    public VodGuideSeriesPlayback(VodGuideListingItem item, Integer seriesIndex, Uri captionsUri) {

        // seriesIndex must be a valid index into the item's video list; a null index fails on
        // unboxing.
        VodItemContentListItem seriesItem = item.getVideos().get(seriesIndex);
        
        setId(seriesItem.getId());
        setVodId(item.getId());

        setVideoUri(seriesItem.getUri());
        setCaptionsUri(captionsUri);

        setPosterUri(item.getPoster());

        setDurationMillis(seriesItem.getDurationMillis());
        setTitle(seriesItem.getTitle());
        // Takes the series item's description, or the VOD item's description when that is null or
        // empty.
        setDescription(getDescription(item, seriesItem));

        setIsLiveStream(false);
        // A null seekable flag on the VOD item means the stream is treated as seekable.
        setVideoStreamSeekable(item.isVideoStreamSeekable() != null ? item.isVideoStreamSeekable() : true);
    }

    /**
     * Returns the series item's description, or the VOD item's description when the series one is
     * null or empty.
     */
    private static String getDescription(VodGuideListingItem item, VodItemContentListItem seriesItem) {
        String desc = seriesItem.getDescription();
        return TextUtils.isEmpty(desc) ? item.getDescription() : desc;
    }
}
