/*
 * Builds JSON request bodies for post-related server calls and hands each one to a PostService
 * proxy from HttpEngine, returning that call's Observable unchanged. Each public method creates a
 * fresh JSONObject and fills it from its arguments. The tag, partner, user, discover, fresh and
 * detail queries also add the post types from ServerHelper under ptypes, and the detail query adds
 * the market coin unit from AppController. Optional string arguments are added only when
 * TextUtils.isEmpty is false, so null and "" both leave the key out. Nothing is kept between calls
 * except the proxy, so methods can be called in any order.
 */
package io.ixrizo.community.api.post;

import android.text.TextUtils;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.AppController;
import io.ixrizo.community.api.ServerHelper;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.UserDataJson;
import io.ixrizo.community.json.post.PostDataJson;
import io.ixrizo.community.json.post.PostDetailJson;
import io.ixrizo.community.json.post.PostListJson;
import io.ixrizo.community.json.post.TagPostDataJson;

import rx.Observable;

public class PostApi {

    /**
     * Service proxy created once per PostApi instance; every method routes its request through it.
     */
    private PostService postService;

    public PostApi(){
        postService = HttpEngine.getInstance().create(PostService.class);
    }

    /**
     * qtype is always sent as given, but cursor is optional: a null cursor gives a body holding
     * only ptypes, tid and qtype.
     */
    public Observable<TagPostDataJson> tagPostQuery(int qtype, String tagId, String cursor) {
        JSONObject obj = new JSONObject();
        obj.put("ptypes", ServerHelper.getPostType());
        obj.put("tid", tagId);
        obj.put("qtype", qtype);
        if (!TextUtils.isEmpty(cursor)) {
            obj.put("cursor", cursor);
        }

        return postService.tagPostQuery(obj);

    }

    public Observable<PostListJson> postPartner(String cursor) {
        JSONObject obj = new JSONObject();
        obj.put("ptypes", ServerHelper.getPostType());
        if (!TextUtils.isEmpty(cursor)) {
            obj.put("cursor", cursor);
        }

        return postService.postPartner(obj);
    }

    public Observable<EmptyJson> postPartnerRec(String pid) {
        JSONObject obj = new JSONObject();
        obj.put("pid", pid);

        return postService.postPartnerRec(obj);
    }

    /**
     * Both userPostQuery overloads use the same post query endpoint and key the user as p_uid.
     * This one leaves qtype out entirely, while the next overload always sends it.
     */
    public Observable<PostDataJson> userPostQuery(String uid, String cursor) {
        JSONObject obj = new JSONObject();
        obj.put("ptypes", ServerHelper.getPostType());
        obj.put("p_uid", uid);
        if (!TextUtils.isEmpty(cursor)) {
            obj.put("cursor", cursor);
        }

        return postService.postQuery(obj);
    }

    public Observable<PostDataJson> userPostQuery(int qtype, String uid, String cursor) {
        JSONObject obj = new JSONObject();
        obj.put("ptypes", ServerHelper.getPostType());
        obj.put("qtype", qtype);
        obj.put("p_uid", uid);
        if (!TextUtils.isEmpty(cursor)) {
            obj.put("cursor", cursor);
        }

        return postService.postQuery(obj);
    }

    public Observable<PostListJson> postDiscoverQuery(String cursor) {
        JSONObject obj = new JSONObject();
        obj.put("ptypes", ServerHelper.getPostType());
        if (!TextUtils.isEmpty(cursor)) {
            obj.put("cursor", cursor);
        }

        return postService.postDiscoverQuery(obj);
    }

    //新鲜
    public Observable<PostListJson> postFreshQuery(String cursor, int show_flag, String tid) {
        // Goes to the fresh_query endpoint through postProjectQuery. show_flag is always included,
        // while tid and cursor are each dropped when null or empty.
        JSONObject obj = new JSONObject();
        obj.put("ptypes", ServerHelper.getPostType());
        obj.put("show_flag", show_flag);
        if (!TextUtils.isEmpty(tid)) {
            obj.put("tid", tid);
        }
        if (!TextUtils.isEmpty(cursor)) {
            obj.put("cursor", cursor);
        }
        return postService.postProjectQuery(obj);
    }

    //点赞
    public Observable<EmptyJson> postLike(String pid, String puid, int action) {
        // The body carries pid, puid under the key p_uid, and the action code exactly as given,
        // with no post types.
        JSONObject obj = new JSONObject();
        obj.put("pid", pid);
        obj.put("p_uid", puid);
        obj.put("action", action);

        return postService.postLike(obj);
    }

    //详情
    public Observable<PostDetailJson> postDetail(String pid) {
        JSONObject obj = new JSONObject();
        obj.put("ptypes", ServerHelper.getPostType());
        obj.put("pid", pid);
        // The coin unit is read from AppController at call time, so whatever setting is current
        // goes with each request.
        obj.put("price_symbol", AppController.getInstance().getMarketCoinUnit());

        return postService.postDetail(obj);
    }

    //删除
    public Observable<EmptyJson> postDelete(String pid) {
        JSONObject obj = new JSONObject();
        obj.put("pid", pid);

        return postService.postDelete(obj);
    }

    //快讯
    public Observable<PostListJson> postFlash(String cursor) {
        JSONObject obj = new JSONObject();
        if (!TextUtils.isEmpty(cursor))
            obj.put("cursor", cursor);
        return postService.postFlash(obj);
    }

    //特定tag下的快讯
    public Observable<PostListJson> postFlash(String cursor, String tid) {
        // Unlike the single-argument postFlash, this overload puts tid even when it is null or
        // empty; both overloads share one endpoint.
        JSONObject obj = new JSONObject();
        if (!TextUtils.isEmpty(cursor))
            obj.put("cursor", cursor);

        obj.put("tid", tid);
        return postService.postFlash(obj);
    }

    public Observable<EmptyJson> postFlashPress(String pid, int press_type) {
        JSONObject obj = new JSONObject();
        obj.put("pid", pid);
        obj.put("press_type", press_type);

        return postService.postFlashPress(obj);
    }

    public Observable<UserDataJson> postLikeUsers(String cursor, String pid) {
        JSONObject obj = new JSONObject();
        obj.put("pid", pid);
        if (!TextUtils.isEmpty(cursor))
            obj.put("cursor", cursor);

        return postService.postLikeUsers(obj);
    }

    public Observable<UserDataJson> flashBBUsers(String cursor, String pid, int type) {
        JSONObject obj = new JSONObject();
        obj.put("pid", pid);
        // The type argument goes under press_type, the same key that postFlashPress uses.
        obj.put("press_type", type);
        if (!TextUtils.isEmpty(cursor))
            obj.put("cursor", cursor);

        return postService.flashBBUsers(obj);
    }

    public Observable<EmptyJson> postUpdateTop(String newId, String delId) {
        // Each id is optional. With both empty the body is an empty object; with only newId set,
        // only new_pid is sent.
        JSONObject obj = new JSONObject();
        if(!TextUtils.isEmpty(newId))
            obj.put("new_pid", newId);

        if(!TextUtils.isEmpty(delId))
            obj.put("del_pid", delId);

        return postService.postUpdateTop(obj);
    }
}
