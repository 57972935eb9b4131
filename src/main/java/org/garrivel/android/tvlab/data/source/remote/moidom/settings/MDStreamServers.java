/*
 * Stream server setting: the MDStreamServerItem choices and the current selection, which is stored
 * as an IP string under "value" rather than as an index.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDStreamServers {

    @SerializedName("list")
    private List<MDStreamServerItem> mList;

    @SerializedName("value")
    private String mSelectedServerIp;

    public List<MDStreamServerItem> getList() {
        return mList;
    }

    public String getSelectedServerIp() {
        return mSelectedServerIp;
    }
}
