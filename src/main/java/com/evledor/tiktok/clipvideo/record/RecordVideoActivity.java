/*
 * Lets the user choose music, loops it while the system camera app records, then copies the
 * recording to the record folder and opens VideoCropActivity with that path and the incoming
 * "action". musicBean is the shared state: it comes from the "MusicBean" extra or from a file
 * picked in AudioActivity, and startMusic reads it. The player is created by startMusic and
 * released by stopMusic before each restart, when the camera returns and on destroy.
 */
package com.evledor.tiktok.clipvideo.record;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evledor.tiktok.clipvideo.Constant;
import com.evledor.tiktok.clipvideo.record.bean.MusicBean;
import com.evledor.tiktok.clipvideo.utils.FileUtils;
import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.view.videos.AudioActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a video through the camera app while the chosen music plays, keeps it in the drafts
 * folder and goes on to cropping with the same "action".
 */
public class RecordVideoActivity extends BaseActivity {

    /**
     * Request codes let onActivityResult tell the music pick from the recording.
     */
    private static final int REQUEST_MUSIC = 1001;
    private static final int REQUEST_RECORD = 1002;

    private MusicBean musicBean;
    private String action;
    private TextView musicName;
    /**
     * Null while nothing plays; only startMusic creates it and stopMusic clears it.
     */
    private MediaPlayer musicPlayer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        musicBean = (MusicBean) getIntent().getSerializableExtra("MusicBean");
        action = getIntent().getStringExtra("action");
        // Without the extra the bean has null path and name, so no music plays and the label shows
        // "无".
        if (musicBean == null) {
            musicBean = new MusicBean();
        }
        // The bundled track lives in assets until something copies it out.
        if (musicBean.getLocalPath() != null && !FileUtils.checkFileExits(musicBean.getLocalPath())) {
            // The asset is looked up by the bean's name and written under getPicFilePath() with
            // that name; localPath itself is left as it was.
            FileUtils.copyFileFromAssets(this, musicBean.getName(), Constant.getPicFilePath());
        }

        musicName = findViewById(R.id.record_music_name);
        showMusicName();
        findViewById(R.id.record_choose_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is expected to carry the chosen file's path in the "url" extra.
                startActivityForResult(new Intent(RecordVideoActivity.this, AudioActivity.class), REQUEST_MUSIC);
            }
        });
        findViewById(R.id.record_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Music starts before the camera opens so it plays during recording, and it is
                // stopped when the result comes back.
                startMusic();
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_RECORD);
            }
        });
    }

    private void showMusicName() {
        musicName.setText("音乐：" + (musicBean.getName() == null ? "无" : musicBean.getName()));
    }

    private void startMusic() {
        stopMusic();
        // With no path or a missing file, recording simply goes ahead without music.
        if (musicBean.getLocalPath() == null || !FileUtils.checkFileExits(musicBean.getLocalPath())) {
            return;
        }
        try {
            musicPlayer = new MediaPlayer();
            musicPlayer.setDataSource(musicBean.getLocalPath());
            // Looping repeats a track that is shorter than the recording.
            musicPlayer.setLooping(true);
            musicPlayer.prepare();
            musicPlayer.start();
        } catch (Exception e) {
            // Failures in setDataSource or prepare are only logged, and the camera still opens.
            e.printStackTrace();
        }
    }

    private void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.release();
            // Clearing the field lets stopMusic run again harmlessly from startMusic or onDestroy.
            musicPlayer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("url");
            musicBean.setLocalPath(path);
            // The chosen file's name becomes the displayed music name.
            musicBean.setName(new File(path).getName());
            showMusicName();
        } else if (requestCode == REQUEST_RECORD) {
            // Music stops for every camera outcome, including cancel.
            stopMusic();
            // On cancel or with no video URI the screen stays open for another try.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                String videoPath = saveToDrafts(data);
                if (videoPath == null) {
                    Toast.makeText(this, "视频保存失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, VideoCropActivity.class);
                intent.putExtra("mCurrentVideoPath", videoPath);
                intent.putExtra("action", action);
                startActivity(intent);
                // Finishing means Back from the crop screen does not return here.
                finish();
            }
        }
    }

    /**
     * Copies the camera app's video into the drafts folder; null when that fails.
     */
    private String saveToDrafts(Intent data) {
        // File name built from the current time in milliseconds, inside getPicFilePath() plus
        // "/record".
        File dest = new File(Constant.getPicFilePath() + Constant.RECORD_VIDEO_PATH,
                "record_" + System.currentTimeMillis() + ".mp4");
        // The record folder has to exist before FileOutputStream can create the file.
        dest.getParentFile().mkdirs();
        try {
            // The camera app returns a content URI rather than a file path, so the video is read
            // through the resolver.
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            return dest.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Null makes the caller show the failure toast and stay on this screen.
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player if the activity goes away while music is still playing.
        stopMusic();
    }
}
