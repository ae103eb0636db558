/*
 * Retrofit endpoints for the message histories. Each one POSTs the JSONObject that MyApi builds
 * and parses the reply into its own type: likes, replies, notices or mentions. No request fields
 * are fixed here, so reset_badge and need_max_num come only from the caller.
 */
package io.ixrizo.community.api.my;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.my.AtMeDataJson;
import io.ixrizo.community.json.my.CommentMsgDataJson;
import io.ixrizo.community.json.my.LikeMsgDataJson;
import io.ixrizo.community.json.my.NotifyDataJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 我的消息
 */

public interface MyService {
    @POST("/api/center/get_likes_to_me_history")
    Observable<LikeMsgDataJson> likeMsg(@Body JSONObject jsonObject);

    @POST("/api/center/get_reply_to_me_history")
    Observable<CommentMsgDataJson> commentMsg(@Body JSONObject jsonObject);

    @POST("/api/center/get_my_notices")
    Observable<NotifyDataJson> notify(@Body JSONObject jsonObject);

    @POST("/api/center/get_at_to_me_history")
    Observable<AtMeDataJson> atMeMsg(@Body JSONObject jsonObject);
}
