/*
 * Covers the edge rules of the share-link screen and its preview, reusing ShareLinkTest's link,
 * screen helpers, download queue and video URLs. Before each test, the test server runs, the
 * database helper is initialised, and CallApplication.allowVideoPlay is reset to false so
 * mobile-data consent is asked afresh; tearDown closes what ShareLinkTest opened. The cases are:
 * rejected or empty links and the clipboard, a link the server cannot parse, consent on mobile
 * data, a cached video that skips the download, ringtone replacement that cuts the audio first,
 * and the back key held during a fetch.
 */
package com.telsabex.callshow;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telsabex.callshow.dao.PreferenceUtils;
import com.telsabex.callshow.util.AnalysisDatabaseUtils;
import com.telsabex.callshow.util.DownloadUtils;
import com.telsabex.callshow.util.GreenDaoUtil;
import com.telsabex.callshow.view.activity.MainActivity;
import com.telsabex.callshow.view.tiktok.TikTokLinkShareActivity;
import com.telsabex.callshow.view.tiktok.TikTokPreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static com.telsabex.callshow.ShareLinkTest.LINK;
import static com.telsabex.callshow.ShareLinkTest.completeDownloads;
import static com.telsabex.callshow.ShareLinkTest.downloads;
import static com.telsabex.callshow.ShareLinkTest.main;
import static com.telsabex.callshow.ShareLinkTest.openShare;
import static com.telsabex.callshow.ShareLinkTest.popupView;
import static com.telsabex.callshow.ShareLinkTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the share link and its preview: the link check, failed parses, the mobile-data consent, the cache and the ringtone. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        GreenDaoUtil.getInstance().init(app);
        // allowVideoPlay is static and outlives a test, so without this reset one test's consent
        // would skip the next test's dialog.
        CallApplication.allowVideoPlay = false;
    }

    @After
    public void tearDown() {
        ShareLinkTest.closeAll();
    }

    private static void submit(TikTokLinkShareActivity share, String text) {
        ((EditText) share.findViewById(R.id.link_content)).setText(text);
        // The text is set before the click, because the submit handler reads the field when
        // clicked.
        share.findViewById(R.id.submit_link).performClick();
    }

    private static void mobileData(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
    }

    @Test
    public void emptyOrInvalidLinksStopWithAToastAndAnInvalidClipIsNotPasted() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A link placed on the clipboard before the screen opens is neither pasted into the field
        // nor left on the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "https://v.douyin.com/aB3xYz/"));
        TikTokLinkShareActivity share = openShare(main());
        assertEquals("", ((EditText) share.findViewById(R.id.link_content)).getText().toString());
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        submit(share, "");
        // Empty input stops with a toast before any link check.
        assertEquals("请输入内容再提交", ShadowToast.getTextOfLatestToast());
        // Each variant is rejected: the secure scheme, an upper-case host and a missing scheme.
        // Resetting the toasts each time makes every case assert its own message, labelled with
        // the input.
        for (String invalid : new String[] {"https://v.douyin.com/aB3xYz/", "http://V.DOUYIN.COM/aB3xYz/", "v.douyin.com/aB3xYz/"}) {
            ShadowToast.reset();
            submit(share, invalid);
            assertEquals(invalid, "输入的链接有误，请检查", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.GONE, share.findViewById(R.id.uploading).getVisibility());
        // The rejected links never show the overlay or queue a download.
        assertEquals(0, downloads(share).getRequestCount());
    }

    @Test
    public void aLinkTheServerCannotParseHidesTheOverlayAndKeepsTheInput() {
        TikTokLinkShareActivity share = openShare(main());
        ShareLinkTest.wifi(share);
        // The server has no entry for this path, so the parse fails after the overlay has been
        // shown.
        submit(share, "http://v.douyin.com/unknown/");
        assertEquals(View.VISIBLE, share.findViewById(R.id.uploading).getVisibility());
        TestSupport.waitFor(() -> share.findViewById(R.id.uploading).getVisibility() == View.GONE);
        // On failure, the overlay hides but the input stays for editing, the screen stays open,
        // and no download or history row is created.
        assertEquals("http://v.douyin.com/unknown/", ((EditText) share.findViewById(R.id.link_content)).getText().toString());
        assertFalse(share.isFinishing());
        assertEquals(0, downloads(share).getRequestCount());
        assertTrue(AnalysisDatabaseUtils.getAllAnalysisLocalVideos().isEmpty());
    }

    @Test
    public void onMobileDataTheDownloadWaitsForConsent() throws Exception {
        // The feed behind asks first, on the host's default mobile network; stopping it leaves
        // the next prompt to the share screen.
        MainActivity main = main();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TikTokLinkShareActivity share = openShare(main);
        // Mobile data is set after the screen opens but before the submit, so the check at submit
        // time sees it.
        mobileData(share);
        submit(share, LINK);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前正在使用移动网络，继续播放将消耗流量", ((TextView) hint.findViewById(android.R.id.message)).getText());
        // The parse has finished, but no download is queued until the user agrees.
        assertEquals(0, downloads(share).getRequestCount());

        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Consent is stored application-wide in the static flag.
        assertTrue(CallApplication.allowVideoPlay);
        // Completing the queued downloads lets the screen finish, open the preview and record one
        // history row.
        completeDownloads(share);
        TestSupport.waitFor(share::isFinishing);
        assertEquals(TikTokPreviewActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AnalysisDatabaseUtils.getAllAnalysisLocalVideos().size());
    }

    @Test
    public void aCachedVideoSkipsTheDownloadAndStillAddsAHistoryRow() throws Exception {
        // The video is fetched into its cache path first, so the share finds it locally.
        ShareLinkTest.fetch(video("share2"), new File(DownloadUtils.videoCachePath(app, video("share2"))));
        TikTokLinkShareActivity share = openShare(main());
        mobileData(share);
        // The link is accepted inside surrounding text, so it is extracted, not matched whole.
        submit(share, "复制打开抖音 http://v.douyin.com/Qw7PlK/");
        TestSupport.waitFor(share::isFinishing);
        // Even on mobile data, the cached file means no request is queued.
        assertEquals(0, downloads(share).getRequestCount());
        assertEquals(video("share2"), shadowOf(share).getNextStartedActivity().getStringExtra(ShareLinkTest.VIDEO_KEY));
        // The history row takes the name the server returned for the link.
        assertEquals("分享的猫咪视频", AnalysisDatabaseUtils.getAllAnalysisLocalVideos().get(0).getName());
    }

    private static boolean loading() {
        // Any ProgressDialog still showing counts as a loading dialog.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    @Config(shadows = TestSupport.DeviceMediaExtractor.class)
    public void replacingTheRingtoneCutsTheAudioFirstAndTheSelectedVideoIsOnlyConfirmed() throws Exception {
        // Every permission is granted so the ringtone step is not stopped by a permission request.
        TestSupport.grantAll(app);
        TikTokPreviewActivity uncached = ShareLinkTest.open(TikTokPreviewActivity.class,
                new Intent(app, TikTokPreviewActivity.class).putExtra(ShareLinkTest.VIDEO_KEY, video("share2")));
        uncached.findViewById(R.id.set_no_water_marker_call_show).performClick();
        popupView(R.id.set_as_default).performClick();
        popupView(R.id.replace_ringtone).performClick();
        // Replacing the ringtone of a video that is not cached returns without a loading dialog.
        assertFalse("an uncached video leaves no loading dialog", loading());

        String url = video("share1");
        String file = DownloadUtils.videoCachePath(app, url);
        // a track that declares no max sample size
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[3 * 1024 * 1024 + 100]);

        TikTokPreviewActivity preview = ShareLinkTest.preview(app, url);
        preview.findViewById(R.id.set_no_water_marker_call_show).performClick();
        popupView(R.id.set_as_default).performClick();
        popupView(R.id.replace_ringtone).performClick();
        // The selection is stored only after the audio has been cut, so waiting for selected_url
        // orders the next checks.
        TestSupport.waitFor(() -> url.equals(PreferenceUtils.getString(app, "selected_url")));
        assertTrue(new File(DownloadUtils.audioCachePath(app, url)).length() > 0);
        // The latest dialog is the one with the confirm button, and no loading dialog remains.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.set_ok_btn) != null);
        assertFalse(loading());

        // selected_bean is cleared, so the check below shows whether choosing the current video
        // writes it again.
        PreferenceUtils.putString(app, "selected_bean", "");
        preview.findViewById(R.id.set_no_water_marker_call_show).performClick();
        // The popup marks this video as the current call show.
        assertEquals("当前来电秀", ((TextView) popupView(R.id.tv_default)).getText());
        popupView(R.id.set_as_default).performClick();
        popupView(R.id.keep_ringtone).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Keeping the ringtone on the video already selected only shows the confirmation;
        // selected_bean stays empty.
        assertEquals("", PreferenceUtils.getString(app, "selected_bean"));
    }

    private static void back(Activity a) {
        // A down event is followed by an up event, since the screen's back handling may act on
        // either one.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backIsHeldWhileALinkIsFetchedAndClosesTheIdleScreen() {
        TikTokLinkShareActivity share = openShare(main());
        ShareLinkTest.wifi(share);
        submit(share, "http://v.douyin.com/unknown/");
        // While the fetch runs, back is swallowed and the screen stays open.
        back(share);
        assertFalse(share.isFinishing());
        TestSupport.waitFor(() -> share.findViewById(R.id.uploading).getVisibility() == View.GONE);
        back(share);
        // Once the overlay is hidden, back closes the idle screen.
        assertTrue(share.isFinishing());
    }
}
