/*
 * Shows a splash ad in a given container and skip view. Both views are made visible before loading
 * and hidden again on error, skip, close or the onAdbEnabled callback.
 */
package com.telsabex.callshow.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.demo.kuky.thirdadpart.AdCallback;
import com.demo.kuky.thirdadpart.TencentAdLoader;

public class AdLoaderUtils {

    public static void loadSlideSplashAd(Activity activity, final ViewGroup container,
                                         final TextView skipView, String posId) {
        container.setVisibility(View.VISIBLE);
        skipView.setVisibility(View.VISIBLE);

        // posId selects the ad placement. The callback is the only place the views are hidden
        // again, so if none of those four events fires, they stay visible.
        TencentAdLoader.showSplashAd(activity, container, skipView,
                posId,
                new AdCallback() {
                    @Override
                    public void onAdExposed() {

                    }

                    @Override
                    public void onAdError() {
                        container.setVisibility(View.GONE);
                        skipView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdSkip() {
                        container.setVisibility(View.GONE);
                        skipView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onAdClose() {
                        container.setVisibility(View.GONE);
                        skipView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdbEnabled() {
                        container.setVisibility(View.GONE);
                        skipView.setVisibility(View.GONE);
                    }
                });
    }
}
