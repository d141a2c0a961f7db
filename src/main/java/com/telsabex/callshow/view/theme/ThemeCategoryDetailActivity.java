/*
 * Shows the themes of one category in a two-column grid, paged from getSortById. The category id
 * and name come from the extras that start writes. The name becomes the title, and the id is kept
 * for every later page request. Each reply is appended to videos, which is both the list the
 * adapter shows and the list passed to the preview on a tap. The empty-state image is hidden once
 * any page brings themes; otherwise it stays as the layout sets it.
 */
package com.telsabex.callshow.view.theme;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingya.cryption.CryptionJNI;
import com.telsabex.callshow.R;
import com.telsabex.callshow.api.ApiClient;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.bean.VideoThemeBean;
import com.telsabex.callshow.view.adapter.ThemePreviewAdapter;
import com.telsabex.callshow.view.widget.FooterBlankLoadMoreView;

import java.util.ArrayList;
import java.util.List;

public class ThemeCategoryDetailActivity extends BaseActivity {

    private TextView titleText;

    private ImageView backButton;
    private RecyclerView themeList;
    private ImageView emptyView;

    private List<VideoDataBean> videos=new ArrayList<>();
    private ThemePreviewAdapter adapter;

    private Disposable disposable;
    /**
     * This is the 1-based page sent to getSortById. It is incremented before each load-more call
     * and taken back when that load fails.
     */
    private int page=1;
    /**
     * Falls back to 0 when the extra is missing. It is stored so the load-more listener can
     * request further pages of the same category.
     */
    private int categoryId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_category_detail);

        // Both keys must match the ones written in start.
        String categoryName=getIntent().getStringExtra("com.telsabex.callshow.tag.CATEGORY_NAME");
        categoryId=getIntent().getIntExtra("com.telsabex.callshow.tag.CATEGORY_ID",0);

        backButton=findViewById(R.id.detail_back);
        titleText=findViewById(R.id.detail_title);
        emptyView=findViewById(R.id.empty_tag);

        titleText.setText(categoryName);
        themeList=findViewById(R.id.category_theme_list);
        this.adapter=new ThemePreviewAdapter();
        themeList.setLayoutManager(new GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false));
        themeList.setAdapter(adapter);
        adapter.setLoadMoreView(new FooterBlankLoadMoreView());

        loadThemes(categoryId);
        bindListeners();
    }

    /**
     * Requests one page on the io scheduler and applies it on the main thread. A null parse result
     * steps page back and marks the footer failed. An empty or missing list ends paging. A
     * non-empty list hides the empty image and is appended. For example, a first page with themes
     * followed by an empty page two leaves page at 2 and shows the end footer.
     */
    private void loadThemes(int categoryId){
        disposable=ApiClient.getInstance().getSortById(categoryId,page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                            // CryptionJNI.a runs on the body string before Gson parses it.
                            String decrypt=CryptionJNI.a(responseBody.string());
                            Gson gson=new Gson();
                            VideoThemeBean themeBean=gson.fromJson(decrypt,VideoThemeBean.class);
            if (themeBean==null){
                page--;
                adapter.loadMoreFail();
                return;
            }
            if (themeBean.getData()==null||themeBean.getData().isEmpty()){
                adapter.loadMoreEnd();
                return;
            }
            if (!themeBean.getData().isEmpty()){
                emptyView.setVisibility(View.GONE);
                adapter.loadMoreComplete();
                videos.addAll(themeBean.getData());
                // The adapter always receives the whole accumulated list.
                adapter.setNewData(videos);
            }
        }, throwable -> {
            Log.e("ThemeCategoryDetailActivity", "accept: ", throwable);
            page--;
            adapter.loadMoreFail();
        });
    }
    private void bindListeners(){
        backButton.setOnClickListener((view) -> finish());

        // Tap position i indexes videos, since the adapter shows that same list.
        adapter.setOnItemClickListener((adapter1, view, i) -> ThemePreviewActivity.start(ThemeCategoryDetailActivity.this,i,(ArrayList<VideoDataBean>) videos));
        adapter.setOnLoadMoreListener(() -> {
            // loadThemes takes page back if this request fails, so a retry asks for the same page.
            page++;
            loadThemes(categoryId);
        },themeList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending page request so its callbacks don't touch this screen after it is
        // gone.
        if (disposable!=null){
            disposable.dispose();
            disposable=null;
        }
    }

    public static void start(Context context,int categoryId,String categoryName){
        Intent intent=new Intent(context,ThemeCategoryDetailActivity.class);
        intent.putExtra("com.telsabex.callshow.tag.CATEGORY_ID",categoryId);
        intent.putExtra("com.telsabex.callshow.tag.CATEGORY_NAME",categoryName);

        context.startActivity(intent);
    }
}
