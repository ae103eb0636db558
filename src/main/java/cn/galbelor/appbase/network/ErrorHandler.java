package cn.galbelor.appbase.network;

import okhttp3.Response;

/**
 * Receives failed requests on Retrofit's callback executor after the caller's callback.
 */
public interface ErrorHandler {

    void onException(Throwable throwable);

    /**
     * Called for completed non-2xx responses with the raw OkHttp response.
     */
    void onError(Response response);
}
