/*
 * Drives the local-video flows end to end under Robolectric: the tools popup opens the video list,
 * its record tile leads through a music choice and a camera capture into the cropper, and the
 * cropper hands the trimmed file either to the theme preview or to the upload form. The static
 * helpers stage the host before any screen reads it: files on external storage, a media-store
 * provider whose video table is built from path/millisecond pairs, a duration for a path, and
 * extractor samples for a path. The first test checks that the trimmed bytes reach both the path
 * given to the preview and the video cache. The second walks the upload form's tag chips, the
 * empty-description toast, and an upload that a later search can find.
 */
package com.telsabex.callshow;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evledor.tiktok.clipvideo.Constant;
import com.jingya.cryption.CryptionJNI;
import com.evledor.tiktok.clipvideo.record.RecordVideoActivity;
import com.evledor.tiktok.clipvideo.record.VideoCropActivity;
import com.telsabex.callshow.api.ApiClient;
import com.telsabex.callshow.util.DownloadUtils;
import com.telsabex.callshow.view.activity.MainActivity;
import com.telsabex.callshow.view.theme.ThemePreviewActivity;
import com.telsabex.callshow.view.theme.ThemeUploadActivity;
import com.telsabex.callshow.view.videos.AudioActivity;
import com.telsabex.callshow.view.videos.VideosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local videos (tools button to the trimmed wallpaper) and the upload form. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideosTest {

    static Application app() {
        // The same Application instance serves the shadow registries (permissions, popups) and the
        // resources used in assertions.
        return RuntimeEnvironment.getApplication();
    }

    /** A file with the given bytes, its folders made. */
    static File file(File dir, String name, byte... bytes) throws IOException {
        // mkdirs returns false when the folders already exist, and that result is ignored, so
        // several files can share one folder.
        dir.mkdirs();
        File f = new File(dir, name);
        // Files.write creates the file or truncates it, so the file holds exactly the given bytes,
        // for example one byte of value 1 for the stored trip video.
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** The media framework knows the file as a video of that length. */
    static void video(File f, int millis) {
        // The duration is registered as a decimal string under the exact path string, so the code
        // under test must query the retriever with f.getPath(); for example, video(draft, 3000)
        // stores "3000".
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
    }

    /** The media store host: its video table holds these (path, milliseconds) rows. */
    static void mediaStore(final Object... pathsAndMillis) {
        // Registering under MediaStore.AUTHORITY routes every query this test's resolver makes to
        // that authority into the anonymous provider below.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            // Projection, selection, arguments and sort order are all ignored, so every query
            // returns every row in argument order.
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "album", "artist", "_display_name",
                        "mime_type", "_data", "duration", "_size", "resolution", "date_added", "date_modified"});
                // Arguments come in pairs, and i steps by two, so the _id and title follow the
                // even index: 0 and "v0", then 2 and "v2". An odd-length argument list fails at
                // pathsAndMillis[i + 1].
                for (int i = 0; i < pathsAndMillis.length; i += 2) {
                    // The duration is passed through unchanged; with (trip.mp4, 5000), the list
                    // shows "0:05". The size, resolution and dates are fixed filler that no
                    // assertion reads.
                    c.addRow(new Object[]{i, "v" + i, null, null, "v" + i + ".mp4", "video/mp4",
                            pathsAndMillis[i].toString(), pathsAndMillis[i + 1], 6, "16x16", "0", "0"});
                }
                return c;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues v) {
                return null;
            }

            public int delete(Uri uri, String s, String[] a) {
                return 0;
            }

            public int update(Uri uri, ContentValues v, String s, String[] a) {
                return 0;
            }
        });
    }

    /** Opens the list with the given action; the user grants the storage permission it asks. */
    static VideosActivity openVideos(Intent intent) {
        // Storage is reported as mounted before the activity is built, because the list reads
        // external storage during setup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() runs create, start and resume, so the permission request has already been made
        // when it returns.
        VideosActivity a = Robolectric.buildActivity(VideosActivity.class, intent).setup().get();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(android.Manifest.permission.READ_EXTERNAL_STORAGE));
        // The host grant makes later permission checks pass. The activity callback is then fed by
        // hand, because Robolectric does not answer the request on its own.
        shadowOf(app()).grantPermissions(asked);
        // new int[asked.length] is all zeros, which equals PackageManager.PERMISSION_GRANTED for
        // every requested permission.
        a.onRequestPermissionsResult(1500, asked, new int[asked.length]);
        return a;
    }

    /** Waits for a list of n rows and returns the texts it shows. */
    static List<String> rows(Activity a, int id, int n) {
        final RecyclerView rv = a.findViewById(id);
        // Loading can finish off the main thread, so this polls until the adapter reports n items.
        // Idling the looper afterwards lets the rows bind before their texts are read.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == n);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return TestSupport.texts(rv);
    }

    /**
     * The view holder is null if the row is not laid out, so the caller first waits with rows();
     * otherwise this throws NullPointerException.
     */
    static void tap(Activity a, int id, int position) {
        ((RecyclerView) a.findViewById(id)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static Intent next(Activity a, Class<?> expected) {
        // This consumes the next started intent, so each call checks the following launch. If no
        // activity was started, the component lookup throws.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The extractor host reads these bytes as the video's samples. */
    static void samples(String path, byte... bytes) {
        // The whole byte array becomes the one 16x16 AVC track's sample data, which is why the
        // cropped output equals these bytes exactly.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 16, 16), bytes);
    }

    @Test
    public void recordTileRecordsWithMusicThenTrimsIntoTheWallpaperPager() throws Exception {
        TestSupport.server();
        File store = Environment.getExternalStorageDirectory();
        // A one-byte file with a 5000 ms row gives the list a single stored video after its record
        // tile.
        mediaStore(file(new File(store, "DCIM"), "trip.mp4", (byte) 1), 5000);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tools).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // The local wallpaper entry lives in the popup's content view, not in the activity's own
        // layout.
        popup.getContentView().findViewById(R.id.local_wallpaper).performClick();
        Intent list = next(main, VideosActivity.class);
        assertEquals("wallpaper", list.getStringExtra("action"));

        VideosActivity videos = openVideos(list);
        // There are two rows: row 0 is the record tile, and row 1 is the stored video, whose 5000
        // ms is formatted as minutes:seconds.
        assertEquals(Arrays.asList("录制视频", "0:05"), rows(videos, R.id.rv, 2));
        tap(videos, R.id.rv, 0);

        RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class,
                next(videos, RecordVideoActivity.class)).setup().get();
        // Before any choice, the recorder shows the default track's name.
        assertEquals("音乐：RISE.mp3", ((TextView) record.findViewById(R.id.record_music_name)).getText().toString());
        record.findViewById(R.id.record_choose_music).performClick();
        Intent pick = shadowOf(record).getNextStartedActivityForResult().intent;
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, pick).setup().get();
        // The one default row contributes two texts, which is why one item yields two equal
        // strings.
        assertEquals(Arrays.asList("默认", "默认"), rows(audio, R.id.rv, 1));
        tap(audio, R.id.rv, 0);
        String music = shadowOf(audio).getResultIntent().getStringExtra("url");
        assertEquals(Constant.getPicFilePath() + "/RISE.mp3", music);
        // The chosen track must exist with content under Constant.getPicFilePath() by the time the
        // result is read, not just be named.
        assertTrue(new File(music).length() > 0);
        // The picker's result goes back to the recorder by hand, as the launching activity is not
        // resumed by the shadow.
        shadowOf(record).receiveResult(pick, Activity.RESULT_OK, shadowOf(audio).getResultIntent());

        // The camera app records and hands back its file.
        record.findViewById(R.id.record_start).performClick();
        Intent capture = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        File shot = file(new File(store, "DCIM"), "camera.mp4", (byte) 7, (byte) 8, (byte) 9);
        // The camera's result carries only a file URI for a three-byte file, which the recorder
        // must copy.
        shadowOf(record).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        Intent cropIntent = next(record, VideoCropActivity.class);
        assertTrue(record.isFinishing());
        // The draft is a copy in the record folder, not camera.mp4 itself; the equal bytes show
        // that the copy is complete.
        File draft = new File(cropIntent.getStringExtra("mCurrentVideoPath"));
        assertEquals(new File(Constant.getPicFilePath() + Constant.RECORD_VIDEO_PATH), draft.getParentFile());
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(draft.toPath()));
        // The "wallpaper" action set by the tools popup is carried through the list and the
        // recorder to the cropper, which uses it to pick its next screen.
        assertEquals("wallpaper", cropIntent.getStringExtra("action"));

        // The duration and samples are registered before the cropper is built, because it reads
        // both during setup: 3000 ms gives the range "0:00 - 0:03".
        video(draft, 3000);
        samples(draft.getPath(), (byte) 7, (byte) 8, (byte) 9);
        VideoCropActivity crop = Robolectric.buildActivity(VideoCropActivity.class, cropIntent).setup().get();
        assertEquals("0:00 - 0:03", ((TextView) crop.findViewById(R.id.crop_range)).getText().toString());
        crop.findViewById(R.id.crop_done).performClick();

        Intent pager = next(crop, ThemePreviewActivity.class);
        File trimmed = new File(pager.getStringExtra("local_video_path"));
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(trimmed.toPath()));
        // The trimmed file is also placed at the cache path derived from its own path, so the
        // preview finds it as already cached.
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(
                new File(DownloadUtils.videoCachePath(app(), trimmed.getPath())).toPath()));
    }

    /** The colour the chosen chip is drawn in. */
    static List<Integer> chosenTags(RecyclerView tags) {
        // The chosen chip is the one whose text is drawn in colorWhite; this returns the indexes
        // of all such chips, so the single-choice rule can be checked. Every chip must be bound,
        // or the view-holder lookup fails.
        List<Integer> chosen = new ArrayList<>();
        int white = app().getResources().getColor(R.color.colorWhite);
        for (int i = 0; i < tags.getAdapter().getItemCount(); i++) {
            TextView chip = tags.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tag_content);
            if (chip.getCurrentTextColor() == white) chosen.add(i);
        }
        return chosen;
    }

    @Test
    public void shareTrimsIntoTheUploadFormWithOneTagAndADescription() throws Exception {
        // The draft is written straight into the record folder, so the cropper is entered as if
        // after a recording.
        File draft = file(new File(Constant.getPicFilePath() + Constant.RECORD_VIDEO_PATH), "mine.mp4", (byte) 3);
        video(draft, 2000);
        samples(draft.getPath(), (byte) 3);
        // With the "share" action, the cropper goes to the upload form instead of the wallpaper
        // preview.
        Intent cropIntent = new Intent(app(), VideoCropActivity.class)
                .putExtra("mCurrentVideoPath", draft.getPath()).putExtra("action", "share");
        VideoCropActivity crop = Robolectric.buildActivity(VideoCropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.crop_done).performClick();
        Intent form = next(crop, ThemeUploadActivity.class);
        // The upload form receives the trimmed copy, which holds the single sample byte 3.
        assertArrayEquals(new byte[]{3}, Files.readAllBytes(
                new File(form.getStringExtra("com.telsabex.callshow.video_file_path")).toPath()));

        ThemeUploadActivity upload = Robolectric.buildActivity(ThemeUploadActivity.class, form).setup().get();
        String[] tags = app().getResources().getStringArray(R.array.upload_tags);
        assertEquals(Arrays.asList(tags), rows(upload, R.id.category_tags, tags.length));
        RecyclerView tagList = upload.findViewById(R.id.category_tags);
        // On open, the first chip is preselected.
        assertEquals(Arrays.asList(0), chosenTags(tagList));
        tap(upload, R.id.category_tags, 2);
        // The looper is idled so the rebinding posted by the tap runs before the colours are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Only chip 2 is white afterwards, so choosing a chip clears the earlier one.
        assertEquals(Arrays.asList(2), chosenTags(tagList));

        upload.findViewById(R.id.ensure_upload).performClick();
        // With no description, the upload is refused with a toast and the screen stays open.
        assertEquals("标签描述不可为空喔~", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.upload_description)).setText("阳台上的多肉");
        upload.findViewById(R.id.ensure_upload).performClick();
        // The upload runs asynchronously, and the form finishes only once it succeeds.
        TestSupport.waitFor(upload::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The search response body, passed through CryptionJNI.a, must contain a JSON title equal
        // to the description, which shows that the upload reached the server.
        assertTrue(CryptionJNI.a(ApiClient.getInstance().search("阳台上的多肉", 1).blockingFirst().string())
                .contains("\"title\":\"阳台上的多肉\""));
    }
}
