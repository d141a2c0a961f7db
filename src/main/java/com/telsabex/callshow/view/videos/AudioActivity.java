/*
 * Shows a single-entry music picker. It makes sure a bundled MP3 exists in the picture directory,
 * lists it as the default track, and returns the chosen track's path to the caller. onCreate sets
 * up the toolbar and an empty list adapter, then initAudioList fills the data and installs the
 * click handler. A tap puts the item's path in the "url" extra, sets RESULT_OK and finishes, so
 * callers need to start this screen for a result.
 */
package com.telsabex.callshow.view.videos;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.AudioInfoBean;
import com.telsabex.callshow.view.adapter.AudioAdapter;
import com.evledor.tiktok.clipvideo.Constant;
import com.evledor.tiktok.clipvideo.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioActivity extends BaseActivity{
    Toolbar toolbar;
    RecyclerView recyclerView;


    List<AudioInfoBean> audioList;
    AudioAdapter adapter;

    private final String audioFileName="RISE.mp3";
    /**
     * Built from the same directory that the asset copy targets, so the path stored on the default
     * entry points at the copied file.
     */
    private String audioPath= Constant.getPicFilePath() + File.separator + audioFileName;





    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rv);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("选择音乐");
        }

        LinearLayoutManager manager = new LinearLayoutManager(AudioActivity.this);
        recyclerView.setLayoutManager(manager);

        adapter = new AudioAdapter(R.layout.item_list_audio, new ArrayList<AudioInfoBean>());
        recyclerView.setAdapter(adapter);
        // Must run after setAdapter, because initAudioList pushes its data into adapter.
        initAudioList();
    }

    private void initAudioList(){
        audioList=new ArrayList<>();
        // The asset is copied only when the file is absent, so later opens reuse the existing file
        // instead of copying again.
        if (!FileUtils.checkFileExits(audioPath))
            FileUtils.copyFileFromAssets(this, audioFileName, Constant.getPicFilePath());

        //创建默认音乐
        AudioInfoBean defaultAudio=new AudioInfoBean();
        defaultAudio.setName("默认");
        defaultAudio.setPath(audioPath);
        defaultAudio.setSinger("默认");
        audioList.add(defaultAudio);
        adapter.replaceData(audioList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes audioList because that same list was handed to replaceData
                // above.
                AudioInfoBean audioInfoBean =audioList.get(position);
                Intent intent=new Intent();
                intent.putExtra("url", audioInfoBean.getPath());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }





}
