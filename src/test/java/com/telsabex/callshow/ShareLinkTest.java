/*
 * Drives the share-link flow end to end under Robolectric. The main screen and its download
 * service come up first, and the share screen is opened from the tools popup. The clipboard link
 * is then submitted, and completeDownloads does the system download manager's job by fetching each
 * queued URL from the local theme server and broadcasting its completion. Further tests open the
 * preview on a cached file to check the wallpaper, call-show and contact choices, and check that
 * the history tab reloads on an event. Every screen goes through open, which records its
 * controller in OPENED so tearDown can destroy it; setUp runs before any of this to start the
 * server and point the database singleton at this test's app.
 */
package com.telsabex.callshow;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import com.telsabex.callshow.bean.ThemeData;
import com.telsabex.callshow.bean.TikTokAnalysisBean;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.dao.AppSettings;
import com.telsabex.callshow.dao.BaseEntity;
import com.telsabex.callshow.dao.PreferenceUtils;
import com.telsabex.callshow.event.AnalysisTikTokEvent;
import com.telsabex.callshow.service.FileDownloadService;
import com.telsabex.callshow.service.LiveWallpaperService;
import com.telsabex.callshow.util.AnalysisDatabaseUtils;
import com.telsabex.callshow.util.DownloadUtils;
import com.telsabex.callshow.util.GreenDaoUtil;
import com.telsabex.callshow.view.activity.LinkShareCourseActivity;
import com.telsabex.callshow.view.activity.MainActivity;
import com.telsabex.callshow.view.contacts.ContactsActivity;
import com.telsabex.callshow.view.fragment.SubUserAnalysisVideosFragment;
import com.telsabex.callshow.view.theme.ThemePreviewActivity;
import com.telsabex.callshow.view.tiktok.TikTokLinkShareActivity;
import com.telsabex.callshow.view.tiktok.TikTokPreviewActivity;
import com.telsabex.callshow.view.widget.CustomVideoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import cn.jzvd.JZVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A share link parsed by the server, its video downloaded, previewed, applied and listed. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {
    /**
     * The link inside the clipboard text; the first test expects the server to turn it into the
     * share1 video with its title and cover.
     */
    static final String LINK = "http://v.douyin.com/aB3xYz/";
    /**
     * Extra key under which the video URL reaches the preview screen; preview() sends it under the
     * same key.
     */
    static final String VIDEO_KEY = "com.telsabex.callshow.video_url";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Screens a test opened; destroyed after it, as they unregister from the app-wide event bus then. */
    static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /**
     * setup() takes the activity through create, start, resume and visible before it is returned.
     * A null intent lets Robolectric build a default one.
     */
    static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * Pauses, stops and destroys in lifecycle order, then empties the list so the next test starts
     * with no screens recorded.
     */
    static void closeAll() {
        for (ActivityController<?> controller : OPENED) {
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    @Before
    public void setUp() throws Exception {
        // Starting the server also sets callshow.api.url, so the address exists before anything in
        // the test asks for it.
        TestSupport.server();
        // The app's database helper is a static singleton: point it at this test's database.
        GreenDaoUtil.getInstance().init(app);
        // The flag is static, so it is set again before every test rather than relying on whatever
        // an earlier test in the same run left.
        CallApplication.allowVideoPlay = false;
    }

    /**
     * The URL tests compare against: for name share1 it is the server's base URL followed by
     * media/share1.mp4.
     */
    static String video(String name) throws Exception {
        return TestSupport.server().url() + "media/" + name + ".mp4";
    }

    /**
     * Reports a connected Wi-Fi network through the shadow connectivity service; the first test
     * calls it just before submitting the link.
     */
    static void wifi(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    /**
     * Parent directories are created first and an existing file is overwritten, so fetching the
     * same URL twice does not fail.
     */
    static void fetch(String url, File target) throws Exception {
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static ShadowDownloadManager downloads(Context context) {
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Plays the DownloadManager host: fetches each enqueued URL into its destination and reports completion. */
    static void completeDownloads(Context context) throws Exception {
        // Request ids are not assumed to be dense. The loop walks ids upward from 0 and stops once
        // it has met as many requests as the shadow counts. For example, with requests at ids 0
        // and 2, id 1 returns null and is skipped, and the loop ends after id 2.
        ShadowDownloadManager dm = downloads(context);
        // Runs the looper until the app has enqueued something; counting before that would find
        // zero requests and return at once.
        TestSupport.waitFor(() -> dm.getRequestCount() > 0);
        for (long id = 0, found = 0; found < dm.getRequestCount(); id++) {
            DownloadManager.Request request = dm.getRequest(id);
            if (request != null) {
                found++;
                fetch(shadowOf(request).getUri().toString(), new File(shadowOf(request).getDestination().getPath()));
                // The file is written before the broadcast so it exists when the receiver runs,
                // and the id in the extra lets the app match it to its own request.
                context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        }
    }

    /** The main screen, with the services it starts running as the system would run them. */
    static MainActivity main() {
        // Robolectric only records the services an activity starts. FileDownloadService is built
        // and started by hand here, and the other recorded services are drained and left
        // unstarted.
        MainActivity main = open(MainActivity.class, null);
        Intent service;
        while ((service = shadowOf(main).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(FileDownloadService.class.getName())) {
                Robolectric.buildService(FileDownloadService.class, service).create().startCommand(0, 1);
            }
        }
        return main;
    }

    /** Opens the share screen from the main screen's tools button. */
    static TikTokLinkShareActivity openShare(MainActivity main) {
        // The tools button opens a popup window, so the share entry is looked up in the latest
        // popup's content view rather than in the activity layout.
        main.findViewById(R.id.tools).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.share_tik_tok).performClick();
        // The share screen's intent is only recorded on the main screen, so it is taken from there
        // and the activity is built here.
        Intent next = shadowOf(main).getNextStartedActivity();
        return open(TikTokLinkShareActivity.class, next);
    }

    /** The cached video the preview plays, put where a finished download leaves it. */
    static TikTokPreviewActivity preview(Application app, String url) throws Exception {
        // Writes the file to the cache path DownloadUtils derives from the URL, then opens the
        // preview with only the URL under VIDEO_KEY.
        fetch(url, new File(DownloadUtils.videoCachePath(app, url)));
        return open(TikTokPreviewActivity.class, new Intent(app, TikTokPreviewActivity.class).putExtra(VIDEO_KEY, url));
    }

    /**
     * Reads from whichever popup was shown last, so it must be called right after the click that
     * opened the wanted popup.
     */
    static View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void sharedLinkFromTheClipboardIsParsedDownloadedStoredAndPreviewed() throws Exception {
        MainActivity main = main();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, "看看这个 " + LINK + " 复制此链接"));
        TikTokLinkShareActivity share = openShare(main);
        // The field is expected to hold the whole clipboard text, including the words around the
        // URL, not just the link.
        EditText link = share.findViewById(R.id.link_content);
        assertEquals("看看这个 " + LINK + " 复制此链接", link.getText().toString());

        share.findViewById(R.id.copy_link_tutorial).performClick();
        Intent tutorial = shadowOf(share).getNextStartedActivity();
        assertEquals(LinkShareCourseActivity.class.getName(), tutorial.getComponent().getClassName());
        // Built directly rather than through open, so this screen is not in OPENED; the check is
        // only that the back button finishes it.
        LinkShareCourseActivity course = Robolectric.buildActivity(LinkShareCourseActivity.class, tutorial).setup().get();
        course.findViewById(R.id.course_back).performClick();
        assertTrue(course.isFinishing());

        // Wi-Fi is reported before the submit click so any network check during submit sees a
        // connection.
        wifi(share);
        share.findViewById(R.id.submit_link).performClick();
        // The progress view must already show right after the click, before any download has
        // completed.
        assertEquals(View.VISIBLE, share.findViewById(R.id.uploading).getVisibility());
        completeDownloads(share);
        // The share screen finishes only after the download completes; waitFor keeps the looper
        // running while the server request and the fetch finish.
        TestSupport.waitFor(share::isFinishing);

        Intent preview = shadowOf(share).getNextStartedActivity();
        assertEquals(TikTokPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(video("share1"), preview.getStringExtra(VIDEO_KEY));
        // Exactly one stored row: name holds the title, keyword the cover URL, extra two the video
        // URL and extra one the cache path. A non-empty file at that path shows the fetch landed
        // where the row points.
        List<BaseEntity> rows = AnalysisDatabaseUtils.getAllAnalysisLocalVideos();
        assertEquals(1, rows.size());
        assertEquals("分享的海边视频", rows.get(0).getName());
        assertEquals(TestSupport.server().url() + "media/share1.jpg", rows.get(0).getKeyword());
        assertEquals(video("share1"), rows.get(0).getExtraTwo());
        assertEquals(DownloadUtils.videoCachePath(app, video("share1")), rows.get(0).getExtraOne());
        assertTrue(new File(rows.get(0).getExtraOne()).length() > 0);
    }

    @Test
    public void previewPlaysAndSetsWallpaperCallShowAndContacts() throws Exception {
        // Grants everything so the wallpaper and call-show paths are not stopped by a permission
        // check.
        TestSupport.grantAll(app);
        String url = video("share1");
        String file = DownloadUtils.videoCachePath(app, url);
        TikTokPreviewActivity preview = preview(app, url);
        CustomVideoPlayer player = preview.findViewById(R.id.preview_video);
        // The player is given the cached file path, not the remote URL, and stays in the preparing
        // state.
        assertEquals(file, player.getCurrentUrl());
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);

        // Choosing with volume stores the cached path, turns mute off and starts the system
        // live-wallpaper chooser for LiveWallpaperService.
        preview.findViewById(R.id.set_no_water_marker_wallpaper).performClick();
        popupView(R.id.set_with_volume).performClick();
        assertEquals(file, AppSettings.getWallpaperFilePath(app));
        assertFalse(AppSettings.isWallpaperMuteMode(app));
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(app, LiveWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Picking again without volume is expected to turn mute on.
        preview.findViewById(R.id.set_no_water_marker_wallpaper).performClick();
        popupView(R.id.set_without_volume).performClick();
        assertTrue(AppSettings.isWallpaperMuteMode(app));

        // Default call show keeping the ringtone stores the URL, plus a Gson theme whose video is
        // that URL, then shows the confirmation dialog.
        preview.findViewById(R.id.set_no_water_marker_call_show).performClick();
        popupView(R.id.set_as_default).performClick();
        popupView(R.id.keep_ringtone).performClick();
        assertEquals(url, PreferenceUtils.getString(app, "selected_url"));
        ThemeData.Theme theme = new com.google.gson.Gson().fromJson(PreferenceUtils.getString(app, "selected_bean"), ThemeData.Theme.class);
        assertEquals(url, theme.getVideo());
        Dialog ok = ShadowDialog.getLatestDialog();
        assertTrue(ok.isShowing());
        assertNotNull(ok.findViewById(R.id.set_ok_btn));
        // the next call shows the cached video
        CallShowTest.Host host = new CallShowTest.Host();
        host.phone(TelephonyManager.CALL_STATE_RINGING, CallShowTest.NUMBER);
        VideoView shown = CallShowTest.overlay(R.id.call_show_videoView).findViewById(R.id.call_show_videoView);
        assertEquals(Uri.fromFile(new File(file)).toString(), shadowOf(shown).getVideoURIString());
        host.end();

        // Choosing a single contact does not store anything; it passes the theme to the contacts
        // screen as a serializable extra.
        preview.findViewById(R.id.set_no_water_marker_call_show).performClick();
        popupView(R.id.set_for_someone).performClick();
        Intent contacts = shadowOf(preview).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals(url, ((ThemeData.Theme) contacts.getSerializableExtra("theme")).getVideo());
    }

    /** A phone-sized screen, so the About tab's history pager has room below the settings rows. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void historyListsStoredVideosReloadsOnEventAndOpensThePager() throws Exception {
        MainActivity main = main();
        ((TabLayout) main.findViewById(R.id.main_tab)).getTabAt(1).select();
        ((TabLayout) main.findViewById(R.id.user_tab)).getTabAt(1).select();
        // Selecting the second main tab and then the second user tab brings the history page up.
        // The fragment is nested, so it is searched among each top-level fragment's children.
        SubUserAnalysisVideosFragment history = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof SubUserAnalysisVideosFragment) {
                    history = (SubUserAnalysisVideosFragment) child;
                }
            }
        }
        View root = history.getView();
        RecyclerView list = root.findViewById(R.id.upload_list);
        // With an empty database the hint shows and the adapter is empty; waiting allows for the
        // list loading off the main thread.
        TestSupport.waitFor(() -> root.findViewById(R.id.no_upload_hint).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());

        TikTokAnalysisBean bean = new TikTokAnalysisBean();
        bean.setTitle("分享的猫咪视频");
        bean.setJpeg(TestSupport.server().url() + "media/share2.jpg");
        bean.setVideo(video("share2"));
        // The row is inserted directly, the way a parsed result would be stored, and the list is
        // expected to reload only when the event is posted.
        AnalysisDatabaseUtils.insertAnalysis(main, bean);
        EventBus.getDefault().post(new AnalysisTikTokEvent());
        // Both counts are awaited because the row view exists only after a layout pass, even once
        // the adapter holds the item.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // The hint becomes INVISIBLE, not GONE, once there is a row.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.no_upload_hint).getVisibility());
        View row = list.getChildAt(0);
        // The title is the only non-empty shown text in the row.
        assertEquals("[分享的猫咪视频]", TestSupport.texts(row).toString());
        ImageView cover = row.findViewById(R.id.video_cover);
        // The cover comes from the server's share2.jpg and arrives asynchronously.
        TestSupport.waitFor(() -> cover.getDrawable() != null);

        row.performClick();
        Intent pager = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemePreviewActivity.class.getName(), pager.getComponent().getClassName());
        // A row click opens ThemePreviewActivity at position 0, with the stored videos passed as a
        // VideoDataBean list.
        assertEquals(0, pager.getIntExtra("com.telsabex.callshow.theme_layout_position", -1));
        ArrayList<VideoDataBean> themes = pager.getParcelableArrayListExtra("com.telsabex.callshow.theme_list");
        assertEquals(video("share2"), themes.get(0).getVideo());
        assertEquals("分享的猫咪视频", themes.get(0).getTitle());
    }

    @Test
    public void historyReloadsOnEventAfterItsViewIsMadeAgain() throws Exception {
        MainActivity main = main();
        // No tab is selected here; the history fragment is expected to exist right after main().
        SubUserAnalysisVideosFragment history = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof SubUserAnalysisVideosFragment) history = (SubUserAnalysisVideosFragment) child;
            }
        }
        // The pager drops a page's view and makes it again, keeping the fragment.
        history.getFragmentManager().beginTransaction().detach(history).commitNow();
        // commitNow runs each step at once, so the view is dropped and rebuilt before the event is
        // posted.
        history.getFragmentManager().beginTransaction().attach(history).commitNow();
        TikTokAnalysisBean bean = new TikTokAnalysisBean();
        bean.setTitle("分享的猫咪视频");
        bean.setVideo(video("share2"));
        AnalysisDatabaseUtils.insertAnalysis(main, bean);
        EventBus.getDefault().post(new AnalysisTikTokEvent());
        // The view is read after the re-attach, because the one from before the detach is gone.
        RecyclerView list = history.getView().findViewById(R.id.upload_list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }
}
