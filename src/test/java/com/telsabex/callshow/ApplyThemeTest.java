/*
 * Gives the theme tests a shared host: host starts the fake server, empties the greenDAO tables,
 * grants permissions and registers fake contacts and media providers, then loads the server's
 * themes into the static list. Helpers open a ThemePreviewActivity at a row, tap the latest popup,
 * read the next started activity, fake a downloaded video with an audio track, ring the call
 * service and run the live wallpaper engine. ApplyRulesTest imports these statically. The tests
 * click through a row's menus and check the ringtone, preferences, contact rows, wallpaper player
 * and likes that result.
 */
package com.telsabex.callshow;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaExtractor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.jingya.cryption.CryptionJNI;
import com.telsabex.callshow.api.ApiClient;
import com.telsabex.callshow.bean.ThemeData;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.bean.VideoThemeBean;
import com.telsabex.callshow.dao.DaoSession;
import com.telsabex.callshow.dao.PreferenceUtils;
import com.telsabex.callshow.entity.ContactsEntity;
import com.telsabex.callshow.service.CallService;
import com.telsabex.callshow.service.LiveWallpaperService;
import com.telsabex.callshow.util.CollectedDatabaseUtils;
import com.telsabex.callshow.util.DownloadUtils;
import com.telsabex.callshow.util.GreenDaoUtil;
import com.telsabex.callshow.view.activity.MainActivity;
import com.telsabex.callshow.view.adapter.ContactAdapter;
import com.telsabex.callshow.view.contacts.ContactsActivity;
import com.telsabex.callshow.view.theme.ThemePreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Applying a theme from a video row - call show, for contacts, wallpaper, likes and favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.DeviceMediaExtractor.class)
public class ApplyThemeTest {
    /**
     * These fields are static so ApplyRulesTest can import them; host reassigns all three before
     * every test.
     */
    static Application app;
    static List<VideoDataBean> themes;
    static DaoSession db;

    /** The host's media store: inserted rows by _id, their file in _data. */
    public static class Media extends ContentProvider {
        /**
         * The list is static and shared by every provider instance the platform creates, so host
         * clears it before each test.
         */
        static final List<ContentValues> ROWS = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids are list positions counted from 1: the third insert gets _id 3 and lives at
            // ROWS.get(2), which lets a test turn a ringtone uri back into its row.
            values.put("_id", ROWS.size() + 1);
            ROWS.add(values);
            return ContentUris.withAppendedId(uri, ROWS.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            for (ContentValues row : ROWS) {
                // Only args[0] is read, as the file path, and a row without a title counts as
                // deleted and is never matched.
                if (row.getAsString("_data").equals(args[0]) && row.containsKey("title")) {
                    cursor.addRow(new Object[]{row.get("_id"), args[0]});
                }
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            for (ContentValues row : ROWS) {
                if (row.getAsString("_data").equals(args[0])) {
                    // Deleting only strips the title, so the row stays in the list and every later
                    // _id still equals its index plus one; the count returned is always 0.
                    row.remove("title");
                }
            }
            return 0;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        host();
    }

    /** Server, clean stores, every permission the repair check asks for, the host's contacts and media store. */
    static void host() throws Exception {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        db = GreenDaoUtil.getInstance().getDaoSession();
        // The three tables are emptied so each test starts with no likes, contact themes or theme
        // rows.
        db.getCollectedEntityDao().deleteAll();
        db.getContactsEntityDao().deleteAll();
        db.getThemeEntityDao().deleteAll();
        TestSupport.grantAll(app);
        Robolectric.setupContentProvider(TestSupport.Contacts.class, ContactsContract.AUTHORITY);
        // Registering under MediaStore.AUTHORITY sends the app's media-store calls to Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Media.ROWS.clear();
        themes = list();
    }

    static List<VideoDataBean> list() throws Exception {
        // Fetches getSortById(1, 1) from the server; the body goes through CryptionJNI.a, and Gson
        // keeps the data list.
        return new Gson().fromJson(CryptionJNI.a(ApiClient.getInstance().getSortById(1, 1).blockingFirst().string()),
                VideoThemeBean.class).getData();
    }

    /** The host has downloaded the theme: its file is where the app caches it, with an audio track. */
    static File cache(VideoDataBean theme) throws Exception {
        // videoCachePath is where the app looks for a downloaded theme, so a file here counts as
        // already cached.
        File file = new File(DownloadUtils.videoCachePath(app, theme));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[64]);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8);
        // ShadowMediaExtractor serves this mono 44100 Hz AAC track, with 32 bytes of samples, for
        // the file's path, so the audio extraction has a track to cut.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), audio, new byte[32]);
        return file;
    }

