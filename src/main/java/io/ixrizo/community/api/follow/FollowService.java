/*
 * Declares the Retrofit endpoints for following, fans, favored tags and user groups. Every method
 * POSTs a fastjson JSONObject as the request body and emits the parsed response through an RxJava
 * Observable. FollowApi builds these bodies, and the javadoc on each method lists the keys it
 * expects. myFollowsData and myFavoredPeople post to the same path and differ only in the class
 * the reply is parsed into, so callers choose the response shape by choosing the method.
 */
package io.ixrizo.community.api.follow;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.UserGroupDataJson;
import io.ixrizo.community.json.UserGroupJson;
import io.ixrizo.community.json.folllow.FollowMyTagListJson;
import io.ixrizo.community.json.folllow.FollowPostJson;
import io.ixrizo.community.json.folllow.FunsDataJson;
import io.ixrizo.community.json.member.MemberFavoredDataJson;
import io.ixrizo.community.json.member.MemberTagDataJson;
import io.ixrizo.community.json.post.PostDataJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 我的关注
 */

public interface FollowService {
    /**
     * The body carries one of new_uids, del_uids, new_tids or del_tids, each a list of ids, as
     * FollowApi.follow builds it. This one endpoint therefore handles both follows and unfollows,
     * for users and for tags.
     */
    @POST("/api/favor/update_my_favors")
    Observable<EmptyJson> follow(@Body JSONObject jsObject);

    /**
     * Takes an empty object as its body; FollowApi.followTags sends no fields.
     */
    @POST("/api/favor/get_my_tags")
    Observable<FollowMyTagListJson> followTags(@Body JSONObject jsObject);

    /**
     * 关注用户帖子
     * @param jsObject {cursor, tid, user_group_id}
     */
    @POST("/api/favor/get_favor_user_posts")
    Observable<PostDataJson> followFavorUserPosts(@Body JSONObject jsObject);


    /**
     * 获取用户组详情
     * @param jsObject  user_group_id
     */
    @POST("/api/favor/get_user_group_detail")
    Observable<UserGroupJson> followUserGroupDetail(@Body JSONObject jsObject);


    /**
     * 删除用户组
     * @param jsObject  user_group_id
     */
    @POST("api/favor/delete_user_group")
    Observable<EmptyJson> followDeleteUserGroup(@Body JSONObject jsObject);


    /**
     * 创建用户组
     * @param jsObject  {name}
     */
    @POST("/api/favor/create_user_group")
    Observable<UserGroupJson> followCreateUserGroup(@Body JSONObject jsObject);


    /**
     * 修改用户组
     * @param jsObject  {user_group_id name}
     */
    @POST("/api/favor/update_user_group")
    Observable<EmptyJson> followUpdateUserGroup(@Body JSONObject jsObject);


    /**
     * 我的用户组列表
     * @param jsObject  {}
     */
    @POST("/api/favor/get_my_user_groups")
    Observable<UserGroupDataJson> followMyUserGroups(@Body JSONObject jsObject);

    /**
     * 读取关注标签数据
     */
    @POST("/api/post/favor_tags_query")
    Observable<FollowPostJson> myFollowPostsFavorTagsQuery(@Body JSONObject jsObject);

    /**
     *  读取关注用户数据
     */
    @POST("/api/post/favor_query")
    Observable<FollowPostJson> myFollowPosts(@Body JSONObject jsObject);

    /**
     *  读取用户关注的标签
     * @param jsObject  dst_uid
     */
    @POST("/api/center/get_user_favored_tags")
    Observable<MemberTagDataJson> userFollowTagsData(@Body JSONObject jsObject);

    /**
     *  读取我的关注标签
     */
    @POST("/api/center/get_my_favored_tags")
    Observable<MemberTagDataJson> myFollowTagsData(@Body JSONObject jsObject);


    /**
     *  读取我关注的用户
     * @param jsObject  {cursor}
     * @return FunsDataJson
     */
    @POST("/api/center/get_my_favored_people")
    Observable<FunsDataJson> myFollowsData(@Body JSONObject jsObject);


    /**
     *  读取我关注的人
     * @param jsObject  {cursor, word}
     * @return MemberFavoredDataJson
     */
    @POST("/api/center/get_my_favored_people")
    Observable<MemberFavoredDataJson> myFavoredPeople(@Body JSONObject jsObject);

    /**
     *  用户关注的用户
     * @param jsObject  {dst_uid}
     * @return FunsDataJson
     */
    @POST("/api/center/get_user_favored_people")
    Observable<FunsDataJson> userFollowsData(@Body JSONObject jsObject);

    /**
     *  我的粉丝
     * @param jsObject  {reset_badge,cursor}
     * @return FunsDataJson
     */
    @POST("/api/center/get_my_fans")
    Observable<FunsDataJson> myFunsData(@Body JSONObject jsObject);

    /**
     *  用户粉丝
     * @param jsObject  {to_uid ,cursor}
     * @return FunsDataJson
     */
    @POST("/api/center/get_user_fans")
    Observable<FunsDataJson> userFunsData(@Body JSONObject jsObject);
}
