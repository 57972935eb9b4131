/*
 * Holds a single Kind, fixed at construction, that names which VOD guide step an event reports.
 */
package org.garrivel.android.tvlab.vod.guide;

public class VodGuideEvent {
    public enum Kind {
        OPENING_GUIDE,
        SEARCH_REQUEST,
        CONTEXT_UPDATE,
        DIRECTORY_UPDATE,
        LEAVING_GUIDE
    }

    private Kind kind;

    public VodGuideEvent(Kind kind) {
        this.kind = kind;
    }

    public Kind getKind() {
        return kind;
    }
}
