/*
 * Declares the ad POST endpoints, each returning an RxJava Observable; banner and tagBanner send
 * no body.
 */
package io.ixrizo.community.api.ad;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.RecListDataJson;
import io.ixrizo.community.json.ad.BannerDataJson;
import io.ixrizo.community.json.search.SearchUserDataJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface AdService {

    @POST("/api/ad/get_banner")
    Observable<BannerDataJson> banner();

    @POST("/api/ad/get_tag_banner")
    Observable<BannerDataJson> tagBanner();

    /**
     * The parameter named show_flag is the whole request body object, not a single field.
     */
    @POST("/api/ad/get_show_banner")
    Observable<RecListDataJson> showBanner(@Body JSONObject show_flag);

    @POST("/api/ad/get_show_users")
    Observable<SearchUserDataJson> getShowUsers(@Body JSONObject json);
}
