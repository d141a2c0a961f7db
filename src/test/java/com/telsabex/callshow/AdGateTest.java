/*
 * Robolectric tests of the ad gating path. They drive the real loaders and SlideAdUtil against the
 * "ad_config" preferences and the global ADB setting, and record what an AdCallback hears at once
 * and what it hears after the main looper idles. Two tests count settled swipes in the explore
 * feed and in the theme preview to check that the slide splash ad appears on every third one. One
 * test walks each ad position through its refusals, and one checks that app start resets shown
 * counts and that exposures count up to the configured maximum.
 */
package com.telsabex.callshow;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.check.ox.sdk.LionListener;
import com.check.ox.sdk.LionWallView;
import com.demo.kuky.thirdadpart.AdCallback;
import com.demo.kuky.thirdadpart.AdManager;
import com.demo.kuky.thirdadpart.TencentAdLoader;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.util.SlideAdUtil;
import com.telsabex.callshow.view.activity.MainActivity;
import com.telsabex.callshow.view.activity.SplashActivity;
import com.telsabex.callshow.view.theme.ThemePreviewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** Every ad position passes its gate (adb, config, unit, shown count) to the no-ad SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdGateTest {
    /**
     * %1$d fills both units' quantity and %2$s the second unit's app id, so one format call yields
     * two units for different platforms.
     */
    private static final String UNITS = "\"units\":[{\"platform\":\"tencent\",\"ad_app_id\":\"1\",\"ad_unit_id\":\"2\",\"quantity\":%1$d},"
            + "{\"platform\":\"tuia\",\"ad_app_id\":\"%2$s\",\"ad_unit_id\":\"3\",\"quantity\":%1$d}]";
    /** The test's ad config: a good position (max 2), one for another platform, a blank id, no quantity, max 0. */
    private static final String CONFIG = "[{\"tag\":\"ok\",\"max\":2," + String.format(UNITS, 1, "1") + "},"
            + "{\"tag\":\"other\",\"max\":2,\"units\":[{\"platform\":\"baidu\",\"ad_app_id\":\"1\",\"ad_unit_id\":\"2\",\"quantity\":1}]},"
            + "{\"tag\":\"blank\",\"max\":2,\"units\":[{\"platform\":\"tencent\",\"ad_app_id\":\"1\",\"ad_unit_id\":\" \",\"quantity\":1},"
            + "{\"platform\":\"tuia\",\"ad_app_id\":\" \",\"ad_unit_id\":\"3\",\"quantity\":1}]},"
            + "{\"tag\":\"none\",\"max\":2," + String.format(UNITS, 0, "1") + "},"
            + "{\"tag\":\"off\",\"max\":0," + String.format(UNITS, 1, "1") + "}]";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the gate reads: the config under "ad_entities" and one
     * "ad_shown_<tag>" count per position. The tests steer the gate by editing it directly.
     */
    private final SharedPreferences store = app.getSharedPreferences("ad_config", 0);

    @BeforeClass
    public static void server() throws IOException {
        // Before the application starts, so SlideAdUtil.load at start reaches the stand-in server.
        TestSupport.server();
    }

    /** What the caller heard, in order. */
    private static class Heard extends AdCallback {
        final List<String> said = new ArrayList<>();

        @Override
        public void onAdError() {
            said.add("error");
        }

        @Override
        public void onAdbEnabled() {
            said.add("adb");
        }

        @Override
        public void onAdExposed() {
            said.add("exposed");
        }
    }

    private interface Position {
        void load(String tag, AdCallback callback);
    }

    /** What the caller hears at once, then "|", then what the SDK stand-in answers later. */
    private static String gate(Position position, String tag) {
        Heard heard = new Heard();
        position.load(tag, heard);
        String now = String.join(",", heard.said);
        heard.said.clear();
        // Runs pending main-thread tasks, which is where deferred SDK answers arrive. For example,
        // a position refused synchronously returns "error|", while one that passed the gate
        // returns "|error".
        ShadowLooper.idleMainLooper();
        return now + "|" + String.join(",", heard.said);
    }

    private int shown(String tag) {
        // A missing key counts as 0 shown.
        return store.getInt("ad_shown_" + tag, 0);
    }

    private void setShown(String tag, int count) {
        // commit writes synchronously, so the count is in place before the next load reads it.
        store.edit().putInt("ad_shown_" + tag, count).commit();
    }

    private static List<VideoDataBean> videos(int count) throws IOException {
        // Builds count themes with ids 1..count whose video and image URLs point at TestSupport's
        // server, and fills publisher and tags so neither is null.
        List<VideoDataBean> videos = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            VideoDataBean video = new VideoDataBean();
            video.setTheme_id(i);
            video.setTitle("theme " + i);
            video.setVideo(TestSupport.server().url() + "media/" + i + ".mp4");
            video.setJpeg(TestSupport.server().url() + "media/" + i + ".jpg");
            VideoDataBean.PublisherBean publisher = new VideoDataBean.PublisherBean();
            publisher.setName("publisher");
            video.setPublisher(publisher);
            video.setTags(Collections.emptyList());
            videos.add(video);
        }
        return videos;
    }

    /** Whether the ad views show once each swipe has settled. */
    private static List<String> recordAdAfterEachSwipe(RecyclerView pager, View ad, View skip) {
        List<String> settled = new ArrayList<>();
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Listeners are called last-added first: the post looks after the app's own
                // listener has acted, and before the SDK stand-in's later answer.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.post(() -> settled.add(
                            ad.getVisibility() == View.VISIBLE && skip.getVisibility() == View.VISIBLE ? "ad" : "-"));
                }
            }
        });
        // The list fills as the test idles the looper, and is read after the swipes.
        return settled;
    }

    @Test
    public void everyThirdSettledSwipeInTheExploreFeedShowsTheSplashAd() {
        // Starting the splash lets the app load the slide-ad interval; waiting until it reads 3
        // ensures the feed counts swipes with that value.
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.waitFor(() -> SlideAdUtil.getIntervalCount() == 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.video_list);
        // More than 3 items, so the swipes to pages 1..3 each land on a real page.
        TestSupport.waitFor(() -> feed.getAdapter().getItemCount() > 3);
        View ad = main.findViewById(R.id.ad_container);
        List<String> settled = recordAdAfterEachSwipe(feed, ad, main.findViewById(R.id.skip_view));
        for (int page = 1; page <= 3; page++) {
            feed.smoothScrollToPosition(page);
            // Two seconds of looper time let each smooth scroll finish and settle before the next
            // one starts.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        // The third settle shows the ad. By the end the container is GONE again because the SDK
        // side answered with no ad.
        assertEquals(Arrays.asList("-", "-", "ad"), settled);
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void everyThirdSettledSwipeShowsTheSplashAdUntilTheSdkAnswersNoAd() throws IOException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.waitFor(() -> SlideAdUtil.getIntervalCount() == 3);

        Intent intent = new Intent(app, ThemePreviewActivity.class);
        // Eight themes leave room for six swipes.
        intent.putParcelableArrayListExtra("com.telsabex.callshow.theme_list", new ArrayList<>(videos(8)));
        ThemePreviewActivity preview = Robolectric.buildActivity(ThemePreviewActivity.class, intent).setup().get();
        View ad = preview.findViewById(R.id.ad_container);
        TextView skip = preview.findViewById(R.id.skip_view);
        RecyclerView pager = preview.findViewById(R.id.preview_theme_list);
        List<String> settled = recordAdAfterEachSwipe(pager, ad, skip);
        for (int page = 1; page <= 6; page++) {
            pager.smoothScrollToPosition(page);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // Checked after each idle: the ad is visible at the settle itself, yet once the SDK
            // answers no ad both views are hidden again before the next swipe.
            assertEquals(View.GONE, ad.getVisibility());
            assertEquals(View.GONE, skip.getVisibility());
        }
        // Every third settle, so pages 3 and 6.
        assertEquals(Arrays.asList("-", "-", "ad", "-", "-", "ad"), settled);
    }

    @Test
    public void theGateStopsAtAdbConfigUnitOrShownCountElseTheSdkAnswersNoAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        TextView skip = new TextView(activity);
        // Four positions (splash, native, float and interstitial), each run through the same
        // sequence of gates.
        List<Position> positions = Arrays.asList(
                (tag, callback) -> TencentAdLoader.showSplashAd(activity, container, skip, tag, callback),
                (tag, callback) -> TencentAdLoader.loadNativeAd(activity, container, tag, callback),
                (tag, callback) -> AdManager.loadFloatAd(activity, tag, new LionWallView(activity), callback),
                (tag, callback) -> AdManager.loadInterstitial(activity, tag, callback));
        for (Position position : positions) {
            // Each position starts from an empty preferences file, so shown counts from the
            // previous position do not carry over.
            store.edit().clear().commit();
            assertEquals("error|", gate(position, "ok"));

            store.edit().putString("ad_entities", CONFIG).commit();
            // ADB is enabled while the config and tag are valid, so ADB alone stops the load, and
            // the caller hears onAdbEnabled rather than an error.
            Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
            assertEquals("adb|", gate(position, "ok"));
            Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);

            // Each refused tag breaks a different config rule: an absent tag, a platform the
            // loaders do not serve, blank ids, zero quantity and max 0. All are refused
            // synchronously.
            for (String refused : new String[]{"unknown", "other", "blank", "none", "off"}) {
                assertEquals(refused, "error|", gate(position, refused));
            }
            // A shown count equal to the max of 2 is refused at once. One below the max passes the
            // gate, so the error arrives only from the deferred SDK answer.
            setShown("ok", 2);
            assertEquals("error|", gate(position, "ok"));
            setShown("ok", 1);
            assertEquals("|error", gate(position, "ok"));
        }
    }

    @Test
    public void theAppStartRegistersThePositionsAndExposuresCountTowardsTheMax() {
        // A stale count of 99 that app start must reset, as the 0 read after the splash is set up
        // shows.
        setShown("main_tuia_float", 99);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(0, shown("main_tuia_float"));
        LionListener[] sdk = new LionListener[1];
        // The subclass captures the listener the loader installs, so the test can report exposures
        // the way the SDK would.
        LionWallView wall = new LionWallView(splash) {
            @Override
            public void setAdListener(LionListener listener) {
                sdk[0] = listener;
                super.setAdListener(listener);
            }
        };
        Position floatAd = (tag, callback) -> AdManager.loadFloatAd(splash, tag, wall, callback);
        // A tag absent from the config is refused at once, even after app start.
        assertEquals("error|", gate(floatAd, "not_configured"));

        // The shipped config allows 20 float ads a day: each exposure the SDK reports counts.
        Heard heard = new Heard();
        AdManager.loadFloatAd(splash, "main_tuia_float", wall, heard);
        // Each reported exposure increments the float position's shown count and is relayed to the
        // caller as "exposed".
        for (int i = 0; i < 20; i++) {
            sdk[0].onAdExposure();
        }
        assertEquals(20, shown("main_tuia_float"));
        assertEquals(Collections.nCopies(20, "exposed"), heard.said);
        // At the max, the next load is refused synchronously.
        assertEquals("error|", gate(floatAd, "main_tuia_float"));
    }
}
