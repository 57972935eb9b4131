package org.garrivel.android.tvlab.vod.domain.model;

import android.net.Uri;

/**
 * A photo of the digest gallery with the name shown under it.
 */
public class VodPhotoGalleryItem {

    private final String name;
    private final Uri photo;

    public VodPhotoGalleryItem(String name, Uri photo) {
        this.name = name;
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public Uri getPhoto() {
        return photo;
    }
}
