/*
 * Stateless static helpers that read and write typed values in one private SharedPreferences file
 * named "call_show". Each call reopens that file through the Context. Each write stores a single
 * key and finishes with apply(), which queues the disk write asynchronously while later reads see
 * the new value at once.
 */
package com.telsabex.callshow.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference Utils
 */
public class PreferenceUtils {

    public static void putBoolean(Context context, String key, boolean value) {
        // Every method repeats this file name, so changing it in only one place would split values
        // across two files.
        SharedPreferences tSp = context.getSharedPreferences("call_show",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor tEditor = tSp.edit();
        tEditor.putBoolean(key, value);
        // apply() returns without waiting for the disk write and reports no failure, whereas
        // commit() would block and return a success flag.
        tEditor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences tSp = context.getSharedPreferences("call_show",
                Context.MODE_PRIVATE);
        return tSp.getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences tSp = context.getSharedPreferences("call_show",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor tEditor = tSp.edit();
        tEditor.putString(key, value);
        tEditor.apply();
    }

    public static String getString(Context context, String key) {
        SharedPreferences tSp = context.getSharedPreferences("call_show",
                Context.MODE_PRIVATE);
        // A missing key yields "" rather than null.
        return tSp.getString(key, "");
    }

    public static String getStringValue(Context context, String key) {
        SharedPreferences tSp = context.getSharedPreferences("call_show",
                Context.MODE_PRIVATE);
        // Same lookup and default as getString.
        return tSp.getString(key, "");
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences tSp = context.getSharedPreferences("call_show",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor tEditor = tSp.edit();
        tEditor.putInt(key, value);
        tEditor.apply();
    }

    /**
     * defValue is returned only when the key is absent. If the key holds a value of another type,
     * getInt throws ClassCastException.
     */
    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences tSp = context.getSharedPreferences("call_show",
                Context.MODE_PRIVATE);
        return tSp.getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences tSp = context.getSharedPreferences("call_show",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor tEditor = tSp.edit();
        tEditor.putLong(key, value);
        tEditor.apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences tSp = context.getSharedPreferences("call_show",
                Context.MODE_PRIVATE);
        return tSp.getLong(key, defValue);
    }
}
