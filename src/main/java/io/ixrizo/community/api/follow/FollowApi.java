/*
 * Turns follow, fan, tag and user-group operations into JSON request bodies and hands each one to
 * the matching FollowService call, returning that call's Observable unchanged. Each method builds
 * a fresh fastjson JSONObject, so no request state is shared between calls. The only field is the
 * service proxy, obtained from the HttpEngine singleton when the instance is constructed. Paging
 * methods take a cursor string from the caller, and nothing here keeps track of it between pages.
 */
package io.ixrizo.community.api.follow;

import android.text.TextUtils;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.UserGroupDataJson;
import io.ixrizo.community.json.UserGroupJson;
import io.ixrizo.community.json.folllow.FollowMyTagListJson;
import io.ixrizo.community.json.folllow.FunsDataJson;
import io.ixrizo.community.json.member.MemberFavoredDataJson;
import io.ixrizo.community.json.member.MemberTagDataJson;
import io.ixrizo.community.json.post.PostDataJson;

import rx.Observable;

public class FollowApi {
    private FollowService followService = HttpEngine.getInstance().create(FollowService.class);


    /**
     * Sends one id per call, wrapped in a one-element array, and the two flags pick which of four
     * keys carries it. For example, follow(false, true, "42") posts {"new_uids":["42"]} and
     * follow(true, false, "42") posts {"del_tids":["42"]}.
     */
    public Observable<EmptyJson> follow(boolean isCancel, boolean isUser, String id) {
        JSONObject object = new JSONObject();
        JSONArray arrayIds = new JSONArray();
        arrayIds.add(id);
        if (isCancel) {
            if(isUser){
                object.put("del_uids", arrayIds);
            }else {
                object.put("del_tids", arrayIds);
            }
        } else {
            if(isUser){
                object.put("new_uids", arrayIds);
            }else {
                object.put("new_tids", arrayIds);
            }
        }

        return followService.follow(object);
    }

    public Observable<FollowMyTagListJson> followTags() {
        JSONObject object = new JSONObject();
        return followService.followTags(object);
    }


    /**
     * 我的粉丝
     * @param isReset 是否清空
     * @param cursor  游标
     * @return FunsDataJson
     */
    public Observable<FunsDataJson> myFunsData(boolean isReset, String cursor) {
        JSONObject object = new JSONObject();
        // reset_badge is written on every request, true or false, so each page fetch states
        // explicitly whether the badge should be reset.
        object.put("reset_badge", isReset);
        // When the cursor is null or empty the cursor key is left out entirely. userFunsData,
        // userFollowsData and myFollowsData apply the same rule.
        if (!TextUtils.isEmpty(cursor)) {
            object.put("cursor", cursor);
        }
        return followService.myFunsData(object);
    }

    /**
     * 用户粉丝
     * @param uid 用户id
     * @param cursor 游标
     */
    public Observable<FunsDataJson> userFunsData(String uid, String cursor){
        JSONObject object = new JSONObject();
        // Another user's fans are keyed by to_uid, whereas userFollowsData and userFollowTagsData
        // send the same kind of id under dst_uid.
        object.put("to_uid", uid);
        if (!TextUtils.isEmpty(cursor)) {
            object.put("cursor", cursor);
        }
        return followService.userFunsData(object);
    }

    /**
     * 用户关注的用户
     */
    public Observable<FunsDataJson> userFollowsData(String uid, String cursor){
        JSONObject object = new JSONObject();
        object.put("dst_uid", uid);
        if (!TextUtils.isEmpty(cursor)) {
            object.put("cursor", cursor);
        }
        return followService.userFollowsData(object);
    }

    /**
     * 我的关注
     */
    public Observable<FunsDataJson> myFollowsData(String cursor){
        // Sends only the optional cursor. It shares its endpoint with myFavoredPeople but parses
        // the reply as FunsDataJson instead.
        JSONObject object = new JSONObject();
        if (!TextUtils.isEmpty(cursor)) {
            object.put("cursor", cursor);
        }
        return followService.myFollowsData(object);
    }

