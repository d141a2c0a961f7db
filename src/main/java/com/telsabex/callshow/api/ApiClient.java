/*
 * Wraps one Retrofit-generated ApiService and exposes one method per server endpoint. Each method
 * returns the service's RxJava Observable of the raw ResponseBody unchanged, so callers parse the
 * response themselves. The constructor builds Retrofit with a Gson converter and the RxJava2 call
 * adapter, then creates the ApiService proxy that every method delegates to. Methods that take a
 * Context first read the access token from AppSettings and pass it as the Authorization header. As
 * with any Retrofit Observable, no request is sent until it is subscribed.
 */
package com.telsabex.callshow.api;

import io.reactivex.Observable;

import android.content.Context;

import com.telsabex.callshow.dao.AppSettings;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private Retrofit retrofit;
    /**
     * Built once per ApiClient in the constructor; every public method below delegates to it,
     * adding nothing but the token lookup where a Context is taken.
     */
    private ApiService apiService;

    /**
     * 实例
     */
    private static final ApiClient instance = new ApiClient();

    /**
     * 获取单例对象
     */
    public static ApiClient getInstance(){
        // instance is created when the class initializes, so the callshow.api.url system property
        // is read at that moment; setting it later affects only clients made with the public
        // constructor.
        return instance;
    }

    /**
     * 构造方法
     */
    public ApiClient(){
        // Retrofit requires the base URL to end with "/". The ApiService paths have no leading
        // slash, so they resolve beneath it. The "callshow.api.url" property points the client at
        // another server.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("callshow.api.url", "https://api.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * 按照类别获取主题列表
     */
    public Observable<ResponseBody> getListByType(String type, int page){
        // type goes into the path and page into the query string, so getListByType("hot", 2)
        // requests api/list/hot?page=2 under the base URL.
        return apiService.getListByType(type, page);
    }

    /**
     * 随机获取主题列表
     */
    public Observable<ResponseBody> getRandomList(int count){
        return apiService.getRandomList(count);
    }

    /**
     * 获取分类列表
     */
    public Observable<ResponseBody> getSortList(){
        return apiService.getSortList();
    }

    /**
     * 获取分类主题列表
     */
    public Observable<ResponseBody> getSortById(int id, int page){
        return apiService.getSortById(id, page);
    }

    /**
     * 获取发布者主题列表
     */
    public Observable<ResponseBody> getPublisherList(int authorId, int page){
        return apiService.getPublisherList(authorId, page);
    }

    /**
     * 关键字搜索
     */
    public Observable<ResponseBody> search(String q, int page){
        return apiService.search(q, page);
    }

    /**
     * 随机获取一个 tag
     */
    public Observable<ResponseBody> getRandomTag(){
        return apiService.getRandomTag();
    }

    /**
     * 获取热门 tag 汇总
     */
    public Observable<ResponseBody> getHotTagSummary(int page){
        return apiService.getHotTagSummary(page);
    }

    /**
     * 获取 tag 下所有的主题
     */
    public Observable<ResponseBody> getThemesByTag(int themeId, int page){
        return apiService.getThemesByTag(themeId, page);
    }

    /**
     * 获取 tag 总结
     */
    public Observable<ResponseBody> getHotTagSortSummary(){
        return apiService.getHotTagSortSummary();
    }

    /**
     * 喜欢主题
     */
    public Observable<ResponseBody> like(int themeId){
        return apiService.like(themeId);
    }

    /**
     * 取消喜欢主题
     */
    public Observable<ResponseBody> unlike(int themeId){
        return apiService.unlike(themeId);
    }

    /**
     * 分析抖音分享的内容
     */
    public Observable<ResponseBody> analyzeShare(Context context, String shareInfo){
        // The token is read on every call, so a changed token is used from the next request on;
        // when the value is null, Retrofit leaves the Authorization header out.
        String token = AppSettings.getAccessToken(context);
        return apiService.analyzeShare(token, shareInfo);
    }

    /**
     * 上传视频主题
     */
    public Observable<ResponseBody> upload(Context context, String videoPath, String tag, String description){
        String token = AppSettings.getAccessToken(context);
        // The file is sent whole as the raw request body, not as multipart, and is read only when
        // the request runs, so a missing path shows up as an error on the Observable rather than
        // here.
        RequestBody video = RequestBody.create(MediaType.parse("video/mp4"), new File(videoPath));
        return apiService.upload(token, tag, description, video);
    }

    /**
     * 用户喜欢主题
     */
    public Observable<ResponseBody> likeTheme(Context context, int themeId){
        String token = AppSettings.getAccessToken(context);
        return apiService.likeTheme(token, themeId);
    }

    /**
     * 用户批量喜欢主题
     */
    public Observable<ResponseBody> addLikes(Context context, String themeIds){
        String token = AppSettings.getAccessToken(context);
        // themeIds is sent unchanged as the single form field theme_ids; joining several ids into
        // that one string is up to the caller.
        return apiService.addLikes(token, themeIds);
    }

    /**
     * 用户取消喜欢主题
     */
    public Observable<ResponseBody> unlikeTheme(Context context, int themeId){
        String token = AppSettings.getAccessToken(context);
        return apiService.unlikeTheme(token, themeId);
    }

    /**
     * 获取用户喜欢的主题
     */
    public Observable<ResponseBody> getFavorites(Context context, int page){
        String token = AppSettings.getAccessToken(context);
        return apiService.getFavorites(token, page);
    }
}
