/*
 * Declares the post endpoints as Retrofit POST methods, each taking the JSONObject built by
 * PostApi as the request body and returning an RxJava Observable of the parsed response type.
 * Every path begins with a slash, so Retrofit resolves it against the host root of the configured
 * base URL rather than appending it to the base URL's path.
 */
package io.ixrizo.community.api.post;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.UserDataJson;
import io.ixrizo.community.json.post.PostDataJson;
import io.ixrizo.community.json.post.PostDetailJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.json.post.PostListJson;
import io.ixrizo.community.json.post.TagPostDataJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface PostService {

    @POST("/api/post/tag_query")
    Observable<TagPostDataJson> tagPostQuery(@Body JSONObject json);

    //partner
    @POST("/api/partner/post_query")
    Observable<PostListJson> postPartner(@Body JSONObject json);

    //partner rec
    @POST("/api/partner/post_rec")
    Observable<EmptyJson> postPartnerRec(@Body JSONObject json);

    /**
     * Shared by both userPostQuery overloads; whether the body holds qtype is the only difference
     * between them.
     */
    @POST("/api/post/query")
    Observable<PostDataJson> postQuery(@Body JSONObject json);

    @POST("/api/post/discover_query")
    Observable<PostListJson> postDiscoverQuery(@Body JSONObject json);

    //新鲜项目
    @POST("/api/post/fresh_query")
    Observable<PostListJson> postProjectQuery(@Body JSONObject json);

    /**
     * Returns a single PostJson rather than a list wrapper.
     */
    @POST("/api/post/create")
    Observable<PostJson> postCreate(@Body JSONObject json);

    @POST("/api/favor/update_post_likes")
    Observable<EmptyJson> postLike(@Body JSONObject json);

    @POST("/api/post/delete")
    Observable<EmptyJson> postDelete(@Body JSONObject json);

    @POST("/api/post/detail")
    Observable<PostDetailJson> postDetail(@Body JSONObject json);

    //快讯
    @POST("/api/post/flash_query")
    Observable<PostListJson> postFlash(@Body JSONObject json);


    /**
     * The body carries pid and press_type as built by postFlashPress.
     */
    @POST("/api/post/flash_press")
    Observable<EmptyJson> postFlashPress(@Body JSONObject json);

    //获取此快讯信息的点赞用户
    @POST("/api/center/get_post_liked_users")
    Observable<UserDataJson> postLikeUsers(@Body JSONObject json);

    //获取此快讯信息的“BB”用户
    @POST("/api/center/get_post_bb_users")
    Observable<UserDataJson> flashBBUsers(@Body JSONObject json);

    /**
     * Accepts new_pid and del_pid, either of which PostApi may omit.
     */
    @POST("/api/favor/update_top_post")
    Observable<EmptyJson> postUpdateTop(@Body JSONObject json);

    @POST("/api/post/option_update_likes")
    Observable<EmptyJson> optionUpdateLikes(@Body JSONObject json);
}