    /**
     * 用户关注的标签
     */
    public Observable<MemberTagDataJson> userFollowTagsData(String uid){
        JSONObject object = new JSONObject();
        object.put("dst_uid", uid);
        return followService.userFollowTagsData(object);

    }

    /**
     * 我的标签
     */
    public Observable<MemberTagDataJson> myFollowTagsData(){
        JSONObject object = new JSONObject();
        return followService.myFollowTagsData(object);
    }

    /**
     * 修改用户组
     * @param user_group_id 用户组id
     * @param name  用户组名称
     * @param new_uids   用户id
     * @param del_uids   删除的用户id
     */
    public Observable<EmptyJson> followUpdateUserGroup(String user_group_id, String name, JSONArray new_uids, JSONArray del_uids) {
        // All four keys are written even when an argument is null, and the new_uids and del_uids
        // arrays are inserted as the same objects the caller passed.
        JSONObject object = new JSONObject();
        object.put("user_group_id", user_group_id);
        object.put("name", name);
        object.put("new_uids", new_uids);
        object.put("del_uids", del_uids);
        return followService.followUpdateUserGroup(object);
    }

    /**
     * 修改用户组（列表）
     * @param user_group_ids 用户组id列表
     * @param name  用户组名称
     * @param new_uids   用户id
     * @param del_uids   删除的用户id
     */
    public Observable<EmptyJson> followUpdateUserGroup(JSONArray user_group_ids, String name, JSONArray new_uids, JSONArray del_uids) {
        // Posts to the same endpoint as the single-id overload, but sends a user_group_ids array
        // in place of user_group_id.
        JSONObject object = new JSONObject();
        object.put("user_group_ids", user_group_ids);
        object.put("name", name);
        object.put("new_uids", new_uids);
        object.put("del_uids", del_uids);
        return followService.followUpdateUserGroup(object);
    }

    /**
     * 创建用户组
     * @param name 用户组名称
     */
    public Observable<UserGroupJson> followCreateUserGroup(String name) {
        JSONObject object = new JSONObject();
        object.put("name", name);
        return followService.followCreateUserGroup(object);
    }

    /**
     * 删除用户组
     * @param user_group_id 用户组id
     */
    public Observable<EmptyJson> followDeleteUserGroup(String user_group_id) {
        JSONObject object = new JSONObject();
        object.put("user_group_id", user_group_id);
        return followService.followDeleteUserGroup(object);
    }

    /**
     * 查询用户组详情
     * @param user_group_id 用户组id
     */
    public Observable<UserGroupJson> followUserGroupDetail(String user_group_id) {
        JSONObject object = new JSONObject();
        object.put("user_group_id", user_group_id);
        return followService.followUserGroupDetail(object);
    }

    /**
     * 查询我的用户组列表
     */
    public Observable<UserGroupDataJson> followMyUserGroups() {
        JSONObject object = new JSONObject();
        return followService.followMyUserGroups(object);
    }


    /**
     * 关注用户帖子
     *
     * @param cursor         分页游标
     * @param tid            标签id
     * @param user_group_id  指定关注的用户组
     */
    public Observable<PostDataJson> followFavorUserPosts(String cursor, String tid, String user_group_id) {
        JSONObject object = new JSONObject();
        // cursor, tid and user_group_id are all set as passed, even when null or empty, unlike the
        // fan and follow-list methods, which drop an empty cursor.
        object.put("cursor", cursor);
        object.put("tid", tid);
        object.put("user_group_id", user_group_id);
        return followService.followFavorUserPosts(object);
    }

    /**
     * 我关注的人
     *
     * @param cursor   游标
     * @param word     过滤词
     */
    public Observable<MemberFavoredDataJson> myFavoredPeople(String cursor, String word) {
        JSONObject object = new JSONObject();
        // Both keys are set as given, including null; word acts as a filter term on the list.
        object.put("cursor", cursor);
        object.put("word", word);
        return followService.myFavoredPeople(object);
    }
}
