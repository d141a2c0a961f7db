/*
 * Shows a four-column grid built from two requests run one after the other: the category list
 * first, then the hot tag summary. loadCategories gathers both results into a scratch list and
 * hands the combined list to the adapter on the main thread, with categories first. The grid mixes
 * two bean types behind MultiItemEntity. A tap opens a different screen depending on the tapped
 * item's type.
 */
package com.telsabex.callshow.view.theme;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ImageView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.jingya.cryption.CryptionJNI;
import com.telsabex.callshow.R;
import com.telsabex.callshow.api.ApiClient;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.HotCategoryThemeBean;
import com.telsabex.callshow.bean.VideoCategoryBean;
import com.telsabex.callshow.view.adapter.CategoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class ThemeCategoryActivity extends BaseActivity {

    private ImageView backButton;
    private RecyclerView categoryList;
    private CategoryAdapter adapter;

    /**
     * The adapter is built with this list, and only the one addAll in loadCategories adds to it.
     */
    private List<MultiItemEntity> items=new ArrayList<>();
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_category);
        backButton=findViewById(R.id.category_back);
        categoryList=findViewById(R.id.category_list);
        categoryList.setLayoutManager(new GridLayoutManager(this,4,GridLayoutManager.VERTICAL,false));
        adapter=new CategoryAdapter(items);
        categoryList.setAdapter(adapter);

        loadCategories();
        bindListeners();
    }

    private void bindListeners(){
        backButton.setOnClickListener((view) -> finish());

        // The item is read from the adapter's data at the tapped position. Category beans open
        // ThemeCategoryDetailActivity with their id and name, and hot tag beans open
        // ThemeSubCategoryResultActivity with their tag id and name. Any other type does nothing.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            MultiItemEntity entity=adapter.getData().get(position);
            if (entity instanceof VideoCategoryBean.CategoryBean){
                VideoCategoryBean.CategoryBean category=(VideoCategoryBean.CategoryBean) entity;
                ThemeCategoryDetailActivity.start(this,category.getId(),category.getName());
            }else if (entity instanceof HotCategoryThemeBean.HotCategoryThemeInfo){
                HotCategoryThemeBean.HotCategoryThemeInfo hotCategory=(HotCategoryThemeBean.HotCategoryThemeInfo) entity;
                ThemeSubCategoryResultActivity.start(this,hotCategory.getTag_id(),hotCategory.getName());
            }
        });
    }

    private void loadCategories(){
        // Load the categories first, then the hot tag summary. Both wait in loaded until the main
        // thread adds them, as the adapter's list must not change under a layout pass.
        List<MultiItemEntity> loaded=new ArrayList<>();
        // flatMap makes the hot tag request only after the category reply has been parsed, so if
        // the first request or its parsing fails, the second request is never made.
        disposable=ApiClient.getInstance().getSortList().flatMap(responseBody -> {
                // CryptionJNI.a is applied to the body string before Gson parses it.
                String decryptJson=CryptionJNI.a(responseBody.string());
                Gson gson=new Gson();
                VideoCategoryBean categoryBeans=gson.fromJson(decryptJson,VideoCategoryBean.class);
                // Categories are kept before the second request is made. The grid only gets them
                // once both requests succeed, and an error in either one only goes to the log.
                loaded.addAll(categoryBeans.getData());
                return ApiClient.getInstance().getHotTagSortSummary();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Gson gson=new Gson();
                    String json=CryptionJNI.a(responseBody.string());
                    HotCategoryThemeBean hotCategoryThemeBean=gson.fromJson(json,HotCategoryThemeBean.class);
                    loaded.addAll(hotCategoryThemeBean.getData());
                    // The adapter's list changes only here, on the main thread. Since loaded holds
                    // the categories followed by the hot tags, that is the order the grid shows.
                    items.addAll(loaded);
                        adapter.setNewData(items);
                },throwable -> Log.e("ThemeCategoryActivity", "accept: ", throwable));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops whichever of the two chained requests is still running, so neither
        // callback runs after the screen closes.
        if (disposable!=null){
            disposable.dispose();
            disposable=null;
        }
    }
}
