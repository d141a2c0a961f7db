/*
 * Provides a live wallpaper that loops the video file named in AppSettings. applyLiveWallpaper
 * saves the mute choice, then opens the system live-wallpaper chooser for this service unless it
 * is already the active wallpaper. Each engine registers a receiver for two app-defined mute and
 * unmute actions. After loading the video, it broadcasts whichever action matches the saved
 * setting, and its own receiver then sets the player volume.
 */
package com.telsabex.callshow.service;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.telsabex.callshow.dao.AppSettings;

import java.io.File;
import java.io.IOException;

public class LiveWallpaperService extends WallpaperService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    /**
     * When this wallpaper is already active, only the saved mute setting changes here. A running
     * engine applies it the next time startPlayback runs, on a new surface or when it becomes
     * visible.
     */
    public static void applyLiveWallpaper(Context context, boolean isMute) {
        AppSettings.setWallpaperMuteMode(context, isMute);
        if (!isLiveWallpaperActive(context)) {
            try {
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, LiveWallpaperService.class));
                context.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                exception.printStackTrace();
                // Devices without a live-wallpaper chooser end up here and only show a toast.
                Toast.makeText(context, "该系统不支持设置~", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isLiveWallpaperActive(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        WallpaperInfo info = wallpaperManager.getWallpaperInfo();
        // Both the package and the service class name must match, so a different wallpaper, from
        // this package or from another app, does not count as active.
        return info != null && info.getPackageName().equals(context.getPackageName())
                && info.getServiceName().equals(LiveWallpaperService.class.getCanonicalName());
    }

    class WallpaperEngine extends Engine {

        /**
         * Created on the first surface and reused after that. onDestroy releases it and sets it to
         * null.
         */
        private MediaPlayer mediaPlayer;

        private IntentFilter intentFilter = new IntentFilter();

        WallpaperEngine() {

        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // The receiver is registered once per engine, and the engine's onDestroy unregisters
            // it.
            intentFilter.addAction("com.telsabex.callshow.Action.WALLPAPER_MUTED");
            intentFilter.addAction("com.telsabex.callshow.Action.WALLPAPER_NORMAL");
            registerReceiver(muteReceiver, intentFilter);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // A player is created for the first surface and plays on each later one. Visibility
            // changes call startPlayback only once this player exists.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setSurface(holder.getSurface());
            startPlayback();
        }

        private void mute() {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(0, 0);
            }
        }

        private void unmute() {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(1.0f, 1.0f);
            }
        }


        private void startPlayback() {
            try {
                String wallpaperFile = AppSettings.getWallpaperFilePath(LiveWallpaperService.this);
                File file = new File(wallpaperFile);
                if (file.exists()) {
                    // reset puts the player back to idle so a data source can be set again on
                    // every call, including the repeated calls from visibility changes.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(wallpaperFile);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepare();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });

                    // The mute setting is applied through a broadcast to muteReceiver rather than
                    // by calling mute() or unmute() directly.
                    boolean isSilence = AppSettings.isWallpaperMuteMode(LiveWallpaperService.this);
                    Intent intent = new Intent(isSilence ? "com.telsabex.callshow.Action.WALLPAPER_MUTED" : "com.telsabex.callshow.Action.WALLPAPER_NORMAL");
                    sendBroadcast(intent);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Becoming visible reloads the file from the start. Becoming hidden only pauses the
            // player.
            if (visible) {
                if (mediaPlayer != null) {
                    startPlayback();
                }
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mediaPlayer != null) {
                // stop is called only while the player is playing. release then frees it in either
                // case.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            unregisterReceiver(muteReceiver);
        }

        private BroadcastReceiver muteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.isEmpty(intent.getAction())) {
                    return;
                }
                String action = intent.getAction();
                // Any other action is ignored. Both handled actions do nothing until the player
                // exists.
                switch (action) {
                    case "com.telsabex.callshow.Action.WALLPAPER_MUTED":
                        mute();
                        break;
                    case "com.telsabex.callshow.Action.WALLPAPER_NORMAL":
                        unmute();
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
