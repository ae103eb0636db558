/*
 * Declares the two collection endpoints: one updates the user's collections, and the other queries
 * them. Each takes the JSON body built by CollectApi.
 */
package io.ixrizo.community.api.collection;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.my.CollectDataJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface CollectService {
	@POST("/api/favor/update_my_collections")
	Observable<EmptyJson> collect(@Body JSONObject json);

	@POST("/api/favor/get_my_collections")
	Observable<CollectDataJson> collectSearch(@Body JSONObject json);
}
