/*
 * Gson model of one channel entry in the channel list, where each annotation must match the
 * server's JSON key. Every getter returns its stored value unchanged. Primitive fields read 0 or
 * false when their key is absent, while the boxed fields read null.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.channels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDChannel {

    @SerializedName("id")
    private long mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("icon")
    private String mIcon;

    /**
     * An int rather than a boolean, so callers compare the number themselves; it reads 0 when
     * "have_archive" is missing.
     */
    @SerializedName("have_archive")
    private int mHaveArchive;

    @SerializedName("audiotracks")
    private List<String> mAudiotracks;

    @SerializedName("protected")
    private boolean mPasswordProtected;

    /**
     * Boxed, so an absent epg_start or epg_end gives null rather than 0; unboxing without a check
     * throws.
     */
    @SerializedName("epg_start")
    private Long mEpgStart;

    @SerializedName("epg_end")
    private Long mEpgEnd;

    @SerializedName("epg_progname")
    private String mEpgProgname;

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getIconPath() {
        return mIcon;
    }

    public int getHaveArchive() {
        return mHaveArchive;
    }

    public List<String> getAudiotracks() {
        return mAudiotracks;
    }

    public boolean isPasswordProtected() {
        return mPasswordProtected;
    }

    public Long getEpgStart() {
        return mEpgStart;
    }

    public Long getEpgEnd() {
        return mEpgEnd;
    }

    public String getEpgProgname() {
        return mEpgProgname;
    }
}
