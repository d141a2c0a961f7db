/*
 * Builds the theme search landing page: a search box, a header of random tags, and a paged list of
 * hot categories, each row showing up to three theme thumbnails. onCreate builds the adapter and
 * header, starts loadTags and loadCategories, and then binds the listeners. Both requests run on
 * the io scheduler and deliver results on the main thread. loadCategories appends each page to
 * themeInfos and hands that list back to the adapter, sharing currentPage with the load-more
 * listener. Each subscription is kept in a field so that onDestroy can dispose it.
 */
package com.telsabex.callshow.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.android.flexbox.FlexboxLayout;
import com.jingya.cryption.CryptionJNI;
import com.telsabex.callshow.R;
import com.telsabex.callshow.api.ApiClient;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.HotCategoryThemeBean;
import com.telsabex.callshow.bean.HotTagBean;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.util.DisplayUtil;
import com.telsabex.callshow.util.SoftInputUtils;
import com.telsabex.callshow.view.theme.ThemeCategoryActivity;
import com.telsabex.callshow.view.theme.ThemeSearchResultActivity;
import com.telsabex.callshow.view.theme.ThemeSubCategoryResultActivity;
import com.telsabex.callshow.view.widget.FooterBlankLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

public class HotThemeSearchActivity extends BaseActivity{
    private EditText searchEditText;
    private ImageView searchBackButton;
    private RecyclerView resultRecyclerView;
    /**
     * Rows are category items. Position 0 of the RecyclerView is the tag header added in onCreate,
     * and the load-more footer comes after the rows.
     */
    private BaseQuickAdapter<HotCategoryThemeBean.HotCategoryThemeInfo, BaseViewHolder> categoryAdapter;

    private FlexboxLayout tagLayout;
    private TextView changeTagsView;

