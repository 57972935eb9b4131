/*
 * Answer of the group list call: MDGroup entries under "groups" and icon descriptors under
 * "icons", plus the inherited error field. The two lists are separate, and nothing here links a
 * group to a descriptor.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.group;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.garrivel.android.tvlab.data.source.remote.moidom.error.MDBaseResponse;

public class MDGetGroupsResponse extends MDBaseResponse {

    @SerializedName("groups")
    private List<MDGroup> mGroups;

    @SerializedName("icons")
    private List<MDGroupIconDescriptor> mGroupsIconDescriptors;

    public List<MDGroup> getGroups() {
        return mGroups;
    }

    public List<MDGroupIconDescriptor> getGroupsIconDescriptors() {
        return mGroupsIconDescriptors;
    }
}
