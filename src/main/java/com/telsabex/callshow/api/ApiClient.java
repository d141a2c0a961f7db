package com.telsabex.callshow.api;

import a.a.u;

import android.content.Context;

import com.telsabex.callshow.dao.AppSettings;

import okhttp3.ag;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One shared client through getInstance(). The constructor is still public, so any extra instance
 * builds its own Retrofit and ApiService.
 */
public class ApiClient {

    private Retrofit retrofit;
    private ApiService apiService;

    /**
     * 实例
     */
    private static final ApiClient instance = new ApiClient();

    /**
     * 获取单例对象
     */
    public static ApiClient getInstance(){
        return instance;
    }

    /**
     * 构造方法
     */
    public ApiClient(){
        // Retrofit requires the base URL to end with "/". The ApiService paths have no leading
        // slash, so they resolve beneath it.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * 按照类别获取主题列表
     */
    public u<ag> getListByType(String type, int page){
        u<ag> responseBody = apiService.getListByType(type, page);
        return responseBody;
    }

    /**
     * 随机获取主题列表
     */
    public u<ag> getRandomList(int count){
        u<ag> responseBody = apiService.getRandomList(count);
        return responseBody;
    }

    /**
     * 获取分类列表
     */
    public u<ag> getSortList(){
        u<ag> responseBody = apiService.getSortList();
        return responseBody;
    }

    /**
     * 获取分类主题列表
     */
    public u<ag> getSortById(int id, int page){
        u<ag> responseBody = apiService.getSortById(id, page);
        return responseBody;
    }

    /**
     * 获取发布者主题列表
     */
    public u<ag> getPublisherList(int authorId, int page){
        u<ag> responseBody = apiService.getPublisherList(authorId, page);
        return responseBody;
    }

    /**
     * 关键字搜索
     */
    public u<ag> search(String q, int page){
        u<ag> responseBody = apiService.search(q, page);
        return responseBody;
    }

    /**
     * 随机获取一个 tag
     */
    public u<ag> getRandomTag(){
        u<ag> responseBody = apiService.getRandomTag();
        return responseBody;
    }

    /**
     * 获取热门 tag 汇总
     */
    public u<ag> getHotTagSummary(int page){
        u<ag> responseBody = apiService.getHotTagSummary(page);
        return responseBody;
    }

    /**
     * 获取 tag 下所有的主题
     */
    public u<ag> getThemesByTag(int themeId, int page){
        u<ag> responseBody = apiService.getThemesByTag(themeId, page);
        return responseBody;
    }

    /**
     * 获取 tag 总结
     */
    public u<ag> getHotTagSortSummary(){
        u<ag> responseBody = apiService.getHotTagSortSummary();
        return responseBody;
    }

    /**
     * 喜欢主题
     */
    public u<ag> like(int authorId){
        // This calls the endpoint without an Authorization header. likeTheme is the variant that
        // sends the stored token.
        u<ag> responseBody = apiService.like(authorId);
        return responseBody;
    }

    /**
     * 取消喜欢主题
     */
    public u<ag> unlike(int authorId){
        u<ag> responseBody = apiService.unlike(authorId);
        return responseBody;
    }

    /**
     * 分析抖音分享的内容
     */
    public u<ag> analyzeShare(Context context, String shareInfo){
        // The token is read from AppSettings on every call, so a token saved later is used without
        // rebuilding the client. It goes into the Authorization header as stored, and no prefix is
        // added here.
        String token = AppSettings.getAccessToken(context);
        u<ag> responseBody = apiService.analyzeShare(token, shareInfo);
        return responseBody;
    }

    /**
     * 用户喜欢主题
     */
    public u<ag> likeTheme(Context context, int themeId){
        String token = AppSettings.getAccessToken(context);
        u<ag> responseBody = apiService.likeTheme(token, themeId);
        return responseBody;
    }

    /**
     * 用户批量喜欢主题
     */
    public u<ag> addLikes(Context context, String themeIds){
        // themeIds is sent as one form field. Its format is set by the caller and is not checked
        // here.
        String token = AppSettings.getAccessToken(context);
        u<ag> responseBody = apiService.addLikes(token, themeIds);
        return responseBody;
    }

    /**
     * 用户取消喜欢主题
     */
    public u<ag> unlikeTheme(Context context, int themeId){
        String token = AppSettings.getAccessToken(context);
        u<ag> responseBody = apiService.unlikeTheme(token, themeId);
        return responseBody;
    }

    /**
     * 获取用户喜欢的主题
     */
    public u<ag> getFavorites(Context context, int page){
        String token = AppSettings.getAccessToken(context);
        u<ag> responseBody = apiService.getFavorites(token, page);
        return responseBody;
    }
}
