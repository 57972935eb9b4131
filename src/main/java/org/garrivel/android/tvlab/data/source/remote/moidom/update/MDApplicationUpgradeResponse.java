/*
 * Application version model. It does not extend MDBaseResponse, so a failure shows as an
 * "error_code" number instead of an error object.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.update;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the application version call: {"build": 863, "version": "2.2.863", "file": "...apk", "description": "..."}; error_code is set on failure.
 */
public class MDApplicationUpgradeResponse {

    /**
     * Boxed, so null means no "error_code" key was sent, which keeps it distinct from any numeric
     * code.
     */
    @SerializedName("error_code")
    private Integer mErrorCode;

    @SerializedName("build")
    private Integer mBuild;

    @SerializedName("version")
    private String mVersion;

    @SerializedName("file")
    private String mFile;

    @SerializedName("description")
    private String mDescription;

    public Integer getErrorCode() {
        return mErrorCode;
    }

    public Integer getBuild() {
        return mBuild;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getFile() {
        return mFile;
    }

    public String getDescription() {
        return mDescription;
    }
}
