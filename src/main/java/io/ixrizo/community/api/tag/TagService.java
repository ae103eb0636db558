/*
 * Declares the topic endpoints as Retrofit POST calls returning rx Observables. Most take a JSON
 * body, but favoring a top topic and listing a topic's users live under other path groups.
 */
package io.ixrizo.community.api.tag;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.UserDataJson;
import io.ixrizo.community.json.tag.TagDiscoverJson;
import io.ixrizo.community.json.tag.TagGroupDataJson;
import io.ixrizo.community.json.tag.TagListJson;
import io.ixrizo.community.json.tagdetail.TagDetailDataJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface TagService {

    //在话题的关键词中查询某个关键词是否存在
    @POST("/api/tag/query")
    Observable<TagListJson> tagQuery(@Body JSONObject json);

    //获取话题探索页
    @POST("/api/tag/discovery_query")
    Observable<TagDiscoverJson> tagDiscover(@Body JSONObject json);

    /**
     * The only call here without a body.
     */
    @POST("/api/tag/get_groups")
    Observable<TagGroupDataJson> tagGroups();

    @POST("/api/tag/group_query")
    Observable<TagDiscoverJson> tagGroupQuery(@Body JSONObject json);

    @POST("/api/tag/detail")
    Observable<TagDetailDataJson> tagDetail(@Body JSONObject json);

    /**
     * Lives under the favor path group, not /api/tag, and TagApi.tagTop sends either new_tid or
     * del_tid.
     */
    @POST("/api/favor/update_top_tag")
    Observable<EmptyJson> tagTop(@Body JSONObject json);

    /**
     * Lives under the center path group; TagApi sends tid and an optional paging cursor.
     */
    @POST("/api/center/get_tag_favored_users")
    Observable<UserDataJson> tagUsers(@Body JSONObject json);

    /**
     * Both this and searchTag return TagDiscoverJson, the same reply type as the discovery query.
     */
    @POST("/api/tag/search_exc_query")
    Observable<TagDiscoverJson> tagCoin(@Body JSONObject json);

    @POST("/api/tag/search_tag_query")
    Observable<TagDiscoverJson> searchTag(@Body JSONObject json);
}
