/*
 * Shows one publisher's profile and a two-column grid of their themes, loaded page by page.
 * onCreate reads the publisher parcel that start puts in the intent and draws its avatar twice,
 * blurred as the background and plain in the circle, along with its name. It then requests page 1.
 * Each reply is appended to videos, which is also the adapter's data, so a tapped grid position
 * indexes the same list handed to ThemePreviewActivity. The load-more listener and both failure
 * paths share the page field: it moves forward when a load is requested and moves back when that
 * load fails.
 */
package com.telsabex.callshow.view.theme;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.jingya.cryption.CryptionJNI;
import com.telsabex.callshow.R;
import com.telsabex.callshow.api.ApiClient;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.bean.VideoThemeBean;
import com.telsabex.callshow.util.GlideBlurTransformation;
import com.telsabex.callshow.view.adapter.ThemePreviewAdapter;
import com.telsabex.callshow.view.widget.FooterBlankLoadMoreView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

public class ThemeAuthorDetailActivity extends BaseActivity {

    /**
     * Read from the intent extra that start writes, and used straight away in onCreate, so the
     * activity needs that extra present.
     */
    private VideoDataBean.PublisherBean publisher;

    private ImageView backButton;
    private ImageView backgroundImage;
    private CircleImageView avatarImage;
    private TextView nameText;
    private TextView artCountText;
    private RecyclerView artsList;

    private ThemePreviewAdapter adapter;

    /**
     * Holds the most recent page request; onDestroy disposes it so a reply that arrives after the
     * screen closes is not handled.
     */
    private Disposable disposable;

    /**
     * This is the 1-based page number sent to getPublisherList. It is incremented before each
     * load-more request and taken back when that request fails.
     */
    private int page = 1;
    /**
     * Collects every page received, in order. The adapter is given this same list, and the click
     * handler casts it to ArrayList, which holds because it is created as one.
     */
    private List<VideoDataBean> videos = new ArrayList<>();

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_author_detail);
        // The key must equal the one start stores the parcel under.
        publisher=this.getIntent().getParcelableExtra("com.jinya.callshow.publisher");
        backButton=findViewById(R.id.author_back);
        backgroundImage=findViewById(R.id.avatar_background);
        avatarImage=findViewById(R.id.author_avatar);
        nameText=findViewById(R.id.author_name);
        artsList=findViewById(R.id.author_arts);
        artCountText=findViewById(R.id.art_count);

        Glide.with(this)
                .load(publisher.getAvatar())
                .apply(RequestOptions.bitmapTransform(new GlideBlurTransformation(this)))
                .into(backgroundImage);

        Glide.with(this).load(publisher.getAvatar()).into(avatarImage);
        nameText.setText(publisher.getName());

        this.adapter=new ThemePreviewAdapter();
        artsList.setLayoutManager(new GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false));
        artsList.setAdapter(adapter);
        adapter.setLoadMoreView(new FooterBlankLoadMoreView());

        // Only the first page is requested here; later pages come through the load-more listener.
        loadVideos(publisher.getId());

        bindListeners();
    }

    private void bindListeners(){
        backButton.setOnClickListener((view) -> finish());

        // Position i is a row of videos, since the adapter shows that same list; the preview opens
        // at that row with everything loaded so far.
        adapter.setOnItemClickListener((adapter1, view, i) -> ThemePreviewActivity.start(ThemeAuthorDetailActivity.this,i,(ArrayList<VideoDataBean>) videos));
        adapter.setOnLoadMoreListener(() -> {
            // page advances before the request; a failed load takes it back, so the next load-more
            // asks for the failed page again.
            page++;
            loadVideos(publisher.getId());
        },artsList);
    }

    /**
     * Fetches one page on the io scheduler and handles the reply on the main thread. A null parse
     * result counts as failure: page steps back and the footer is marked failed. An empty or
     * missing data list ends paging, and any other list is appended. For example, if the very
     * first request fails, page drops to 0 and the next load-more asks for page 1 again.
     */
    private void loadVideos(int publisherId){
        disposable=ApiClient.getInstance().getPublisherList(publisherId,page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            // The body string goes through CryptionJNI.a before Gson parses it
                            // into a VideoThemeBean.
                            String decrypt= CryptionJNI.a(response.string());
                            Gson gson=new Gson();
                            VideoThemeBean result=gson.fromJson(decrypt,VideoThemeBean.class);
                            if (result==null){
                                page--;
                                adapter.loadMoreFail();
                                return;
                            }
                            if (result.getData()==null||result.getData().isEmpty()){
                                adapter.loadMoreEnd();
                                return;
                            }

                            if (!result.getData().isEmpty()){
                                adapter.loadMoreComplete();
                                videos.addAll(result.getData());
                                // setNewData gets the whole accumulated list, not just this page.
                                adapter.setNewData(videos);
                            }
                        }
                        ,
                        throwable -> {
                            Log.e("ThemeAuthorDetail", "accept: ", throwable);
                            page--;
                            adapter.loadMoreFail();
                        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the pending request so its callbacks don't touch views of a destroyed
        // activity.
        if (disposable!=null){
            disposable.dispose();
            disposable=null;
        }
    }

    /**
     * Wraps the publisher in a Bundle under the key that onCreate reads back.
     */
    public static void start(Context context,VideoDataBean.PublisherBean publisher){
        Intent intent=new Intent(context,ThemeAuthorDetailActivity.class);
        Bundle bundle=new Bundle();
        bundle.putParcelable("com.jinya.callshow.publisher",publisher);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
