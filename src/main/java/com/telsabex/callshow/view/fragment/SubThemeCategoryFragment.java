/*
 * Shows theme categories in a four-column grid, with a search bar that opens
 * HotThemeSearchActivity. Loading chains two requests. The category list is parsed and appended to
 * items, then the hot-tag summary is requested and its entries are appended after them. Only then
 * does the combined list go to the adapter. Tapping an item opens either a category detail screen
 * or a sub-category result screen, chosen by the item's runtime type.
 */
package com.telsabex.callshow.view.fragment;

import android.content.Intent;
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
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.jingya.cryption.CryptionJNI;
import com.telsabex.callshow.R;
import com.telsabex.callshow.api.ApiClient;
import com.telsabex.callshow.bean.HotCategoryThemeBean;
import com.telsabex.callshow.bean.VideoCategoryBean;
import com.telsabex.callshow.view.activity.HotThemeSearchActivity;
import com.telsabex.callshow.view.adapter.CategoryAdapter;
import com.telsabex.callshow.view.theme.ThemeCategoryDetailActivity;
import com.telsabex.callshow.view.theme.ThemeSubCategoryResultActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

public class SubThemeCategoryFragment extends Fragment {

    private TextView searchBar;
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private Disposable disposable;
    /**
     * Holds the category beans first and the hot-tag entries after them; once loaded, it is also
     * the adapter's data list.
     */
    private List<MultiItemEntity> items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sub_theme_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchBar = view.findViewById(R.id.pre_search_bar);
        recyclerView = view.findViewById(R.id.category_list);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4,
                GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets items only on the main thread, once both responses are in.
        adapter = new CategoryAdapter(null);

        recyclerView.setAdapter(adapter);
        // The footer is added before any data arrives, so it sits below an empty grid until both
        // requests finish.
        adapter.addFooterView(LayoutInflater.from(getActivity())
                .inflate(R.layout.footer_blank_item, recyclerView, false));

        loadCategories();
        bindListeners();
    }

    private void bindListeners() {
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HotThemeSearchActivity.class));
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // Dispatch depends on the entity's runtime type; an entity of any other type makes
                // the tap do nothing.
                MultiItemEntity entity = adapter.getData().get(position);
                if(entity instanceof VideoCategoryBean.CategoryBean) {
                    VideoCategoryBean.CategoryBean categoryBean = (VideoCategoryBean.CategoryBean) entity;
                    ThemeCategoryDetailActivity.start(getActivity(), categoryBean.getId(), categoryBean.getName());
                } else if(entity instanceof HotCategoryThemeBean.HotCategoryThemeInfo) {
                    HotCategoryThemeBean.HotCategoryThemeInfo info = (HotCategoryThemeBean.HotCategoryThemeInfo) entity;
                    ThemeSubCategoryResultActivity.start(getActivity(), info.getTag_id(), info.getName());
                }
            }
        });
    }

    private void loadCategories() {
        // A recreated view loads the list again from empty, without the previous request.
        if (disposable != null) {
            disposable.dispose();
        }
        items.clear();
        // flatMap issues the hot-tag request only after the category response has been parsed, so
        // the two requests never overlap and the order of items is fixed.
        disposable = ApiClient.getInstance().getSortList().flatMap(new Function<ResponseBody, ObservableSource<ResponseBody>>() {
            @Override
            public ObservableSource<ResponseBody> apply(ResponseBody responseBody) throws Exception {
                VideoCategoryBean videoBean = new Gson()
                        .fromJson(CryptionJNI.a(responseBody.string()), VideoCategoryBean.class);
                // A null bean or a parse error thrown here ends the whole chain in the error
                // consumer, and the second request is never made.
                items.addAll(videoBean.getData());
                return ApiClient.getInstance().getHotTagSortSummary();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        HotCategoryThemeBean hotCategories = new Gson()
                                .fromJson(CryptionJNI.a(responseBody.string()), HotCategoryThemeBean.class);
                        items.addAll(hotCategories.getData());
                        // Reached only when both requests succeed; on any failure the adapter
                        // keeps no data and the error is only logged.
                        adapter.setNewData(items);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("SubThemeCategory", "accept: ", throwable);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops the chain at whichever request is still pending.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

}
