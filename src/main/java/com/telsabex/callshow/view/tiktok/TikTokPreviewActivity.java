/*
 * Previews a cached video and lets it be set as live wallpaper, as the default call-show theme or
 * for chosen contacts. onCreate derives the cache path from the URL passed by start(), loads a
 * thumbnail, starts playback and wires the buttons. The wallpaper path goes through AppSettings
 * and LiveWallpaperService. The theme path runs from ThemeSetPopup through showApplyDialog to
 * applyTheme, which saves the URL and a JSON theme under the selected_url and selected_bean
 * preferences. Playback restarts in onResume, and all players are released in onPause and
 * onDestroy.
 */
package com.telsabex.callshow.view.tiktok;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.check.ox.sdk.LionWallView;
import com.demo.kuky.thirdadpart.AdCallback;
import com.demo.kuky.thirdadpart.AdManager;
import com.google.gson.Gson;
import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.ThemeData;
import com.telsabex.callshow.dao.AppSettings;
import com.telsabex.callshow.dao.PreferenceUtils;
import com.telsabex.callshow.service.LiveWallpaperService;
import com.telsabex.callshow.util.DialogUtils;
import com.telsabex.callshow.util.DisplayUtil;
import com.telsabex.callshow.util.DownloadUtils;
import com.telsabex.callshow.util.PermissionsUtil;
import com.telsabex.callshow.util.RingtoneUtil;
import com.telsabex.callshow.util.Video2AudioUtil;
import com.telsabex.callshow.view.contacts.ContactsActivity;
import com.telsabex.callshow.view.popup.RingtoneSetPopup;
import com.telsabex.callshow.view.popup.ThemeSetPopup;
import com.telsabex.callshow.view.popup.WallpaperSetPopup;
import com.telsabex.callshow.view.widget.CustomVideoPlayer;

import java.io.File;

/**
 * Plays a cached video file and lets it be set as live wallpaper, as the call-show theme or for
 * chosen contacts. videoUrl is the only input and comes from start(); filePath is its cached file.
 */
