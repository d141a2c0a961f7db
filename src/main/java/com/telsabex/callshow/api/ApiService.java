package com.telsabex.callshow.api;

import a.a.u;

import okhttp3.ag;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * 按照类别获取主题列表
     */
    @GET("api/list/{type}")
    u<ag> getListByType(@Path("type") String type, @Query("page") int page);

    /**
     * 随机获取主题列表
     */
    @GET("api/list/random/{count}")
    u<ag> getRandomList(@Path("count") int count);

    /**
     * 获取分类列表
     */
    @GET("api/sort/")
    u<ag> getSortList();

    /**
     * 获取分类主题列表
     */
    @GET("api/sort/{id}")
    u<ag> getSortById(@Path("id") int id, @Query("page") int page);

    /**
     * 获取发布者主题列表
     */
    @GET("api/list/publisher/{authorId}")
    u<ag> getPublisherList(@Path("authorId") int authorId, @Query("page") int page);

    /**
     * 关键字搜索
     */
    @GET("api/search")
    u<ag> search(@Query("q") String q, @Query("page") int page);

    /**
     * 随机获取一个 tag
     */
    @GET("api/tag/random")
    u<ag> getRandomTag();

    /**
     * 获取热门 tag 汇总
     */
    @GET("api/tag/hot/summary")
    u<ag> getHotTagSummary(@Query("page") int page);

    /**
     * 获取 tag 下所有的主题
     */
    @GET("api/tag/{themeId}/themes")
    u<ag> getThemesByTag(@Path("themeId") int themeId, @Query("page") int page);

    /**
     * 获取 tag 总结
     */
    @GET("api/tag/sort/hot/summary")
    u<ag> getHotTagSortSummary();

    /**
     * 喜欢主题
     */
    @GET("api/like/{themeId}")
    u<ag> like(@Path("themeId") int themeId);

    /**
     * 取消喜欢主题
     */
    @GET("api/unlike/{themeId}")
    u<ag> unlike(@Path("themeId") int themeId);

    /**
     * 分析抖音分享的内容
     */
    @FormUrlEncoded
    @POST("api/douyin/analysis")
    u<ag> analyzeShare(@Header("Authorization") String token, @Field("share") String share);

    /**
     * 用户喜欢主题
     */
    @GET("api/user/like/{themeId}")
    u<ag> likeTheme(@Header("Authorization") String token, @Path("themeId") int themeId);

    /**
     * 用户批量喜欢主题
     */
    @FormUrlEncoded
    @POST("api/user/likes")
    u<ag> addLikes(@Header("Authorization") String token, @Field("theme_ids") String themeIds);

    /**
     * 用户取消喜欢主题
     */
    @GET("api/user/unlike/{themeId}")
    u<ag> unlikeTheme(@Header("Authorization") String token, @Path("themeId") int themeId);

    /**
     * 获取用户喜欢的主题
     */
    @GET("api/user/favorite")
    u<ag> getFavorites(@Header("Authorization") String token, @Query("page") int page);
}
