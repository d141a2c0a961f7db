// Stand-in for the TuiA ad SDK's ad listener: this build has no ad network; the ad views only ever call onFailedToReceiveAd.
package com.check.ox.sdk;

public interface LionListener {

    void onReceiveAd();

    void onFailedToReceiveAd();

    void onAdExposure();

    void onAdClick();

    void onCloseClick();
}
