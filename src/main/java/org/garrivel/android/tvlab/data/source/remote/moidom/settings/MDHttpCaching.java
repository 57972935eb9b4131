/*
 * HTTP caching setting: a list of Long choices and the current value, both null when their keys
 * are absent.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDHttpCaching {

    @SerializedName("list")
    private List<Long> mList;

    @SerializedName("value")
    private Long mValue;

    public List<Long> getList() {
        return mList;
    }

    public Long getValue() {
        return mValue;
    }
}