    static View row(int position) {
        Intent intent = new Intent(app, ThemePreviewActivity.class)
                .putExtra("com.telsabex.callshow.theme_layout_position", position)
                .putParcelableArrayListExtra("com.telsabex.callshow.theme_list", new ArrayList<>(themes));
        ThemePreviewActivity activity = Robolectric.buildActivity(ThemePreviewActivity.class, intent).setup().get();
        // Idling runs posted work so the list lays out its rows; findViewByPosition returns null
        // for a row that was not laid out.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.preview_theme_list);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Taps a view of the popup last shown. */
    static void tapPopup(int id) {
        // Only the popup shown most recently is searched, so each call must come after the click
        // that opened it.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static Intent started(View view) {
        // Takes the next activity started by the row's activity, or null when none was started.
        return shadowOf((Activity) view.getContext()).getNextStartedActivity();
    }

    /** The like count the server now lists for the theme. */
    static int likes(VideoDataBean theme) {
        try {
            // get throws when the theme is missing from the first page, and the catch turns that
            // into a failed assertion that waitFor lambdas can raise.
            return list().stream().filter(t -> t.getTheme_id() == theme.getTheme_id()).findFirst().get().getLike_count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void setAsCallShowCutsTheRingtoneFromTheVideo() throws Exception {
        VideoDataBean theme = themes.get(0);
        cache(theme);
        View row = row(0);
        row.findViewById(R.id.set_call_show).performClick();
        tapPopup(R.id.set_as_default);
        // Each tap searches the latest popup, so set_as_default must open the popup that holds
        // replace_ringtone.
        tapPopup(R.id.replace_ringtone);

        // audioCachePath, keyed by the video url, is where the cut ringtone is expected.
        File audio = new File(DownloadUtils.audioCachePath(app, theme.getVideo()));
        assertTrue(audio.length() > 0);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The ringtone uri's id minus one is the Media row's index, and that row's _data must be
        // the cut audio file.
        assertEquals(audio.getAbsolutePath(), Media.ROWS.get((int) ContentUris.parseId(ringtone) - 1).get("_data"));
        assertEquals(theme.getVideo(), PreferenceUtils.getString(app, "selected_url"));
        // selected_bean is stored as JSON that parses as ThemeData.Theme.
        assertEquals(theme.getTitle(), new Gson().fromJson(PreferenceUtils.getString(app, "selected_bean"), ThemeData.Theme.class).getTitle());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.set_ok_btn).isShown());

        row.findViewById(R.id.set_call_show).performClick();
        // Opened again, the menu's tv_default item now carries the current-show label.
        assertEquals("当前来电秀", ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_default)).getText());
    }

    @Test
    public void setForSomeoneStoresTheContactsWhoseCallsPlayIt() throws Exception {
        VideoDataBean theme = themes.get(1);
        File video = cache(theme);
        View row = row(1);
        row.findViewById(R.id.set_call_show).performClick();
        tapPopup(R.id.set_for_someone);
        // set_for_someone opens ContactsActivity instead of applying the theme directly.
        Intent intent = started(row);
        assertEquals(ContactsActivity.class.getName(), intent.getComponent().getClassName());

        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
        RecyclerView list = contacts.findViewById(R.id.contacts_list);
        // Each contact in the expected list follows its letter header.
        assertEquals(Arrays.asList("A", "Alice", "L", "李四", "Z", "张三"), TestSupport.texts(list));
        // Position 5 is the last entry, the contact under Z.
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        contacts.findViewById(R.id.contacts_confirm).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(contacts.isFinishing());
        ContactsEntity stored = db.getContactsEntityDao().loadAll().get(0);
        assertEquals("张三", stored.getName());
        // The contact's keyword is the cached video's file name, not its url.
        assertEquals(video.getName(), stored.getKeyword());
        // themeId links the contact to a stored theme row whose name is the theme's title.
        assertEquals(theme.getTitle(), db.getThemeEntityDao().load(stored.getThemeId()).getName());

        // opened again, the list names the theme beside the contact
        contacts = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
        RecyclerView again = contacts.findViewById(R.id.contacts_list);
        assertEquals(Arrays.asList("A", "Alice", "L", "李四", "Z", "张三", theme.getTitle()), TestSupport.texts(again));
        ((ContactAdapter) again.getAdapter()).setTheme(null);
        // Idling lets the rebind caused by setTheme(null) run before the texts are read again.
        ShadowLooper.idleMainLooper();
        assertEquals("rebound without a theme, no row keeps its name", Arrays.asList("A", "Alice", "L", "李四", "Z", "张三"),
                TestSupport.texts(again));

        // a call from that contact plays the theme
        assertEquals(Uri.fromFile(video).toString(), ring("13800000001"));
    }

    /** The host rings: the call service's overlay and the video it plays, or null without one. */
    static String ring(String number) {
        // Overlays are added through the WindowManager, whose shadow records every view.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // Views shown before this ring are skipped, so a leftover overlay from an earlier call is
        // never read.
        int shown = windows.getViews().size();
        // The service is created and given one start command that carries the ringing state and
        // the number.
        Robolectric.buildService(CallService.class, new Intent().putExtra("call_state", TelephonyManager.CALL_STATE_RINGING)
                .putExtra("phone_number", number)).create().startCommand(0, 1);
        for (View view : windows.getViews().subList(shown, windows.getViews().size())) {
            VideoView video = view.findViewById(R.id.call_show_videoView);
            if (video != null) {
                // The first new view holding the call-show VideoView wins, and its uri is the
                // video the overlay plays.
                return shadowOf(video).getVideoURIString();
            }
        }
        return null;
    }

    @Test
    public void wallpaperWithoutSoundPlaysTheStoredFileMuted() throws Exception {
        VideoDataBean theme = themes.get(2);
        File video = cache(theme);
        View row = row(2);
        row.findViewById(R.id.set_wallpaper_theme).performClick();
        tapPopup(R.id.set_without_volume);
        Intent chooser = started(row);
        // The wallpaper is applied by starting the live-wallpaper change intent, with
        // LiveWallpaperService preselected in its extra.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(app, LiveWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        assertEquals(0f, engine(video), 0f);
    }

    /** The system runs the wallpaper: the engine's player source must be the file, and its volume is returned. */
    static float engine(File video) {
        // MediaInfo(1000, 0) describes a 1000 ms clip that prepares with no delay for this exact
        // path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener records every MediaPlayer built while the engine runs.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        SurfaceView surface = new SurfaceView(app);
        engine.onCreate(surface.getHolder());
        engine.onSurfaceCreated(surface.getHolder());
        // onSurfaceCreated is called twice to imitate the system recreating the surface.
        engine.onSurfaceCreated(surface.getHolder());
        assertEquals("a recreated surface plays on the same player", 1, players.size());
        // Idling lets posted work such as preparation run before the source and volume are read.
        ShadowLooper.idleMainLooper();
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(video.getAbsolutePath()), player.getDataSource());
        // Only the left volume is returned: 0 means muted and 1 full.
        return player.getLeftVolume();
    }

    @Test
    @Config(qualifiers = "h780dp")
    public void likingStoresTheFavouriteShownInTheAboutTab() throws Exception {
        VideoDataBean theme = themes.get(3);
        // The count is read from the server before the like, so the later waits compare against
        // it.
        int likes = likes(theme);
        View like = row(3).findViewById(R.id.like_theme);
        like.performClick();
        assertTrue(CollectedDatabaseUtils.themeHasCollected(theme.getTheme_id()));
        // The server's count changes after the click returns, so it is polled until it rises by
        // one.
        TestSupport.waitFor(() -> likes(theme) == likes + 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = favourites(main, 1);
        // The grid shows the title and the like_count held in themes, which was fetched before
        // this like.
        assertEquals(Arrays.asList(theme.getTitle(), String.valueOf(theme.getLike_count())), TestSupport.texts(grid));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemePreviewActivity.class.getName(), open.getComponent().getClassName());
        List<VideoDataBean> shown = open.getParcelableArrayListExtra("com.telsabex.callshow.theme_list");
        // The preview opened from a favourite gets a list headed by that theme.
        assertEquals(theme.getTheme_id(), shown.get(0).getTheme_id());

        like.performClick();
        assertFalse(CollectedDatabaseUtils.themeHasCollected(theme.getTheme_id()));
        // A second click unlikes: the local record goes and the server count returns to its
        // starting value.
        TestSupport.waitFor(() -> likes(theme) == likes);
    }

    /** Opens the About tab and waits for its favourites grid to show the given number of themes. */
    static RecyclerView favourites(MainActivity main, int themes) {
        ((TabLayout) main.findViewById(R.id.main_tab)).getTabAt(1).select();
        // favourite_list belongs to the About tab, index 1 of main_tab.
        RecyclerView grid = main.findViewById(R.id.favourite_list);
        // waitFor polls because the page arrives from the server after the tab opens.
        TestSupport.waitFor(() -> ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size() == themes);
        // Advancing the main looper by 100 ms runs work posted with short delays, so the rows are
        // laid out before callers read them.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        return grid;
    }

}
