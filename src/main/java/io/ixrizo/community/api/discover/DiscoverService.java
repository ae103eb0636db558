package io.ixrizo.community.api.discover;

import io.ixrizo.community.json.tag.feature.FeatureDataJson;

import retrofit2.http.POST;

import rx.Observable;

/**
 * Description : 发现
 */

public interface DiscoverService {

    // get all
    @POST("/api/discovery/all")
    Observable<FeatureDataJson> discoverAll();

}
