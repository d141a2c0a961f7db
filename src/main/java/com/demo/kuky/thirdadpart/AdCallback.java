/*
 * Base callback for ad loading; every event hook does nothing by default, so callers override only
 * the events they need, and the ADB hook logs an error.
 */
package com.demo.kuky.thirdadpart;

import android.util.Log;

/**
 * Description: 广告加载回调
 */
public abstract class AdCallback {

    public void onAdExposed() {
    }

    public void onAdClick() {
    }

    public void onAdError() {
    }

    public void onAdSkip() {
    }

    public void onAdClose() {
    }

    /**
     * ADB模式下会触发该回调
     */
    public void onAdbEnabled() {
        Log.e("AdLoader", "In ADB model, disable enabledAdb first");
    }
}
