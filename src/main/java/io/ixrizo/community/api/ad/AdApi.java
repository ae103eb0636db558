/*
 * Wraps AdService so callers can fetch the users for a given show flag one page at a time.
 * getShowUsers puts show_flag and cursor into a new JSONObject and returns the service's
 * Observable.
 */
package io.ixrizo.community.api.ad;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.search.SearchUserDataJson;

import rx.Observable;

public class AdApi {

    private AdService adService;

    public AdApi() {
        adService = HttpEngine.getInstance().create(AdService.class);
    }


    public Observable<SearchUserDataJson> getShowUsers(int show_flag, String cursor) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("show_flag", show_flag);
        jsonObject.put("cursor", cursor);
        return adService.getShowUsers(jsonObject);
    }
}
