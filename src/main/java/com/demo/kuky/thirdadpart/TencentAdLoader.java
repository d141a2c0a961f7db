/*
 * Entry points that show a Tencent splash ad or load a native express ad into a caller's
 * container, both guarded by the same checks. Each check reads AdConfigHelper in turn: ADB mode,
 * the stored configuration, the entity for the position tag, its tencent unit, and the shown count
 * against the entity's max. A failed check makes one AdCallback call and sends no SDK request.
 * When every check passes, the public static method passes the position key to a private method on
 * the singleton, which builds the SDK object with a listener that turns SDK events into AdCallback
 * calls and records exposures.
 */
package com.demo.kuky.thirdadpart;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.demo.kuky.thirdadpart.entities.AdEntity;
import com.demo.kuky.thirdadpart.entities.AdUnit;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.pi.AdData;

import java.util.List;

/**
 * Description: 使用腾讯广点通广告实现的广告加载辅助类
 */
public final class TencentAdLoader {

    private TencentAdLoader() {
    }

    /**
     * Singleton used by the static entry points and by the listeners, which reach the private
     * describe methods through the static bridges.
     */
    public static final TencentAdLoader instance = new TencentAdLoader();

    /**
     * Each failing check makes exactly one callback and returns: onAdbEnabled in ADB mode,
     * onAdError in every other case.
     */
    public static void showSplashAd(final Activity activity, final ViewGroup adContainer, final TextView skipView, final String positionTag, final AdCallback adListener) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(adContainer, "adContainer");
        Intrinsics.checkParameterIsNotNull(skipView, "skipView");
        Intrinsics.checkParameterIsNotNull(positionTag, "positionTag");
        Intrinsics.checkParameterIsNotNull(adListener, "adListener");
        // 判断是否在ADB模式下，如果是在ADB模式下直接返回
        if (AdConfigHelper.INSTANCE.isAdbEnabled(activity)) {
            adListener.onAdbEnabled();
            return;
        }

        // 获取广告配置
        List<AdEntity> adEntities = AdConfigHelper.loadAdEntities(activity);
        // An empty list fails before any lookup and gives the same onAdError as a position that is
        // not found.
        if (adEntities.isEmpty()) {
            adListener.onAdError();
            return;
        }
        AdEntity adEntity = AdConfigHelper.findEntity(adEntities, positionTag);
        if (adEntity == null) {
            adListener.onAdError();
            return;
        }
        // The unit is looked up by the name tencent; the ids and quantity checked next come from
        // this unit alone.
        AdUnit adUnit = AdConfigHelper.findUnit(adEntity, "tencent");
        // Needs a unit whose two ids both pass the isBlank check and whose quantity is positive.
        if (adUnit == null || StringsKt.isBlank(adUnit.getAd_unit_id()) || StringsKt.isBlank(adUnit.getAd_app_id()) || adUnit.getQuantity() <= 0) {
            adListener.onAdError();
            return;
        }
        // 校验是否超过最大尝试数量
        int shownCount = AdConfigHelper.getShownCount(activity, AdConfigHelper.positionKey(positionTag));
        // Loading goes on while the stored count is below max. A max of 0 or less turns the
        // position off.
        if (shownCount >= adEntity.getMax() || adEntity.getMax() <= 0) {
            adListener.onAdError();
            return;
        }

        if (adUnit.getQuantity() == 0) { // 跳过广告展示
            adListener.onAdError();
            return;
        }

