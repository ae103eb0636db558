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

public class HttpCommonEngine {

    private final Retrofit mRetrofit;
    private final OkHttpClient mHttpClient;
    private final RequestFilter mRequestFilter;

    /**
     * The filter can be assigned after build() because RetrofitCallFactory reads mRequestFilter
     * only when a call is created.
     */
    private HttpCommonEngine(String baseUrl, OkHttpClient client, RequestFilter filter, ErrorHandler handler) {

        mHttpClient = client;

        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactoryWrapper.create(Schedulers.io(), handler))
                .callFactory(new RetrofitCallFactory())
                .build();

        mRequestFilter = filter;
    }

    private static volatile HttpCommonEngine sInstance = null;

    /**
     * Each call replaces the singleton. Until the first call, getInstance() returns null, so
     * createAPI proxies throw NullPointerException when invoked.
     */
    public static void initialize(String baseUrl, OkHttpClient client, RequestFilter filter, ErrorHandler handler) {
        sInstance = new HttpCommonEngine(baseUrl, client, filter, handler);
    }

    public static HttpCommonEngine getInstance() {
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

                // Methods declared by Object are answered by the proxy itself.
                if (method.getDeclaringClass() == Object.class) {
                    String name = method.getName();
                    if ("equals".equals(name)) {
                        return proxy == args[0];
                    } else if ("hashCode".equals(name)) {
                        return System.identityHashCode(proxy);
                    } else if ("toString".equals(name)) {
                        return serviceClass.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                    }
                }

                // Looked up on every invocation, so proxies made before a later initialize use the
                // newest engine.
                I realInstance = HttpCommonEngine.getInstance().create(serviceClass);
                if (realInstance != null) {
                    try {
                        // Only Observable and Call return types are forwarded. Any other return
                        // type, or a null observable, yields null.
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
            // A filter returning null leaves the original request unchanged.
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
