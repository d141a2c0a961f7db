/*
 * Turns a pasted share link into a cached video and hands its URL to the preview screen. onCreate
 * may prefill the input from the clipboard. The submit handler checks the text, calls the API off
 * the main thread and parses the reply. It then either opens the cached file at once or starts a
 * download, whose completion later arrives as an EventBus event that leads to onVideoReady. The
 * response handler stores analysisBean, videoUrl and videoPath, and the event handlers and
 * onVideoReady read whatever the last response stored.
 */
package com.telsabex.callshow.view.tiktok;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jingya.cryption.CryptionJNI;
import com.telsabex.callshow.CallApplication;
import com.telsabex.callshow.R;
import com.telsabex.callshow.api.ApiClient;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.TikTokAnalysisBean;
import com.telsabex.callshow.event.AnalysisTikTokEvent;
import com.telsabex.callshow.event.NetworkChangeEvent;
import com.telsabex.callshow.event.NoWaterMarkerDownEvent;
import com.telsabex.callshow.util.AnalysisDatabaseUtils;
import com.telsabex.callshow.util.DialogUtils;
import com.telsabex.callshow.util.DownloadUtils;
import com.telsabex.callshow.util.NetworkUtils;
import com.telsabex.callshow.util.SoftInputUtils;
import com.telsabex.callshow.view.activity.LinkShareCourseActivity;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen that takes a share link, asks the API to parse it, caches the video and passes its URL
 * (the cache key) to the preview. isDownloading is true from a valid submit until the request fails or
 * onVideoReady runs.
 */
public class TikTokLinkShareActivity extends BaseActivity {
    private ImageView            backButton;
    private ImageView            clearLinkButton;
    private EditText             linkContent;
    private TextView             submitLinkButton;
    private FrameLayout          uploadingLayout;
    private TextView             copyLinkTutorial;
    /**
     * Parsed reply of the latest successful request; onVideoReady writes it to the history
     * database.
     */
    private TikTokAnalysisBean   analysisBean;
    private boolean              isDownloading = false;
    /**
     * Null until the first valid submit, which is why onDestroy checks it before disposing;
     * disposing drops a reply that arrives after the screen is gone.
     */
    private Disposable           analysisDisposable;

