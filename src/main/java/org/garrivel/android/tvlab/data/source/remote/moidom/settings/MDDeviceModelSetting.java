/*
 * Device model setting: the list of MDDeviceModelItem choices and the selected value. getModels
 * returns the same list as getList, and getDeviceModelSettingValue returns the same Long as
 * getValue.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDDeviceModelSetting {

    @SerializedName("list")
    private List<MDDeviceModelItem> mList;

    @SerializedName("value")
    private Long mValue;

    public List<MDDeviceModelItem> getList() {
        return mList;
    }

    public Long getValue() {
        return mValue;
    }

    public List<MDDeviceModelItem> getModels() {
        return mList;
    }

    public Long getDeviceModelSettingValue() {
        return mValue;
    }
}
