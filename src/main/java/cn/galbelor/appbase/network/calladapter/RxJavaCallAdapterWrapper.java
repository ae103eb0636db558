package cn.galbelor.appbase.network.calladapter;

import cn.galbelor.appbase.network.ErrorHandler;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;

/**
 * Hands the real adapter a reporting Call instead of Retrofit's own, leaving the Rx type it builds
 * unchanged.
 */
public class RxJavaCallAdapterWrapper<R> implements CallAdapter<R, Object> {

    private final CallAdapter<?, ?> mRealCallAdapter;
    private final Executor mCallbackExecutor;
    private final ErrorHandler mErrorHandler;

    public RxJavaCallAdapterWrapper(CallAdapter<?, ?> realCallAdapter, Executor callbackExecutor, ErrorHandler errorHandler) {
        mRealCallAdapter = realCallAdapter;
        mCallbackExecutor = callbackExecutor;
        mErrorHandler = errorHandler;
    }

    @Override
    public Type responseType() {
        return mRealCallAdapter.responseType();
    }

    @Override
    public Object adapt(Call<R> call) {
        // The real adapter executes this wrapper, so both execute() and enqueue() paths report
        // failures.
        RxJavaCallWrapper callWrapper = new RxJavaCallWrapper<>(call, mCallbackExecutor, mErrorHandler);
        return mRealCallAdapter.adapt(callWrapper);
    }
}
