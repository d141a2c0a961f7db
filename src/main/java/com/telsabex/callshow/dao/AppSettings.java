/*
 * Gives named getters and setters over PreferenceUtils for login tokens, user profile values,
 * wallpaper options, three slide counters and a local-to-network sync flag, so callers never
 * handle raw key strings. Every value is stored in the single "call_show" preference file that
 * PreferenceUtils opens. Each getter picks its own default for a key that was never written.
 */
package com.telsabex.callshow.dao;

import android.content.Context;

public class AppSettings {
    /**
     * All keys share one prefix. Renaming a key changes where the value is stored, so a value
     * saved under the old name is no longer read and its getter falls back to the default.
     */
    private static final String KEY_ACCESS_TOKEN = "com.telsabex.callshow.access_token";

    private static final String KEY_REFRESH_TOKEN = "com.telsabex.callshow.refresh_token";

    private static final String KEY_USERNAME = "com.telsabex.callshow.username";
    private static final String KEY_USER_ID = "com.telsabex.callshow.user_id";
    private static final String KEY_AVATAR_URL = "com.telsabex.callshow.avatar_url";

    private static final String KEY_WALLPAPER_FILE_PATH = "com.telsabex.callshow.wallpaper_file_path";
    private static final String KEY_WALLPAPER_MUTE_MODE = "com.telsabex.callshow.wallpaper_mute_mode";
    private static final String KEY_SLIDE_COUNT = "com.telsabex.callshow.slide_count";
    private static final String KEY_PRE_SLIDE_COUNT = "com.telsabex.callshow.pre_slide_count";
    private static final String KEY_HOT_SLIDE_COUNT = "com.telsabex.callshow.hot_slide_count";
    private static final String KEY_HAS_SYNC_LOCAL_2_NET = "com.telsabex.callshow.has_sync_local_2_net";

    /**
     * Writes each token under its own key. The access token can be read back through
     * getAccessToken, but no method in this class reads the refresh token key.
     */
    public static void saveTokens(Context context, String accessToken, String refreshToken) {
        PreferenceUtils.putString(context, KEY_ACCESS_TOKEN, accessToken);
        PreferenceUtils.putString(context, KEY_REFRESH_TOKEN, refreshToken);
    }

    /**
     * Returns "" rather than null when no token was saved, so callers should test for emptiness,
     * not null.
     */
    public static String getAccessToken(Context context) {
        return PreferenceUtils.getStringValue(context, KEY_ACCESS_TOKEN);
    }

    public static String getUsername(Context context) {
        return PreferenceUtils.getStringValue(context, KEY_USERNAME);
    }

    /**
     * Returns 0 when no user id has been stored.
     */
    public static int getUserId(Context context) {
        return PreferenceUtils.getInt(context, KEY_USER_ID, 0);
    }

    public static String getAvatarUrl(Context context) {
        return PreferenceUtils.getStringValue(context, KEY_AVATAR_URL);
    }

    public static void setWallpaperFilePath(Context context, String path) {
        PreferenceUtils.putString(context, KEY_WALLPAPER_FILE_PATH, path);
    }

    public static String getWallpaperFilePath(Context context) {
        return PreferenceUtils.getStringValue(context, KEY_WALLPAPER_FILE_PATH);
    }

    public static void setWallpaperMuteMode(Context context, boolean mute) {
        PreferenceUtils.putBoolean(context, KEY_WALLPAPER_MUTE_MODE, mute);
    }

    /**
     * Defaults to true, so wallpaper audio counts as muted until setWallpaperMuteMode(false) is
     * called.
     */
    public static boolean isWallpaperMuteMode(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_WALLPAPER_MUTE_MODE, true);
    }

    public static void setSlideCount(Context context, int count) {
        PreferenceUtils.putInt(context, KEY_SLIDE_COUNT, count);
    }

    /**
     * All three slide counters start at 1, not 0, when they have never been set.
     */
    public static int getSlideCount(Context context) {
        return PreferenceUtils.getInt(context, KEY_SLIDE_COUNT, 1);
    }

    public static void setPreSlideCount(Context context, int count) {
        PreferenceUtils.putInt(context, KEY_PRE_SLIDE_COUNT, count);
    }

    public static int getPreSlideCount(Context context) {
        return PreferenceUtils.getInt(context, KEY_PRE_SLIDE_COUNT, 1);
    }

    public static void setHotSlideCount(Context context, int count) {
        PreferenceUtils.putInt(context, KEY_HOT_SLIDE_COUNT, count);
    }

    public static int getHotSlideCount(Context context) {
        return PreferenceUtils.getInt(context, KEY_HOT_SLIDE_COUNT, 1);
    }

    public static void setLocalSyncedToNet(Context context, boolean hasSyncLocal2Net) {
        PreferenceUtils.putBoolean(context, KEY_HAS_SYNC_LOCAL_2_NET, hasSyncLocal2Net);
    }

    /**
     * Defaults to false, so the local-to-network sync counts as not done until it is set to true.
     */
    public static boolean isLocalSyncedToNet(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_HAS_SYNC_LOCAL_2_NET, false);
    }
}
