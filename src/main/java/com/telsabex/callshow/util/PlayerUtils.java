package com.telsabex.callshow.util;

import cn.jzvd.b_2;

public class PlayerUtils {
    /**
     * Left and right volume are both 0 when muted, else 1. Errors are swallowed.
     */
    public static void mutePlayer(boolean isMute) {
        float volume = isMute ? 0 : 1;
        try {
            b_2.a().f_3.a(volume, volume);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
