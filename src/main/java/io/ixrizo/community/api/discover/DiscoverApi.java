/*
 * Exposes the discovery feed as an Observable by delegating to a service that HttpEngine builds
 * when the instance is created.
 */
package io.ixrizo.community.api.discover;

import cn.galbelor.appbase.network.HttpEngine;

import io.ixrizo.community.json.tag.feature.FeatureDataJson;

import rx.Observable;

public class DiscoverApi {
    private DiscoverService discoverService = HttpEngine.getInstance().create(DiscoverService.class);

    public Observable<FeatureDataJson> discoverAll(){
        return discoverService.discoverAll();
    }
}
