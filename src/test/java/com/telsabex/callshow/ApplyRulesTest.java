/*
 * Checks the rules under applying a theme, against the fake server, media store and contacts that
 * ApplyThemeTest.host sets up, reusing that class's static app, themes and helpers. Each test
 * drives real activities through row, tapPopup and started, then reads preferences, the Media
 * rows, the local collected table and the server's favourites. Because that state is static, setUp
 * must rebuild it before every test.
 */
package com.telsabex.callshow;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingya.cryption.CryptionJNI;
import com.telsabex.callshow.api.ApiClient;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.bean.VideoThemeBean;
import com.telsabex.callshow.dao.AppSettings;
import com.telsabex.callshow.dao.PreferenceUtils;
import com.telsabex.callshow.entity.CollectedEntity;
import com.telsabex.callshow.service.LiveWallpaperService;
import com.telsabex.callshow.util.CollectedDatabaseUtils;
import com.telsabex.callshow.util.RingtoneUtil;
import com.telsabex.callshow.view.activity.MainActivity;
import com.telsabex.callshow.view.fragment.SubUserFavouriteFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static com.telsabex.callshow.ApplyThemeTest.Media;
import static com.telsabex.callshow.ApplyThemeTest.app;
import static com.telsabex.callshow.ApplyThemeTest.cache;
import static com.telsabex.callshow.ApplyThemeTest.row;
import static com.telsabex.callshow.ApplyThemeTest.started;
import static com.telsabex.callshow.ApplyThemeTest.tapPopup;
import static com.telsabex.callshow.ApplyThemeTest.themes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules beneath applying a theme: ringtone defaults, the apply branches, wallpaper sound, likes with a token. */
@RunWith(RobolectricTestRunner.class)
public class ApplyRulesTest {

    @Before
    public void setUp() throws Exception {
        // host refetches themes and empties Media.ROWS and the greenDAO tables, which would
        // otherwise keep the previous test's rows.
        ApplyThemeTest.host();
    }

    @Test
    public void settingARingtoneMovesTheDefaultsThatPointedAtTheFilesOldRow() throws Exception {
        File audio = new File(app.getFilesDir(), "a.mp3");
        // The first call inserts the file's first media row, which Media numbers 1.
        RingtoneUtil.setRing(app, RingtoneManager.TYPE_RINGTONE, audio.getAbsolutePath(), "a");
        Uri first = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        Uri other = Uri.parse("content://media/internal/audio/media/99");
        // The alarm default is pointed at that same row and the notification default at an
        // unrelated uri, so the second call can be seen to move only the defaults that matched the
        // old row.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, first);
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, other);

