/*
 * Fetches the current user's asset list through AssetService, tagging each request with the app's
 * market coin unit as the price symbol.
 */
package io.ixrizo.community.api.asset;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.AppController;
import io.ixrizo.community.json.assets.AssetsDataJson;

import rx.Observable;

public class AssetApi {
	private AssetService assetService = HttpEngine.getInstance().create(AssetService.class);

	public Observable<AssetsDataJson> getMyAssets() {
		JSONObject json = new JSONObject();
		// The unit is read on every call, so a changed setting applies to the next request.
		json.put("price_symbol", AppController.getInstance().getMarketCoinUnit());
		return assetService.getMyAssets(json);
	}


}
