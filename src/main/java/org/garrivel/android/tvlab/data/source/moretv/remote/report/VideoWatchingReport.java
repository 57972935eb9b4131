/*
 * Request body posted to api/stats/start/ and api/stats/heartbeat/, with its JSON keys taken from
 * the @SerializedName annotations. All five values are fixed in the constructor, and there are no
 * setters or getters, so each distinct report needs a new instance.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote.report;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the video watching start and heartbeat reports.
 */
public class VideoWatchingReport {

    @SerializedName("stream_id")
    private String mStreamId;

    @SerializedName("instance_id")
    private String mInstanceId;

    @SerializedName("video_id")
    private String mVideoId;

    @SerializedName("login")
    private String mLogin;

    @SerializedName("platform")
    private String mPlatform;

    public VideoWatchingReport(String streamId, String instanceId, String videoId, String login, String platform) {
        mStreamId = streamId;
        mInstanceId = instanceId;
        mVideoId = videoId;
        mLogin = login;
        mPlatform = platform;
    }
}
