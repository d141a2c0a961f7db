/*
 * Plays the video in a VideoView with two seek bars measured in milliseconds for the start and
 * end, and when "done" is pressed trims it with MediaExtractor and MediaMuxer into a new file
 * under getPicFilePath(). Both bars share one listener that keeps start at or below end and
 * refreshes the range label. The output goes to the theme preview, after being placed in the
 * download cache, or to the upload page, depending on "action"; any other action just closes the
 * screen.
 */
package com.evledor.tiktok.clipvideo.record;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.evledor.tiktok.clipvideo.Constant;
import com.evledor.tiktok.clipvideo.utils.FileUtils;
import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.util.DownloadUtils;
import com.telsabex.callshow.view.adapter.VideosAdapter;
import com.telsabex.callshow.view.theme.ThemePreviewActivity;
import com.telsabex.callshow.view.theme.ThemeUploadActivity;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Trims the video in "mCurrentVideoPath" to the chosen start and end, then goes on by the "action"
 * extra: "wallpaper" opens the preview pager, "share" the upload form.
 */
public class VideoCropActivity extends BaseActivity {

    private String videoPath;
    private String action;
    private VideoView videoView;
    private SeekBar startBar, endBar;
    private TextView rangeText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_crop);
        videoPath = getIntent().getStringExtra("mCurrentVideoPath");
        action = getIntent().getStringExtra("action");

        videoView = findViewById(R.id.crop_video_view);
        startBar = findViewById(R.id.crop_start);
        endBar = findViewById(R.id.crop_end);
        rangeText = findViewById(R.id.crop_range);

        // Both bar maximums come from the duration in milliseconds; if it can't be read both are 0
        // and the crop range is 0 to 0.
        int duration = readDuration(videoPath);
        startBar.setMax(duration);
        endBar.setMax(duration);
        // The end bar starts at the full length, so an untouched crop keeps the whole video.
        endBar.setProgress(duration);
        showRange();
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start never passes the end.
                if (seekBar == startBar && progress > endBar.getProgress()) {
                    // setProgress calls this listener again with the clamped value, which then
                    // passes the check; for example, with the end at 5000 a drag of the start to
                    // 6000 puts it back to 5000.
                    startBar.setProgress(endBar.getProgress());
                } else if (seekBar == endBar && progress < startBar.getProgress()) {
                    endBar.setProgress(startBar.getProgress());
                }
                showRange();
                // Only drags by the user move the preview; clamps made in code do not.
                if (fromUser) videoView.seekTo(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);

        videoView.setVideoPath(videoPath);
        videoView.start();

        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback stops before the same file is read for cropping.
                videoView.stopPlayback();
                String outPath = Constant.getPicFilePath() + File.separator + "crop_" + System.currentTimeMillis() + ".mp4";
                // Bars are in milliseconds and the muxer works in microseconds, so 2500 ms becomes
                // 2,500,000; the long multiply keeps large values from overflowing an int.
                if (!cropVideo(videoPath, outPath, startBar.getProgress() * 1000L, endBar.getProgress() * 1000L)) {
                    Toast.makeText(VideoCropActivity.this, "视频剪辑失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.equals(action, "wallpaper")) {
                    startThemePriviewActivity(VideoCropActivity.this, outPath);
                } else if (TextUtils.equals(action, "share")) {
                    startShareActivity(VideoCropActivity.this, outPath);
                }
                // The screen also closes when the action matches neither case.
                finish();
            }
        });
    }

    private void showRange() {
        // formatDuration receives the bar values in milliseconds.
        rangeText.setText(VideosAdapter.formatDuration(startBar.getProgress()) + " - "
                + VideosAdapter.formatDuration(endBar.getProgress()));
    }

    /**
     * Duration in milliseconds, 0 when it cannot be read.
     */
    private static int readDuration(String path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            // The duration metadata is a millisecond string; if it is null, parseInt throws and
            // the catch returns 0.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            return Integer.parseInt(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Copies every track's samples from the sync frame at or before startUs up to endUs into a
     * new mp4, times shifted to begin at 0.
     */
    private static boolean cropVideo(String srcPath, String outPath, long startUs, long endUs) {
        // Returns true only once muxer.stop has finished the file; any exception gives false.
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcPath);
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps each extractor track index to its muxer track index, because writeSampleData
            // needs the muxer's index.
            int[] muxerTracks = new int[trackCount];
            // Starts at 1 MB and grows to the largest declared max input size, since every sample
            // must fit in the one buffer.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // Selecting every track makes the one extractor deliver all tracks' samples
                // interleaved in time order.
                extractor.selectTrack(i);
                muxerTracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(srcPath);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // The rotation is copied as an orientation hint so the output plays the same way
                // up; this has to happen before muxer.start.
                if (rotation != null) muxer.setOrientationHint(Integer.parseInt(rotation));
            } finally {
                retriever.release();
            }
            muxer.start();
            // Starts at the sync frame at or before startUs so the first video frame can be
            // decoded; with key frames at 0 s and 2 s and a 3 s start, copying begins at 2 s.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // -1 means no sample has been copied yet; the first copied sample's time becomes the
            // new zero.
            long baseUs = -1;
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                long sampleUs = extractor.getSampleTime();
                // A negative size means the end of the stream, and the first sample of any track
                // past endUs ends the copy for all tracks.
                if (info.size < 0 || sampleUs > endUs) break;
                if (baseUs < 0) baseUs = sampleUs;
                info.offset = 0;
                // The max keeps a sample of another track stamped slightly before the first one
                // from going negative.
                info.presentationTimeUs = Math.max(0, sampleUs - baseUs);
                // The extractor's sync flag becomes the muxer's key frame flag so the output keeps
                // its seek points.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(muxerTracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            muxer.stop();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both are released on every path; the muxer release is wrapped because it can throw
            // after a failed start.
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Puts a copy of a local video where the theme pages look for the cached file of that
     * address, so they play it without downloading.
     */
    public static void checkVideoCacheFile(Context context, String path) {
        // DownloadUtils.videoCachePath gives the cache file for this path, and the copy only
        // happens when that file is absent, so repeated calls copy once.
        File cacheFile = new File(DownloadUtils.videoCachePath(context, path));
        if (!cacheFile.exists()) {
            // The copy result is not checked; the preview still opens with the local path.
            FileUtils.copyFile(path, cacheFile.getParent(), cacheFile.getName());
        }
    }

    public static void startThemePriviewActivity(Context context, String path) {
        checkVideoCacheFile(context, path);
        Intent intent = new Intent(context, ThemePreviewActivity.class);
        // The preview page reads the local file from the "local_video_path" extra.
        intent.putExtra("local_video_path", path);
        context.startActivity(intent);
    }

    public static void startShareActivity(Context context, String path) {
        Intent intent = new Intent(context, ThemeUploadActivity.class);
        // The upload page reads the path under this package-qualified key.
        intent.putExtra("com.telsabex.callshow.video_file_path", path);
        context.startActivity(intent);
    }
}
