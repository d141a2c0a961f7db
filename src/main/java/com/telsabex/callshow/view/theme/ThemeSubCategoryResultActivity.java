/*
 * Shows the themes of one category in a two-column grid and pages through them from the server.
 * onCreate reads the category id and title that start puts in the intent, sets up the list and
 * asks for page 1. Each load-more raises page and calls loadCategory again, whose callback appends
 * to videos, the list the adapter shows. Item taps pass that same list and the tapped position to
 * ThemePreviewActivity. Only the latest request is kept in disposable, which onDestroy disposes.
 */
package com.telsabex.callshow.view.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

public class ThemeSubCategoryResultActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private RecyclerView resultList;

    private ThemePreviewAdapter adapter;
    private Disposable disposable;
    private List<VideoDataBean> videos = new ArrayList<>();
    /**
     * One-based page index. Load-more raises it and a failed load takes it back; nothing here resets
     * it, because the category stays fixed for the life of this screen.
     */
    private int page = 1;
    private int categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_sub_category_result);
        // If the extra is missing, the default 0 is used and sent as the category id.
        categoryId = getIntent().getIntExtra("com.telsabex.callshow.category_id", 0);
        String categoryTitle = getIntent().getStringExtra("com.telsabex.callshow.category_title");
        backButton = findViewById(R.id.sub_category_back);
        titleView = findViewById(R.id.sub_category_title);
        resultList = findViewById(R.id.sub_category_theme_list);
        adapter = new ThemePreviewAdapter();
        // Two columns, scrolling vertically, so every row holds two previews.
        resultList.setLayoutManager(new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false));
        resultList.setAdapter(adapter);
        titleView.setText(categoryTitle);
        // The footer shown while load-more runs, fails or ends is built by
        // FooterBlankLoadMoreView.
        adapter.setLoadMoreView(new FooterBlankLoadMoreView());
        // Page 1 is requested before the listeners are bound; load-more only starts from page 2
        // once bindListeners has attached its listener.
        loadCategory(categoryId);
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because videos is created as an ArrayList and never reassigned.
                // The adapter shows this same list, so position indexes straight into it.
                ThemePreviewActivity.start(ThemeSubCategoryResultActivity.this, position, (ArrayList<VideoDataBean>) videos);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The index is raised before the request: with page 1 shown, the next load asks
                // for page 2, and if that fails, page drops back to 1, so the retry asks for 2
                // again.
                page++;
                loadCategory(categoryId);
            }
        }, resultList);
    }

    /**
     * Fetches the current page of the category and appends it. A null parse or an error marks the
     * load as failed and takes the page back. Missing or empty data ends paging. Otherwise the rows
     * are appended and the footer is reset.
     */
    private void loadCategory(int categoryId) {
        // The new subscription replaces the field, so onDestroy can dispose only the most recent
        // request.
        disposable = ApiClient.getInstance().getThemesByTag(categoryId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        String responseString = responseBody.string();
                        // The raw body text goes through CryptionJNI.a, and the string it returns
                        // is what Gson parses as VideoThemeBean.
                        String jsonResult = CryptionJNI.a(responseString);
                        VideoThemeBean videoThemeBean = new Gson().fromJson(jsonResult, VideoThemeBean.class);
                        if (videoThemeBean == null) {
                            // Undoing the increment makes the next load-more ask for the same page
                            // again.
                            page--;
                            adapter.loadMoreFail();
                        } else {
                            if (videoThemeBean.getData() == null || videoThemeBean.getData().isEmpty()) {
                                // An empty or missing page is taken as the end of the category,
                                // and loadMoreEnd stops further load-more calls.
                                adapter.loadMoreEnd();
                            } else {
                                if (!videoThemeBean.getData().isEmpty()) {
                                    // Resetting the footer lets the next scroll to the end fire
                                    // onLoadMoreRequested again.
                                    adapter.loadMoreComplete();
                                    videos.addAll(videoThemeBean.getData());
                                    // The list is handed back to the adapter after appending, so
                                    // the new rows appear.
                                    adapter.setNewData(videos);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("ThemeSubCategoryResult", "accept: ", throwable);
                        // Errors take the same path as a null parse: the page is taken back and
                        // the footer shows the failure.
                        page--;
                        adapter.loadMoreFail();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            // Disposing stops the subscription, so a late response no longer runs the consumers
            // that touch the adapter.
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * The extra keys must match the ones onCreate reads; the id is read back with getIntExtra.
     */
    public static void start(Context context, int id, String title) {
        Intent intent = new Intent(context, ThemeSubCategoryResultActivity.class);
        intent.putExtra("com.telsabex.callshow.category_id", id);
        intent.putExtra("com.telsabex.callshow.category_title", title);
        context.startActivity(intent);
    }
}
