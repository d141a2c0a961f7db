/*
 * Reads a JSON config file from the app's assets and turns it into a holder of three strings: app
 * key, channel and push secret. getTextFromAssets opens the asset and hands the stream to getText,
 * which joins its lines into one string; create parses that string field by field. Any failure is
 * printed and swallowed, so fields that were not read keep their initial values and callers always
 * get an object back.
 */
package com.telsabex.callshow.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class UmengCreator {

    /**
     * Value holder with no setters; fields are fixed at construction.
     */
    public static class UmengTrack {
        private String appKey;
        private String channel;
        private String pushSecret;

        public UmengTrack(String appKey, String channel, String pushSecret) {
            this.appKey = appKey;
            this.channel = channel;
            this.pushSecret = pushSecret;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getChannel() {
            return channel;
        }

        public String getPushSecret() {
            return pushSecret;
        }
    }

    public static String getTextFromAssets(Context context, String fileName) {
        InputStream inputStream = null;
        try {
            // If opening fails, inputStream stays null and getText is still called; the
            // InputStreamReader constructor then throws a NullPointerException, which getText
            // catches.
            inputStream = context.getResources().getAssets().open(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getText(inputStream);

    }

    private static String getText(InputStream inputStream) {
        String text = "";
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line = "";
            // readLine drops line terminators, so lines are joined with no separator between them.
            while ((line = bufferedReader.readLine()) != null) {
                text += line;
            }
            return text;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing one object does not skip closing
            // the others.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only reached after an exception; returns whatever lines were read before it.
        return text;
    }

    public static UmengTrack create(Context context) {
        String appKey = "";
        String channel = "";
        String pushSecret = "";
        String text = getTextFromAssets(context, "umeng_config.json");
        try {
            // Each key is parsed from the text again, and getString throws on a missing key, so a
            // missing "app_key" also leaves channel and pushSecret unread.
            appKey = new JSONObject(text).getString("app_key");
            channel = new JSONObject(text).getString("channel");
            // empty channel falls back to the package name
            if (channel.length() == 0) {
                channel = context.getPackageName();
            }
            pushSecret = new JSONObject(text).getString("push_secret");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Never null, even when the asset or JSON could not be read.
        return new UmengTrack(appKey, channel, pushSecret);
    }
}
