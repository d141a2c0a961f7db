/*
 * Receives native express ad events from the Tencent SDK and drives one container view. On load it
 * clears earlier ad views, adds and renders the first returned ad, and reports it as exposed.
 * Render failures and missing ads go to the caller's onAdError, and SDK exposure events record a
 * count under the position key. Close destroys the view and hides the container, and video ads
 * also get a media listener that only logs playback.
 */
package com.demo.kuky.thirdadpart;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Description: 使用腾讯信息流广告（原生广告）加载监听器
 */
public final class NativeExpressLoadListener implements NativeExpressAD.NativeExpressADListener {

    final ViewGroup adContainer;
    final AdCallback adListener;
    final Context context;
    final String positionTag;

    NativeExpressLoadListener(ViewGroup adContainer, AdCallback adListener, Context context, String positionTag) {
        this.adContainer = adContainer;
        this.adListener = adListener;
        this.context = context;
        this.positionTag = positionTag;
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        // An empty or null result returns with no callback at all, so the caller hears neither
        // exposure nor error.
        if (adList == null || adList.isEmpty()) return;

        if (adContainer.getVisibility() != View.VISIBLE) adContainer.setVisibility(View.VISIBLE);
        // Clears and destroys earlier ads so the container holds only this one.
        for (int i = 0; i < adContainer.getChildCount(); i++) {
            if (adContainer.getChildAt(i) instanceof NativeExpressADView) ((NativeExpressADView) adContainer.getChildAt(i)).destroy();
        }
        // Children that the loop skipped because they are not ad views are removed here as well.
        if (adContainer.getChildCount() > 0) adContainer.removeAllViews();

        // Only the first ad is used; TencentAdLoader asks for a single ad with loadAD(1).
        NativeExpressADView nativeExpressAdView = adList.get(0);
        Log.i("AdLoader", "onADLoaded, video info: " + TencentAdLoader.describeView(TencentAdLoader.instance, nativeExpressAdView));
        if (nativeExpressAdView.getBoundData().getAdPatternType() == 2) { // 视频类型广告
            nativeExpressAdView.setMediaListener(new NativeExpressVideoListener());
        }
        adContainer.addView(nativeExpressAdView);
        nativeExpressAdView.render();

        // onAdExposed fires as soon as render() is called, without waiting for onRenderSuccess, so
        // it marks the ad as added; the stored count comes from onADExposure instead.
        adListener.onAdExposed();
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        adListener.onAdError();
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        // positionTag arrives already built by positionKey in TencentAdLoader, the same key that
        // getShownCount is given there before the next load.
        AdConfigHelper.recordExposure(context, positionTag);
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        adListener.onAdClick();
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        adListener.onAdClose();

        if (adView != null) {
            adView.destroy();
        }
        // The container is hidden only when it still has children, so a container emptied
        // elsewhere keeps its current visibility.
        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {
    }

    @Override
    public void onNoAD(AdError error) {
        // No fill gives the same onAdError as a render failure, so the caller cannot tell the two
        // apart.
        adListener.onAdError();
    }
}
