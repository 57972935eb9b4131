/*
 * Timeshift setting: a list of Integer choices and the current Integer value, both null when
 * absent.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDTimeshift {

    @SerializedName("list")
    private List<Integer> mList;

    @SerializedName("value")
    private Integer mValue;

    public List<Integer> getList() {
        return mList;
    }

    public Integer getValue() {
        return mValue;
    }
}
