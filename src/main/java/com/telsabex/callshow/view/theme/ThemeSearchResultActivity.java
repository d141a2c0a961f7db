package com.telsabex.callshow.view.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.jingya.cryption.CryptionJNI;
import com.telsabex.callshow.R;
import com.telsabex.callshow.api.ApiClient;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.bean.VideoThemeBean;
import com.telsabex.callshow.util.SoftInputUtils;
import com.telsabex.callshow.view.adapter.ThemePreviewAdapter;
import com.telsabex.callshow.view.widget.FooterBlankLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * Shows a two-column grid of themes that match a keyword, loaded page by page as the user scrolls.
 * The first keyword arrives in the intent extra that start() writes.
 */
public class ThemeSearchResultActivity extends BaseActivity {

    private ImageView backButton;
    private ImageView clearButton;
    private EditText searchBar;
    private RecyclerView resultList;

    private ThemePreviewAdapter adapter;
    /**
     * Holds every page fetched for the current keyword. The adapter and the preview screen both
     * get this same list, so a new search clears it in place instead of swapping in a new list.
     */
    private List<VideoDataBean> videoList = new ArrayList<>();
    private Disposable searchDisposable;
    /**
     * One-based page index sent with each request. Load-more raises it, a failed load takes it
     * back, and a new search sets it back to 1.
     */
    private int page = 1;
    private String keyword = "";
    private ImageView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_search_result);
        keyword = getIntent().getStringExtra("com.telsabex.callshow.search_content");
        adapter = new ThemePreviewAdapter();
        backButton = findViewById(R.id.search_back);
        clearButton = findViewById(R.id.clean_search);
        emptyView = findViewById(R.id.empty);
        searchBar = findViewById(R.id.search_bar);
        resultList = findViewById(R.id.theme_result);
        resultList.setAdapter(adapter);
        resultList.setLayoutManager(new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false));
        adapter.setLoadMoreView(new FooterBlankLoadMoreView());
        searchBar.setText(keyword);
        loadResults(keyword);
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.setText("");
            }
        });

        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed by returning true. Other actions return
                // false so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = v.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(ThemeSearchResultActivity.this, "请输入内容再搜索", Toast.LENGTH_SHORT).show();
                    } else {
                        keyword = content;
                        // A new search starts over from the first page
                        page = 1;
                        // The old keyword's request still in flight is dropped. Clearing the list
                        // and handing the empty list to the adapter drops its rows before the new
                        // query's first page arrives; the placeholder shows until rows come.
                        if (searchDisposable != null) {
                            searchDisposable.dispose();
                        }
                        videoList.clear();
                        adapter.setNewData(videoList);
                        emptyView.setVisibility(View.VISIBLE);
                        loadResults(keyword);
                        SoftInputUtils.hideKeyboard(ThemeSearchResultActivity.this, v);
                    }
                    return true;
                }
                return false;
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because videoList is always the ArrayList created at its
                // declaration. The adapter displays that same list, so position indexes the row
                // that was tapped.
                ThemePreviewActivity.start(ThemeSearchResultActivity.this, position, (ArrayList<VideoDataBean>) videoList);
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The index is raised before the request, so after page 1 is shown the next load
                // asks for page 2 (or the same page again after a failure).
                page++;
                loadResults(keyword);
            }
        }, resultList);
    }

    /**
     * Fetches one page for keyword at the current page index and appends it to videoList. A null
     * parse result or an error marks the load as failed and takes the page index back. A missing or
     * empty data list ends paging. Anything else is appended and the footer is reset for the next
     * load.
     */
    private void loadResults(String keyword) {
        searchDisposable = ApiClient.getInstance().search(keyword, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        String responseString = responseBody.string();
                        String jsonResult = CryptionJNI.a(responseString);
                        VideoThemeBean videoThemeBean = new Gson().fromJson(jsonResult, VideoThemeBean.class);
                        if (videoThemeBean == null) {
                            page--;
                            adapter.loadMoreFail();
                        } else {
                            if (videoThemeBean.getData() == null || videoThemeBean.getData().isEmpty()) {
                                adapter.loadMoreEnd();
                            } else {
                                if (!videoThemeBean.getData().isEmpty()) {
                                    // The placeholder image is hidden as soon as any page brings
                                    // rows.
                                    emptyView.setVisibility(View.GONE);
                                    adapter.loadMoreComplete();
                                    videoList.addAll(videoThemeBean.getData());
                                    adapter.setNewData(videoList);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("ThemeSearchResult", "accept: ", throwable);
                        page--;
                        adapter.loadMoreFail();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the handle from the most recent request and then nulls it, so a second pass
        // does nothing.
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
    }

    /**
     * Opens the screen with keyword as the first search, under the same extra key that
     * onCreate reads.
     */
    public static void start(Context context, String keyword) {
        Intent intent = new Intent(context, ThemeSearchResultActivity.class);
        intent.putExtra("com.telsabex.callshow.search_content", keyword);
        context.startActivity(intent);
    }
}
