package org.garrivel.android.tvlab.tv.guide.domain.model;

import java.util.HashMap;

import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.video.exomedia.controls.TvRemoteControlMapper;

/**
 * Key codes of the remote control mapped to app functions. Stored whole in Hawk, so it holds plain
 * fields only.
 */
public class TvGuideRemoteControlSet implements TvRemoteControlMapper {

    private HashMap<Integer, RemoteControlFunction> functionsByKeyCode = new HashMap<>();

    public void put(RemoteControlFunction function, Integer keyCode) {
        functionsByKeyCode.put(keyCode, function);
    }

    /**
     * @return the function of the key, or null when the key is not mapped
     */
    @Override
    public RemoteControlFunction mapCodeToKey(int keyCode) {
        return functionsByKeyCode.get(keyCode);
    }
}
