/*
 * Process start-up: keeps the Application in a static field, opens the database through
 * GreenDaoUtil so later calls need no context, starts Umeng analytics with the key and channel
 * from UmengCreator, and starts SlideAdUtil loading.
 */
package com.telsabex.callshow;

import android.app.Application;

import com.telsabex.callshow.util.GreenDaoUtil;
import com.telsabex.callshow.util.SlideAdUtil;
import com.telsabex.callshow.util.UmengCreator;
import com.umeng.analytics.MobclickAgent;

public class CallApplication extends Application {

    /**
     * Set in onCreate; null before the application has been created.
     */
    public static CallApplication instance;

    /**
     * 用户已同意在移动网络下播放视频（本次运行内有效）
     */
    public static boolean allowVideoPlay = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Later callers use GreenDaoUtil.getInstance() without a context, so the database is
        // opened here.
        GreenDaoUtil.getInstance(this);
        UmengCreator.UmengTrack track = UmengCreator.create(this);
        // The app key and channel from UmengCreator are passed straight into the analytics config.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, track.getAppKey(), track.getChannel()));
        SlideAdUtil.load(this);
    }
}