        // Setting the same file again ends on a new row: the expected id 2 is Media's second
        // insert, since Media numbers each row as the list size plus one.
        RingtoneUtil.setRing(app, RingtoneManager.TYPE_RINGTONE, audio.getAbsolutePath(), "a");
        Uri second = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertEquals(2, ContentUris.parseId(second));
        assertEquals(second, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        assertEquals(other, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void keepingTheRingtoneSkipsTheCutAndAnUncachedVideoAppliesNothing() throws Exception {
        VideoDataBean theme = themes.get(0);
        cache(theme);
        row(0).findViewById(R.id.call_set_default_button).performClick();
        tapPopup(R.id.keep_ringtone);
        assertEquals(theme.getVideo(), PreferenceUtils.getString(app, "selected_url"));
        // An empty media store means no ringtone was cut from the video or registered.
        assertTrue(Media.ROWS.isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.set_ok_btn).isShown());

        // not downloaded yet: the loading dialog closes and the selection stays
        View row = row(1);
        // Row 1's theme was never passed to cache, so its video file does not exist.
        row.findViewById(R.id.call_set_default_button).performClick();
        tapPopup(R.id.replace_ringtone);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(theme.getVideo(), PreferenceUtils.getString(app, "selected_url"));
    }

    @Test
    public void wallpaperWithSoundPlaysUnmutedAndAnActiveWallpaperIsOnlyConfirmed() throws Exception {
        File video = cache(themes.get(2));
        View row = row(2);
        row.findViewById(R.id.set_wallpaper_theme).performClick();
        // set_with_volume asks for sound; engine then runs the wallpaper on the cached file and
        // returns the player's left volume, where 1 means unmuted.
        tapPopup(R.id.set_with_volume);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started(row).getAction());
        assertEquals(1f, ApplyThemeTest.engine(video), 0f);

        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT"); // the user picks it in the chooser
        // With LiveWallpaperService already the active component, there is no chooser left to
        // open.
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, LiveWallpaperService.class));
        row.findViewById(R.id.set_wallpaper_theme).performClick();
        tapPopup(R.id.set_without_volume);
        // started returns null when no activity was launched, so this second choice opened
        // nothing.
        assertNull(started(row));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.isWallpaperMuteMode(app));
    }

    @Test
    @Config(qualifiers = "h780dp")
    public void withATokenLocalLikesAreUploadedOnceAndTheFavouritesComeFromTheServer() throws Exception {
        VideoDataBean local = themes.get(0);
        VideoDataBean remote = themes.get(1);
        // This like happens before any token exists, so it is held only in the local collected
        // table until the upload.
        row(0).findViewById(R.id.like_theme).performClick();
        // System.nanoTime makes the access token differ from run to run.
        AppSettings.saveTokens(app, "token-" + System.nanoTime(), "refresh");
        // The second theme is liked straight on the server under that token, so only the server
        // knows it.
        ApiClient.getInstance().likeTheme(app, remote.getTheme_id()).blockingFirst();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApplyThemeTest.favourites(main, 2);
        // waitFor polls until the app records that local likes have reached the server.
        TestSupport.waitFor(() -> AppSettings.isLocalSyncedToNet(app));
        // After syncing, the local table holds both ids in the order local then remote, and the
        // server's first favourites page lists the same two.
        assertEquals(Arrays.asList(local.getTheme_id(), remote.getTheme_id()), CollectedDatabaseUtils.queryAllCollected().stream().map(CollectedEntity::getThemeId).collect(Collectors.toList()));
        assertEquals(Arrays.asList(local.getTheme_id(), remote.getTheme_id()), serverFavourites());

        // the row shows the server's like; unliking goes to the user's list
        ImageView heart = row(1).findViewById(R.id.like_theme);
        // getCreatedFromResId tells which drawable the heart was built from.
        assertEquals(R.drawable.ic_like_on, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals(R.drawable.ic_like_off, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // Unliking removes the local record at once, while the server's list is polled down to the
        // one remaining like.
        assertFalse(CollectedDatabaseUtils.themeHasCollected(remote.getTheme_id()));
        TestSupport.waitFor(() -> serverFavourites().size() == 1);
    }

    @Test
    public void aRecycledVideoRowShowsTheAuthorLikeAndLabelOfItsNewItem() throws Exception {
        PreferenceUtils.putString(app, "selected_url", themes.get(1).getVideo());
        // Theme 1 becomes the selected call show and loses its publisher, two states that a rebind
        // must not carry over to another item.
        themes.get(1).setPublisher(null);
        View row = row(1);
        // The row's parent is the preview list; binding position 0 into the holder that showed
        // item 1 imitates RecyclerView recycling the row.
        RecyclerView list = (RecyclerView) row.getParent();
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.getChildViewHolder(row), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.author_avatar).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.like_theme).getVisibility());
        // The label must be the one for a theme that is not selected, not the previous item's.
        assertEquals("设为来电秀", ((TextView) row.findViewById(R.id.call_set_default_button)).getText().toString());
    }

    @Test
    public void aFailedFavouritesPageIsAskedAgainOnTapAndARecreatedListStartsAtTheFirstPage() throws Exception {
        AppSettings.saveTokens(app, "token-" + System.nanoTime(), "refresh");
        // Twelve likes make two favourites pages, since the grid first fills with 6 and later with
        // 12.
        ApiClient.getInstance().addLikes(app, "1,2,3,4,5,6,7,8,9,10,11,12").blockingFirst();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = ApplyThemeTest.favourites(main, 6);
        SubUserFavouriteFragment page = CatalogueTest.page(main.getSupportFragmentManager(), SubUserFavouriteFragment.class);
        // pageDisposable is read by reflection to tell when a new page request has started and
        // finished.
        Object firstPage = ReflectionHelpers.getField(page, "pageDisposable");
        // The server's data field is saved so it can be put back after CatalogueTest.serverFails.
        Object data = ReflectionHelpers.getField(TestSupport.server(), "data");
        CatalogueTest.serverFails();
        // Scrolling to position 6, just past the first page, asks for the second page, which now
        // fails.
        grid.scrollToPosition(6);
        // The wait ends only when pageDisposable is a new object and CatalogueTest.done reports it
        // finished, so the failure has been handled.
        TestSupport.waitFor(() -> ReflectionHelpers.getField(page, "pageDisposable") != firstPage && CatalogueTest.done(page, "pageDisposable"));
        ReflectionHelpers.setField(TestSupport.server(), "data", data);
        // With the server restored, tapping the item at position 6 asks for the failed page again,
        // and the grid must reach all 12.
        grid.findViewHolderForAdapterPosition(6).itemView.performClick();
        ApplyThemeTest.favourites(main, 12);

        // After the fragment's view is rebuilt, the grid must again reach 12 themes.
        CatalogueTest.recreateView(page);
        ApplyThemeTest.favourites(main, 12);
    }

    private static List<Integer> serverFavourites() {
        try {
            // Reads page 1 of the token's favourites; the body string goes through CryptionJNI.a
            // before Gson parses it, and the ids keep the server's order.
            return new Gson().fromJson(CryptionJNI.a(ApiClient.getInstance().getFavorites(app, 1).blockingFirst().string()),
                    VideoThemeBean.class).getData().stream().map(VideoDataBean::getTheme_id).collect(Collectors.toList());
        } catch (Exception e) {
            // Checked exceptions become AssertionError so waitFor lambdas can call this without a
            // try block.
            throw new AssertionError(e);
        }
    }
}
