/*
 * Keeps the stream servers the account may use and the selected one, and persists them through
 * Hawk. For the selection only the server's id is stored, not the object. restore() reads the list
 * first and then looks the stored id up in it, so a selection whose id is no longer listed comes
 * back as null. Titles and ids are built as parallel arrays for a preference list.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

/**
 * The stream servers with the selected one, stored in Hawk.
 */
public class TvGuideStreamServersSet {

    private static final String STORAGE_KEY_PREFIX = TvGuideStreamServersSet.class
            .getCanonicalName() + "$";

    private static final String STORAGE_KEY_SERVERS = "SERVERS";
    private static final String STORAGE_KEY_SELECTED_SERVER_ID = "SELECTED_SERVER_ID";

    private List<TvGuideStreamServerItem> servers;
    private TvGuideStreamServerItem selectedServer;

    public TvGuideStreamServersSet(List<TvGuideStreamServerItem> servers, TvGuideStreamServerItem selectedServer) {
        // A null list, as on first restore, becomes empty so the loops below never see null.
        this.servers = servers != null ? servers : new ArrayList<>();
        this.selectedServer = selectedServer;
    }

    public boolean isEmpty() {
        return servers.isEmpty();
    }

    public TvGuideStreamServerItem getSelectedServer() {
        return selectedServer;
    }

    /**
     * @param persist true stores the choice at once
     */
    public void setSelectedServer(TvGuideStreamServerItem selectedServer, boolean persist) {
        this.selectedServer = selectedServer;
        if (persist)
            save();
    }

    /**
     * Duplicate ids yield the first match; a null id, as when nothing was stored, matches no
     * server and gives null.
     */
    public TvGuideStreamServerItem getServerById(String id) {
        for (TvGuideStreamServerItem server : servers)
            if (server.getId().equals(id))
                return server;
        return null;
    }

    public String[] getPreferenceTitlesArray() {
        String[] titles = new String[servers.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = servers.get(i).getTitle();
        return titles;
    }

    public String[] getPreferenceIdsArray() {
        String[] ids = new String[servers.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = servers.get(i).getId();
        return ids;
    }

    public void save() {
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_SERVERS, servers);
        // A null selection is stored as a null id, which restore() turns back into no selection.
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_SERVER_ID, selectedServer != null ? selectedServer.getId() : null);
    }

    public static TvGuideStreamServersSet restore() {
        List<TvGuideStreamServerItem> servers = Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_SERVERS);
        TvGuideStreamServersSet set = new TvGuideStreamServersSet(servers, null);
        // The selection can only be resolved after the list exists, so the constructor gets null
        // and the field is set here.
        set.selectedServer = set.getServerById(Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_SERVER_ID));
        return set;
    }
}
