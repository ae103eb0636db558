package io.ixrizo.community.common.fresco;

import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;

import okhttp3.OkHttpClient;

/**
 * Fresco's network fetcher on the app's OkHttpClient, so images go through the same DNS and
 * interceptors as the API calls.
 */
public class MyOkHttpNetworkFetcher extends OkHttpNetworkFetcher {

    public MyOkHttpNetworkFetcher(OkHttpClient client) {
        super(client);
    }
}
