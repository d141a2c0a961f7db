/*
 * Shows the theme videos found for one tag in a two-column grid that loads further pages as the
 * user scrolls. start puts the tag into the intent extra that onCreate reads back, and onCreate
 * builds the views, fetches the first page and then wires the listeners. Each loadTheme call asks
 * ApiClient for the current page of "@" plus the tag, parses the reply on the main thread and
 * appends the items to videoList, the list that item taps hand to ThemePreviewActivity. The page
 * counter is shared: the load-more listener raises it and both failure paths lower it, while
 * onDestroy disposes the most recent subscription.
 */
package com.telsabex.callshow.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import com.telsabex.callshow.view.theme.ThemePreviewActivity;
import com.telsabex.callshow.view.widget.FooterBlankLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

public class TagSearchResultActivity extends BaseActivity {

    private Disposable disposable;

    private ImageView backButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private ThemePreviewAdapter adapter;

    private List<VideoDataBean> videoList = new ArrayList<>();

    /**
     * Page requested by the next load; starts at 1, is advanced before each load-more request and
     * taken back when that load fails.
     */
    private int page = 1;
    private String tagContent;

    /**
     * The extra key must match the one onCreate reads, and a null title reaches the header as
     * "#null#", since string concatenation renders null that way.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, TagSearchResultActivity.class);
        intent.putExtra("com.telsabex.callshow.tag_content", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_search_result);

        tagContent = getIntent().getStringExtra("com.telsabex.callshow.tag_content");

        backButton = findViewById(R.id.tag_result_back);
        titleView = findViewById(R.id.tag_result_title);
        recyclerView = findViewById(R.id.tag_result_list);

        adapter = new ThemePreviewAdapter();
        adapter.setLoadMoreView(new FooterBlankLoadMoreView());

        // Two columns, which is why ThemePreviewAdapter sizes each cover from half the screen
        // width.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        titleView.setText("#" + tagContent + "#");

        // loadTheme runs before bindListeners, so the first request goes out with page 1 before
        // any load-more listener is attached.
        loadTheme(tagContent);
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagSearchResultActivity.this.finish();
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request, so each scroll-triggered load asks for
                // the next page (the same one again after a failure).
                page++;
                loadTheme(tagContent);
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Passes the tapped index together with the whole accumulated list; the cast holds
                // because videoList starts as an ArrayList and is only ever appended to.
                ThemePreviewActivity.start(TagSearchResultActivity.this,position, (ArrayList<VideoDataBean>)videoList);
            }
        });
    }

    /**
     * Requests the current value of page; the call runs on the io scheduler and both callbacks run
     * on the main thread, so they can touch the adapter directly. The returned Disposable replaces
     * the one held in the field.
     */
    private void loadTheme(String searchContent) {
        disposable = ApiClient.getInstance().search("@" + searchContent, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        // The whole body is read into one string here, and an OkHttp body can be
                        // consumed only once.
                        String json = responseBody.string();
                        // The response text goes through CryptionJNI.a, and Gson parses the result
                        // into a VideoThemeBean.
                        String jsonStr = CryptionJNI.a(json);
                        VideoThemeBean themeBean = new Gson().fromJson(jsonStr, VideoThemeBean.class);
                        // Gson returns null for null or empty input; stepping page back makes the
                        // next scroll ask for the same page again.
                        if (themeBean == null) {
                            page--;
                            adapter.loadMoreFail();
                            return;
                        }

                        // A missing or empty data list ends paging, so the adapter stops
                        // requesting more.
                        if (themeBean.getData() == null || themeBean.getData().isEmpty()) {
                            adapter.loadMoreEnd();
                        } else {
                            if (!themeBean.getData().isEmpty()) {
                                adapter.loadMoreComplete();
                                // Items are appended rather than replacing the list, so two pages
                                // of 10 items each leave 20 cells in the grid.
                                videoList.addAll(themeBean.getData());
                                adapter.setNewData(videoList);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("TagSearchResultActivity", "accept: ",throwable );
                        // Same rollback as a null parse result, so a failed page is retried on the
                        // next scroll rather than skipped.
                        page--;
                        adapter.loadMoreFail();
                    }
                });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a request still in flight, so its callbacks never touch the views of a
        // destroyed activity.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }


}
