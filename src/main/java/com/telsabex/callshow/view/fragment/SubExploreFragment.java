/*
 * Shows a vertical, page-snapping feed of random videos, requesting 15 at a time and appending
 * each page when the adapter asks for more. When a scroll settles, the item snapped into view
 * plays from its local cache file; if there is no cache file yet, its download starts first, and a
 * later DownloadSucceedEvent runs playSnappedVideo again so the file can play. Starting a download
 * off Wi-Fi needs CallApplication.allowVideoPlay, otherwise a confirmation dialog is shown.
 * Download, network and tab-fade events arrive over EventBus on the main thread, and a ShowAdEvent
 * is posted after a configured number of settled swipes.
 */
package com.telsabex.callshow.view.fragment;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.telsabex.callshow.bean.VideoExploreBean;
import com.telsabex.callshow.dao.AppSettings;
import com.telsabex.callshow.event.DownloadSucceedEvent;
import com.telsabex.callshow.event.FullVideoEvent;
import com.telsabex.callshow.event.NetworkChangeEvent;
import com.telsabex.callshow.event.ShowAdEvent;
import com.telsabex.callshow.event.TabChangeEvent;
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

public class SubExploreFragment extends Fragment {

    private RecyclerView recyclerView;
    private PagerSnapHelper snapHelper;
    private LinearLayoutManager layoutManager;
    private VideoPlayAdapter adapter;
    private BaseActivity activity;
    /**
     * Holds only the latest page request; playSnappedVideo and networkChange read isDisposed() as
     * meaning no request is running, because a finished RxJava subscription reports itself
     * disposed.
     */
    private Disposable disposable;
    /**
     * Accumulates every page fetched; after two successful pages of 15 it holds 30 items, and this
     * same list is what the adapter displays.
     */
    private List<VideoDataBean> videos = new ArrayList<>();
    /**
     * Set by onScrolled and cleared once the idle state has handled it, so an idle event with no
     * real movement replays nothing and counts no swipe.
     */
    private boolean scrolled = false;
    private LionWallView mWallView;

    /**
     * Runs the 50 ms snap retries and the 100 ms mute step; onDestroy drops any that are still
     * pending.
     */
    private static Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_sub_explore, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be a BaseActivity; the reference serves as the Context for ads, settings,
        // downloads and dialogs.
        activity = (BaseActivity) getActivity();

        recyclerView = view.findViewById(R.id.video_list);
        mWallView = view.findViewById(R.id.lion_float);

        // PagerSnapHelper makes each fling stop on a single item, which findSnapView later reports
        // as the current video.
        snapHelper = new PagerSnapHelper();
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        adapter = new VideoPlayAdapter();

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(recyclerView);

        // The callback overrides nothing, so the ad's outcome is not observed here; the same slot
        // is reloaded after every settled swipe.
        AdManager.loadFloatAd(activity, "main_tuia_float", mWallView, new AdCallback() {
        });

