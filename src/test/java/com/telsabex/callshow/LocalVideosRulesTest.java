/*
 * Exercises the local-videos grid, the refusal of the storage permission, a cancelled camera
 * recording and the crop screen's trim, all under Robolectric. Files are written into the emulated
 * external storage through helpers imported from LocalVideosTest before the activity opens. The
 * menu then switches the grid's source, and each source is checked for where a tap on a row leads.
 * The EightSeconds shadow replaces the platform's extractor in the trim test only, so the bytes of
 * the trimmed file show exactly which samples were copied.
 */
package com.telsabex.callshow;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evledor.tiktok.clipvideo.Constant;
import com.evledor.tiktok.clipvideo.record.RecordVideoActivity;
import com.evledor.tiktok.clipvideo.record.VideoCropActivity;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.util.DownloadUtils;
import com.telsabex.callshow.view.theme.ThemePreviewActivity;
import com.telsabex.callshow.view.theme.ThemeUploadActivity;
import com.telsabex.callshow.view.videos.VideosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.telsabex.callshow.LocalVideosTest.app;
import static com.telsabex.callshow.LocalVideosTest.file;
import static com.telsabex.callshow.LocalVideosTest.next;
import static com.telsabex.callshow.LocalVideosTest.rows;
import static com.telsabex.callshow.LocalVideosTest.tap;
import static com.telsabex.callshow.LocalVideosTest.video;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local videos' rules: the grid's source by menu, the storage permission, the camera's answer and the trim. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideosRulesTest {

    static List<String> title(Activity a) {
        // Collects every text inside the toolbar, so comparing with a one-item list also proves
        // the title is the only text shown.
        return TestSupport.texts(a.<Toolbar>findViewById(R.id.toolbar));
    }

    @Test
    public void theMenuPicksTheSourceAndEachSourceItsNextStep() throws Exception {
        File store = Environment.getExternalStorageDirectory();
        File local = file(new File(store, "DCIM"), "trip.mp4", (byte) 1);
        // The media store lists trip at 5000 ms and blink at 900 ms; blink's row must not appear,
        // being under a second.
        LocalVideosTest.mediaStore(local, 5000, file(new File(store, "DCIM"), "blink.mp4"), 900);
        // The cache file has no extension yet is still listed, as its 0:03 row shows.
        File cached = file(new File(store, "Android/data/com.ss.android.ugc.aweme/cache/cache"), "c1", (byte) 2);
        video(cached, 3000);
        File draft = file(new File(Constant.getPicFilePath() + Constant.RECORD_VIDEO_PATH), "d1.mp4", (byte) 3);
        video(draft, 7000);

        // The "share" action extra given here must survive to the crop screen, checked after the
        // tap below.
        VideosActivity videos = LocalVideosTest.openVideos(new Intent(app(), VideosActivity.class).putExtra("action", "share"));
        // All: the record tile, the share app's cache, then the media store (rows under a second left out).
        assertEquals(Arrays.asList("录制视频", "0:03", "0:05"), rows(videos, R.id.rv, 3));
        assertEquals(Arrays.asList("全部视频"), title(videos));

        shadowOf(videos).clickMenuItem(R.id.item_local_videos);
        // The local source keeps the record tile and only the 5 s media-store row; the cache and
        // draft rows are gone.
        assertEquals(Arrays.asList("录制视频", "0:05"), rows(videos, R.id.rv, 2));
        assertEquals(Arrays.asList("本地视频"), title(videos));
        // Index 1 because index 0 is the record tile.
        tap(videos, R.id.rv, 1);
        Intent crop = next(videos, VideoCropActivity.class);
        assertEquals("share", crop.getStringExtra("action"));
        File copy = new File(crop.getStringExtra("mCurrentVideoPath"));
        // The tapped video is copied into the app's picture folder under its own name, and the
        // crop screen receives the copy's path, not the DCIM one.
        assertEquals(new File(Constant.getPicFilePath(), "trip.mp4"), copy);
        assertTrue(copy.exists());

        // The share app's files are used in place, without a trim.
        shadowOf(videos).clickMenuItem(R.id.item_douyin_videos);
        assertEquals(Arrays.asList("0:03"), rows(videos, R.id.rv, 1));
        assertEquals(Arrays.asList("短视频缓存"), title(videos));
        tap(videos, R.id.rv, 0);
        assertEquals(cached.getPath(), next(videos, ThemeUploadActivity.class)
                .getStringExtra("com.telsabex.callshow.video_file_path"));

        // Drafts open in the pager as one "my drafts" theme, its file put where the pager looks.
        shadowOf(videos).clickMenuItem(R.id.item_record_videos);
        // The drafts source shows only the 7 s draft written into the record folder.
        assertEquals(Arrays.asList("0:07"), rows(videos, R.id.rv, 1));
        assertEquals(Arrays.asList("我录制的视频"), title(videos));
        tap(videos, R.id.rv, 0);
        List<VideoDataBean> themes = next(videos, ThemePreviewActivity.class)
                .getParcelableArrayListExtra("com.telsabex.callshow.theme_list");
        assertEquals(1, themes.size());
        assertEquals(draft.getPath(), themes.get(0).getVideo());
        assertEquals("我的草稿", themes.get(0).getPublisher().getName());
        // The cache path is derived from the draft's path, the same value the theme carries in
        // getVideo, so the pager finds the file by that key.
        assertTrue(new File(DownloadUtils.videoCachePath(app(), draft.getPath())).exists());
    }

    @Test
    public void refusingStorageOffersTheSettingsPage() {
        // With storage mounted, the activity asks for its permission during setup, which
        // getLastRequestedPermission below relies on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VideosActivity videos = Robolectric.buildActivity(VideosActivity.class).setup().get();
        String[] asked = shadowOf(videos).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        // -1 is the value of PackageManager.PERMISSION_DENIED, so every asked permission is
        // refused.
        Arrays.fill(refused, -1);
        // Drops the permission request recorded at setup, so the next started activity read later
        // is the settings one.
        shadowOf(videos).clearNextStartedActivities();
        videos.onRequestPermissionsResult(1500, asked, refused);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("需要开启权限才能使用此功能"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the button's click may have posted before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(videos).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for this app's own package through a package: URI.
        assertEquals("package:" + app().getPackageName(), settings.getData().toString());
        // Accepting the dialog also finishes the videos screen.
        assertTrue(videos.isFinishing());
    }

    @Test
    public void aCancelledRecordingKeepsNoDraft() {
        RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        // At start no music is chosen, and the label says so.
        assertEquals("音乐：无", ((TextView) record.findViewById(R.id.record_music_name)).getText().toString());
        record.findViewById(R.id.record_start).performClick();
        // The start button asks the camera to capture a video for a result.
        Intent capture = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // Cleared so the null check below sees only activities started after the cancelled result.
        shadowOf(record).clearNextStartedActivities();
        shadowOf(record).receiveResult(capture, Activity.RESULT_CANCELED, null);

        assertNull(shadowOf(record).getNextStartedActivity());
        assertFalse(record.isFinishing());
        // list() gives null when the folder does not exist, so either null or empty means no draft
        // was kept.
        String[] drafts = new File(Constant.getPicFilePath() + Constant.RECORD_VIDEO_PATH).list();
        assertTrue(drafts == null || drafts.length == 0);
    }

    /** The media framework's extractor: eight one-second samples (byte = second), even seconds sync frames. */
    @Implements(MediaExtractor.class)
    public static class EightSeconds {
        /**
         * Current sample index, which is also its second and its byte value; it runs 0 to 7, and 8
         * means end of stream.
         */
        private int at;

        @Implementation
        protected void setDataSource(String path) throws IOException {
            // Only existing files open, so the missing gone.mp4 below throws and its trim fails.
            if (!new File(path).exists()) throw new IOException(path);
        }

        @Implementation
        protected int getTrackCount() {
            return 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int i) {
            return MediaFormat.createVideoFormat("video/avc", 16, 16);
        }

        @Implementation
        protected void selectTrack(int i) {
        }

        @Implementation
        protected void seekTo(long us, int mode) {
            // Rounds down to an even second, the sync frame at or before the target: 2 500 000 µs
            // gives 2 / 2 * 2 = 2, and 3.9 s also gives 2.
            at = (int) (us / 1000000) / 2 * 2;
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // Past the eighth sample it returns -1, the extractor's end-of-stream value.
            if (at > 7) return -1;
            // An absolute put at offset, so the buffer's position does not move.
            buffer.put(offset, (byte) at);
            return 1;
        }

        @Implementation
        protected long getSampleTime() {
            // Sample time in microseconds, e.g. sample 3 at 3 000 000; -1 after the end.
            return at > 7 ? -1 : at * 1000000L;
        }

        @Implementation
        protected int getSampleFlags() {
            // Even seconds are sync frames and odd ones are not.
            return at % 2 == 0 ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
        }

        @Implementation
        protected int getSampleTrackIndex() {
            return at > 7 ? -1 : 0;
        }

        @Implementation
        protected boolean advance() {
            // Pre-increment: after sample 7, at becomes 8 and false is returned, and the reads
            // above then report the end.
            return ++at <= 7;
        }
    }

    /**
     * Opens the crop screen for the given path with the wallpaper action.
     */
    static VideoCropActivity crop(String path) {
        return Robolectric.buildActivity(VideoCropActivity.class, new Intent(app(), VideoCropActivity.class)
                .putExtra("mCurrentVideoPath", path).putExtra("action", "wallpaper")).setup().get();
    }

    @Test
    @Config(shadows = EightSeconds.class)
    public void theTrimKeepsFromTheSyncFrameBeforeTheStartToTheEnd() throws Exception {
        File source = file(new File(Constant.getPicFilePath()), "eight.mp4", (byte) 0);
        video(source, 8000);
        VideoCropActivity crop = crop(source.getPath());
        SeekBar start = crop.findViewById(R.id.crop_start), end = crop.findViewById(R.id.crop_end);
        TextView range = crop.findViewById(R.id.crop_range);
        // The 8000 ms source shows its full range before any handle moves.
        assertEquals("0:00 - 0:08", range.getText().toString());
        end.setProgress(5500);
        // The end is set first to 5.5 s, shown as 0:05; a start of 7 s lies past it and is held at
        // the end.
        start.setProgress(7000);
        assertEquals("the start stops at the end", "0:05 - 0:05", range.getText().toString());
        // A start of 2.5 s is shown rounded down to 0:02.
        start.setProgress(2500);
        assertEquals("0:02 - 0:05", range.getText().toString());

        crop.findViewById(R.id.crop_done).performClick();
        File trimmed = new File(next(crop, ThemePreviewActivity.class).getStringExtra("local_video_path"));
        // Trace: seeking to 2.5 s lands on sync sample 2, samples 2 to 5 are copied, and sample 6
        // at 6 s lies past the 5.5 s end, so the file holds exactly 2, 3, 4, 5.
        assertArrayEquals(new byte[]{2, 3, 4, 5}, Files.readAllBytes(trimmed.toPath()));

        // A video the extractor cannot open stays on the page with a toast.
        VideoCropActivity broken = crop(new File(Constant.getPicFilePath(), "gone.mp4").getPath());
        // A video the extractor cannot open shows an empty range.
        assertEquals("0:00 - 0:00", ((TextView) broken.findViewById(R.id.crop_range)).getText().toString());
        broken.findViewById(R.id.crop_done).performClick();
        assertEquals("视频剪辑失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(broken).getNextStartedActivity());
        assertFalse(broken.isFinishing());
    }

    @Test
    public void choosingAllAgainWhileTheMediaStoreAnswersShowsEachVideoOnce() throws Exception {
        File store = Environment.getExternalStorageDirectory();
        File local = file(new File(store, "DCIM"), "trip.mp4", (byte) 1);
        video(file(new File(store, "Android/data/com.ss.android.ugc.aweme/cache/cache"), "c1", (byte) 2), 3000);
        // Holds back the first media-store answer until the menu has been chosen again.
        CountDownLatch slow = new CountDownLatch(1);
        // The first media-store answer waits until the user has chosen "all" again.
        LocalVideosTest.mediaStore(new Object() {
            // The path is handed over through toString, which blocks on the latch, so whatever
            // reads it stalls until countDown below.
            @Override public String toString() {
                try {
                    slow.await();
                } catch (InterruptedException e) {
                    // An interrupt fails the test instead of returning a path.
                    throw new AssertionError(e);
                }
                return local.getPath();
            }
        }, 5000);
        VideosActivity videos = LocalVideosTest.openVideos(new Intent(app(), VideosActivity.class));
        // Choosing "all" again starts a second load while the first is still waiting on the latch.
        shadowOf(videos).clickMenuItem(R.id.item_all_videos);
        slow.countDown();
        // Releasing the latch lets both loads finish; the expected three rows show the 5 s video
        // once, not twice.
        assertEquals(Arrays.asList("录制视频", "0:03", "0:05"), rows(videos, R.id.rv, 3));
    }
}
