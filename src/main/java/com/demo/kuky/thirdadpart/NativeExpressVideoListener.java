/*
 * Logs the playback events of a video native express ad under the AdLoader tag and takes no other
 * action. The init, start, pause and complete events add the player's state, duration and position
 * through TencentAdLoader.describePlayer on the singleton instance. The other events log only
 * their name. NativeExpressLoadListener attaches this listener only to ads whose pattern type is
 * 2.
 */
package com.demo.kuky.thirdadpart;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

/**
 * Holds no state; NativeExpressLoadListener creates one instance for each video ad view.
 */
public final class NativeExpressVideoListener implements NativeExpressMediaListener {

    NativeExpressVideoListener() {
    }

    @Override
    public void onVideoInit(NativeExpressADView nativeExpressADView) {
        // Throws if the view is null, naming p0, before the view's bound data is read.
        Intrinsics.checkParameterIsNotNull(nativeExpressADView, "p0");
        // getProperty asks the bound data for its VideoPlayer; a null player makes describePlayer
        // return null, which string concatenation logs as the text null.
        Log.i("AdLoader", "onVideoInit: " + TencentAdLoader.describePlayer(TencentAdLoader.instance, nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
    }

    @Override
    public void onVideoLoading(NativeExpressADView nativeExpressADView) {
        Log.i("AdLoader", "onVideoLoading");
    }

    @Override
    public void onVideoReady(NativeExpressADView nativeExpressADView, long duration) {
        // The duration argument is not logged; the describePlayer output in the other events
        // carries the duration instead.
        Log.i("AdLoader", "onVideoReady");
    }

    @Override
    public void onVideoStart(NativeExpressADView nativeExpressADView) {
        Intrinsics.checkParameterIsNotNull(nativeExpressADView, "p0");
        Log.i("AdLoader", "onVideoStart: " + TencentAdLoader.describePlayer(TencentAdLoader.instance, nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
    }

    @Override
    public void onVideoPause(NativeExpressADView nativeExpressADView) {
        Intrinsics.checkParameterIsNotNull(nativeExpressADView, "p0");

        Log.i("AdLoader", "onVideoPause: " + TencentAdLoader.describePlayer(TencentAdLoader.instance, nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
    }

    @Override
    public void onVideoComplete(NativeExpressADView nativeExpressADView) {
        Intrinsics.checkParameterIsNotNull(nativeExpressADView, "p0");

        Log.i("AdLoader", "onVideoComplete: " + TencentAdLoader.describePlayer(TencentAdLoader.instance, nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
    }

    @Override
    public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
        // Errors are only logged, so a video failure never reaches the caller's AdCallback.
        Log.i("AdLoader", "onVideoError");
    }

    @Override
    public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
        Log.i("AdLoader", "onVideoPageOpen");
    }

    @Override
    public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
        Log.i("AdLoader", "onVideoPageClose");
    }
}
