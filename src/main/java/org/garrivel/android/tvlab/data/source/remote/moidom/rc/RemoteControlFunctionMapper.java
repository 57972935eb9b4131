package org.garrivel.android.tvlab.data.source.remote.moidom.rc;

import android.view.KeyEvent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;

/**
 * Maps the remote control function names of the server ("rc_codes" func values) onto app
 * functions, and gives the default key of each function.
 */
public class RemoteControlFunctionMapper {

    private final Map<String, RemoteControlFunction> functionsByServerName = new LinkedHashMap<>();
    private final Map<RemoteControlFunction, Integer> defaultKeyMap = new LinkedHashMap<>();

    public RemoteControlFunctionMapper() {
        // The server names are the function names in lower case, e.g. "rewind_left".
        for (RemoteControlFunction function : RemoteControlFunction.values())
            functionsByServerName.put(function.name().toLowerCase(java.util.Locale.ROOT), function);

        defaultKeyMap.put(RemoteControlFunction.TV_MODE, KeyEvent.KEYCODE_TV);
        defaultKeyMap.put(RemoteControlFunction.VOD_MODE, KeyEvent.KEYCODE_GUIDE);
        defaultKeyMap.put(RemoteControlFunction.SETTINGS, KeyEvent.KEYCODE_SETTINGS);
        defaultKeyMap.put(RemoteControlFunction.TRACK_SELECT, KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK);
        defaultKeyMap.put(RemoteControlFunction.ASPECT_RATIO, KeyEvent.KEYCODE_TV_ZOOM_MODE);
        defaultKeyMap.put(RemoteControlFunction.REWIND_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND);
        defaultKeyMap.put(RemoteControlFunction.REWIND_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        defaultKeyMap.put(RemoteControlFunction.REWIND_LEFT_FASTER, KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD);
        defaultKeyMap.put(RemoteControlFunction.REWIND_RIGHT_FASTER, KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD);
    }

    /**
     * @return the function of the server name (case ignored), or null when it is unknown
     */
    public RemoteControlFunction map(String serverFunctionName) {
        return serverFunctionName == null ? null
                : functionsByServerName.get(serverFunctionName.toLowerCase(java.util.Locale.ROOT));
    }

    public Map<RemoteControlFunction, Integer> getDefaultKeyMap() {
        return defaultKeyMap;
    }
}
