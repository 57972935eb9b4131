/*
 * Top-level answer of the channel list call, adding the "icons" and "groups" lists to the
 * inherited error field; either list is null when its key is absent.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.channels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.garrivel.android.tvlab.data.source.remote.moidom.error.MDBaseResponse;

public class MDChannelListResponse extends MDBaseResponse {

    @SerializedName("icons")
    private List<MDIcon> mIcons;

    @SerializedName("groups")
    private List<MDChannelGroup> mGroups;

    public List<MDIcon> getIcons() {
        return mIcons;
    }

    public List<MDChannelGroup> getGroups() {
        return mGroups;
    }
}
