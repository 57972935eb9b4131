/*
 * Holds one stream server as given: its id, IP address, display title and type, with getters for
 * all but the type.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

/**
 * A stream server the account may use.
 */
public class TvGuideStreamServerItem {

    private String id;
    private String ip;
    private String title;
    private String type;

    public TvGuideStreamServerItem(String id, String ip, String title, String type) {
        this.id = id;
        this.ip = ip;
        this.title = title;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getTitle() {
        return title;
    }
}
