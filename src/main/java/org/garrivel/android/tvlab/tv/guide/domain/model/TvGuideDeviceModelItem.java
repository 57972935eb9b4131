package org.garrivel.android.tvlab.tv.guide.domain.model;

/**
 * A client device model known to the server; the "auto" one lets the server decide.
 */
public class TvGuideDeviceModelItem {

    private long id;
    private String name;
    private boolean auto;

    public TvGuideDeviceModelItem(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }
}
