/*
 * Wraps the recommendation endpoints. Each method builds a new fastjson JSONObject body from its
 * arguments and passes it to a RecommendService implementation made once in the constructor. It
 * then returns that call's rx Observable unchanged. The feed and history queries send the
 * ServerHelper post-type list under "ptypes". The rest send post ids, a single pid or card flags.
 */
package io.ixrizo.community.api.recommend;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.api.ServerHelper;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.post.PostDataJson;
import io.ixrizo.community.json.post.PostListJson;
import io.ixrizo.community.json.post.PostOperateData;
import io.ixrizo.community.json.post.RecommendCardJson;

import rx.Observable;

public class RecommendApi {

    /**
     * Made once per RecommendApi instance, and every method below delegates to it.
     */
    private RecommendService recommendService;

    public RecommendApi() {
        recommendService = HttpEngine.getInstance().create(RecommendService.class);
    }

    public Observable<PostDataJson> recommend() {
        JSONObject object = new JSONObject();
        object.put("ptypes", ServerHelper.getPostType());
        return recommendService.recommend(object);
    }

    public Observable<PostListJson> recommendHis() {
        JSONObject object = new JSONObject();
        object.put("ptypes", ServerHelper.getPostType());
        return recommendService.recommendHis(object);
    }

    public Observable<PostOperateData> postBaseQuery(JSONArray pids) {
        JSONObject object = new JSONObject();
        object.put("pids", pids);
        return recommendService.postBaseQuery(object);
    }

    /**
     * Confirm takes a whole array of post ids under "pids", while dislike below takes one id under
     * "pid".
     */
    public Observable<EmptyJson> postRecommendConfirm(JSONArray pids) {
        JSONObject object = new JSONObject();
        object.put("pids", pids);
        return recommendService.postRecommendConfirm(object);
    }

    public Observable<EmptyJson> postRecommendDislike(String pid) {
        JSONObject object = new JSONObject();
        object.put("pid", pid);
        return recommendService.postRecommendDislike(object);
    }

    /**
     * is_refresh is sent as given, and recommendFollowTag uses the same endpoint with it fixed to
     * 1.
     */
    public Observable<RecommendCardJson> recommendGetCard(int is_refresh) {
        JSONObject object = new JSONObject();
        object.put("is_refresh", is_refresh);
        return recommendService.recommendGetCard(object);
    }

    /**
     * Posts to the same get_rec_card path as recommendGetCard, but always with is_refresh 1 and
     * guarantee true, plus the caller's content_type.
     */
    public Observable<RecommendCardJson> recommendFollowTag(int content_type) {
        JSONObject object = new JSONObject();
        object.put("is_refresh", 1);
        object.put("content_type", content_type);
        object.put("guarantee", true);
        return recommendService.recommendFollowTag(object);
    }
}
