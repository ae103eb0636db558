package cn.galbelor.appbase.network.calladapter;

import cn.galbelor.appbase.network.ErrorHandler;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Call decorator that reports non-2xx responses and failures to the ErrorHandler without changing
 * what the caller receives.
 */
public class RxJavaCallWrapper<T> implements Call<T> {

    private final Call<T> mRealCall;
    private final Executor mCallbackExecutor;
    private final ErrorHandler mErrorHandler;

    public RxJavaCallWrapper(Call<T> realCall, Executor callbackExecutor, ErrorHandler errorHandler) {
        mRealCall = realCall;
        mCallbackExecutor = callbackExecutor;
        mErrorHandler = errorHandler;
    }

    /**
     * The handler always runs on the callback executor, never inline. A null handler turns
     * reporting off.
     */
    private void handleException(final Throwable t) {
        if (mErrorHandler != null ) {
            mCallbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mErrorHandler.onException(t);
                }
            });
        }
    }

    private void handleError(final Response response) {
        if (mErrorHandler != null ) {
            mCallbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Passes the raw OkHttp response, not the converted body.
                    mErrorHandler.onError(response.raw());
                }
            });
        }
    }

    @Override
    public Response<T> execute() throws IOException {
        Response<T> response = null;
        try {
            response = mRealCall.execute();
            // Non-2xx responses are still returned normally. The handler is told in addition.
            if (!response.isSuccessful()) {
                handleError(response);
            }
        } catch (Throwable t) {
            handleException(t);
            // Rethrown after reporting so the subscriber also receives the error.
            throw t;
        }

        return response;
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        mRealCall.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {

                // The caller's callback runs first; the handler is notified afterwards.
                if (null != callback) {
                    callback.onResponse(call, response);
                }

                if (!response.isSuccessful()) {
                    handleError(response);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {

                if (null != callback) {
                    callback.onFailure(call, t);
                }

                handleException(t);
            }
        });
    }

    @Override
    public boolean isExecuted() {
        return mRealCall.isExecuted();
    }

    @Override
    public void cancel() {
        mRealCall.cancel();
    }

    @Override
    public boolean isCanceled() {
        return mRealCall.isCanceled();
    }

    @Override
    public Call<T> clone() {
        // The clone is wrapped too, so retried calls keep reporting errors.
        return new RxJavaCallWrapper<T>(mRealCall.clone(), mCallbackExecutor, mErrorHandler);
    }

    @Override
    public Request request() {
        return mRealCall.request();
    }
}
