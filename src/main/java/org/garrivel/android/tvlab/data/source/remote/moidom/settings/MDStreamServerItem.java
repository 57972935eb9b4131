/*
 * One stream server choice: its "ip" string and its "descr" text, both null when missing.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.settings;

import com.google.gson.annotations.SerializedName;

public class MDStreamServerItem {

    @SerializedName("ip")
    private String mIp;

    @SerializedName("descr")
    private String mDescr;

    public String getIp() {
        return mIp;
    }

    public String getDescr() {
        return mDescr;
    }
}
