/*
 * Gson root of the settings JSON, mapping eight keys (bitrate, device_model, http_caching,
 * language, rc_codes, stream_server, timeshift, timezone) onto nested holder objects that Gson
 * builds recursively through their own annotations. Getters return the stored objects themselves,
 * not copies, so callers share those instances, and setters swap in whole replacements. Any key
 * missing from the JSON leaves its field null, so each getter can return null.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDSettings {

    @SerializedName("bitrate")
    private MDBitrate mBitrate;

    @SerializedName("device_model")
    private MDDeviceModelSetting mDeviceModelSetting;

    @SerializedName("http_caching")
    private MDHttpCaching mHttpCaching;

    @SerializedName("language")
    private MDLanguageSettings mLanguage;

    /**
     * The only list-valued key: Gson expects a JSON array here and builds one MDRcCode per
     * element, taking the element type from this field's generic declaration.
     */
    @SerializedName("rc_codes")
    private List<MDRcCode> mRcCodes;

    @SerializedName("stream_server")
    private MDStreamServers mStreamServers;

    @SerializedName("timeshift")
    private MDTimeshift mTimeshift;

    @SerializedName("timezone")
    private MDTimezone mTimezone;

    public MDBitrate getBitrate() {
        return mBitrate;
    }

    public void setBitrate(MDBitrate bitrate) {
        mBitrate = bitrate;
    }

    public MDDeviceModelSetting getDeviceModelSetting() {
        return mDeviceModelSetting;
    }

    /**
     * Counterpart of getDeviceModelSetting; it replaces the whole device_model object.
     */
    public void setDeviceModels(MDDeviceModelSetting deviceModelSetting) {
        mDeviceModelSetting = deviceModelSetting;
    }

    public MDHttpCaching getHttpCaching() {
        return mHttpCaching;
    }

    public void setHttpCaching(MDHttpCaching httpCaching) {
        mHttpCaching = httpCaching;
    }

    public MDLanguageSettings getLanguage() {
        return mLanguage;
    }

    public void setLanguage(MDLanguageSettings language) {
        mLanguage = language;
    }

    public List<MDRcCode> getRcCodes() {
        return mRcCodes;
    }

    public void setRcCodes(List<MDRcCode> rcCodes) {
        mRcCodes = rcCodes;
    }

    public MDStreamServers getStreamServers() {
        return mStreamServers;
    }

    public void setStreamServers(MDStreamServers streamServers) {
        mStreamServers = streamServers;
    }

    public MDTimeshift getTimeshift() {
        return mTimeshift;
    }

    public void setTimeshift(MDTimeshift timeshift) {
        mTimeshift = timeshift;
    }

    public MDTimezone getTimezone() {
        return mTimezone;
    }

    public void setTimezone(MDTimezone timezone) {
        mTimezone = timezone;
    }
}