public class TikTokPreviewActivity extends BaseActivity {
    private CustomVideoPlayer videoPlayer;
    private ImageView         backButton;
    private TextView          setWallpaperButton;
    private TextView          setCallShowButton;
    /**
     * Local cache file for videoUrl; it is used for playback and the wallpaper, while the theme
     * methods work from the URL and derive paths again.
     */
    private String            filePath;
    private String            videoUrl;
    private LionWallView      lionWallView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tik_tok_preview);

        // This key must match the one written in start(). The cached file is named after the URL,
        // as the call show looks it up.
        videoUrl = getIntent().getStringExtra("com.telsabex.callshow.video_url");
        filePath = DownloadUtils.videoCachePath(this, videoUrl);
        lionWallView = findViewById(R.id.lion_float);
        backButton = findViewById(R.id.preview_back);
        setWallpaperButton = findViewById(R.id.set_no_water_marker_wallpaper);
        setCallShowButton = findViewById(R.id.set_no_water_marker_call_show);
        videoPlayer = findViewById(R.id.preview_video);

        // The same local path feeds both the Glide load into the player's thumbnail view and the
        // player itself.
        Glide.with(this)
             .load(filePath)
             .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
             .into(videoPlayer.thumbImageView);
        videoPlayer.setUp(filePath, JZVideoPlayer.SCREEN_WINDOW_NORMAL);
        // Called on the player class rather than on this instance.
        JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
        // The same release-then-start pair runs in onResume, which also follows onCreate, so
        // playback restarts each time the screen comes to the foreground.
        videoPlayer.release();
        videoPlayer.startVideo();

        bindListeners();

        // The empty AdCallback means no ad result is acted on here.
        AdManager.loadFloatAd(this, "main_tuia_float", lionWallView, new AdCallback() {});
    }


    /**
     * Returns true to the BaseActivity hook for this screen.
     */
    @Override public boolean isImmersive() {
        return true;
    }


    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                WallpaperSetPopup wallpaperSetPopup = new WallpaperSetPopup(TikTokPreviewActivity.this);
                // The popup is shifted 80dp left and 110dp up from the button's drop-down
                // position, so it appears beside the button rather than under it.
                wallpaperSetPopup.showAsDropDown(v, -DisplayUtil.dp2px(TikTokPreviewActivity.this, 80), -DisplayUtil.dp2px(TikTokPreviewActivity.this, 110));
                wallpaperSetPopup.setListener(new WallpaperSetPopup.WallpaperActionListener() {
                    // The second argument is true only for the option without sound, so "with
                    // volume" passes false.
                    @Override public void onSetWithVolume() {
                        AppSettings.setWallpaperFilePath(TikTokPreviewActivity.this, filePath);
                        LiveWallpaperService.applyLiveWallpaper(TikTokPreviewActivity.this, false);
                    }

                    @Override public void onSetWithoutVolume() {
                        AppSettings.setWallpaperFilePath(TikTokPreviewActivity.this, filePath);
                        LiveWallpaperService.applyLiveWallpaper(TikTokPreviewActivity.this, true);
                    }
                });
            }
        });
        setCallShowButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                // Returns with no popup when the permission check fails.
                if (!PermissionsUtil.checkPermissions(TikTokPreviewActivity.this)) {
                    return;
                }

                String selectedUrl = PreferenceUtils.getString(TikTokPreviewActivity.this, "selected_url");
                ThemeSetPopup themeSetPopup = new ThemeSetPopup(TikTokPreviewActivity.this);
                // When this URL is already the stored selection, the popup label changes to the
                // set_as_selected text.
                if (TextUtils.equals(videoUrl, selectedUrl)) {
                    themeSetPopup.setThemeName(getResources().getString(R.string.set_as_selected));
                }
                themeSetPopup.showAsDropDown(v, -DisplayUtil.dp2px(TikTokPreviewActivity.this, 80), -DisplayUtil.dp2px(TikTokPreviewActivity.this, 105));
                themeSetPopup.setListener(new ThemeSetPopup.ThemeActionListener() {
                    @Override public void onSetAsDefault() {
                        // Passes a null TextView, so showApplyDialog skips its label update.
                        showApplyDialog(v, null, videoUrl);
                    }

                    @Override public void onSetForSomeone() {
                        shareToContacts();
                    }
                });
            }
        });
    }


    /**
     * selectedUrl is read once, when the popup is built, and compared when an option is tapped;
     * the two options differ only in the ringtone flag passed to applyTheme (replace passes false,
     * keep passes true). If the URL is already selected, only the OK dialog appears and nothing is
     * reapplied.
     */
    private void showApplyDialog(final View view, final TextView textView, final String url) {
        final String selectedUrl = PreferenceUtils.getString(this, "selected_url");
        RingtoneSetPopup ringtoneSetPopup = new RingtoneSetPopup(TikTokPreviewActivity.this);
        ringtoneSetPopup.setListener(new RingtoneSetPopup.RingtoneActionListener() {
            @Override public void onReplaceRingtone() {
                if (TextUtils.equals(url, selectedUrl)) {
                    DialogUtils.showOkDialog(TikTokPreviewActivity.this);
                } else {
                    if (textView != null) {
                        textView.setText(getResources().getString(R.string.set_as_selected));
                    }
                    applyTheme(url, false);
                }
            }

            @Override public void onKeepRingtone() {
                if (TextUtils.equals(url, selectedUrl)) {
                    DialogUtils.showOkDialog(TikTokPreviewActivity.this);
                } else {
                    if (textView != null) {
                        textView.setText(getResources().getString(R.string.set_as_selected));
                    }
                    applyTheme(url, true);
                }
            }
        });
        ringtoneSetPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Returns with no dialog when the cached video is missing. When the ringtone is to be replaced
     * and its audio file is missing or empty, it extracts the audio and calls itself again. For
     * example, the first call starts extraction and returns; onSuccess calls again, now finds the
     * file, sets it as ringtone and saves the theme.
     */
    private void applyTheme(final String url, final boolean needIgnoreRingtone) {
        String path = DownloadUtils.videoCachePath(TikTokPreviewActivity.this, url);
        String ringTonePath = DownloadUtils.audioCachePath(TikTokPreviewActivity.this, url);

        if (!new File(path).exists()) {
            return;
        }

        DialogUtils.showLoadingDialog(TikTokPreviewActivity.this);

        if (!needIgnoreRingtone) {
            File audioFile = new File(ringTonePath);
            // Extract the ringtone from the video first, then apply again
            if (!audioFile.exists() || audioFile.length() <= 0) {
                Video2AudioUtil.extractAudio(path, ringTonePath, new Video2AudioUtil.Listener() {
                    @Override public void onSuccess() {
                        applyTheme(url, needIgnoreRingtone);
                    }

                    @Override public void onFailure() {
                        // On failure the loading dialog is closed and no theme or ringtone is
                        // saved.
                        DialogUtils.dismissLoadingDialog();
                    }
                });
                return;
            } else {
                RingtoneUtil.setRing(TikTokPreviewActivity.this, RingtoneManager.TYPE_RINGTONE, ringTonePath, "抖音分享");
            }
        }

        ThemeData.Theme theme = new ThemeData.Theme();
        theme.setTitle("抖音分享");
        theme.setVideo(url);
        DialogUtils.showOkDialog(TikTokPreviewActivity.this);
        // selected_url is the value the equality checks in bindListeners and showApplyDialog
        // compare against; selected_bean holds the theme, title and URL, as Gson JSON.
        PreferenceUtils.putString(TikTokPreviewActivity.this, "selected_url", url);
        PreferenceUtils.putString(TikTokPreviewActivity.this, "selected_bean", new Gson().toJson(theme));
    }


    private void shareToContacts() {
        // The permission check is repeated here because this method can be reached only after the
        // popup, and it returns without opening contacts when the check fails.
        if (!PermissionsUtil.checkPermissions(this)) {
            return;
        }

        ThemeData.Theme theme = new ThemeData.Theme();
        theme.setVideo(videoUrl);
        theme.setTitle("抖音分享");
        Intent intent = new Intent(TikTokPreviewActivity.this, ContactsActivity.class);
        // ContactsActivity gets the theme object under the "theme" extra, with the URL rather than
        // the local path as its video.
        intent.putExtra("theme", theme);
        startActivity(intent);
    }


    /**
     * The only way to pass the URL in: the extra key must match the one read in onCreate, and
     * TikTokLinkShareActivity calls this after the video is cached.
     */
    public static void start(Context context, String videoUrl) {
        Intent starter = new Intent(context, TikTokPreviewActivity.class);
        starter.putExtra("com.telsabex.callshow.video_url", videoUrl);
        context.startActivity(starter);
    }

    @Override protected void onResume() {
        super.onResume();
        videoPlayer.release();
        videoPlayer.startVideo();
    }

    @Override protected void onPause() {
        super.onPause();
        // Releases all players so none keeps playing in the background; onResume starts playback
        // again.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        JZVideoPlayer.releaseAllVideos();
    }
}
