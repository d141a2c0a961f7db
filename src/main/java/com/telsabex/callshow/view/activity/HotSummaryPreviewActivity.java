/*
 * Shows a vertical, one-item-per-screen pager of theme videos for one tag id, loaded page by page
 * from ApiClient. Each settled swipe plays the item the pager snapped to: a cached file plays at
 * once, otherwise it is downloaded, on Wi-Fi or when CallApplication.allowVideoPlay is set.
 * EventBus download and network events re-run playCurrentVideo. A swipe counter kept in
 * AppSettings shows a splash ad every SlideAdUtil interval. onDestroy unregisters from EventBus,
 * clears the handler and disposes the request.
 */
package com.telsabex.callshow.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.check.ox.sdk.LionWallView;
import com.demo.kuky.thirdadpart.AdCallback;
import com.demo.kuky.thirdadpart.AdManager;
import com.google.gson.Gson;
import com.jingya.cryption.CryptionJNI;
import com.telsabex.callshow.CallApplication;
import com.telsabex.callshow.R;
import com.telsabex.callshow.api.ApiClient;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.bean.VideoThemeBean;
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
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotSummaryPreviewActivity extends BaseActivity {

    /**
     * Created with the activity on the main thread, so posted retry and mute steps run on the UI
     * thread.
     */
    private Handler mainHandler = new Handler();

    private RecyclerView themeList;
    private FrameLayout adContainer;
    private TextView skipButton;
    private ImageView backButton;
    private VideoPlayAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;
    /**
     * Holds only the latest page request; each loadThemes call overwrites it.
     */
    private Disposable loadSubscription;
    /**
     * Set only by real movement of more than 1 px with items loaded. This keeps an idle event with
     * no swipe from replaying the video or counting a slide.
     */
    private boolean hasScrolled = false;
    private LionWallView floatAd;

    /**
     * Adapter index to jump to once the first page arrives.
     */
    private int previewPosition;
    /**
     * Grows with every loaded page in order and is handed whole to the adapter each time.
     */
    private List<VideoDataBean> videos = new ArrayList<>();
    /**
     * Tag id from the intent, sent unchanged with every page request.
     */
    private int showId;
    /**
     * 1-based page number, raised before each load-more request and taken back when it fails.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first load so fileDetect and networkChangeDetector receive events;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Restarts the swipe counter for this visit, so the ad cadence counts from here.
        AppSettings.setHotSlideCount(this, 1);
        setContentView(R.layout.activity_theme_preview);
        // Extra keys match the ones written by start().
        showId = getIntent().getIntExtra("com.telsabex.callshow", 0);
        previewPosition = getIntent().getIntExtra("com.telsabex.callshow.preview_position", 0);

        themeList = findViewById(R.id.preview_theme_list);
        backButton = findViewById(R.id.preview_back);
        adContainer = findViewById(R.id.ad_container);
        floatAd = findViewById(R.id.lion_float);
        skipButton = findViewById(R.id.skip_view);
        adapter = new VideoPlayAdapter();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        snapHelper = new PagerSnapHelper();

        themeList.setLayoutManager(layoutManager);
        themeList.setAdapter(adapter);

        // Makes each fling settle on a single item; findSnapView later reports which one that is.
        snapHelper.attachToRecyclerView(themeList);

        // First request uses page 1; the load-more listener below raises page for later requests.
        loadThemes(showId);
        setListeners();

        // The float ad is loaded with an empty callback, so none of its events are acted on.
        AdManager.loadFloatAd(this, "main_tuia_float", floatAd, new AdCallback() {
        });
    }

    private void setListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        themeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dy) > 1 && !videos.isEmpty()) {
                    hasScrolled = true;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state counts, so this acts once per swipe, after it
                // settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && hasScrolled) {
                    playCurrentVideo(recyclerView);
                    // 加载开屏广告
                    int slideCount = AppSettings.getHotSlideCount(HotSummaryPreviewActivity.this);
                    int interval = SlideAdUtil.getIntervalCount();
                    // The count is read before it is raised. Example with interval 3: swipes read
                    // 1, 2, 3, so the ad shows on the third settled swipe, then the sixth. An
                    // interval of 0 or less turns the ad off.
                    if (interval > 0 && slideCount > 0 && slideCount % interval == 0) {
                        AdLoaderUtils.loadSlideSplashAd(HotSummaryPreviewActivity.this, adContainer, skipButton, "slide_summary_preview");
                    }

                    // Raised on every settled swipe, whether or not an ad showed.
                    AppSettings.setHotSlideCount(HotSummaryPreviewActivity.this, slideCount + 1);
                    hasScrolled = false;
                }
            }
        });

        // The adapter calls this when the list nears its end; binding to themeList ties the
        // trigger to this RecyclerView.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number goes up before the request; a failure takes it back.
                page++;
                loadThemes(showId);
            }
        }, themeList);

    }


    private void loadThemes(int id) {
        // Network work runs on the io scheduler, and the result is delivered on the main thread,
        // where the adapter and layout manager may be touched.
        loadSubscription = ApiClient.getInstance().getThemesByTag(id, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        // The body text is passed through CryptionJNI.a and the result is parsed
                        // by Gson into VideoThemeBean.
                        VideoThemeBean data = new Gson().fromJson(CryptionJNI.a(responseBody.string()), VideoThemeBean.class);
                        if (data == null) {
                            page--;
                            adapter.loadMoreFail();
                            return;
                        }
                        // An empty or missing list ends load-more, so the adapter stops asking;
                        // page is left at the number that came back empty.
                        if (data.getData() == null || data.getData().isEmpty()) {
                            adapter.loadMoreEnd();
                            return;
                        }

                        if (!data.getData().isEmpty()) {
                            adapter.loadMoreComplete();
                            videos.addAll(data.getData());
                            // Resets the adapter to the whole accumulated list, not just the new
                            // page.
                            adapter.setNewData(videos);

                            // Only the first page jumps to the tapped position and starts playing
                            // it; later pages append without moving the view.
                            if (page == 1) {
                                layoutManager.scrollToPositionWithOffset(previewPosition, 0);
                                playCurrentVideo(themeList);
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error fails the load like a null parse.
                        Log.e("HotSummaryPreview", "accept: ", throwable);
                        page--;
                        adapter.loadMoreFail();
                    }
                });
    }

    private void playCurrentVideo(final @NonNull RecyclerView recyclerView) {
        // Stops every player first, so the previous item stops when the new one starts and only
        // one plays.
        JZVideoPlayer.releaseAllVideos();

        View centerView = snapHelper.findSnapView(layoutManager);
        if (centerView != null) {
            // Every view below is looked up inside the row the pager snapped to.
            CustomVideoPlayer player = recyclerView.getChildViewHolder(centerView).itemView.findViewById(R.id.mp_video);
            TextView setWallpaperTheme = recyclerView.getChildViewHolder(centerView).itemView.findViewById(R.id.set_wallpaper_theme);
            TextView setCallShow = recyclerView.getChildViewHolder(centerView).itemView.findViewById(R.id.set_call_show);
            //添加视频去加载loading
            ProgressBar progressBar = recyclerView.getChildViewHolder(centerView).itemView.findViewById(R.id.theme_loading);
            //来电秀多次使用按钮
            Button defaultButton = recyclerView.getChildViewHolder(centerView).itemView.findViewById(R.id.call_set_default_button);
            Button applySomeone = recyclerView.getChildViewHolder(centerView).itemView.findViewById(R.id.call_apply_someone_button);

            if (player != null) {
                // The cache path comes from DownloadUtils.videoCachePath for the current item;
                // whether that file exists chooses download or play.
                if (!getCachedVideoFile().exists()) {
                    // While the video is missing, only the wallpaper action and the spinner show.
                    // INVISIBLE keeps the hidden buttons' space in the layout.
                    setWallpaperTheme.setVisibility(View.VISIBLE);
                    setCallShow.setVisibility(View.INVISIBLE);
                    defaultButton.setVisibility(View.INVISIBLE);
                    applySomeone.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    int networkType = NetworkUtils.getNetworkType(this);
                    // The download starts on network type 1, or on any other type when
                    // allowVideoPlay is set. Otherwise a confirmation dialog is shown instead.
                    if (networkType != NetworkUtils.WIFI_NET && !CallApplication.allowVideoPlay) {
                        DialogUtils.displayVideoPlayAlertDialog(this);
                    } else {
                        // When a DownloadSucceedEvent arrives, fileDetect re-runs this method and
                        // the cached-file branch then plays the video.
                        DownloadUtils.downloadTheme(this, getCurrentVideoData());
                    }
                } else {
                    setWallpaperTheme.setVisibility(View.VISIBLE);
                    setCallShow.setVisibility(View.VISIBLE);
                    defaultButton.setVisibility(View.VISIBLE);
                    applySomeone.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    DialogUtils.dismissVideoPlayHint();
                    // Loads the cached file. The release() before startVideo() makes playback
                    // start fresh.
                    player.setUp(getCachedVideoFile().getAbsolutePath(), 0);
                    JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
                    player.release();
                    player.startVideo();
                    // Mute follows the adapter's unmute flag and is applied 100 ms after start;
                    // any exception from PlayerUtils is printed and not rethrown.
                    mainHandler.postDelayed(new Runnable() {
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
        } else if (!videos.isEmpty()) {
            // There is no snap view yet, for example before the first layout. Retry every 50 ms
            // until one exists. With no items yet the first page starts playing when it arrives.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playCurrentVideo(themeList);
                }
            }, 50);
        }
    }

    private File getCachedVideoFile() {
        return new File(DownloadUtils.videoCachePath(this, getCurrentVideoData()));
    }

    /**
     * Returns the item of the snap view, the row that playCurrentVideo binds, or the first
     * visible item when no snap view exists.
     */
    private VideoDataBean getCurrentVideoData() {
        View view = snapHelper.findSnapView(layoutManager);
        int index;
        if (view == null) {
            index = layoutManager.findFirstVisibleItemPosition();
        } else {
            index = layoutManager.getPosition(view);
        }
        // The layout position is used directly as the index into the adapter's data.
        return adapter.getData().get(index);
    }

    /**
     * Any DownloadSucceedEvent re-runs playback for the current snap item; the event's contents
     * are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fileDetect(DownloadSucceedEvent event) {
        playCurrentVideo(themeList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void networkChangeDetector(NetworkChangeEvent event) {
        // For NONE or MOBILE with an item laid out, no cached file and no permission flag, the
        // alert shows and playback stops. Otherwise these cases fall through to the WIFI case and
        // play. Other states do nothing.
        switch (event.getState()) {
            case NetworkUtils.NONE_NET:
            case NetworkUtils.MOBILE_NET:
                // With no item laid out there is nothing to check yet; playCurrentVideo waits for one.
                if (layoutManager.findFirstVisibleItemPosition() != RecyclerView.NO_POSITION
                        && (!getCachedVideoFile().exists()) && (!CallApplication.allowVideoPlay)) {
                    DialogUtils.displayVideoPlayAlertDialog(this);
                    JZVideoPlayer.releaseAllVideos();
                    return;
                }
            case NetworkUtils.WIFI_NET:
                break;
            default:
                return;
        }
        playCurrentVideo(themeList);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback while hidden; onResume runs playCurrentVideo again, which repeats the
        // cache and network checks.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first page arrives there is no snap view and no item, so this does nothing
        // and loadThemes starts playback.
        playCurrentVideo(themeList);
    }

    /**
     * Unregisters from EventBus, drops the pending retry and mute steps and disposes the pending
     * page request, so none calls back into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JZVideoPlayer.releaseAllVideos();
        EventBus.getDefault().unregister(this);
        mainHandler.removeCallbacksAndMessages(null);

        if (loadSubscription != null) {
            loadSubscription.dispose();
            loadSubscription = null;
        }
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    /**
     * previewPosition takes effect only after the first page loads; themeShowId selects the tag
     * sent with every page request.
     */
    public static void start(Context context, int previewPosition, int themeShowId) {
        Intent starter = new Intent(context, HotSummaryPreviewActivity.class);
        starter.putExtra("com.telsabex.callshow.preview_position", previewPosition);
        starter.putExtra("com.telsabex.callshow", themeShowId);
        context.startActivity(starter);
    }

}
