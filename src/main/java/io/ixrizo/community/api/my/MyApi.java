/*
 * Builds request bodies for four message histories (likes, replies, notices and mentions) and
 * passes each one to MyService. Every history has two overloads: one sends only the cursor, and
 * the other also sends need_max_num with the given count. Likes and replies send reset_badge true
 * on every call, while notices and mentions send no reset_badge at all. A new JSONObject is built
 * per call, and the only shared state is the service proxy taken from HttpEngine when the instance
 * is created.
 */
package io.ixrizo.community.api.my;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.my.AtMeDataJson;
import io.ixrizo.community.json.my.CommentMsgDataJson;
import io.ixrizo.community.json.my.LikeMsgDataJson;
import io.ixrizo.community.json.my.NotifyDataJson;

import rx.Observable;

/**
 * 我的消息
 */

public class MyApi {
    private MyService myService = HttpEngine.getInstance().create(MyService.class);

    /**
     * Sends the same body as likeMsg plus need_max_num. For example, likeMsgNew("c1", 20) posts
     * {"reset_badge":true,"cursor":"c1","need_max_num":20}.
     */
    public Observable<LikeMsgDataJson> likeMsgNew(String cursor, int numCount) {
        JSONObject json = new JSONObject();
        json.put("reset_badge", true);
        // The cursor is set even when null or empty, unlike FollowApi, which drops an empty
        // cursor.
        json.put("cursor", cursor);
        json.put("need_max_num", numCount);
        return myService.likeMsg(json);
    }

    public Observable<LikeMsgDataJson> likeMsg(String cursor) {
        JSONObject json = new JSONObject();
        json.put("reset_badge", true);
        json.put("cursor", cursor);
        return myService.likeMsg(json);
    }

    public Observable<CommentMsgDataJson> commentNew(String cursor, int numCount) {
        JSONObject json = new JSONObject();
        json.put("reset_badge", true);
        json.put("cursor", cursor);
        json.put("need_max_num", numCount);
        return myService.commentMsg(json);
    }

    public Observable<CommentMsgDataJson> commentMsg(String cursor) {
        JSONObject json = new JSONObject();
        json.put("reset_badge", true);
        json.put("cursor", cursor);
        return myService.commentMsg(json);
    }


    /**
     * Notices never send reset_badge, so fetching them never asks for a badge reset.
     */
    public Observable<NotifyDataJson> notify(String cursor, int numCount) {
        JSONObject json = new JSONObject();
        json.put("cursor", cursor);
        json.put("need_max_num", numCount);
        return myService.notify(json);
    }


    public Observable<NotifyDataJson> notify(String cursor) {
        JSONObject json = new JSONObject();
        json.put("cursor", cursor);
        return myService.notify(json);
    }


    public Observable<AtMeDataJson> atMeMsg(String cursor,int max_num) {
        JSONObject json = new JSONObject();
        json.put("need_max_num", max_num);
        json.put("cursor", cursor);
        return myService.atMeMsg(json);
    }

    public Observable<AtMeDataJson> atMeMsg(String cursor) {
        JSONObject json = new JSONObject();
        json.put("cursor", cursor);
        return myService.atMeMsg(json);
    }
}