        // The listener receives the position key rather than the raw tag, so its exposure records
        // line up with the count read above.
        instance.fetchSplashAd(activity, adUnit, adContainer, skipView, AdConfigHelper.positionKey(positionTag), adListener);
    }

    private void fetchSplashAd(Activity activity, AdUnit adUnit, ViewGroup adContainer, TextView skipView, String positionTag, AdCallback adListener) {
        // The skip view goes both to SplashAD and to the listener, which rewrites its countdown
        // text on each tick; fetchAndShowIn loads the ad and shows it in the container.
        new SplashAD(activity, skipView, adUnit.getAd_app_id(), adUnit.getAd_unit_id(), new TencentSplashListener(adContainer, activity, positionTag, adListener, skipView), 0).fetchAndShowIn(adContainer);
    }

    /**
     * Runs the same check sequence as showSplashAd but accepts any Context; the null check still
     * reports that argument under the name activity.
     */
    public static void loadNativeAd(Context context, ViewGroup adContainer, String positionTag, AdCallback adListener) {
        Intrinsics.checkParameterIsNotNull(context, "activity");
        Intrinsics.checkParameterIsNotNull(adContainer, "adContainer");
        Intrinsics.checkParameterIsNotNull(positionTag, "positionTag");
        Intrinsics.checkParameterIsNotNull(adListener, "adListener");
        // 判断在ADB模式下，如果是在ADB模式下直接返回
        if (AdConfigHelper.INSTANCE.isAdbEnabled(context)) {
            adListener.onAdbEnabled();
            return;
        }

        // 获取广告配置
        List<AdEntity> adEntities = AdConfigHelper.loadAdEntities(context);
        if (adEntities.isEmpty()) {
            adListener.onAdError();
            return;
        }
        AdEntity adEntity = AdConfigHelper.findEntity(adEntities, positionTag);
        if (adEntity == null) {
            adListener.onAdError();
            return;
        }
        AdUnit adUnit = AdConfigHelper.findUnit(adEntity, "tencent");
        if (adUnit == null || StringsKt.isBlank(adUnit.getAd_unit_id()) || StringsKt.isBlank(adUnit.getAd_app_id()) || adUnit.getQuantity() <= 0) {
            adListener.onAdError();
            return;
        }
        // 校验是否超过最大尝试数量
        int shownCount = AdConfigHelper.getShownCount(context, AdConfigHelper.positionKey(positionTag));
        if (shownCount >= adEntity.getMax() || adEntity.getMax() <= 0) {
            adListener.onAdError();
            return;
        }

        if (adUnit.getQuantity() == 0) { // 跳过广告展示
            adListener.onAdError();
            return;
        }

        instance.loadNativeExpressAd(context, adUnit, adContainer, AdConfigHelper.positionKey(positionTag), adListener);
    }

    private void loadNativeExpressAd(Context context, AdUnit adUnit, ViewGroup adContainer, String positionTag, AdCallback adListener) {
        // FULL_WIDTH with AUTO_HEIGHT asks for an ad as wide as the container, with its height
        // chosen by the SDK.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(context, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), adUnit.getAd_app_id(), adUnit.getAd_unit_id(),
                new NativeExpressLoadListener(adContainer, adListener, context, positionTag));
        // Video ads are set to start muted.
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        // Requests a single ad, which matches the listener's use of only the first list entry.
        nativeExpressAD.loadAD(1);
    }

    /**
     * Static bridge that lets the listeners reach the private describeView through the singleton.
     */
    public static String describeView(TencentAdLoader adLoader, NativeExpressADView adView) {
        return adLoader.describeView(adView);
    }

    private String describeView(NativeExpressADView adView) {

        AdData adData = adView.getBoundData();
        // Returns null when the view has no bound data; callers concatenate the result into log
        // text, where it shows as null.
        if (adData != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("title:").append(adData.getTitle()).append(",")
                    .append("desc:").append(adData.getDesc()).append(",")
                    .append("patternType:").append(adData.getAdPatternType());
            // Video ads get the player appended, for example title:T,desc:D,patternType:2, video
            // info: {state:1,duration:15000,position:0}.
            if (adData.getAdPatternType() == 2) { // 视频类型广告
                builder.append(", video info: ").append(describePlayer(adData.getProperty(AdData.VideoPlayer.class)));
            }

            return builder.toString();
        }
        return null;
    }

    public static String describePlayer(TencentAdLoader adLoader, AdData.VideoPlayer videoPlayer) {
        return adLoader.describePlayer(videoPlayer);
    }

    /**
     * Formats the player as {state:S,duration:D,position:P}, or returns null when there is no
     * player.
     */
    private String describePlayer(AdData.VideoPlayer videoPlayer) {
        if (videoPlayer != null) {
            return "{" + "state:" + videoPlayer.getVideoState()
                    + "," + "duration:" + videoPlayer.getDuration() + "," + "position:" + videoPlayer.getCurrentPosition() + "}";
        }
        return null;
    }
}
