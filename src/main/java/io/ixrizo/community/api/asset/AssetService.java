/*
 * Declares the asset endpoints as POST calls whose body is a caller-built JSON object; each
 * returns an Observable of the parsed reply, AssetsDataJson for the query and EmptyJson for the
 * add, update, delete and clear calls.
 */
package io.ixrizo.community.api.asset;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.assets.AssetsDataJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface AssetService {
	@POST("/api/asset2/get_my_assets")
	Observable<AssetsDataJson> getMyAssets(@Body JSONObject json);

	@POST("/api/asset2/add_asset")
	Observable<EmptyJson> assetAdd(@Body JSONObject json);

	@POST("/api/asset2/update_asset")
	Observable<EmptyJson> assetUpdate(@Body JSONObject json);

	@POST("/api/asset2/delete_asset")
	Observable<EmptyJson> assetDelete(@Body JSONObject json);

	@POST("/api/asset2/clear_assets")
	Observable<EmptyJson> assetClear(@Body JSONObject json);

}
