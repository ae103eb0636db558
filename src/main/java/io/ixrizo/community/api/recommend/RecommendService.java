/*
 * Declares the recommendation endpoints as Retrofit POST calls. Each takes the whole request as a
 * JSON body and returns an rx Observable of the typed reply, and RecommendApi builds those bodies.
 */
package io.ixrizo.community.api.recommend;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.post.PostDataJson;
import io.ixrizo.community.json.post.PostListJson;
import io.ixrizo.community.json.post.PostOperateData;
import io.ixrizo.community.json.post.RecommendCardJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 推荐页面
 */
public interface RecommendService {

    @POST("/api/post/recommend_query_v2")
    Observable<PostDataJson> recommend(@Body JSONObject json);

    @POST("/api/post/history_recommend_query")
    Observable<PostListJson> recommendHis(@Body JSONObject json);

    /**
     * Expects the "pids" array that RecommendApi.postBaseQuery puts in.
     */
    @POST("/api/post/recommend_base_query")
    Observable<PostOperateData> postBaseQuery(@Body JSONObject json);

    @POST("/api/post/recommend_confirm")
    Observable<EmptyJson> postRecommendConfirm(@Body JSONObject json);

    @POST("/api/post/recommend_dislike")
    Observable<EmptyJson> postRecommendDislike(@Body JSONObject json);

    /**
     * Same path as recommendFollowTag below, so the two calls differ only in the body fields
     * RecommendApi sets.
     */
    @POST("/api/recommend/get_rec_card")
    Observable<RecommendCardJson> recommendGetCard(@Body JSONObject json);

    @POST("/api/recommend/get_rec_card")
    Observable<RecommendCardJson> recommendFollowTag(@Body JSONObject json);
}
