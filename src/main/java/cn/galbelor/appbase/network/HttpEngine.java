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

public class HttpEngine {

    private final Retrofit mRetrofit;
    private final OkHttpClient mHttpClient;
    private final RequestFilter mRequestFilter;

    /**
     * The filter can be assigned after build() because RetrofitCallFactory reads it only when each
     * call is created.
     */
    private HttpEngine(String baseUrl, OkHttpClient client, RequestFilter filter, ErrorHandler handler) {

        mHttpClient = client;

        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactoryWrapper.create(Schedulers.io(), handler))
                .callFactory(new RetrofitCallFactory())
                .build();

        mRequestFilter = filter;
    }

    private static volatile HttpEngine sInstance = null;

    /**
     * Replaces any previous instance. Before the first call, getInstance() is null and createAPI
     * proxies throw NullPointerException when invoked.
     */
    public static void initialize(String baseUrl, OkHttpClient client, RequestFilter filter, ErrorHandler handler) {
        sInstance = new HttpEngine(baseUrl, client, filter, handler);
    }

    public static HttpEngine getInstance() {
        return sInstance;
    }

    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }

    public OkHttpClient getClient() {
        return mHttpClient;
    }

    public static <I> I createAPI(final Class<I> serviceClass) {

        return (I) Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class[]{serviceClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

                if (method.getDeclaringClass() == Object.class) {
                    if ("equals".equals(method.getName())) {
                        return proxy == args[0];
                    }
                    if ("hashCode".equals(method.getName())) {
                        return System.identityHashCode(proxy);
                    }
                    return serviceClass.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                }

                // Resolved per invocation, so re-initializing affects proxies that already exist.
                I realInstance = HttpEngine.getInstance().create(serviceClass);
                if (realInstance != null) {
                    try {
                        // Only Observable and Call methods are forwarded. Other return types and
                        // null observables produce null.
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
            // A null result from the filter keeps the request as it was.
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
