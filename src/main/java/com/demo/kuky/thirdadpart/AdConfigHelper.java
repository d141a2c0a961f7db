/*
 * Keeps the ad slot configuration and each slot's exposure count for the day in one private
 * SharedPreferences file. loadConfig copies the "ads" array from the bundled JSON asset into
 * preferences, and loadAdEntities parses that stored text back with Gson, so loadConfig must have
 * run once before any lookup finds entries. findEntity picks a slot by tag and findUnit picks a
 * unit by platform. Counts are stored under positionKey keys: initPositions zeroes the named ones
 * on the first call of each day, and recordExposure adds one per exposure.
 */
package com.demo.kuky.thirdadpart;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.demo.kuky.thirdadpart.entities.AdEntity;
import com.demo.kuky.thirdadpart.entities.AdUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Description: 广告配置（assets/ad_slide_configs.json 中的 "ads"）与各广告位当天的展示次数
 */
public final class AdConfigHelper {

    /**
     * Only isAdbEnabled needs this instance; every other member is static.
     */
    public static final AdConfigHelper INSTANCE = new AdConfigHelper();

    private static final String PREFS_NAME = "ad_config";
    private static final String CONFIG_KEY = "ad_entities";
    private static final String DAY_KEY = "ad_shown_day";

    private AdConfigHelper() {
    }

    /**
     * USB 调试（ADB）打开时返回 true，此时不展示广告
     */
    public boolean isAdbEnabled(Context context) {
        // Reads the global ADB_ENABLED setting with 0 as the default, so only an explicit 1 counts
        // as enabled.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    /**
     * 每天第一次调用时，把这些广告位的展示次数清零
     */
    public static void initPositions(Context context, String... positions) {
        SharedPreferences prefs = prefs(context);
        // Eight-digit year-month-day string taken from the device clock in its local time zone.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // If the stored day already matches, nothing changes, so repeated calls during one day
        // keep the counts gathered so far; positions not passed in are never reset here.
        if (today.equals(prefs.getString(DAY_KEY, null))) return;
        // The day stamp and the zeroed counts go through one editor, so they are applied together.
        SharedPreferences.Editor editor = prefs.edit().putString(DAY_KEY, today);
        for (String position : positions) {
            editor.putInt(positionKey(position), 0);
        }
        editor.apply();
    }

    /**
     * 读取广告配置并保存，之后 loadAdEntities 从保存的配置中取
     */
    public static void loadConfig(Context context) {
        try (InputStream in = context.getAssets().open("ad_slide_configs.json")) {
            // The "\\A" delimiter makes next() return the whole stream as one token; an empty file
            // throws, and that is caught below.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Only the "ads" array is stored, serialised again; a missing "ads" key or malformed
            // JSON throws before the write, so any earlier stored config stays.
            prefs(context).edit().putString(CONFIG_KEY, new JSONObject(json).getJSONArray("ads").toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有保存的配置时返回空列表
     */
    public static List<AdEntity> loadAdEntities(Context context) {
        String json = prefs(context).getString(CONFIG_KEY, null);
        if (json == null) return Collections.emptyList();
        // Gson fills AdEntity and AdUnit by field name, so the JSON keys must match names such as
        // tag, max, units and ad_unit_id.
        List<AdEntity> adEntities = new Gson().fromJson(json, new TypeToken<List<AdEntity>>() {
        }.getType());
        // Gson can yield null, for example for a JSON null, and that case becomes an empty list so
        // callers can iterate without a check.
        return adEntities == null ? Collections.<AdEntity>emptyList() : adEntities;
    }

    /**
     * Linear search that returns the first entity whose tag equals the given tag, or null; tag
     * itself must not be null, and entities with a null tag never match.
     */
    public static AdEntity findEntity(List<AdEntity> adEntities, String tag) {
        for (AdEntity adEntity : adEntities) {
            if (tag.equals(adEntity.getTag())) return adEntity;
        }
        return null;
    }

    /**
     * Returns null both when the entity has no units list and when no unit has the given platform;
     * the first match wins.
     */
    public static AdUnit findUnit(AdEntity adEntity, String platform) {
        if (adEntity.getUnits() == null) return null;
        for (AdUnit adUnit : adEntity.getUnits()) {
            if (platform.equals(adUnit.getPlatform())) return adUnit;
        }
        return null;
    }

    /**
     * 展示次数保存时使用的 key
     */
    public static String positionKey(String position) {
        return "ad_shown_" + position;
    }

    public static int getShownCount(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /**
     * 广告曝光一次，展示次数加一
     */
    public static void recordExposure(Context context, String key) {
        // Read-then-write increment; two exposures recorded at the same moment from different
        // threads can both read the same count.
        prefs(context).edit().putInt(key, getShownCount(context, key) + 1).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // Uses the application context so every method shares one preferences file regardless of
        // which Context it is handed.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
