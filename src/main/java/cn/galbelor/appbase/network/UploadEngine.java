package cn.galbelor.appbase.network;

import cn.galbelor.appbase.network.calladapter.RxJavaCallAdapterFactoryWrapper;
import cn.galbelor.appbase.network.converter.FastJsonConverterFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Retrofit;

import rx.Observable;
import rx.schedulers.Schedulers;

public class UploadEngine {

    private final Retrofit mRetrofit;
    private final OkHttpClient mHttpClient;
    private final RequestFilter mRequestFilter;

    /**
     * Assigning the filter after build() works because it is read only when a call is created.
     */
    private UploadEngine(String baseUrl, OkHttpClient client, RequestFilter filter, ErrorHandler handler) {

        mHttpClient = client;

        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactoryWrapper.create(null, handler))
                .callFactory(new RetrofitCallFactory())
                .build();

        mRequestFilter = filter;
    }

    private static volatile UploadEngine sInstance = null;

    /**
     * Replaces any earlier instance. Invoking a createAPI proxy before this throws
     * NullPointerException.
     */
    public static void initialize(String baseUrl, OkHttpClient client, RequestFilter filter, ErrorHandler handler) {
        sInstance = new UploadEngine(baseUrl, client, filter, handler);
    }

    public static UploadEngine getInstance() {
        return sInstance;
    }

    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }

    public static <I> I createAPI(final Class<I> serviceClass) {

        return (I) Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class[]{serviceClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

                if (method.getDeclaringClass() == Object.class) {
                    if ("equals".equals(method.getName())) {
                        return proxy == args[0];
                    }
                    return method.invoke(this, args);
                }

                // Fetched on each invocation, so a later initialize applies to existing proxies.
                I realInstance = UploadEngine.getInstance().create(serviceClass);
                if (realInstance != null) {
                    try {
                        // Only Observable and Call methods are forwarded. Everything else,
                        // including a null observable, returns null.
                        if (method.getReturnType() == Observable.class) {
                            Observable<I> resultInstance = (Observable<I>) method.invoke(realInstance, args);
                            if (resultInstance != null) {
                                return resultInstance.subscribeOn(Schedulers.io());
                            }
                        } else if (method.getReturnType() == Call.class) {
                            return method.invoke(realInstance, args);
                        }
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }
        });
    }


    private class RetrofitCallFactory implements okhttp3.Call.Factory {
        @Override
        public okhttp3.Call newCall(Request request) {
            // A null from the filter means the original request is sent.
            if (mRequestFilter != null) {
                Request newRequest = mRequestFilter.filterRequest(request);
                if (newRequest != null) {
                    request = newRequest;
                }
            }

            okhttp3.Call newCall = mHttpClient.newCall(request);
            return newCall;
        }
    }
}
