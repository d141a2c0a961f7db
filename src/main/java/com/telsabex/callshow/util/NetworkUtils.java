/*
 * Reports whether the active network is connected, and whether it is mobile or Wi-Fi. Lint's
 * missing-permission check is suppressed because the query relies on the network-state permission.
 */
package com.telsabex.callshow.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

@SuppressLint("MissingPermission")
public class NetworkUtils {

    /**
     * 网络不可用
     */
    public static final int NONE_NET = -1;

    /**
     * 移动网络
     */
    public static final int MOBILE_NET = 0;

    /**
     * 使用WiFi网络链接 无线网
     */
    public static final int WIFI_NET = 1;

    /**
     * 获取当前网络类型
     *
     * @return -1：没有网络 0：移动网络 1：WIFI网络
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == manager) {
            return NONE_NET;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Having no active network, or one that is not yet connected, both count as no network.
        if (null == info || !info.isConnected()) {
            return NONE_NET;
        }
        // The constants 0 and 1 match ConnectivityManager's TYPE_MOBILE and TYPE_WIFI values. Any
        // other connected type, such as Ethernet, is reported as NONE_NET.
        switch (info.getType()) {
            case MOBILE_NET:
                return MOBILE_NET;
            case WIFI_NET:
                return WIFI_NET;
            default:
                return NONE_NET;
        }
    }

}
