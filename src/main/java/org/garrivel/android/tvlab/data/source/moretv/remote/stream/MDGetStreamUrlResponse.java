/*
 * Gson model of the stream-URL response; the video_balancer object holds the playable URL string,
 * and the live_streams object is mapped to an empty type.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote.stream;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class MDGetStreamUrlResponse {

    @SerializedName("video_balancer")
    private VideoBalancer videoBalancer;

    @SerializedName("live_streams")
    private MDLiveStreams liveStreams;

    public VideoBalancer getVideoBalancer() {
        return videoBalancer;
    }

    @SuppressWarnings("unused")
    public MDLiveStreams getLiveStreams() {
        return liveStreams;
    }

}
