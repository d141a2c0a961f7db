/*
 * Declares the server's HTTP endpoints as Retrofit annotations, with paths relative to the base
 * URL given in ApiClient. @Path values are substituted into the URL, @Query values are appended to
 * the query string, and @Field values go into a form-encoded body on the methods marked
 * @FormUrlEncoded. The Authorization header is supplied only on the user, upload and
 * share-analysis endpoints. Every method returns Observable<ResponseBody>, leaving parsing to the
 * caller.
 */
package com.telsabex.callshow.api;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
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
    Observable<ResponseBody> getListByType(@Path("type") String type, @Query("page") int page);

    /**
     * 随机获取主题列表
     */
    @GET("api/list/random/{count}")
    Observable<ResponseBody> getRandomList(@Path("count") int count);

    /**
     * 获取分类列表
     */
    @GET("api/sort/")
    Observable<ResponseBody> getSortList();

    /**
     * 获取分类主题列表
     */
    @GET("api/sort/{id}")
    Observable<ResponseBody> getSortById(@Path("id") int id, @Query("page") int page);

    /**
     * 获取发布者主题列表
     */
    @GET("api/list/publisher/{authorId}")
    Observable<ResponseBody> getPublisherList(@Path("authorId") int authorId, @Query("page") int page);

    /**
     * 关键字搜索
     */
    @GET("api/search")
    Observable<ResponseBody> search(@Query("q") String q, @Query("page") int page);

    /**
     * 随机获取一个 tag
     */
    @GET("api/tag/random")
    Observable<ResponseBody> getRandomTag();

    /**
     * 获取热门 tag 汇总
     */
    @GET("api/tag/hot/summary")
    Observable<ResponseBody> getHotTagSummary(@Query("page") int page);

    /**
     * 获取 tag 下所有的主题
     */
    @GET("api/tag/{themeId}/themes")
    Observable<ResponseBody> getThemesByTag(@Path("themeId") int themeId, @Query("page") int page);

    /**
     * 获取 tag 总结
     */
    @GET("api/tag/sort/hot/summary")
    Observable<ResponseBody> getHotTagSortSummary();

    /**
     * 喜欢主题
     */
    @GET("api/like/{themeId}")
    Observable<ResponseBody> like(@Path("themeId") int themeId);

    /**
     * 取消喜欢主题
     */
    @GET("api/unlike/{themeId}")
    Observable<ResponseBody> unlike(@Path("themeId") int themeId);

    /**
     * 分析抖音分享的内容
     */
    @FormUrlEncoded
    @POST("api/douyin/analysis")
    Observable<ResponseBody> analyzeShare(@Header("Authorization") String token, @Field("share") String share);

    /**
     * 上传视频主题
     */
    @POST("api/upload")
    Observable<ResponseBody> upload(@Header("Authorization") String token, @Query("tag") String tag,
                                    @Query("description") String description, @Body RequestBody video);

    /**
     * 用户喜欢主题
     */
    @GET("api/user/like/{themeId}")
    Observable<ResponseBody> likeTheme(@Header("Authorization") String token, @Path("themeId") int themeId);

    /**
     * 用户批量喜欢主题
     */
    @FormUrlEncoded
    @POST("api/user/likes")
    Observable<ResponseBody> addLikes(@Header("Authorization") String token, @Field("theme_ids") String themeIds);

    /**
     * 用户取消喜欢主题
     */
    @GET("api/user/unlike/{themeId}")
    Observable<ResponseBody> unlikeTheme(@Header("Authorization") String token, @Path("themeId") int themeId);

    /**
     * 获取用户喜欢的主题
     */
    @GET("api/user/favorite")
    Observable<ResponseBody> getFavorites(@Header("Authorization") String token, @Query("page") int page);
}
