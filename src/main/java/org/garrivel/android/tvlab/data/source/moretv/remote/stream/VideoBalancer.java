/*
 * Gson model of the video_balancer object, with two strings under the JSON keys default and json;
 * the mapper reads only default.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote.stream;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class VideoBalancer {

    @SerializedName("default")
    private String jsonMemberDefault;
    @SerializedName("json")
    private String json;

    public String getJsonMemberDefault() {
        return jsonMemberDefault;
    }

    @SuppressWarnings("unused")
    public String getJson() {
        return json;
    }

}
