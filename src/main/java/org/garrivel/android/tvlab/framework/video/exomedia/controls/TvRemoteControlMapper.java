package org.garrivel.android.tvlab.framework.video.exomedia.controls;

import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;

/**
 * Maps a key code of the user's remote control model to an app function.
 */
public interface TvRemoteControlMapper {

    /**
     * @return the function of the key, or null when the key has none
     */
    RemoteControlFunction mapCodeToKey(int keyCode);
}
