/*
 * Lists the user's favourite themes in a two-column grid whose source depends on login state, read
 * as a non-empty access token. When logged in, it fetches server favourites one page at a time,
 * first uploading locally collected theme ids if settings say they are not yet synced, and it
 * stores each fetched page in the local database before posting a ReloadEvent. When logged out,
 * and whenever a ReloadEvent arrives, it rebuilds the list from the local database alone. The
 * themes list feeds the grid and is passed on by item clicks to the preview screen. EventBus
 * registration spans view creation to view destruction, and onDestroy disposes the pending
 * requests.
 */
package com.telsabex.callshow.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.jingya.cryption.CryptionJNI;
import com.telsabex.callshow.R;
import com.telsabex.callshow.api.ApiClient;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.bean.VideoThemeBean;
import com.telsabex.callshow.dao.AppSettings;
import com.telsabex.callshow.entity.CollectedEntity;
import com.telsabex.callshow.event.LoginEvent;
import com.telsabex.callshow.event.ReloadEvent;
import com.telsabex.callshow.util.CollectedDatabaseUtils;
import com.telsabex.callshow.view.adapter.ThemePreviewAdapter;
import com.telsabex.callshow.view.theme.ThemePreviewActivity;
import com.telsabex.callshow.view.widget.FooterBlankLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubUserFavouriteFragment extends Fragment {

    /**
     * The host activity, cast so it can be passed as the context for API calls and settings.
     */
    private BaseActivity activity;

    /**
     * Snapshots of the settings taken in onViewCreated; loginAction uses synced as it was read
     * then.
     */
    private boolean loggedIn, synced;

    private RecyclerView favouriteList;
    private TextView noFavouriteHint;

    private ThemePreviewAdapter adapter;

    /**
     * Filled by page loads and replaced wholesale by loadLocalFavourites; item clicks hand this
     * same list to the preview screen.
     */
    private List<VideoDataBean> themes = new ArrayList<>();
    private View footerView;

    /**
     * Each field holds the most recent subscription of its kind so that onDestroy can dispose it.
     */
    private Disposable pageDisposable, queryDisposable, syncDisposable;
    /**
     * One-based page number sent to getFavorites.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sub_user_favourite, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        activity = (BaseActivity) getActivity();

        favouriteList = view.findViewById(R.id.favourite_list);
        noFavouriteHint = view.findViewById(R.id.no_favourite_hint);

        adapter = new ThemePreviewAdapter();
        favouriteList.setLayoutManager(new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false));
        favouriteList.setAdapter(adapter);

        // Any non-empty access token counts as logged in.
        loggedIn = !TextUtils.isEmpty(AppSettings.getAccessToken(activity));
        synced = AppSettings.isLocalSyncedToNet(activity);
        // Inflated against the list for its layout parameters but not attached; only the
        // logged-out branch adds it as a footer.
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_blank_item, favouriteList, false);
        if (loggedIn) {
            if (!synced) {
                syncCollectedToServer();
            }
            // A fresh view starts paging from the first page with an empty list.
            page = 1;
            themes.clear();
            loadFavouritePage();

            //设置上拉刷新
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // Page is advanced before the request; a failed page takes it back, so a retry
                    // asks for that page again.
                    page++;
                    loadFavouritePage();
                }
            }, favouriteList);
            adapter.setLoadMoreView(new FooterBlankLoadMoreView());
        } else {
            loadLocalFavourites();
            // Local favourites come from one query, so a blank footer stands in for the load-more
            // footer.
            adapter.addFooterView(footerView);
        }
        setupItemClick();
    }

    private void setupItemClick() {

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because themes is created as an ArrayList, and the preview opens
                // at the clicked position.
                ThemePreviewActivity.start(activity, position, (ArrayList<VideoDataBean>) themes);
            }
        });
    }

    /**
     * 登录事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginAction(LoginEvent event) {
        // This follows the logged-in branch of onViewCreated: paging restarts from the first page.
        if (event.isHasLogin()) {
            page = 1;
            // This checks the synced value read in onViewCreated.
            if (!synced) {
                syncCollectedToServer();
            }
            themes.clear();
            loadFavouritePage();
            //设置上拉刷新
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    page++;
                    loadFavouritePage();
                }
            }, favouriteList);
            adapter.setLoadMoreView(new FooterBlankLoadMoreView());
        } else {
            // Without login the list falls back to the local database, which has no pages.
            adapter.setOnLoadMoreListener(null, favouriteList);
            loadLocalFavourites();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reloadFavourite(ReloadEvent event) {
        // Also reached from this fragment's own page loads, so the grid is rebuilt from the local
        // database after each fetched page.
        loadLocalFavourites();
    }

    /**
     * Nothing is sent when the local database has no collected themes. Success marks the local
     * list as synced in settings. A failure is only logged, so the upload runs again on the next
     * view creation or login while the setting stays false.
     */
    private void syncCollectedToServer() {
        List<CollectedEntity> dbCollected = CollectedDatabaseUtils.queryAllCollected();
        if (!dbCollected.isEmpty()) {
            syncDisposable = ApiClient.getInstance().addLikes(activity, CollectedDatabaseUtils.getLocalCollectedIds(dbCollected))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResponseBody>() {
                        @Override
                        public void accept(ResponseBody responseBody) throws Exception {
                            // string() reads and consumes the response body for the log.
                            Log.e("SubUserFavourite", "accept: " + responseBody.string());
                            AppSettings.setLocalSyncedToNet(activity, true);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.e("SubUserFavourite", "accept: ", throwable);
                        }
                    });
        }
    }

    /**
     * The response text passes through CryptionJNI.a before Gson parses it. A null result rolls
     * page back and marks the load failed, and a null or empty data list ends paging. Otherwise
     * the page is appended, cached locally and announced with a ReloadEvent.
     */
    private void loadFavouritePage() {
        pageDisposable = ApiClient.getInstance().getFavorites(activity, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        VideoThemeBean themeBean = new Gson()
                                .fromJson(CryptionJNI.a(responseBody.string()), VideoThemeBean.class);
                        // Gson returns null for empty input, which is handled like a failed
                        // request.
                        if (themeBean == null) {
                            page--;
                            adapter.loadMoreFail();
                        } else {
                            if (themeBean.getData() == null || themeBean.getData().isEmpty()) {
                                adapter.loadMoreEnd();
                            } else if (!themeBean.getData().isEmpty()) {
                                adapter.loadMoreComplete();
                                themes.addAll(themeBean.getData());
                                //同时再更新本地收藏的缓存
                                CollectedDatabaseUtils.collectedThemeList(activity, themeBean.getData());
                                // Posted on the main thread to a MAIN-mode subscriber, so
                                // reloadFavourite runs here before this callback continues.
                                EventBus.getDefault().post(new ReloadEvent());
                            }
                        }
                        // The hint shows only when nothing has been loaded, including after an
                        // empty first page.
                        noFavouriteHint.setVisibility(themes.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("SubUserFavourite", "accept: ", throwable);
                        // Network and parse errors take the same path as a null response.
                        page--;
                        adapter.loadMoreFail();
                    }
                });
    }

    private void loadLocalFavourites() {
        // fromArray with a single list argument emits that list as one item.
        queryDisposable = Observable.fromArray(toVideoDataBeans(CollectedDatabaseUtils.queryAllCollected()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<VideoDataBean>>() {
                    @Override
                    public void accept(List<VideoDataBean> videoDataBeans) throws Exception {
                        // Contents are replaced in place, keeping the list object that the click
                        // handler passes on.
                        themes.clear();
                        themes.addAll(videoDataBeans);
                        adapter.setNewData(themes);

                        noFavouriteHint.setVisibility(themes.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("SubUserFavourite", "accept: ", throwable);
                    }
                });
    }

    /**
     * Copies each stored entry's counts, media URLs, theme id, title and author into a new bean
     * with a publisher; an empty list gives an empty result.
     */
    private List<VideoDataBean> toVideoDataBeans(List<CollectedEntity> list) {
        List<VideoDataBean> dataBeanList = new ArrayList<>();
        for (CollectedEntity bean : list) {
            VideoDataBean videoDataBean = new VideoDataBean();
            videoDataBean.setDownload_count(bean.getDownloadCount());
            videoDataBean.setGif(bean.getGifUrl());
            videoDataBean.setJpeg(bean.getJpegUrl());
            videoDataBean.setLike_count(bean.getLikeCount());
            videoDataBean.setTheme_id(bean.getThemeId());
            videoDataBean.setTitle(bean.getThemeTitle());
            videoDataBean.setTransmit_count(bean.getTransmitCount());
            videoDataBean.setVideo(bean.getVideoUrl());

            VideoDataBean.PublisherBean publisherBean = new VideoDataBean.PublisherBean();
            publisherBean.setName(bean.getAuthorName());
            publisherBean.setId(bean.getAuthorId());
            videoDataBean.setPublisher(publisherBean);

            dataBeanList.add(videoDataBean);
        }
        return dataBeanList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with register in onViewCreated, which runs again when the view is recreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the three requests stops their callbacks from touching views after destruction.

        if (queryDisposable != null) {
            queryDisposable.dispose();
            queryDisposable = null;
        }

        if (pageDisposable != null) {
            pageDisposable.dispose();
            pageDisposable = null;
        }

        if (syncDisposable != null) {
            syncDisposable.dispose();
            syncDisposable = null;
        }
    }
}
