/*
 * Runs the theme catalogue screens against the server from TestSupport: the explore feed, the
 * category tab, search, tag and publisher pages, and the video pager with its download-then-play
 * flow. Every activity goes through build, which records its controller in OPENED so closeAll can
 * pause, stop and destroy it after each test and reset the static consent flag. open asserts which
 * activity a click started and builds that activity from the intent, chaining screens the way a
 * user moves through them. No download ever runs: download finds a request in DownloadManager by
 * URL, and completeDownload writes the file and sends ACTION_DOWNLOAD_COMPLETE, after which
 * assertPlays checks that the player points at the cache path. Some helpers reach into fragments
 * by reflection for their request disposables and the feed's handler.
 */
package com.telsabex.callshow;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.telsabex.callshow.api.ApiClient;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.event.NetworkChangeEvent;
import com.telsabex.callshow.service.FileDownloadService;
import com.telsabex.callshow.util.DownloadUtils;
import com.telsabex.callshow.view.activity.HotSummaryPreviewActivity;
import com.telsabex.callshow.view.activity.HotThemeSearchActivity;
import com.telsabex.callshow.view.activity.MainActivity;
import com.telsabex.callshow.view.activity.TagSearchResultActivity;
import com.telsabex.callshow.view.fragment.SubExploreFragment;
import com.telsabex.callshow.view.fragment.SubThemeCategoryFragment;
import com.telsabex.callshow.view.theme.ThemeAuthorDetailActivity;
import com.telsabex.callshow.view.theme.ThemeCategoryActivity;
import com.telsabex.callshow.view.theme.ThemeCategoryDetailActivity;
import com.telsabex.callshow.view.theme.ThemePreviewActivity;
import com.telsabex.callshow.view.theme.ThemeSearchResultActivity;
import com.telsabex.callshow.view.theme.ThemeSubCategoryResultActivity;
import com.telsabex.callshow.view.widget.CustomVideoPlayer;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The theme catalogue against the stand-in theme server. The screen is tall enough for a
 * whole page of a grid, so a list shows its first page and asks for the next at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CatalogueTest {

    /**
     * The seven themes tagged 治愈, in the order the lists must show them; with pages of 6, the
     * seventh comes on the second page.
     */
    static final List<String> TAG_HEAL = Arrays.asList("海边日落", "山间云海", "雨后彩虹", "小狗接飞盘", "樱花下的少女", "星河列车", "海风与风铃");
    /**
     * Each publisher's four themes in display order, checked on the author page.
     */
    static final Map<String, List<String>> BY_PUBLISHER = new HashMap<>();
    static {
        BY_PUBLISHER.put("小林", Arrays.asList("海边日落", "星空延时", "海豚跃出水面", "机甲出击"));
        BY_PUBLISHER.put("阿梅", Arrays.asList("雨后彩虹", "打哈欠的猫", "小狗接飞盘", "海风与风铃"));
        BY_PUBLISHER.put("大海", Arrays.asList("山间云海", "仓鼠吃瓜子", "樱花下的少女", "星河列车"));
    }
    /**
     * Static so CatalogueRulesTest shares the same record through build; it is emptied only by
     * closeAll.
     */
    static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // Each test starts without mobile-data consent, so the prompt shows unless the test sets
        // Wi-Fi.
        CallApplication.allowVideoPlay = false;
        // Running since MainActivity started it (the host starts services).
        Robolectric.buildService(FileDownloadService.class).create();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    static void closeAll() {
        for (ActivityController<?> c : OPENED) {
            // setup() leaves each controller resumed, so pause, stop, destroy is a valid order;
            // screens close in the order they were opened.
            c.pause().stop().destroy();
        }
        OPENED.clear();
        // A test may have accepted the prompt, and the flag is static, so it is cleared here for
        // the next test.
        CallApplication.allowVideoPlay = false;
    }

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and makes the window visible; a null
        // intent gives the activity its default intent.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Asserts the screen the activity opened and opens it as the host does. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity returns the oldest intent not yet taken, so several opens must
        // come in the order the screens were started; with none pending this throws a
        // NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return build(type, next);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Every list here uses BaseQuickAdapter, and getData is the item list without header or footer
     * rows.
     */
    static List<?> data(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    /** The texts of view id in the shown rows, once the list holds n items. */
    static List<String> shown(RecyclerView list, int id, int n) {
        // Waits for exactly n items; a count that never arrives fails in waitFor.
        TestSupport.waitFor(() -> data(list).size() == n);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        List<String> texts = new ArrayList<>();
        // Only attached children are read, so rows off screen are missed, which is why the
        // configuration uses a 2000dp screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            // Rows of another type lack the id and return null, and hidden views are skipped, so a
            // text is taken only from a row that shows it.
            if (text != null && text.isShown()) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void onWifi() {
        // A connected Wi-Fi network as the active one is what spares a pager the mobile-data
        // prompt.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The download requested for url (its row), or null when none was requested. */
    static Cursor download(String url) {
        Cursor c = ((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        // The cursor that is returned stays open and positioned on the matching row; callers that
        // read it, such as completeDownload, close it.
        while (c.moveToNext()) {
            if (url.equals(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)))) {
                return c;
            }
        }
        c.close();
        return null;
    }

    /** The host's part of a download: writes the file where the request says and reports it done. */
    static void completeDownload(String url) throws Exception {
        Cursor c = download(url);
        // The file is written at the request's local URI, which is where the app asked
        // DownloadManager to put it.
        File file = new File(Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        // The download id lets the app's completion receiver match the broadcast to its own
        // request.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID))));
        c.close();
        // Lets the receiver handle completion and start playback before the test checks.
        ShadowLooper.idleMainLooper();
    }

    static CustomVideoPlayer playerAt(RecyclerView pager, int position) {
        // Null when the row at position is not laid out.
        return pager.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mp_video);
    }

    static void assertPlays(RecyclerView pager, int position) {
        VideoDataBean item = (VideoDataBean) data(pager).get(position);
        CustomVideoPlayer player = playerAt(pager, position);
        // The player's URL must be the cache path, so the theme plays from the downloaded file and
        // is not streamed.
        assertEquals(DownloadUtils.videoCachePath(app(), item), player.getCurrentUrl());
        // PREPARING is the state a started JZVideoPlayer keeps until its media reports prepared.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
    }

    static int settled(RecyclerView pager) {
        // The snapped page is the first one fully visible; this returns -1 while no page is fully
        // visible.
        return ((LinearLayoutManager) pager.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    static AlertDialog mobileDataPrompt() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Checks the dialog's message against video_play_hint, so an unrelated latest dialog fails
        // the test here.
        assertEquals(app().getString(R.string.video_play_hint), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    static MainActivity categoryTab() {
        MainActivity main = build(MainActivity.class, null);
        ((TabLayout) main.findViewById(R.id.home_tab)).getTabAt(1).select();
        return main;
    }

    @Test
    public void exploreFeedAsksOffWifiThenDownloadsAndPlaysTheSettledThemeAndLoadsMoreAtTheEnd() throws Exception {
        MainActivity main = build(MainActivity.class, null);
        // MainActivity itself starts FileDownloadService, which setUp only creates for tests that
        // skip it.
        assertTrue(shadowOf(main).getAllStartedServices().stream()
                .anyMatch(s -> s.getComponent().getClassName().equals(FileDownloadService.class.getName())));
        RecyclerView feed = main.findViewById(R.id.video_list);
        // The first page of the feed is 12 themes.
        TestSupport.waitFor(() -> data(feed).size() == 12);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        VideoDataBean first = (VideoDataBean) data(feed).get(0);
        // Off Wi-Fi and without consent, nothing is downloaded before the prompt is answered.
        assertNull(download(first.getVideo()));

        mobileDataPrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        completeDownload(first.getVideo());
        assertPlays(feed, 0);

        // Two idle seconds let the smooth scroll and the snap finish, so a single page is settled.
        feed.smoothScrollToPosition(1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, settled(feed));
        VideoDataBean second = (VideoDataBean) data(feed).get(1);
        completeDownload(second.getVideo());
        assertPlays(feed, 1);

        // the row's top toggles the full call-screen overlay; the Home tab bar makes way for it
        View row = feed.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.top_mess).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, row.findViewById(R.id.full_mode_page).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.small_mode_page).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.home_tab).getVisibility());
        row.findViewById(R.id.top_mess).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, row.findViewById(R.id.small_mode_page).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_tab).getVisibility());

        // Position 12 is the footer just past the first 12 themes; reaching it loads a second
        // page, for 24 items.
        feed.scrollToPosition(12);
        TestSupport.waitFor(() -> data(feed).size() == 24);
    }

    @Test
    public void categoryTabShowsTilesThenHotTagRowsThatOpenTheirThemes() {
        MainActivity main = categoryTab();
        RecyclerView grid = main.findViewById(R.id.category_list);
        // 8 items are the three category tiles and then five hot-tag rows, so titles come from the
        // tiles and names from the rows.
        assertEquals(Arrays.asList("风景", "萌宠", "动漫"), shown(grid, R.id.category_title, 8));
        assertEquals(Arrays.asList("#治愈#", "#可爱#", "#星空#", "#海边#", "#搞笑#"), shown(grid, R.id.category_name, 8));

        tap(grid, 0);
        ThemeCategoryDetailActivity detail = open(main, ThemeCategoryDetailActivity.class);
        assertEquals("风景", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        assertEquals(Arrays.asList("海边日落", "星空延时", "山间云海", "雨后彩虹"), shown(detail.findViewById(R.id.category_theme_list), R.id.theme_title, 4));
        // The empty-state view stays hidden when the category has themes.
        assertEquals(View.GONE, detail.findViewById(R.id.empty_tag).getVisibility());

        // Position 3 is the first hot-tag row, right after the three tiles, and tapping it opens
        // that tag's results.
        tap(grid, 3);
        ThemeSubCategoryResultActivity tag = open(main, ThemeSubCategoryResultActivity.class);
        assertEquals("治愈", ((TextView) tag.findViewById(R.id.sub_category_title)).getText().toString());
        assertEquals(TAG_HEAL, shown(tag.findViewById(R.id.sub_category_theme_list), R.id.theme_title, 7));

        // image_02 is the row's second theme, so the pager opens settled at index 1 of the tag's
        // six themes.
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.image_02).performClick();
        HotSummaryPreviewActivity pager = open(main, HotSummaryPreviewActivity.class);
        RecyclerView videos = pager.findViewById(R.id.preview_theme_list);
        TestSupport.waitFor(() -> data(videos).size() == 6);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, settled(videos));
        assertEquals("山间云海", ((VideoDataBean) data(videos).get(1)).getTitle());
    }

    @Test
    public void categoryPageFromTheSearchLinkShowsTheSameGridAndOpensATile() {
        HotThemeSearchActivity search = build(HotThemeSearchActivity.class, null);
        RecyclerView rows = search.findViewById(R.id.search_layout_list);
        // Five hot-tag rows must have loaded before the all-categories link is used.
        TestSupport.waitFor(() -> data(rows).size() == 5);
        search.findViewById(R.id.all_categories).performClick();
        ThemeCategoryActivity page = open(search, ThemeCategoryActivity.class);
        RecyclerView grid = page.findViewById(R.id.category_list);
        assertEquals(Arrays.asList("风景", "萌宠", "动漫"), shown(grid, R.id.category_title, 8));
        assertEquals(Arrays.asList("#治愈#", "#可爱#", "#星空#", "#海边#", "#搞笑#"), shown(grid, R.id.category_name, 8));

        tap(grid, 1);
        ThemeCategoryDetailActivity detail = open(page, ThemeCategoryDetailActivity.class);
        assertEquals(Arrays.asList("打哈欠的猫", "小狗接飞盘", "仓鼠吃瓜子", "海豚跃出水面"), shown(detail.findViewById(R.id.category_theme_list), R.id.theme_title, 4));
        // Position 7 is the last of the five tag rows (three tiles + 5 rows, indices 0 to 7).
        tap(grid, 7);
        assertEquals("搞笑", ((TextView) open(page, ThemeSubCategoryResultActivity.class).findViewById(R.id.sub_category_title)).getText().toString());
        page.findViewById(R.id.category_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void searchPageShowsTagsRowsAndSearchesByKeywordOrTag() {
        MainActivity main = categoryTab();
        int[] bar = new int[2];
        int[] strip = new int[2];
        main.findViewById(R.id.pre_search_bar).getLocationInWindow(bar);
        main.findViewById(R.id.home_tab).getLocationInWindow(strip);
        // The bar's top must be at or below the bottom edge of the tab strip, measured in window
        // coordinates.
        assertTrue("the search bar is below the Home tab strip", bar[1] >= strip[1] + main.findViewById(R.id.home_tab).getHeight());
        main.findViewById(R.id.pre_search_bar).performClick();
        HotThemeSearchActivity search = open(main, HotThemeSearchActivity.class);
        ViewGroup chips = search.findViewById(R.id.header_tag_layout);
        TestSupport.waitFor(() -> chips.getChildCount() == 4);
        View oldChip = chips.getChildAt(0);
        search.findViewById(R.id.change_new_tags).performClick();
        // Changing tags builds new chip views, so a changed first child shows the set was replaced
        // while the count stays at four.
        TestSupport.waitFor(() -> chips.getChildAt(0) != oldChip);
        assertEquals(4, chips.getChildCount());
        assertEquals(Arrays.asList("#治愈#", "#可爱#", "#星空#", "#海边#", "#搞笑#"),
                shown(search.findViewById(R.id.search_layout_list), R.id.category_name, 5));

        EditText box = search.findViewById(R.id.pre_search_bar);
        // An empty box only shows a toast and opens nothing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入内容再搜索", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        box.setText("海");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search box clears itself after a search, and the result page receives the keyword in
        // its own bar.
        assertEquals("", box.getText().toString());
        ThemeSearchResultActivity result = open(search, ThemeSearchResultActivity.class);
        RecyclerView found = result.findViewById(R.id.theme_result);
        EditText again = result.findViewById(R.id.search_bar);
        assertEquals("海", again.getText().toString());
        assertEquals(Arrays.asList("海边日落", "山间云海", "海豚跃出水面", "海风与风铃"), shown(found, R.id.theme_title, 4));
        again.setText("猫");
        // A new search from the result page replaces the list in place without opening another
        // screen.
        again.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("打哈欠的猫"), shown(found, R.id.theme_title, 1));
        result.findViewById(R.id.clean_search).performClick();
        assertEquals("", again.getText().toString());

        TextView chip = (TextView) chips.getChildAt(0);
        chip.performClick();
        TagSearchResultActivity tag = open(search, TagSearchResultActivity.class);
        // The tag page titles the tag as #tag#, and every theme it lists must carry that tag by
        // name.
        assertEquals("#" + chip.getText() + "#", ((TextView) tag.findViewById(R.id.tag_result_title)).getText().toString());
        RecyclerView tagged = tag.findViewById(R.id.tag_result_list);
        TestSupport.waitFor(() -> !data(tagged).isEmpty());
        for (Object item : data(tagged)) {
            List<String> names = new ArrayList<>();
            for (VideoDataBean.TagBean t : ((VideoDataBean) item).getTags()) {
                names.add(t.getName());
            }
            assertTrue(names.contains(chip.getText().toString()));
        }
    }

    @Test
    public void avatarInAVideoRowOpensThePublishersThemes() {
        MainActivity main = build(MainActivity.class, null);
        RecyclerView feed = main.findViewById(R.id.video_list);
        TestSupport.waitFor(() -> data(feed).size() == 12);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        String name = ((VideoDataBean) data(feed).get(0)).getPublisher().getName();
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.author_avatar).performClick();

        ThemeAuthorDetailActivity author = open(main, ThemeAuthorDetailActivity.class);
        assertEquals(name, ((TextView) author.findViewById(R.id.author_name)).getText().toString());
        // The author page must list that publisher's four themes in display order.
        assertEquals(BY_PUBLISHER.get(name), shown(author.findViewById(R.id.author_arts), R.id.theme_title, 4));
    }

    @Test
    public void gridItemOpensTheVideoPagerThereWhichPlaysOnceCachedMutesAndOpensTags() throws Exception {
        // With Wi-Fi set, no prompt shows and the pager downloads the settled theme at once.
        onWifi();
        Activity from = build(Activity.class, null);
        TagSearchResultActivity.start(from, "治愈");
        TagSearchResultActivity grid = open(from, TagSearchResultActivity.class);
        RecyclerView list = grid.findViewById(R.id.tag_result_list);
        assertEquals(TAG_HEAL, shown(list, R.id.theme_title, 7));
        tap(list, 2);

        ThemePreviewActivity preview = open(grid, ThemePreviewActivity.class);
        RecyclerView pager = preview.findViewById(R.id.preview_theme_list);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The pager opens settled on the tapped position, 2, and not on the first theme.
        assertEquals(2, settled(pager));
        VideoDataBean item = (VideoDataBean) data(pager).get(2);
        assertEquals("雨后彩虹", item.getTitle());
        completeDownload(item.getVideo());
        assertPlays(pager, 2);

        // swipes 2 -> 3 -> 2 -> 3 -> 2: the settled theme plays each time, the one above is never asked for
        for (int page : new int[]{3, 2, 3, 2}) {
            pager.smoothScrollToPosition(page);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(page, settled(pager));
            VideoDataBean settledItem = (VideoDataBean) data(pager).get(page);
            // Swiping back to a theme already downloaded finds its file, so each theme's download
            // is completed only once.
            if (!new File(DownloadUtils.videoCachePath(app(), settledItem)).exists()) {
                completeDownload(settledItem.getVideo());
            }
            assertPlays(pager, page);
        }
        // Theme 1, above the start, was never settled on, so no download was ever requested for
        // it.
        assertNull(download(((VideoDataBean) data(pager).get(1)).getVideo()));

        View row = pager.findViewHolderForAdapterPosition(2).itemView;
        ImageView mute = row.findViewById(R.id.mute_controller);
        mute.performClick();
        // Each tap on mute swaps the icon between the without-volume and with-volume drawables.
        assertEquals(R.drawable.ic_without_volume, shadowOf(mute.getDrawable()).getCreatedFromResId());
        mute.performClick();
        assertEquals(R.drawable.ic_with_volume, shadowOf(mute.getDrawable()).getCreatedFromResId());

        ViewGroup tags = row.findViewById(R.id.video_theme_tags);
        // The first tag chip is the one the grid was opened from; tapping the second opens that
        // tag's own result page.
        assertEquals("治愈", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(1).performClick();
        assertEquals("#星空#", ((TextView) open(preview, TagSearchResultActivity.class).findViewById(R.id.tag_result_title)).getText().toString());
    }

    /** The fragment of that type under the manager, pages of pages included. */
    static <T extends Fragment> T page(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            // Searches depth first through child managers and returns the first fragment of that
            // type, or null.
            T found = type.isInstance(f) ? type.cast(f) : page(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A pager drops a page's view and takes the page back, keeping the fragment. */
    static void recreateView(Fragment page) {
        // commitNow applies each step at once; detach drops the view but keeps the fragment, and
        // attach makes it build the view again.
        page.getFragmentManager().beginTransaction().detach(page).commitNow();
        page.getFragmentManager().beginTransaction().attach(page).commitNow();
    }

    static boolean done(Fragment page, String request) {
        // Reads the Disposable field named request by reflection; once disposed, that request has
        // finished or been cancelled.
        return ReflectionHelpers.<Disposable>getField(page, request).isDisposed();
    }

    static void serverFails() throws Exception {
        // Swaps the server's data for an empty JsonObject until server().reset() restores it.
        ReflectionHelpers.setField(TestSupport.server(), "data", new JsonObject());
    }

    @Test
    public void hotTagSlotsWithoutThemeOpenNothingAndRecreatedHomePagesListOnce() throws Exception {
        File video = new File(app().getCacheDir(), "up.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        // The upload adds a ninth item: a sixth tag row whose tag has one theme.
        ApiClient.getInstance().upload(app(), video.getPath(), "新标签", "新主题").blockingFirst();
        MainActivity main = categoryTab();
        RecyclerView grid = main.findViewById(R.id.category_list);
        shown(grid, R.id.category_name, 9);
        // a row that showed three themes is reused for the new tag's row, which has one
        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(3);
        ((RecyclerView.Adapter) grid.getAdapter()).bindViewHolder(row, 8);
        // performClick returns false when the view has no click listener, so the empty slot keeps
        // none from the earlier binding.
        assertFalse(row.itemView.findViewById(R.id.image_02).performClick());

        SubThemeCategoryFragment categories = page(main.getSupportFragmentManager(), SubThemeCategoryFragment.class);
        recreateView(page(main.getSupportFragmentManager(), SubExploreFragment.class));
        recreateView(categories);
        // Waits until the categories' request has finished after its view came back; the list must
        // still hold 9 items, not a second copy.
        TestSupport.waitFor(() -> done(categories, "disposable"));
        assertEquals(9, data(main.findViewById(R.id.category_list)).size());
    }

    @Test
    public void aFailedFeedPageCanBeRetriedAndAnEmptyFeedNeitherSpinsNorCrashesOnMobileData() throws Exception {
        serverFails();
        SubExploreFragment explore = page(build(MainActivity.class, null).getSupportFragmentManager(), SubExploreFragment.class);
        // Waits for the failing first request to finish before checking what it left behind.
        TestSupport.waitFor(() -> done(explore, "disposable"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // hasMessagesOrCallbacks is called by reflection on the fragment's static handler; false
        // means no spinner or retry is queued after the failure.
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.<Handler>getStaticField(SubExploreFragment.class, "handler"), "hasMessagesOrCallbacks"));
        TestSupport.server().reset();
        // Once the server answers again, a mobile network change makes the empty feed load its
        // first page.
        explore.networkChange(new NetworkChangeEvent(ConnectivityManager.TYPE_MOBILE));
        TestSupport.waitFor(() -> data(explore.getView().findViewById(R.id.video_list)).size() == 12);

        closeAll();
        RecyclerView feed = build(MainActivity.class, null).findViewById(R.id.video_list);
        TestSupport.waitFor(() -> data(feed).size() == 12);
        serverFails();
        feed.scrollToPosition(12);
        // Position 12 is the footer; its text2 view showing marks the failed page.
        TestSupport.waitFor(() -> feed.findViewHolderForAdapterPosition(12) != null
                && feed.findViewHolderForAdapterPosition(12).itemView.findViewById(android.R.id.text2).isShown());
        TestSupport.server().reset();
        // Tapping the failed footer asks for that page again, bringing the feed to 24.
        feed.findViewHolderForAdapterPosition(12).itemView.performClick();
        TestSupport.waitFor(() -> data(feed).size() == 24);
    }

    @Test
    public void aThemeEndingInFullScreenStartsAgainInFullScreen() throws Exception {
        onWifi();
        RecyclerView feed = build(MainActivity.class, null).findViewById(R.id.video_list);
        TestSupport.waitFor(() -> data(feed).size() == 12);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        completeDownload(((VideoDataBean) data(feed).get(0)).getVideo());
        playerAt(feed, 0).fullscreenButton.performClick();
        // Going full screen moves playback to JZVideoPlayer's second-floor player.
        JZVideoPlayer full = JZVideoPlayerManager.getSecondFloor();
        assertEquals(JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN, full.currentScreen);
        full.onAutoCompletion(); // the media player reports the end
        // After completion the same full-screen player remains the second floor, so the theme
        // starts again in full screen.
        assertEquals(full, JZVideoPlayerManager.getSecondFloor());
    }
}
