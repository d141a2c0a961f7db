/*
 * Lists locally stored analysis videos in a two-column grid, showing each one's cover image and
 * title, with a hint when the list is empty. The entries come from AnalysisDatabaseUtils and are
 * delivered on the main thread; they are read again whenever an AnalysisTikTokEvent arrives.
 * Tapping an entry converts every stored entry into a VideoDataBean and opens ThemePreviewActivity
 * at the tapped position.
 */
package com.telsabex.callshow.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.dao.BaseEntity;
import com.telsabex.callshow.event.AnalysisTikTokEvent;
import com.telsabex.callshow.util.AnalysisDatabaseUtils;
import com.telsabex.callshow.view.theme.ThemePreviewActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubUserAnalysisVideosFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView emptyHint;
    private BaseQuickAdapter<BaseEntity, BaseViewHolder> adapter;
    private BaseActivity activity;
    private Disposable disposable;
    /**
     * Reused on every reload: cleared, refilled and passed to the adapter as its data list.
     */
    private List<BaseEntity> analysisVideos = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sub_user_analysis_videos, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The check is needed because onViewCreated runs again for a recreated view, while
        // unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        activity = (BaseActivity) getActivity();

        recyclerView = view.findViewById(R.id.upload_list);
        emptyHint = view.findViewById(R.id.no_upload_hint);

        // Inflates recycler_analysis_video_item for each entry and binds it through
        // bindAnalysisItem.
        adapter = new BaseQuickAdapter<BaseEntity, BaseViewHolder>(R.layout.recycler_analysis_video_item) {
            @Override
            protected void convert(BaseViewHolder helper, BaseEntity item) {
                bindAnalysisItem(helper, item);
            }

            protected void bindAnalysisItem(BaseViewHolder helper, BaseEntity item) {
                // getKeyword is loaded as the cover image and getName becomes the title;
                // toVideoDataBeans maps these two fields the same way.
                Glide.with(activity).load(item.getKeyword()).into((ImageView) helper.getView(R.id.video_cover));
                helper.setText(R.id.video_analysis_title, item.getName());
            }
        };


        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2,
                GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        loadLocalVideos();
        bindListeners();
    }


    private void bindListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // The position indexes both the adapter data and analysisVideos, which are the
                // same list, so the preview opens on the tapped entry.
                ThemePreviewActivity.start(activity, position, toVideoDataBeans(analysisVideos));
            }
        });
    }

    /**
     * Copies each entry into a new VideoDataBean: getExtraTwo becomes the video, getName the title
     * and getKeyword the jpeg, while the counts are zero and the other fields are empty, null or
     * zero.
     */
    private ArrayList<VideoDataBean> toVideoDataBeans(List<BaseEntity> analysisVideos) {
        ArrayList<VideoDataBean> videoDataBeans = new ArrayList<>();
        for (BaseEntity baseEntity : analysisVideos) {
            VideoDataBean tempBean = new VideoDataBean();
            tempBean.setTheme_id(-1);
            tempBean.setPublisher(null);
            tempBean.setVideo(baseEntity.getExtraTwo());
            tempBean.setTitle(baseEntity.getName());
            tempBean.setJpeg(baseEntity.getKeyword());
            tempBean.setGif("");
            tempBean.setTheme_id(0);
            tempBean.setShare_id("");
            tempBean.setTags(null);
            tempBean.setTransmit_count(0);
            tempBean.setLike_count(0);
            tempBean.setDownload_count(0);
            videoDataBeans.add(tempBean);
        }
        return videoDataBeans;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLocalVideos(AnalysisTikTokEvent event) {
        loadLocalVideos();
    }

    private void loadLocalVideos() {
        // fromArray with a single List argument emits that list as one item, so the consumer
        // receives the whole list at once; each reload overwrites disposable, so onDestroy
        // disposes only the latest one.
        disposable = Observable
                .fromArray(AnalysisDatabaseUtils.getAllAnalysisLocalVideos())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BaseEntity>>() {
                    @Override
                    public void accept(List<BaseEntity> objectList) throws Exception {
                        // Clearing first makes a reload replace the entries instead of duplicating
                        // them.
                        analysisVideos.clear();
                        analysisVideos.addAll(objectList);
                        adapter.setNewData(analysisVideos);
                        // INVISIBLE keeps the hint's layout space reserved while entries are
                        // shown.
                        emptyHint.setVisibility(analysisVideos.isEmpty() ?
                                View.VISIBLE : View.INVISIBLE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("SubUserAnalysisVideos", "accept: ", throwable);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the guarded register in onViewCreated.
        EventBus.getDefault().unregister(this);
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

}
