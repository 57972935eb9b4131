/*
 * One VOD media track with a stream id and type, language and codec strings. The stream id is a
 * primitive and reads 0 when missing, while the strings read null.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.vod;

import com.google.gson.annotations.SerializedName;

public class MDTrack {

    @SerializedName("stream_id")
    private int mStreamId;

    @SerializedName("type")
    private String mType;

    @SerializedName("language")
    private String mLanguage;

    @SerializedName("codec")
    private String mCodec;

    public int getStreamId() {
        return mStreamId;
    }

    public String getType() {
        return mType;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getCodec() {
        return mCodec;
    }
}
