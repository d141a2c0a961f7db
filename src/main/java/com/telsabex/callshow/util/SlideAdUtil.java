/*
 * Reads a relative path from the bundled asset ad_slide_configs.json and fetches an integer from
 * it in the background to replace the in-memory interval count, at most once per minute after a
 * success.
 */
package com.telsabex.callshow.util;

import android.content.Context;
import android.text.TextUtils;

import com.telsabex.callshow.dao.PreferenceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Fetches an interval count from a URL read from an asset, resolved against the API address
 * (the "callshow.api.url" setting, as in ApiClient). Until a positive value arrives,
 * getIntervalCount returns Integer.MAX_VALUE. The stored value is never read back in this class.
 */
public class SlideAdUtil {
    /**
     * Process-wide value, so every caller sees the last count fetched in this process.
     */
    private static int interval_count = Integer.MAX_VALUE;
    private static final String valueKey = "slide_at_json";
    private static final String updateAtKey = "slide_ad_update_at";

    public static int getIntervalCount() {
        return interval_count;
    }

    /**
     * If the asset cannot be read or has no url key, url stays empty and no request is made.
     */
    public static void load(final Context context) {
        String url = "";
        try {
            String json = getText(context.getResources().getAssets().open("ad_slide_configs.json"));
            JSONObject jsonObject = new JSONObject(json);
            url = jsonObject.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        long updateAt = PreferenceUtils.getLong(context, updateAtKey, 0L);
        // The throttle uses the time of the last stored success, so failed or non-positive replies
        // do not delay the next try. With updateAt at its default of 0, the first call always
        // fetches when a url exists. Example: a success at time T blocks calls until T plus 60000
        // ms.
        if (System.currentTimeMillis() - updateAt > 60000L && !TextUtils.isEmpty(url)) {
            Call httpCall = new OkHttpClient.Builder()
                    .build()
                    .newCall(new Request.Builder().url(HttpUrl.get(System.getProperty("callshow.api.url", "https://api.example/")).resolve(url)).get().build());
            httpCall.enqueue(new Callback() {
                // Network failures are ignored; the previous count stays and the next load
                // retries.
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The body must be a bare integer; text that does not parse, or a value of 0
                    // or less, leaves the count and preferences untouched.
                    if (response.isSuccessful() && (response.body() != null & context != null)) {
                        try {
                            int count = Integer.parseInt(response.body().string());
                            if (count > 0) {
                                interval_count = count;
                                PreferenceUtils.putInt(context, valueKey, interval_count);
                                PreferenceUtils.putLong(context, updateAtKey, System.currentTimeMillis());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Closes the response on every path, including unsuccessful ones, releasing
                    // the connection.
                    response.close();
                }
            });
        }
    }

    //获取资产文件中的文本内容
    private static String getText(InputStream inputStream) {
        // Lines are joined without separators, so line breaks are dropped; a read error returns
        // what was read so far. All three streams are closed in finally.
        String text = "";
        InputStreamReader inputStreamReader = null;
        //读取文件内容
        BufferedReader br = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream);
            br = new BufferedReader(inputStreamReader);
            String line;
            while ((line = br.readLine()) != null) {
                text += line;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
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

        return text;
    }
}
