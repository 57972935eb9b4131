/*
 * Static helpers used when building this provider's requests. getNewSessionId logs in again with
 * the credentials stored in the shared TV guide session, using the device model chosen by
 * getDeviceModelName, and writes the new session id back into that session. Because the call runs
 * synchronously, it blocks the thread that calls it, which for the VOD source is the
 * expired-session interceptor's thread.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom;

import android.os.Build;

import com.orhanobut.hawk.Hawk;

import java.io.IOException;

import org.garrivel.android.tvlab.BuildConfig;
import org.garrivel.android.tvlab.data.Const;
import org.garrivel.android.tvlab.data.source.remote.moidom.login.MDLoginResponse;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDeviceModelSetting;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSession;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
class DataSourceMoiDomUtils {

    /**
     * Returns the new session id, or the current one when the response has no body or no sid, or
     * null when the request fails with an IOException. Other runtime exceptions are not caught
     * here.
     */
    static String getNewSessionId(RestServiceMoiDom service,
                                  TvGuideSession tvGuideSession,
                                  TvGuideSettingsSystem tvGuideSystemSettings) {
        String loginName = tvGuideSession.getLoginName();
        String accessCode = tvGuideSession.getAccessCode();

        // Let's try to restore expired session for the user
        String freshSessionId = null;
        try {
            // execute() runs the login on the calling thread. The device serial is read from Hawk,
            // and "UNKNOWN" is sent when none is stored.
            MDLoginResponse loginResponse = service.loginSynchronously( loginName, accessCode, "all", "android", BuildConfig.VERSION_CODE,
                                        Build.VERSION.SDK_INT, Hawk.get(Const.STORAGE_KEY_DEVICE_SERIAL, "UNKNOWN"),
                                        Utils.getNonEmptyMacAddress(),
                                        getDeviceModelName(tvGuideSystemSettings), Build.MANUFACTURER ).execute().body();
            freshSessionId = loginResponse != null ? loginResponse.getSid() : null;
        } catch (IOException e) {
            Timber.e(e, "%s @restoreExpiredSession", LogTopic.CRITICAL);
            return null;
        }

        // A null body and a body without a sid both leave the session unchanged and return its
        // existing id.
        if (freshSessionId == null) {
            // fall back to the current session id
            return tvGuideSession.getSessionId();
        }

        // Credentials are the same, so we just update the session id
        tvGuideSession.setSessionId(freshSessionId);
        // The session object was updated just above, so any other holder of the same
        // TvGuideSession now sees the new id too.
        return freshSessionId;
    }

    /**
     * Falls back to this device's model name when no model is selected
     */
    static String getDeviceModelName(TvGuideSettingsSystem tvGuideSystemSettings) {
        String deviceModelName;
        // Any missing link in the chain, meaning no settings, no device model setting or no
        // selected model id, falls back to this device's own model name. Otherwise the selected
        // model's name is used.
        if (tvGuideSystemSettings == null
                || tvGuideSystemSettings.getDeviceModelSetting() == null
                || tvGuideSystemSettings.getDeviceModelSetting().getSelectedDeviceModelId() == null) {
            deviceModelName = TvGuideDeviceModelSetting.getThisDeviceModelName();
        } else {
            deviceModelName = tvGuideSystemSettings.getDeviceModelSetting().getSelectedDeviceModelName();
        }
        return deviceModelName;
    }

    static String getBuildTypeAndVersionCode() {
        // The result is this fixed prefix followed directly by the numeric version code, with no
        // separator.
        String buildType = "playmobile";
        return buildType + BuildConfig.VERSION_CODE;
    }

}
