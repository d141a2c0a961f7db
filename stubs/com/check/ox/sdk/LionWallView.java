// Stand-in for the TuiA ad SDK's LionWallView (the float ad view): this build has no ad network; loading always answers no ad.
package com.check.ox.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LionWallView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LionListener adListener;

    public LionWallView(Context context) {
        super(context);
    }

    public LionWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LionWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        removeAllViews();
    }
}
