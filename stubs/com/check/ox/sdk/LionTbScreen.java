// Stand-in for the TuiA ad SDK's LionTbScreen (the interstitial ad): this build has no ad network; loading always answers no ad.
package com.check.ox.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class LionTbScreen {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LionListener adListener;

    public LionTbScreen(Activity activity) {
    }

    public void setAdListener(LionListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers like a network SDK: later, on the main thread, with onFailedToReceiveAd.
     */
    public void loadAd(int slotId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onFailedToReceiveAd();
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
