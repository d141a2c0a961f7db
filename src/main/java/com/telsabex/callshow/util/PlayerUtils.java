/*
 * Mutes or unmutes the shared video player by setting both channels to volume 0 or 1, swallowing
 * the state and null errors the call can raise.
 */
package com.telsabex.callshow.util;

import cn.jzvd.JZMediaManager;

public class PlayerUtils {
    public static void mutePlayer(boolean isMute) {
        float volume = isMute ? 0 : 1;
        try {
            JZMediaManager.instance().jzMediaInterface.setVolume(volume, volume);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
