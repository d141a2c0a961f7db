/*
 * Plays theme videos full screen in a vertical pager with a paging snap, so each swipe settles on
 * a single row. Rows come from the list and start position that start puts in the intent, or from
 * a one-row draft list when only a local path is given. When a swipe settles, on resume, and on
 * download or network events, playCurrent stops all playback and looks at the snapped row. It
 * either plays that row's cached file or starts a download or shows the data-use dialog. The
 * download-succeeded event is what turns a finished download into playback.
 */
package com.telsabex.callshow.view.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.check.ox.sdk.LionWallView;
import com.demo.kuky.thirdadpart.AdCallback;
import com.demo.kuky.thirdadpart.AdManager;
import com.telsabex.callshow.CallApplication;
import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.dao.AppSettings;
import com.telsabex.callshow.event.DownloadSucceedEvent;
import com.telsabex.callshow.event.NetworkChangeEvent;
import com.telsabex.callshow.util.AdLoaderUtils;
import com.telsabex.callshow.util.DialogUtils;
import com.telsabex.callshow.util.DownloadUtils;
import com.telsabex.callshow.util.NetworkUtils;
import com.telsabex.callshow.util.PlayerUtils;
import com.telsabex.callshow.util.SlideAdUtil;
import com.telsabex.callshow.view.adapter.VideoPlayAdapter;
import com.telsabex.callshow.view.widget.CustomVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemePreviewActivity extends BaseActivity {

    private RecyclerView previewList;
    private ImageView backButton;
    private FrameLayout adContainer;
    private LionWallView floatAd;
    private TextView skipView;

    private VideoPlayAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;

    /**
     * Set by any vertical move over 1 px and cleared once the settled swipe is handled, so an idle
     * state without a real scroll neither replays nor counts.
     */
    private boolean scrolled = false;
    /**
     * Delayed mute and retry steps are posted through this handler; onDestroy drops them.
     */
    private Handler handler = new Handler();

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_preview);
        EventBus.getDefault().register(this);
        // Resets the stored swipe count every time the screen opens, so ad spacing starts over on
        // each visit.
        AppSettings.setPreSlideCount(this,1);

        int item = getIntent().getIntExtra("com.telsabex.callshow.theme_layout_position", 0);
        // May be null when the screen is opened with only local_video_path; the draft list built
        // below is used then.
        ArrayList<VideoDataBean> videos = getIntent().getParcelableArrayListExtra("com.telsabex.callshow.theme_list");
        String localPath = getIntent().getStringExtra("local_video_path");
        // A list from the intent takes priority: the local path is used only when no list came in.
        if (!TextUtils.isEmpty(localPath) && videos == null) {
            videos = buildLocalList(localPath);
        }

        previewList = findViewById(R.id.preview_theme_list);
        backButton = findViewById(R.id.preview_back);
        adContainer = findViewById(R.id.ad_container);
        floatAd = findViewById(R.id.lion_float);
        skipView = findViewById(R.id.skip_view);
        adapter = new VideoPlayAdapter();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        snapHelper = new PagerSnapHelper();

        previewList.setLayoutManager(layoutManager);
        previewList.setAdapter(adapter);
        // playCurrent and getSnapVideo later ask this snap helper for the row currently filling
        // the screen.
        snapHelper.attachToRecyclerView(previewList);

        adapter.setNewData(videos);
        // Jumps to the tapped row with no offset. Nothing plays here; onResume, which runs after
        // onCreate, calls playCurrent, and that keeps retrying until the row is laid out.
        layoutManager.scrollToPositionWithOffset(item,0);

        bindListeners();
        // The float ad is requested with a callback that overrides nothing.
        AdManager.loadFloatAd(this, "main_tuia_float", floatAd, new AdCallback() {

        });
    }

    /**
     * Builds a one-row list for a video file on the device. The theme and publisher ids are -1,
     * the publisher gets a fixed name, tags are an empty list, and title and jpeg are null. The
     * bean is added to the list before its fields are set, but it is the same object either way.
     */
    private ArrayList<VideoDataBean> buildLocalList(String path) {
        ArrayList<VideoDataBean> list = new ArrayList<>();
        VideoDataBean dataBean = new VideoDataBean();
        VideoDataBean.PublisherBean publisher = new VideoDataBean.PublisherBean();
        dataBean.setPublisher(publisher);
        dataBean.setTags(Collections.emptyList());
        list.add(dataBean);

        dataBean.setTheme_id(-1);
        dataBean.setTitle(null);
        dataBean.setVideo(path);
        dataBean.setJpeg(null);

        publisher.setId(-1);
        publisher.setName("我的草稿");
        return list;
    }

    private void bindListeners() {
        backButton.setOnClickListener((view) -> finish());

        previewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Moves of 1 px or less in either direction do not count as a swipe.
                if (Math.abs(dy) > 1) {
                    scrolled = true;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                    playCurrent(recyclerView);
                    // Show a splash ad every interval-th swipe.
                    int slideCount = AppSettings.getPreSlideCount(ThemePreviewActivity.this);
                    int slideInterval = SlideAdUtil.getIntervalCount();
                    // Example with an interval of 3: the count starts at 1, so swipes one and two
                    // see 1 and 2, and the third sees 3 and shows the ad; the sixth is next. An
                    // interval of 0 or less turns the ad off.
                    if (slideInterval > 0 && slideCount > 0 && slideCount % slideInterval == 0) {
                        AdLoaderUtils.loadSlideSplashAd(ThemePreviewActivity.this, adContainer, skipView, "slide_preview");
                    }

                    // The count grows after every settled swipe, whether or not an ad was shown,
                    // and is stored through AppSettings.
                    AppSettings.setPreSlideCount(ThemePreviewActivity.this,++slideCount);
                    scrolled = false;
                }
            }
        });
    }

    /**
     * Works on whichever row the snap helper reports. If that row's file is cached, the row shows
     * all four actions, hides the spinner and plays the file. If not, only the wallpaper action
     * and the spinner show, and a download or the data-use dialog starts. With no snapped row and
     * a non-empty list, it tries again in 50 ms.
     */
    private void playCurrent(@NonNull RecyclerView recyclerView) {
        // Stopping every player first means that only the player started below can be playing
        // afterwards.
        JZVideoPlayer.releaseAllVideos();
        View view = snapHelper.findSnapView(layoutManager);
        if (view != null) {
            CustomVideoPlayer player = recyclerView.getChildViewHolder(view).itemView.findViewById(R.id.mp_video);
            TextView wallpaper = recyclerView.getChildViewHolder(view).itemView.findViewById(R.id.set_wallpaper_theme);
            TextView call = recyclerView.getChildViewHolder(view).itemView.findViewById(R.id.set_call_show);
            ProgressBar loading = recyclerView.getChildViewHolder(view).itemView.findViewById(R.id.theme_loading);
            Button setDefault = recyclerView.getChildViewHolder(view).itemView.findViewById(R.id.call_set_default_button);
            Button applySomeone = recyclerView.getChildViewHolder(view).itemView.findViewById(R.id.call_apply_someone_button);
            if (player != null) {
                // getCacheFile maps the snapped row's video to its cache path, so this tests
                // whether that video has already been downloaded.
                if (!getCacheFile().exists()) {
                    wallpaper.setVisibility(View.VISIBLE);
                    call.setVisibility(View.INVISIBLE);
                    setDefault.setVisibility(View.INVISIBLE);
                    applySomeone.setVisibility(View.INVISIBLE);
                    loading.setVisibility(View.VISIBLE);
                    // A download starts only on Wi-Fi or with allowVideoPlay; otherwise a
                    // dialog is shown instead.
                    if (NetworkUtils.getNetworkType(this) == NetworkUtils.WIFI_NET || CallApplication.allowVideoPlay) {
                        DownloadUtils.downloadTheme(this, getSnapVideo());
                    } else {
                        DialogUtils.displayVideoPlayAlertDialog(this);
                    }
                } else {
                    wallpaper.setVisibility(View.VISIBLE);
                    call.setVisibility(View.VISIBLE);
                    setDefault.setVisibility(View.VISIBLE);
                    applySomeone.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    DialogUtils.dismissVideoPlayHint();
                    player.setUp(getCacheFile().getAbsolutePath(), JZVideoPlayer.SCREEN_WINDOW_NORMAL);
                    JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
                    player.release();
                    player.startVideo();
                    // Mute is applied 100 ms after the start, following the adapter's unmuted
                    // flag; any exception it throws is only printed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PlayerUtils.mutePlayer(!adapter.isUnmuted());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                }
            }
        } else if (!adapter.getData().isEmpty()) {
            // The snap view is not laid out yet; retry shortly. An empty list has none to wait for.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // There is no retry limit; this repeats every 50 ms until a snap view exists or
                    // onDestroy drops it.
                    playCurrent(previewList);
                }
            }, 50);
        }
    }

    /**
     * The path comes from DownloadUtils.videoCachePath for the snapped row's video; the file need
     * not exist yet.
     */
    private File getCacheFile() {
        return new File(DownloadUtils.videoCachePath(this, getSnapVideo()));
    }

    /**
     * Before layout this falls back to the first visible position. Otherwise it is the position
     * of the snap view, the row that playCurrent binds.
     */
    private VideoDataBean getSnapVideo() {
        View view = snapHelper.findSnapView(layoutManager);
        int index;
        if (view == null) {
            index = layoutManager.findFirstVisibleItemPosition();
        } else {
            index = layoutManager.getPosition(view);
        }
        return adapter.getData().get(index);
    }

    /**
     * The event's contents are not read. playCurrent rechecks the snapped row and plays it if its
     * file now exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fileDetect(DownloadSucceedEvent event) {
        playCurrent(previewList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void networkChangeDetector(NetworkChangeEvent event) {
        // No network and mobile data play only a cached file or with allowVideoPlay; otherwise
        // the dialog shows and playback stops. Wi-Fi resumes play or download. Other states are
        // ignored.
        switch (event.getState()) {
            case NetworkUtils.NONE_NET:
            case NetworkUtils.MOBILE_NET: {
                // With no item laid out there is nothing to check yet; playCurrent waits for one.
                if (layoutManager.findFirstVisibleItemPosition() != RecyclerView.NO_POSITION
                        && !getCacheFile().exists() && !CallApplication.allowVideoPlay) {
                    DialogUtils.displayVideoPlayAlertDialog(this);
                    JZVideoPlayer.releaseAllVideos();
                    return;
                }
                playCurrent(previewList);
                break;
            }
            case NetworkUtils.WIFI_NET: {
                playCurrent(previewList);
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground; onResume starts the snapped row
        // again.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        playCurrent(previewList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JZVideoPlayer.releaseAllVideos();
        // This matches the register call in onCreate, so download and network events stop arriving
        // once the screen is destroyed.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The position and list go under the keys that onCreate reads; layoutPosition is the row the
     * pager opens on.
     */
    public static void start(Context context, int layoutPosition, ArrayList<VideoDataBean> videos) {
        Intent intent = new Intent(context, ThemePreviewActivity.class);
        intent.putExtra("com.telsabex.callshow.theme_layout_position", layoutPosition);
        intent.putParcelableArrayListExtra("com.telsabex.callshow.theme_list", videos);
        context.startActivity(intent);
    }
}
