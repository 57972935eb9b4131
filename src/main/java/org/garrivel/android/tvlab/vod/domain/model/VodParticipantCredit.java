/*
 * Immutable record of one credited person: the name, the role and the photo list, all held exactly
 * as the constructor received them.
 */
package org.garrivel.android.tvlab.vod.domain.model;

import android.net.Uri;

import java.util.List;

/**
 * A person taking part in a video, with photos (may be null).
 */
public class VodParticipantCredit {

    private final String name;
    private final VodParticipantRole role;
    /**
     * The photo list may be null, so callers must check it before iterating.
     */
    private final List<Uri> photoUris;

    public VodParticipantCredit(String name, VodParticipantRole role, List<Uri> photoUris) {
        this.name = name;
        this.role = role;
        this.photoUris = photoUris;
    }

    public String getName() {
        return name;
    }

    public VodParticipantRole getRole() {
        return role;
    }

    public List<Uri> getPhotoUris() {
        return photoUris;
    }
}