    /**
     * Both stay empty until a reply arrives; videoPath is the cache file derived from videoUrl,
     * and downNoMarkerFinish compares event paths against it.
     */
    private String videoPath = "";
    private String videoUrl  = "";


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tik_tok_link_share);
        // Registered before any event can be relevant and unregistered in onDestroy; the two
        // @Subscribe methods only receive events between those calls.
        EventBus.getDefault()
                .register(this);

        backButton = findViewById(R.id.back);
        clearLinkButton = findViewById(R.id.clear_link_content);
        linkContent = findViewById(R.id.link_content);
        submitLinkButton = findViewById(R.id.submit_link);
        uploadingLayout = findViewById(R.id.uploading);
        copyLinkTutorial = findViewById(R.id.copy_link_tutorial);

        ClipboardManager myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // Only the first clip item is read, and it is copied into the field only when it is
        // non-empty and passes isValidLink; the clipboard is emptied whenever a primary clip
        // existed, even if its text was rejected.
        if (myClipboard != null && myClipboard.hasPrimaryClip()) {
            ClipData clip = myClipboard.getPrimaryClip();
            String clipText = "";

            if (clip != null && clip.getItemCount() > 0) {
                // getText() is null for items that carry no text, such as URI or intent items, so
                // those count as empty.
                if (clip.getItemAt(0)
                        .getText() == null) {
                    clipText = "";
                } else {
                    clipText = clip.getItemAt(0)
                                   .getText()
                                   .toString();
                }
                if (!TextUtils.isEmpty(clipText) && isValidLink(clipText)) {
                    linkContent.setText(clipText);
                }
            }
            // Clear the clipboard once its content has been read
            myClipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
        }

        bindListeners();
    }


    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        clearLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                linkContent.setText("");
            }
        });
        copyLinkTutorial.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(TikTokLinkShareActivity.this, LinkShareCourseActivity.class));
            }
        });
        submitLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SoftInputUtils.hideKeyboard(TikTokLinkShareActivity.this, v);

                final String content = linkContent.getText()
                                                  .toString();
                // Empty input and input without the expected prefix each show a toast and send no
                // request, leaving isDownloading false.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(TikTokLinkShareActivity.this, "请输入内容再提交", Toast.LENGTH_SHORT)
                         .show();
                } else if (!isValidLink(content)) {
                    Toast.makeText(TikTokLinkShareActivity.this, "输入的链接有误，请检查", Toast.LENGTH_SHORT)
                         .show();
                } else {
                    // Set before the request starts, so the back key is swallowed and the overlay
                    // covers the form for the whole wait.
                    isDownloading = true;
                    uploadingLayout.setVisibility(View.VISIBLE);

                    // The network call runs on the IO scheduler, while both consumers run on the
                    // main thread because they touch views and start activities.
                    analysisDisposable = ApiClient.getInstance()
                             .analyzeShare(TikTokLinkShareActivity.this, content)
                             .subscribeOn(Schedulers.io())
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribe(new Consumer<ResponseBody>() {
                                 @Override public void accept(ResponseBody responseBody) throws Exception {
                                     // The response body is decrypted before it is parsed
                                     analysisBean = new Gson().fromJson(CryptionJNI.a(responseBody.string()), TikTokAnalysisBean.class);

                                     videoUrl = analysisBean.getVideo();
                                     videoPath = DownloadUtils.videoCachePath(TikTokLinkShareActivity.this, videoUrl);
                                     // Cache hit: the file for this URL already exists, so no
                                     // download is needed and the preview opens at once.
                                     if (new File(videoPath).exists()) {
                                         onVideoReady();
                                     } else {
                                         int networkType = NetworkUtils.getNetworkType(TikTokLinkShareActivity.this);
                                         // The download starts on Wi-Fi or when
                                         // CallApplication.allowVideoPlay is set; otherwise only
                                         // the alert is shown, and isDownloading and the overlay
                                         // stay as they are.
                                         if (networkType == NetworkUtils.WIFI_NET || CallApplication.allowVideoPlay) {
                                             DownloadUtils.downloadNoWaterMarkerVideo(TikTokLinkShareActivity.this, videoUrl);
                                         } else {
                                             DialogUtils.displayVideoPlayAlertDialog(TikTokLinkShareActivity.this);
                                         }
                                     }
                                 }
                             }, new Consumer<Throwable>() {
                                 @Override public void accept(Throwable throwable) throws Exception {
                                     Log.e("TikTokLinkShareActivity", "accept: ", throwable);
                                     // Resetting the flag and hiding the overlay lets the user
                                     // edit the link and submit again, since the field keeps its
                                     // text.
                                     isDownloading = false;
                                     uploadingLayout.setVisibility(View.GONE);
                                 }
                             });
                }
            }
        });
    }


    /**
     * Any network change event dismisses the play hint and starts a download of the stored
     * videoUrl, whatever the new network type is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netStateChange(NetworkChangeEvent pNetworkChangeEvent) {
        DialogUtils.dismissVideoPlayHint();
        DownloadUtils.downloadNoWaterMarkerVideo(this, videoUrl);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downNoMarkerFinish(NoWaterMarkerDownEvent pNoWaterMarkerDownEvent) {
        // Download events for other files are ignored; only a path equal to the one derived from
        // this screen's videoUrl counts as done.
        if (TextUtils.equals(pNoWaterMarkerDownEvent.getFilePath(), videoPath)) {
            onVideoReady();
        }
    }

    /**
     * Clears the busy state, opens the preview with the URL (the preview derives the same cache
     * path), records the result, notifies subscribers of AnalysisTikTokEvent, then clears the
     * field and closes this screen.
     */
    private void onVideoReady() {
        isDownloading = false;

        uploadingLayout.setVisibility(View.GONE);
        TikTokPreviewActivity.start(TikTokLinkShareActivity.this, videoUrl);

        AnalysisDatabaseUtils.insertAnalysis(TikTokLinkShareActivity.this, analysisBean);
        EventBus.getDefault()
                .post(new AnalysisTikTokEvent());

        linkContent.setText("");

        finish();
    }


    /**
     * A plain case-sensitive substring test, so share text with words around the link still
     * passes, as long as it contains the exact fixed prefix including its scheme.
     */
    private boolean isValidLink(String content) {
        return content.contains("http://v.douyin.com/");
    }


    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault()
                .unregister(this);
        if (analysisDisposable != null) {
            analysisDisposable.dispose();
        }
    }


    /**
     * The back key is swallowed while a download runs; otherwise the superclass handles it.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return isDownloading || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
