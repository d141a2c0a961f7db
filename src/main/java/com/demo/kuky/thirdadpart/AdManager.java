/*
 * Loads floating and interstitial ads of the "tuia" platform unit for a configured slot. Both
 * loaders first call checkPosition, which reports why a load is refused through AdCallback and
 * returns null to stop. Otherwise they attach a TuiaListener and load by the unit's numeric id.
 * TuiaListener forwards SDK events to the AdCallback and, on each exposure, adds one to the slot's
 * daily count that checkPosition compares with the slot's max.
 */
package com.demo.kuky.thirdadpart;

import android.app.Activity;
import android.content.Context;

import com.check.ox.sdk.LionListener;
import com.check.ox.sdk.LionTbScreen;
import com.check.ox.sdk.LionWallView;
import com.demo.kuky.thirdadpart.entities.AdEntity;
import com.demo.kuky.thirdadpart.entities.AdUnit;

import java.util.List;

import kotlin.text.StringsKt;

/**
 * Description: 推啊广告（浮标、插屏）的加载，与 TencentAdLoader 使用相同的校验
 */
public final class AdManager {

    private AdManager() {
    }

    /**
     * 浮标广告，加载到 wallView 中
     */
    public static void loadFloatAd(Context context, String positionTag, LionWallView wallView, AdCallback adListener) {
        AdUnit adUnit = checkPosition(context, positionTag, adListener);
        if (adUnit == null) return;
        // The listener gets the same positionKey that checkPosition reads, so exposures count
        // against this slot's limit.
        wallView.setAdListener(new TuiaListener(context, AdConfigHelper.positionKey(positionTag), adListener));
        // ad_unit_id must be an integer string; a non-numeric id passes the blank check but throws
        // NumberFormatException here, and nothing catches it.
        wallView.loadAd(Integer.parseInt(adUnit.getAd_unit_id()));
    }

    /**
     * 插屏广告；没有通过校验时返回 null
     */
    public static LionTbScreen loadInterstitial(Activity activity, String positionTag, AdCallback adListener) {
        AdUnit adUnit = checkPosition(activity, positionTag, adListener);
        if (adUnit == null) return null;
        // The screen is created only after the checks pass, and the caller keeps the returned
        // instance.
        LionTbScreen screen = new LionTbScreen(activity);
        screen.setAdListener(new TuiaListener(activity, AdConfigHelper.positionKey(positionTag), adListener));
        screen.loadAd(Integer.parseInt(adUnit.getAd_unit_id()));
        return screen;
    }

    /**
     * ADB 模式、配置与最大展示次数的校验，不通过时通知 adListener 并返回 null
     */
    private static AdUnit checkPosition(Context context, String positionTag, AdCallback adListener) {
        // 判断是否在ADB模式下，如果是在ADB模式下直接返回
        if (AdConfigHelper.INSTANCE.isAdbEnabled(context)) {
            // ADB goes to onAdbEnabled instead of onAdError, so callers can tell this case apart.
            adListener.onAdbEnabled();
            return null;
        }
        List<AdEntity> adEntities = AdConfigHelper.loadAdEntities(context);
        // An empty list, as when no config has been stored, skips the search and ends up at
        // onAdError.
        AdEntity adEntity = adEntities.isEmpty() ? null : AdConfigHelper.findEntity(adEntities, positionTag);
        AdUnit adUnit = adEntity == null ? null : AdConfigHelper.findUnit(adEntity, "tuia");
        // A missing unit, a blank app or unit id, or a quantity of zero or less are all reported
        // the same way; quantity is checked but not used otherwise here.
        if (adUnit == null || StringsKt.isBlank(adUnit.getAd_unit_id()) || StringsKt.isBlank(adUnit.getAd_app_id()) || adUnit.getQuantity() <= 0) {
            adListener.onAdError();
            return null;
        }
        // 校验是否超过最大尝试数量
        int shownCount = AdConfigHelper.getShownCount(context, AdConfigHelper.positionKey(positionTag));
        // With max 3, counts 0, 1 and 2 pass and 3 fails; a max of 0 or less turns the slot off.
        // The count only returns to 0 when initPositions runs with this slot's tag.
        if (shownCount >= adEntity.getMax() || adEntity.getMax() <= 0) {
            adListener.onAdError();
            return null;
        }
        return adUnit;
    }

    /**
     * Holds the context and counter key that SDK callbacks need, since LionListener methods take
     * no arguments.
     */
    private static final class TuiaListener implements LionListener {
        final Context context;
        final String positionKey;
        final AdCallback adListener;

        TuiaListener(Context context, String positionKey, AdCallback adListener) {
            this.context = context;
            this.positionKey = positionKey;
            this.adListener = adListener;
        }

        /**
         * Receiving an ad notifies nobody; only an exposure is counted and reported.
         */
        @Override
        public void onReceiveAd() {
        }

        @Override
        public void onFailedToReceiveAd() {
            adListener.onAdError();
        }

        @Override
        public void onAdExposure() {
            // The count is updated before the callback, so a callback that reads it already sees
            // the new value.
            AdConfigHelper.recordExposure(context, positionKey);
            adListener.onAdExposed();
        }

        @Override
        public void onAdClick() {
            adListener.onAdClick();
        }

        @Override
        public void onCloseClick() {
            adListener.onAdClose();
        }
    }
}
