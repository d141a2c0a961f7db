/*
 * Maps Tencent splash ad events onto the caller's AdCallback and the container's visibility.
 * Present and exposure show the container, while dismissal and no-ad hide it. Exposure also
 * records a count under the position key that TencentAdLoader checks before the next load. Each
 * tick rewrites the skip view with the remaining time in whole seconds.
 */
package com.demo.kuky.thirdadpart;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.math.MathKt;

import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public final class TencentSplashListener implements SplashADListener {

    final ViewGroup adContainer;
    final Activity activity;
    final String positionTag;
    final AdCallback adListener;
    final TextView skipView;

    TencentSplashListener(ViewGroup adContainer, Activity activity, String positionTag, AdCallback adListener, TextView skipView) {
        this.adContainer = adContainer;
        this.activity = activity;
        this.positionTag = positionTag;
        this.adListener = adListener;
        this.skipView = skipView;
    }

    @Override
    public void onADExposure() {
        // Visibility is set here as well as in onADPresent, so either event on its own shows the
        // container.
        adContainer.setVisibility(View.VISIBLE);

        AdConfigHelper.recordExposure(activity, positionTag);
        Log.i("AdLoader", "Tencent, onADExposure");
    }

    @Override
    public void onADDismissed() {
        adContainer.setVisibility(View.GONE);
        adListener.onAdClose();
        Log.i("AdLoader", "Tencent, onADDismissed");
    }

    @Override
    public void onADPresent() {
        adContainer.setVisibility(View.VISIBLE);
        // The caller hears onAdExposed on present, while the stored count follows the SDK's
        // separate exposure event.
        adListener.onAdExposed();
        Log.i("AdLoader", "Tencent, onADPresent");
    }

    @Override
    public void onADClicked() {
        adListener.onAdClick();
        Log.i("AdLoader", "Tencent, onADClicked");
    }

    @Override
    public void onADTick(long millis) {
        Log.i("AdLoader", "Tencent, onADTick: " + millis);
        // millis / 1000f gives seconds, so 4200 ms becomes 4.2. %d needs roundToInt to return an
        // integral value, or String.format throws.
        skipView.setText(String.format("\u70B9\u51FB\u8DF3\u8FC7 %d", MathKt.roundToInt(millis / 1000f)));
    }

    @Override
    public void onNoAD(AdError error) {
        // onAdError runs before the container is hidden, so a callback that reads the container's
        // visibility still sees its earlier state.
        adListener.onAdError();
        adContainer.setVisibility(View.GONE);
        Log.i("AdLoader", "Tencent, onNoAD: " + error);
    }
}
