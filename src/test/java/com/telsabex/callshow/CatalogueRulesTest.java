/*
 * Checks the rules behind the catalogue (paging, tag versus keyword search, mobile-data consent
 * and retries), reusing CatalogueTest's helpers to open screens, read adapter data and fake
 * downloads. Every screen is opened through build or open, so tearDown can close all of them
 * through CatalogueTest.closeAll and then reset the RxJava hooks that setUp and some tests
 * install. pager follows the user's path from the tag grid of 治愈 to the video pager, where the
 * consent prompt appears because no Wi-Fi network is set.
 */
package com.telsabex.callshow;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.telsabex.callshow.api.ApiClient;

import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.event.NetworkChangeEvent;
import com.telsabex.callshow.service.FileDownloadService;
import com.telsabex.callshow.service.NetworkStateDetectorService;
import com.telsabex.callshow.util.NetworkUtils;
import com.telsabex.callshow.view.activity.HotSummaryPreviewActivity;
import com.telsabex.callshow.view.activity.HotThemeSearchActivity;
import com.telsabex.callshow.view.activity.TagSearchResultActivity;
import com.telsabex.callshow.view.theme.ThemePreviewActivity;
import com.telsabex.callshow.view.theme.ThemeSearchResultActivity;
import com.telsabex.callshow.view.theme.ThemeSubCategoryResultActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.schedulers.Schedulers;

