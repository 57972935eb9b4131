/*
 * Immutable pair of a video URI and a captions URI, built from either a URI or a URL string.
 */
package org.garrivel.android.tvlab.domain.model;

import android.net.Uri;

/**
 * A playable video stream with optional captions.
 */
public class Stream {

    private final Uri videoUri;
    private final Uri captionsUri;

    public Stream(Uri videoUri, Uri captionsUri) {
        this.videoUri = videoUri;
        this.captionsUri = captionsUri;
    }

    public Stream(String videoUrl, Uri captionsUri) {
        // A null URL stays a null video URI instead of being passed to Uri.parse.
        this(videoUrl != null ? Uri.parse(videoUrl) : null, captionsUri);
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public Uri getCaptionsUri() {
        return captionsUri;
    }
}
