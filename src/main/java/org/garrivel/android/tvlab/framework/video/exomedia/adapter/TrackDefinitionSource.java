package org.garrivel.android.tvlab.framework.video.exomedia.adapter;

/**
 * Where the audio or caption tracks of a video are listed: by the service's API or in the stream.
 */
public enum TrackDefinitionSource {
    SERVICE_API,
    STREAM
}