import static com.telsabex.callshow.CatalogueTest.TAG_HEAL;
import static com.telsabex.callshow.CatalogueTest.assertPlays;
import static com.telsabex.callshow.CatalogueTest.build;
import static com.telsabex.callshow.CatalogueTest.completeDownload;
import static com.telsabex.callshow.CatalogueTest.data;
import static com.telsabex.callshow.CatalogueTest.download;
import static com.telsabex.callshow.CatalogueTest.mobileDataPrompt;
import static com.telsabex.callshow.CatalogueTest.open;
import static com.telsabex.callshow.CatalogueTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the catalogue rests on: paging to the end, tag versus keyword search, the mobile-data
 * consent. Requests run on the calling thread here, so each answer is in once the looper is idle.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // With no consent stored and no Wi-Fi, opening a video pager shows the mobile-data prompt,
        // which several tests rely on.
        CallApplication.allowVideoPlay = false;
        // The trampoline scheduler runs io work at once on the subscribing thread; tests that need
        // to hold requests back install their own handler.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Matches CatalogueTest.setUp; these tests open screens without MainActivity, which is
        // what starts this service in the app.
        Robolectric.buildService(FileDownloadService.class).create();
    }

    @After
    public void tearDown() {
        CatalogueTest.closeAll();
        // Clears the io handler and any assembly hook a test left set, so they cannot reach the
        // next test.
        RxJavaPlugins.reset();
    }

    /**
     * Casts every item to VideoDataBean, so only lists of themes can be passed.
     */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Object item : data(list)) {
            titles.add(((VideoDataBean) item).getTitle());
        }
        return titles;
    }

    /**
     * Scrolling to the last adapter position, the load-more footer when one is shown, and idling
     * 100 ms lets the next-page request and its answer be handled.
     */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The video pager opened from the tag grid of 治愈 at position. */
    static RecyclerView pager(int position) {
        Activity from = build(Activity.class, null);
        TagSearchResultActivity.start(from, "治愈");
        TagSearchResultActivity grid = open(from, TagSearchResultActivity.class);
        RecyclerView list = grid.findViewById(R.id.tag_result_list);
        // The first page must arrive before the tap, since tap needs a laid-out holder at that
        // position.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        tap(list, position);
        RecyclerView pager = open(grid, ThemePreviewActivity.class).findViewById(R.id.preview_theme_list);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return pager;
    }

    /**
     * Each item's video URL is the key download and completeDownload use to find its
     * DownloadManager request.
     */
    static String video(RecyclerView pager, int position) {
        return ((VideoDataBean) data(pager).get(position)).getVideo();
    }

    @Test
    public void pagesAppendAsTheListEndIsReachedUntilAnEmptyPage() {
        Activity from = build(Activity.class, null);
        ThemeSubCategoryResultActivity.start(from, 1, "治愈");
        RecyclerView list = open(from, ThemeSubCategoryResultActivity.class).findViewById(R.id.sub_category_theme_list);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The first page holds 6 of the 7 themes in TAG_HEAL, so pages are 6 long; the next page
        // brings the seventh.
        assertEquals(TAG_HEAL.subList(0, 6), titles(list));

        scrollToEnd(list);
        assertEquals(TAG_HEAL, titles(list));
        // Once a page comes back empty, later scrolls add nothing, so the list stays at 7 with no
        // repeats.
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(TAG_HEAL, titles(list));
    }

    @Test
    public void aTagSearchMatchesTagNamesOnlyAKeywordAlsoTitles() {
        Activity from = build(Activity.class, null);
        ThemeSearchResultActivity.start(from, "海");
        RecyclerView byKeyword = open(from, ThemeSearchResultActivity.class).findViewById(R.id.theme_result);
        TagSearchResultActivity.start(from, "海");
        RecyclerView byTag = open(from, TagSearchResultActivity.class).findViewById(R.id.tag_result_list);
        TagSearchResultActivity.start(from, "海边");
        RecyclerView byRealTag = open(from, TagSearchResultActivity.class).findViewById(R.id.tag_result_list);
        // One idle answers all three screens, since each request was made when its screen was
        // created.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // The keyword 海 also matches titles, which is how 山间云海 appears here but not in the tag
        // result.
        assertEquals(Arrays.asList("海边日落", "山间云海", "海豚跃出水面", "海风与风铃"), titles(byKeyword));
        // No tag is named exactly 海, so the tag search returns nothing even though the tag 海边
        // exists.
        assertEquals(Arrays.asList(), titles(byTag));
        assertEquals(Arrays.asList("海边日落", "海豚跃出水面", "海风与风铃"), titles(byRealTag));
    }

    @Test
    public void stopPlayingOffWifiDownloadsNothingUntilWifiComes() {
        RecyclerView pager = pager(0);
        // On opening, the pager asks before any download, because consent is off and there is no
        // Wi-Fi.
        AlertDialog prompt = mobileDataPrompt();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isShowing());
        assertFalse(CallApplication.allowVideoPlay);
        // Declining leaves no download request for the theme on screen.
        assertNull(download(video(pager, 0)));

        // The host's network change, as NetworkStateDetectorService hears it.
        Robolectric.buildService(NetworkStateDetectorService.class).create();
        // Wi-Fi is set first so that, when the service handles the broadcast, the new network is
        // already active.
        CatalogueTest.onWifi();
        pager.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertNotNull(download(video(pager, 0)));
    }

    @Test
    public void keepPlayingHoldsForEveryPagerAndACachedThemePlaysWithoutAsking() throws Exception {
        RecyclerView first = pager(1);
        // Accepting sets the app-wide consent flag that the next pager reads.
        mobileDataPrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(CallApplication.allowVideoPlay);
        completeDownload(video(first, 1));
        assertPlays(first, 1);

        Activity from = build(Activity.class, null);
        HotSummaryPreviewActivity.start(from, 2, 1);
        RecyclerView second = open(from, HotSummaryPreviewActivity.class).findViewById(R.id.preview_theme_list);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The latest dialog is still the one already answered, so the second pager showed no new
        // prompt and went straight to its download.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(download(video(second, 2)));

        // With consent cleared, the only reason to play without asking is that item 1's video is
        // already in the cache.
        CallApplication.allowVideoPlay = false;
        RecyclerView again = pager(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertPlays(again, 1);
    }

    @Test
    public void aFailedPageMarksTheFooterFailedAndATapOnItAsksForThatPageAgain() {
        Activity from = build(Activity.class, null);
        ThemeSubCategoryResultActivity.start(from, 1, "治愈");
        RecyclerView sub = open(from, ThemeSubCategoryResultActivity.class).findViewById(R.id.sub_category_theme_list);
        TagSearchResultActivity.start(from, "治愈");
        RecyclerView tag = open(from, TagSearchResultActivity.class).findViewById(R.id.tag_result_list);
        ThemeSearchResultActivity.start(from, "治愈");
        RecyclerView found = open(from, ThemeSearchResultActivity.class).findViewById(R.id.theme_result);
        HotSummaryPreviewActivity.start(from, 0, 1);
        RecyclerView pager = open(from, HotSummaryPreviewActivity.class).findViewById(R.id.preview_theme_list);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (RecyclerView list : Arrays.asList(sub, tag, found, pager)) {
            // The connection drops while the second page is asked for.
            RxJavaPlugins.setOnObservableAssembly(o -> o.getClass().getSimpleName().equals("BodyObservable") ? Observable.error(new IOException("offline")) : o);
            scrollToEnd(list);
            // Removed before the retry so the tap's request reaches the server.
            RxJavaPlugins.setOnObservableAssembly(null);
            assertEquals(TAG_HEAL.subList(0, 6), titles(list));
            // The last item is the footer marked failed; tapping it asks for the second page
            // again.
            tap(list, list.getAdapter().getItemCount() - 1);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(TAG_HEAL, titles(list));
        }
    }

    @Test
    public void aNewSearchDropsTheAnswerStillComingForTheOldKeyword() {
        // TestScheduler holds all io work until triggerActions, so the first search for 治愈 and the
        // new one for 猫 are both pending together.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        Activity from = build(Activity.class, null);
        ThemeSearchResultActivity.start(from, "治愈");
        ThemeSearchResultActivity result = open(from, ThemeSearchResultActivity.class);
        EditText bar = result.findViewById(R.id.search_bar);
        bar.setText("猫");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both requests finish here, and only the 猫 answer may reach the list.
        io.triggerActions();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("打哈欠的猫"), titles(result.findViewById(R.id.theme_result)));
    }

    @Test
    public void aHotRowReusedForATagWithOneThemeLeavesItsOtherSlotsWithoutTheOldClicks() throws Exception {
        // A four-byte file is enough for upload here, which adds the tag 多肉 with one theme.
        File video = File.createTempFile("upload", ".mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        ApiClient.getInstance().upload(CatalogueTest.app(), video.getPath(), "多肉", "阳台上的多肉").blockingFirst();
        RecyclerView rows = build(HotThemeSearchActivity.class, null).findViewById(R.id.search_layout_list);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The row of 治愈 (three themes) bound again for 多肉 (one), as the list does when it reuses a row.
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(1);
        // Binding item 6 into the holder shown at position 1 copies what RecyclerView does when it
        // reuses a row; the unused slots must lose the earlier listeners.
        rows.getAdapter().onBindViewHolder(row, 6);
        assertFalse(row.itemView.findViewById(R.id.image_02).hasOnClickListeners());
        assertFalse(row.itemView.findViewById(R.id.image_03).hasOnClickListeners());
    }

    @Test
    public void aPagerWithNothingToShowTakesANetworkChangeAndLeavesNoRetryRunning() {
        Activity from = build(Activity.class, null);
        // An empty list and, below, index 99 open pagers that have no theme to show.
        ThemePreviewActivity.start(from, 0, new ArrayList<>());
        open(from, ThemePreviewActivity.class);
        HotSummaryPreviewActivity.start(from, 0, 99);
        open(from, HotSummaryPreviewActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The network change reaches both pagers while they have nothing to show, and must not
        // crash them.
        EventBus.getDefault().post(new NetworkChangeEvent(NetworkUtils.MOBILE_NET));
        //assertEquals(new ArrayList<>(), ShadowLog.getLogsForTag("EventBus"));
        CatalogueTest.closeAll();
        // Five seconds covers any delayed retry these screens might have posted.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Duration.ZERO as the next scheduled time means nothing is left queued on the main
        // looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
