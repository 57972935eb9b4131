package org.garrivel.android.tvlab.domain.model;

/**
 * A stream bitrate option: id (kbps) and title.
 */
public class StreamBitrate {

    private int id;
    private String title;

    public StreamBitrate(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
