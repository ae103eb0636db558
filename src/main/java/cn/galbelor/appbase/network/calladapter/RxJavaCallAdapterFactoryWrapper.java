package cn.galbelor.appbase.network.calladapter;

import cn.galbelor.appbase.network.ErrorHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Scheduler;

/**
 * Wraps RxJava's factory so every Rx call it adapts also reports failures to the ErrorHandler.
 */
public class RxJavaCallAdapterFactoryWrapper extends CallAdapter.Factory {

    private final RxJavaCallAdapterFactory mRealCallAdapterFactory;
    private final ErrorHandler mErrorHandler;

    public static RxJavaCallAdapterFactoryWrapper create(Scheduler scheduler, ErrorHandler errorHandler) {
        return new RxJavaCallAdapterFactoryWrapper(scheduler, errorHandler);
    }

    private RxJavaCallAdapterFactoryWrapper(Scheduler scheduler, ErrorHandler errorHandler) {

        // create() runs requests on the subscribing thread; createWithScheduler subscribes on the
        // given scheduler.
        if (scheduler == null) {
            mRealCallAdapterFactory = RxJavaCallAdapterFactory.create();
        } else {
            mRealCallAdapterFactory = RxJavaCallAdapterFactory.createWithScheduler(scheduler);
        }

        mErrorHandler = errorHandler;
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {

        CallAdapter<?, ?> realCallAdapter = mRealCallAdapterFactory.get(returnType, annotations, retrofit);
        // Not an Rx return type: let Retrofit fall back to the next factory
        if (realCallAdapter == null) {
            return null;
        }
        // Handler notifications are posted through this executor. On Android, Retrofit defaults it
        // to the main thread.
        Executor callbackExecutor = retrofit.callbackExecutor();

        return new RxJavaCallAdapterWrapper(realCallAdapter, callbackExecutor, mErrorHandler);
    }
}