    /**
     * Each call to loadTags or loadCategories overwrites its field, so onDestroy disposes only the
     * most recent subscription of each kind.
     */
    private Disposable tagsDisposable;
    private Disposable categoriesDisposable;
    /**
     * Accumulates every page loaded so far. The same list is passed to setNewData after each
     * append, so page 1 with 10 items followed by page 2 with 10 items gives 20 rows.
     */
    private List<HotCategoryThemeBean.HotCategoryThemeInfo> themeInfos = new ArrayList<>();
    /**
     * Pages start at 1. The load-more listener increments this before requesting, so the first
     * load fetches page 1 and the next fetches page 2. A failed load takes it back, so a retry asks
     * for the same page.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_theme_search);
        searchBackButton = findViewById(R.id.pre_search_back);
        searchEditText = findViewById(R.id.pre_search_bar);
        resultRecyclerView = findViewById(R.id.search_layout_list);

        // convert is called for each visible row, including reused ones, and hands the row to
        // bindItem.
        categoryAdapter = new BaseQuickAdapter<HotCategoryThemeBean.HotCategoryThemeInfo, BaseViewHolder>(R.layout.recycler_search_page_item) {
            @Override
            protected void convert(BaseViewHolder helper, HotCategoryThemeBean.HotCategoryThemeInfo item) {
                bindItem(helper, item);
            }

            // There are three fixed image slots. Slot n is filled only when themes has more than n
            // entries, and the index passed to HotSummaryPreviewActivity matches the slot (0, 1 or
            // 2); otherwise it is cleared, since a reused row still holds another category's image
            // and click. getThemes() must not return null, since isEmpty() is called on it directly.
            protected void bindItem(BaseViewHolder helper, final HotCategoryThemeBean.HotCategoryThemeInfo info) {
                // The name is wrapped in hash signs, so a category named Funny is shown as
                // #Funny#.
                helper.setText(R.id.category_name, "#" + info.getName() + "#");
                List<VideoDataBean> themes = info.getThemes();
                if (!themes.isEmpty()) {
                    ImageView imageView = helper.getView(R.id.image_01);
                    Glide.with(HotThemeSearchActivity.this)
                            .load(themes.get(0).getJpeg())
                            .into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HotSummaryPreviewActivity.start(HotThemeSearchActivity.this, 0, info.getTag_id());
                        }
                    });
                } else {
                    clearSlot(helper.getView(R.id.image_01));
                }
                if (themes.size() > 1) {
                    ImageView imageView = helper.getView(R.id.image_02);
                    Glide.with(HotThemeSearchActivity.this)
                            .load(themes.get(1).getJpeg())
                            .into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HotSummaryPreviewActivity.start(HotThemeSearchActivity.this, 1, info.getTag_id());
                        }
                    });
                } else {
                    clearSlot(helper.getView(R.id.image_02));
                }
                if (themes.size() > 2) {
                    ImageView imageView = helper.getView(R.id.image_03);
                    Glide.with(HotThemeSearchActivity.this)
                            .load(themes.get(2).getJpeg())
                            .into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HotSummaryPreviewActivity.start(HotThemeSearchActivity.this, 2, info.getTag_id());
                        }
                    });
                } else {
                    clearSlot(helper.getView(R.id.image_03));
                }
            }

            // Glide's clear cancels any pending load into the view and drops its image, so a late
            // load for an earlier item cannot appear in a reused row.
            private void clearSlot(ImageView imageView) {
                Glide.with(HotThemeSearchActivity.this).clear(imageView);
                imageView.setOnClickListener(null);
                // setOnClickListener marks a view clickable even when given null, so
                // setClickable(false) has to come after it.
                imageView.setClickable(false);
            }
        };

        resultRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        resultRecyclerView.setAdapter(categoryAdapter);

        // Inflating with the RecyclerView as parent but not attaching gives the header proper
        // layout params; the adapter adds it to the list itself.
        View view = LayoutInflater.from(this)
                .inflate(R.layout.recycler_header_theme_search, resultRecyclerView, false);
        tagLayout = view.findViewById(R.id.header_tag_layout);
        changeTagsView = view.findViewById(R.id.change_new_tags);
        // The header's "all categories" link opens the full category page.
        view.findViewById(R.id.all_categories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HotThemeSearchActivity.this, ThemeCategoryActivity.class));
            }
        });
        categoryAdapter.addHeaderView(view);
        // Sets the load-more footer. The listener that actually requests pages is attached later,
        // in bindListeners.
        categoryAdapter.setLoadMoreView(new FooterBlankLoadMoreView());
        // Both requests start here, but their results arrive on the main thread only after
        // onCreate returns, so every view the callbacks touch is already set up.
        loadTags();
        loadCategories();
        bindListeners();
    }

    private void bindListeners() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. Returning true consumes it, and any other
                // action returns false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Only an empty string is rejected; text made of spaces is searched as it is.
                    if (TextUtils.isEmpty(v.getText().toString())) {
                        Toast.makeText(HotThemeSearchActivity.this, "请输入内容再搜索", Toast.LENGTH_SHORT).show();
                    } else {
                        // The text is read before the box is cleared. The box is then cleared,
                        // unfocused and the keyboard hidden, so coming back to this page shows an
                        // empty search bar.
                        String tag = v.getText().toString();
                        v.setText("");
                        v.clearFocus();
                        SoftInputUtils.hideKeyboard(HotThemeSearchActivity.this, v);
                        ThemeSearchResultActivity.start(HotThemeSearchActivity.this, tag);
                    }
                    return true;
                }
                return false;
            }
        });

        searchBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Asks for a fresh set of random tags. The header is replaced only if the new list is
        // non-empty.
        changeTagsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTags();
            }
        });

        categoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getData() is the themeInfos list, so the position indexes the accumulated pages.
                HotCategoryThemeBean.HotCategoryThemeInfo info = categoryAdapter.getData().get(position);
                ThemeSubCategoryResultActivity.start(HotThemeSearchActivity.this,
                        info.getTag_id(), info.getName());
            }
        });

        // The listener is tied to resultRecyclerView. Each request moves to the next page before
        // loading; on failure the callbacks below move it back.
        categoryAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                currentPage++;
                loadCategories();
            }
        }, resultRecyclerView);
    }

    /**
     * Requests page currentPage. Results and errors both feed the adapter's load-more state:
     * complete, end, or fail.
     */
    private void loadCategories() {
        categoriesDisposable = ApiClient.getInstance().getHotTagSummary(currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        Gson gson = new Gson();
                        // responseBody.string() reads the whole body once. The text goes through
                        // CryptionJNI.a before Gson parses it as a HotCategoryThemeBean.
                        String data = CryptionJNI.a(responseBody.string());
                        HotCategoryThemeBean hotCategoryThemeBean = gson.fromJson(data, HotCategoryThemeBean.class);
                        // A null parse undoes the page increment and reports a failed load, so a
                        // retry asks for the same page number.
                        if (hotCategoryThemeBean == null) {
                            currentPage--;
                            categoryAdapter.loadMoreFail();
                            return;
                        }

                        // A missing or empty data list ends paging: loadMoreEnd stops further
                        // requests. If page 3 comes back empty, currentPage stays at 3 and nothing
                        // more is fetched.
                        if (hotCategoryThemeBean.getData() == null || hotCategoryThemeBean.getData().isEmpty()) {
                            categoryAdapter.loadMoreEnd();
                            return;
                        }

                        if (!hotCategoryThemeBean.getData().isEmpty()) {
                            // Marks the current load as finished, then appends the page and
                            // refreshes the adapter from the full accumulated list.
                            categoryAdapter.loadMoreComplete();
                            themeInfos.addAll(hotCategoryThemeBean.getData());
                            categoryAdapter.setNewData(themeInfos);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error fails this load-more attempt like a null parse result.
                        Log.e("HotThemeSearchActivity", "accept: ", throwable);
                        currentPage--;
                        categoryAdapter.loadMoreFail();
                    }
                });
    }

    /**
     * Requests a random tag set and rebuilds the header's FlexboxLayout from it; errors are only
     * logged, so the old tags stay.
     */
    private void loadTags() {
        tagsDisposable = ApiClient.getInstance().getRandomTag()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        Gson gson = new Gson();
                        // The body text goes through CryptionJNI.a before parsing, the same way as
                        // in loadCategories.
                        HotTagBean tagBean = gson.fromJson(CryptionJNI.a(responseBody.string()), HotTagBean.class);
                        // A null result or empty list returns early and leaves the current tags in
                        // place.
                        if (tagBean == null || tagBean.getData().isEmpty()) {
                            return;
                        }
                        // Old tags are removed first so that repeated taps on the change link do
                        // not pile up tag views.
                        tagLayout.removeAllViews();
                        for (final HotTagBean.TagDataInfo tagInfo: tagBean.getData()) {
                            // Each tag gets the search_tag_bg background, 4dp padding, a
                            // 5-character display cut and an 8dp margin. The click handler passes
                            // the full, uncut name to TagSearchResultActivity.
                            tagLayout.addView(createTagView(HotThemeSearchActivity.this, tagInfo.getName(),
                                    R.drawable.search_tag_bg, 4, 4, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            TagSearchResultActivity.start(HotThemeSearchActivity.this, tagInfo.getName());
                                        }
                                    }, true, 5, 8));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("HotThemeSearchActivity", "accept: ", throwable);
                    }
                });
    }

    /**
     * Disposing stops pending callbacks from touching views or the adapter after the activity is
     * destroyed; the fields are then set to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tagsDisposable != null) {
            tagsDisposable.dispose();
            tagsDisposable = null;
        }
        if (categoriesDisposable != null) {
            categoriesDisposable.dispose();
            categoriesDisposable = null;
        }
    }

    /**
     * Static helper that builds one clickable tag TextView with FlexboxLayout params; the caller
     * adds it to the layout.
     */
    public static TextView createTagView(Context context, String name,
                                         @DrawableRes int backgroundRes,
                                         int dpHorizontal, int dpVertical,
                                         View.OnClickListener onClickListener,
                                         boolean addBackground, int maxChar, int dpMargin) {
        TextView textView = new TextView(context);
        // Names whose length is at least maxChar are cut to maxChar characters plus an ellipsis.
        // With maxChar 5, abcdefg becomes abcde… and abcde also becomes abcde…, while abcd is left
        // unchanged.
        String tagContent = name.length() >= maxChar
                ? name.substring(0, maxChar) + "…"
                : name;
        textView.setText(tagContent);
        if (addBackground) {
            textView.setBackgroundResource(backgroundRes);
        }
        // The single-argument setTextSize uses scaled pixels, so this is 14sp.
        textView.setTextSize(14);
        // dpHorizontal pads the left and right and dpVertical pads the top and bottom, each
        // converted from dp to pixels with DisplayUtil.dp2px.
        textView.setPadding(DisplayUtil.dp2px(context, dpHorizontal),
                DisplayUtil.dp2px(context, dpVertical),
                DisplayUtil.dp2px(context, dpHorizontal),
                DisplayUtil.dp2px(context, dpVertical));
        textView.setTextColor(context.getResources().getColor(R.color.colorWhite));
        textView.setOnClickListener(onClickListener);

        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT);
        // Margins go only on the right and bottom, so tags are spaced from their neighbours and
        // from the next row without an offset at the start of a row.
        layoutParams.setMargins(0, 0, DisplayUtil.dp2px(context, dpMargin),
                DisplayUtil.dp2px(context, dpMargin));
        textView.setLayoutParams(layoutParams);
        return textView;
    }
}