        // Requests the first page; the load-more listener bound next requests the pages after it.
        loadVideos();
        bindListeners();
    }

    private void bindListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Movement of 1 pixel or less is ignored, so tiny jitters do not count as a swipe.
                if (Math.abs(dy) > 1) {
                    scrolled = true;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int stateCode) {
                super.onScrollStateChanged(recyclerView, stateCode);
                // Only a transition to idle that followed real movement plays the snapped item and
                // counts as a swipe.
                if (stateCode == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                    playSnappedVideo(recyclerView);

                    //滑动到一定次数时出广告
                    int slideCount = AppSettings.getSlideCount(activity);
                    int slideAdInteval = SlideAdUtil.getIntervalCount();
                    // The count is checked before it is incremented: with an interval of 5, the ad
                    // is posted when the stored count is 5, 10, 15 and so on. A count of 0 or an
                    // interval of 0 or less never posts one.
                    if(slideAdInteval > 0 && slideCount > 0 && slideCount % slideAdInteval == 0) {
                        EventBus.getDefault().post(new ShowAdEvent());
                    }

                    // Stored after the check, so the next settled swipe is tested against this
                    // incremented value.
                    AppSettings.setSlideCount(activity, slideCount + 1);

                    scrolled = false;

                    AdManager.loadFloatAd(activity, "main_tuia_float", mWallView, new AdCallback() {
                    });
                }
            }
        });

        adapter.setListener(new VideoPlayAdapter.OnExpandListener() {
            @Override
            public void onExpandChanged(int position, View view) {
                // Posts the adapter's small-mode flag, read at the moment of the toggle, to
                // EventBus subscribers.
                EventBus.getDefault().post(new FullVideoEvent(adapter.isSmallMode()));
            }
        });

        // The adapter invokes this when it wants the next page; loadMoreComplete, loadMoreEnd and
        // loadMoreFail in loadVideos set its footer state in return.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadVideos();
            }
        }, recyclerView);
    }

    /**
     * Requests 15 random items. A null bean, a network or a parse error marks load-more as failed,
     * and an empty or null list marks it as ended so no further pages are requested.
     */
    private void loadVideos() {
        // The new Disposable replaces the previous one, so onDestroy can only dispose the most
        // recent request.
        disposable = ApiClient.getInstance().getRandomList(15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        // The body is passed through CryptionJNI.a and the resulting string is
                        // parsed by Gson; an exception thrown inside this consumer is routed to
                        // the error consumer below.
                        VideoExploreBean videoBean = new Gson()
                                .fromJson(CryptionJNI.a(responseBody.string()),
                                        VideoExploreBean.class);
                        if (videoBean == null) {
                            adapter.loadMoreFail();
                        } else {
                            if (videoBean.getData() == null || videoBean.getData().isEmpty()) {
                                adapter.loadMoreEnd();
                            } else {
                                if (!videoBean.getData().isEmpty()) {
                                    adapter.loadMoreComplete();
                                    // Appends rather than replaces, then hands the whole
                                    // accumulated list back to the adapter.
                                    videos.addAll(videoBean.getData());
                                    adapter.setNewData(videos);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("SubExploreFragment", "accept: ", throwable);
                        adapter.loadMoreFail();
                    }
                });
    }

    /**
     * Releases whatever is playing, then looks up the snapped item's controls. If the item has no
     * cache file, it shows the loading state and either starts a download or asks for mobile-data
     * permission. If the file exists, it shows the action buttons and plays it. Nothing plays or
     * downloads while the fragment is not marked visible to the user.
     */
    private void playSnappedVideo(@NonNull RecyclerView recyclerView) {
        View snappedView = snapHelper.findSnapView(layoutManager);

        // 停止播放之前播放的视频
        JZVideoPlayer.releaseAllVideos();

        // A null snap view means nothing is laid out yet; the else branch retries every 50 ms
        // while there are items or the page request is still running.
        if (snappedView != null) {
            // Each control is looked up inside the snapped item's own layout, so the buttons and
            // player belong to the same video.
            CustomVideoPlayer customVideoPlayer = recyclerView
                    .getChildViewHolder(snappedView).itemView
                    .findViewById(R.id.mp_video);
            TextView setWallpaperThemeView = recyclerView
                    .getChildViewHolder(snappedView).itemView
                    .findViewById(R.id.set_wallpaper_theme);
            TextView setCallShowView = recyclerView
                    .getChildViewHolder(snappedView).itemView
                    .findViewById(R.id.set_call_show);
            ProgressBar progressBar = recyclerView
                    .getChildViewHolder(snappedView).itemView
                    .findViewById(R.id.theme_loading);
            Button setDefaultRingButton = recyclerView
                    .getChildViewHolder(snappedView).itemView
                    .findViewById(R.id.call_set_default_button);
            Button applySomeoneButton = recyclerView
                    .getChildViewHolder(snappedView).itemView
                    .findViewById(R.id.call_apply_someone_button);
            // getUserVisibleHint stops a page that the pager is not showing from starting playback
            // or a download.
            if (customVideoPlayer != null && getUserVisibleHint()) {
                // The cache path comes from getSnappedVideo, which resolves the snapped item again
                // through the snap helper.
                if (!getVideoFile().exists()) {
                    setWallpaperThemeView.setVisibility(View.VISIBLE);
                    setCallShowView.setVisibility(View.INVISIBLE);
                    setDefaultRingButton.setVisibility(View.INVISIBLE);
                    applySomeoneButton.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // A Wi-Fi connection, or a permission already given and stored in
                    // CallApplication.allowVideoPlay, lets the download start; otherwise the
                    // dialog asks first.
                    if (NetworkUtils.getNetworkType(activity)
                            == ConnectivityManager.TYPE_WIFI || CallApplication.allowVideoPlay) {
                        // fileDetect reruns this method on DownloadSucceedEvent; on that pass the
                        // file exists and the else branch plays it.
                        DownloadUtils.downloadTheme(activity, getSnappedVideo());
                    } else {
                        DialogUtils.displayVideoPlayAlertDialog(activity);
                    }
                } else {
                    setWallpaperThemeView.setVisibility(View.VISIBLE);
                    setCallShowView.setVisibility(View.VISIBLE);
                    setDefaultRingButton.setVisibility(View.VISIBLE);
                    applySomeoneButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    DialogUtils.dismissVideoPlayHint();
                    // The player is set up with the local file path and fill-parent image display
                    // before release() and startVideo().
                    customVideoPlayer.setUp(getVideoFile().getAbsolutePath(), JZVideoPlayer.SCREEN_WINDOW_NORMAL);
                    JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
                    customVideoPlayer.release();
                    customVideoPlayer.startVideo();
                    // Waits 100 ms after startVideo before setting the mute state, which is muted
                    // unless adapter.isUnmuted() is true; any failure there is only printed.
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
        } else if (!adapter.getData().isEmpty() || !disposable.isDisposed()) {
            // Snap view not laid out yet, retry shortly
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playSnappedVideo(SubExploreFragment.this.recyclerView);
                }
            }, 50);
        }
    }

    /**
     * Builds the cache File for the item that is snapped now; callers treat a missing file as not
     * downloaded.
     */
    private File getVideoFile() {
        return new File(DownloadUtils
                .videoCachePath(activity, getSnappedVideo()));
    }

    /**
     * Uses the first visible position while nothing is snapped, and otherwise the snap view's
     * own position. The adapter data must hold an item at the resolved position.
     */
    private VideoDataBean getSnappedVideo() {
        View anchorView = snapHelper.findSnapView(layoutManager);
        int whichToDownload;
        if(anchorView == null) {
            whichToDownload = layoutManager.findFirstVisibleItemPosition();
        } else {
            // getPosition gives the adapter position of the snapped item, which is then used as
            // the index into the adapter data.
            whichToDownload = layoutManager.getPosition(anchorView);
        }
        return adapter.getData().get(whichToDownload);
    }

    /**
     * Any successful download reruns playback for whichever item is snapped at that moment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fileDetect(DownloadSucceedEvent event) {
        playSnappedVideo(recyclerView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void networkChange(NetworkChangeEvent event) {
        // A feed whose first page failed has no footer to tap, so a network change asks again.
        if (videos.isEmpty() && disposable.isDisposed()) {
            loadVideos();
        }
        if (!getUserVisibleHint()) {
            return;
        }

        // Compared with the ConnectivityManager types and NetworkUtils.NONE_NET; any other value
        // does nothing beyond the reload check above.
        int state = event.getState();
        switch (state) {
            case ConnectivityManager.TYPE_WIFI:
                playSnappedVideo(recyclerView);
                break;
            // No network takes the same path as mobile data.
            case NetworkUtils.NONE_NET:
            case ConnectivityManager.TYPE_MOBILE:
                // A cached file plays on any network; only uncached items on a non-Wi-Fi
                // connection need the user's mobile-data permission.
                // With no item laid out there is no file to check; playSnappedVideo waits for one.
                if (snapHelper.findSnapView(layoutManager) != null
                        && !getVideoFile().exists() && !CallApplication.allowVideoPlay) {
                    DialogUtils.displayVideoPlayAlertDialog(activity);
                    JZVideoPlayer.releaseAllVideos();
                } else {
                    playSnappedVideo(recyclerView);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void alphaChange(TabChangeEvent event) {
        if (event.getTabIndex() == 0) {
            // Only tab 0 fades this list: an event alpha of 0.3 gives an opacity of 0.7, and 1.0
            // hides the list completely.
            float newAlpha = 1.0f - event.getAlpha();
            recyclerView.setAlpha(newAlpha);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // layoutManager is null until onViewCreated, and this hint can arrive before the view
        // exists, so playback waits until the view is set up.
        if (isVisibleToUser && layoutManager != null) {
            playSnappedVideo(recyclerView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the fragment leaves the foreground; onResume starts it again
        // through playSnappedVideo.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        playSnappedVideo(recyclerView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with register in onCreateView, which runs again when the pager recreates the view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending callback on the static handler, including snap retries and mute
        // steps.
        handler.removeCallbacksAndMessages(null);
        if (disposable != null) {
            // Cancels a page request that is still in flight, so its result never reaches the
            // adapter.
            disposable.dispose();
            disposable = null;
        }
        if(mWallView != null) {
            // Releases the floating ad view loaded into mWallView.
            mWallView.destroy();
        }
    }

}
