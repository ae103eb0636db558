/*
 * Retrofit endpoints for homepage data. myDetail posts to the my-homepage path and member to the
 * user-homepage path, and both replies are parsed into MemberDataJson.
 */
package io.ixrizo.community.api.member;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.member.MemberDataJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface MemberService {

    @POST("/api/center/get_my_homepage")
    Observable<MemberDataJson> myDetail(@Body JSONObject jsonObject);

    @POST("/api/center/get_user_homepage")
    Observable<MemberDataJson> member(@Body JSONObject jsonObject);
}
