/*
 * Holds one person credited in a program: name, role and photo URIs, kept as given, with no
 * copying and no null checks.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.net.Uri;

import java.util.List;

/**
 * A person taking part in a TV program, with photos.
 */
public class TvProgramCredit {

    private final String name;
    private final TvProgramRole role;
    private final List<Uri> photoUris;

    public TvProgramCredit(String name, TvProgramRole role, List<Uri> photoUris) {
        this.name = name;
        this.role = role;
        this.photoUris = photoUris;
    }

    public String getName() {
        return name;
    }

    public TvProgramRole getRole() {
        return role;
    }

    public List<Uri> getPhotoUris() {
        return photoUris;
    }
}
