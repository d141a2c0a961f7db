/*
 * Copies the audio track of a video file into a new MPEG-4 file without re-encoding, reading
 * compressed samples with MediaExtractor and writing them with MediaMuxer. extractAudio checks the
 * source and prepares the target file on the calling thread, then posts the copy as a Runnable to
 * a Handler created when the class loads, so the copy runs on that Handler's thread and blocks it
 * until done. Before copying, the gap between two neighbouring sample timestamps is measured, and
 * output timestamps are rebuilt from that fixed step. Results go through Listener; early failures
 * are reported on the caller's thread, later outcomes on the Handler's thread.
 */
package com.telsabex.callshow.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class Video2AudioUtil {

    /**
     * A null listener is accepted; every call site checks for null first.
     */
    public interface Listener {
        void onSuccess();
        void onFailure();
    }

    //生成对应的Handler,绑定到当前线程的Looper
    private static Handler handler = new Handler();

    public static void extractAudio(final String videoPath, final String targetAudioPath, final Listener listener) {

        try {
            File video = new File(videoPath);
            File audio = new File(targetAudioPath);
            // A missing or zero-length video fails at once, before anything is posted.
            if (!video.exists() || video.length() <= 0) {
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }

            if (audio.getParentFile() != null && !audio.getParentFile().exists()) {
                audio.getParentFile().mkdirs();
            }
            // Creates the target file, and any missing parent folders above, up front so an
            // IOException here is reported before the posted work starts.
            if (!audio.exists()) {
                audio.createNewFile();
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }

        //为线程指定一个Runnable对象
        handler.post(new Runnable(){
            public void run() {
                MediaExtractor mediaExtractor = new MediaExtractor();
                MediaMuxer mediaMuxer = null;
                try {
                    //设置源地址
                    mediaExtractor.setDataSource(videoPath);
                    //获取轨道的数量
                    int trackCount = mediaExtractor.getTrackCount();
                    int audioTrackIndex = -1;
                    //遍历所有轨道
                    /**
                     * 音频的格式是audio/xxx，
                     * 所以通过mineType获取相应的轨道角标
                     */
                    for (int i = 0; i < trackCount; i++) {
                        //通过角标获取指定轨道的格式
                        MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                        String mineType = trackFormat.getString(MediaFormat.KEY_MIME);
                        if (mineType.startsWith("audio/")) {
                            // Keeps overwriting the index, so when a file has several audio tracks
                            // the last one is copied.
                            audioTrackIndex = i;
                        }
                    }

                    //没有音频轨道
                    if (audioTrackIndex < 0) {
                        mediaExtractor.release();
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return;
                    }

                    //选择指定角标的轨道
                    mediaExtractor.selectTrack(audioTrackIndex);
                    //获取指定轨道
                    MediaFormat trackFormat = mediaExtractor.getTrackFormat(audioTrackIndex);
                    //生成复用器
                    mediaMuxer = new MediaMuxer(targetAudioPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    //将复用器添加相应的轨道(与提取器是一一对应的)
                    int trackIndex = mediaMuxer.addTrack(trackFormat);
                    // The track must be added before start; the muxer accepts no new tracks after
                    // it.
                    mediaMuxer.start();

                    //通过复用器一帧一帧复用
                    int maxBufferSize = trackFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                            ? trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1024 * 1024;
                    // Sized by the track's declared maximum sample size (1 MB when it declares
                    // none), so each readSampleData call fits in one buffer.
                    ByteBuffer buffer = ByteBuffer.allocate(maxBufferSize);
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    //读取第一帧，若为同步帧则跳过
                    mediaExtractor.readSampleData(buffer, 0);
                    // If the first sample is a sync sample it is skipped, so the two timestamps
                    // below come from samples two and three; otherwise from samples one and two.
                    if (mediaExtractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
                        mediaExtractor.advance();
                    }
                    //读取相邻两帧，获得两帧的时间差
                    mediaExtractor.readSampleData(buffer, 0);
                    long firstStampUs = mediaExtractor.getSampleTime();
                    mediaExtractor.advance();
                    mediaExtractor.readSampleData(buffer, 0);
                    long secondStampUs = mediaExtractor.getSampleTime();
                    //获取两帧的时间差
                    long sampleDuration = Math.abs(secondStampUs - firstStampUs);
                    //取消选择，从头读取数据
                    mediaExtractor.unselectTrack(audioTrackIndex);

                    //在将原来的数据写到复用器的时候需要加入音频的时间戳
                    mediaExtractor.selectTrack(audioTrackIndex);
                    // Unselecting and reselecting, then seeking to 0, rewinds so the copy starts
                    // from the beginning of the track.
                    mediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    while (true) {
                        // A negative size means no samples are left.
                        int readSampleSize = mediaExtractor.readSampleData(buffer, 0);
                        if (readSampleSize < 0) {
                            break;
                        }
                        bufferInfo.size = readSampleSize;
                        // Flags are taken before advance because they describe the sample just
                        // read.
                        bufferInfo.flags = mediaExtractor.getSampleFlags();
                        mediaExtractor.advance();
                        bufferInfo.offset = 0;
                        // Timestamps are not copied from the source: the first written sample gets
                        // one step, the nth gets n steps, e.g. 23220, 46440, 69660 microseconds.
                        bufferInfo.presentationTimeUs += sampleDuration;
                        mediaMuxer.writeSampleData(trackIndex, buffer, bufferInfo);
                    }

                    //释放
                    mediaMuxer.stop();
                    mediaMuxer.release();
                    mediaExtractor.release();

                    // Success is reported only after the muxer is stopped and both objects are
                    // released, so the output file is complete.
                    if (listener != null) {
                        listener.onSuccess();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    mediaExtractor.release();
                    // The muxer is null when the failure came before it was built, such as in
                    // setDataSource.
                    if (mediaMuxer != null) {
                        mediaMuxer.release();
                    }
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }
        });

    }
}
