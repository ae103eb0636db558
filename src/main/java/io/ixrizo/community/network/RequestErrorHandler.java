/*
 * Network error handler that logs auth failures and, when a ClientErrorException carries code -11,
 * posts an AuthRefreshEvent on the default EventBus for its subscribers.
 */
package io.ixrizo.community.network;

import cn.galbelor.appbase.network.ErrorHandler;

import io.ixrizo.community.network.exception.ClientErrorException;

import okhttp3.Response;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

/**
 * 网络错误处理
 */

public class RequestErrorHandler implements ErrorHandler {

    private Logger logger = Logger.getLogger("RequestErrorHandler");

    /**
     * Server code for a failed token check, compared with ClientErrorException.errCode.
     */
    private final int AUTH_FAIL_ERROR_CODE = -11;

    @Override
    public void onException(Throwable e) {

        if (e instanceof ClientErrorException) {
            ClientErrorException exception = (ClientErrorException) e;
            if (exception.errCode() == AUTH_FAIL_ERROR_CODE) {
                logger.warn("401:request error: token auth fail");
                EventBus.getDefault().post(new AuthRefreshEvent());
            }
        }
    }

    @Override
    public void onError(Response response) {

        // HTTP 401 responses are only logged; no event is posted on this path.
        if (response.code() == 401) {
            logger.warn("401:request error: token auth fail");
        }
    }
}
