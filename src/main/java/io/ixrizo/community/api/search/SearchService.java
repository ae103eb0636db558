/*
 * Declares the search endpoints as Retrofit POST calls returning rx Observables. There are
 * searches across all kinds and by posts, tags or users, plus reading and updating hot words. All
 * calls but the hot-word read take a JSON body.
 */
package io.ixrizo.community.api.search;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.search.HotDataJson;
import io.ixrizo.community.json.search.SearchAllDataJson;
import io.ixrizo.community.json.search.SearchPostDataJson;
import io.ixrizo.community.json.search.SearchTagDataJson;
import io.ixrizo.community.json.search.SearchUserDataJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface SearchService {

    @POST("/api/search/get_hot_words")
    Observable<HotDataJson> hotData();

    @POST("/api/search/search_multi")
    Observable<SearchAllDataJson> searchAll(@Body JSONObject json);

    @POST("/api/search/search_posts")
    Observable<SearchPostDataJson> searchPost(@Body JSONObject json);

    @POST("/api/search/search_tags")
    Observable<SearchTagDataJson> searchTag(@Body JSONObject json);

    @POST("/api/search/search_users")
    Observable<SearchUserDataJson> searchUser(@Body JSONObject json);

    /**
     * Returns EmptyJson, so callers only learn whether the update succeeded.
     */
    @POST("/api/search/update_hot_word")
    Observable<EmptyJson> updateHot(@Body JSONObject json);
}
