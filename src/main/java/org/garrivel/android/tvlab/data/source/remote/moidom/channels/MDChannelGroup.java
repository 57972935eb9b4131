/*
 * Gson model of a channel group: its id, name, colour string, extended flag, logo and the
 * MDChannel entries nested under "channels". Gson fills the fields, and they are only read through
 * the getters.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.channels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import android.net.Uri;

public class MDChannelGroup {

    @SerializedName("id")
    private long mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("color")
    private String mColor;

    @SerializedName("extended")
    private boolean mExtended;

    @SerializedName("logo")
    private String mLogo;

    @SerializedName("channels")
    private List<MDChannel> mChannels;

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getColor() {
        return mColor;
    }

    public boolean isExtended() {
        return mExtended;
    }

    public String getLogo() {
        return mLogo;
    }

    public List<MDChannel> getChannels() {
        return mChannels;
    }

    /**
     * Uri.parse throws on a null string, so a missing logo yields null here; callers must check
     * the result.
     */
    public Uri getLogoUri() {
        return mLogo != null ? Uri.parse(mLogo) : null;
    }
}
