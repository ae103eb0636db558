/*
 * Rewrites each outgoing OkHttp request so it goes to an IP address looked up through HttpDnsUtil
 * rather than by system DNS. intercept first resolves a fixed alternate host, and if that gives a
 * usable address it swaps the URL's host for the alternate one. It then resolves the current host
 * name, puts the IP into the URL, and carries the name in a Host header. If no IP is returned, the
 * untouched original request goes through.
 */
package io.ixrizo.community.network.interceptor;

import android.text.TextUtils;

import io.ixrizo.community.network.HttpDnsUtil;

import java.io.IOException;
import java.net.URL;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectInterceptor implements Interceptor {

    private static ConnectInterceptor sInstance;

    /**
     * Lazily creates the one shared instance on first call.
     */
    public static ConnectInterceptor instance() {
        if (sInstance == null) {
            synchronized (ConnectInterceptor.class) {
                if (sInstance == null) {
                    sInstance = new ConnectInterceptor();
                }
            }
        }
        return sInstance;
    }

    private ConnectInterceptor() {
    }

    private static final int MAX_FOLLOW_UPS = 20;

    @Override
    public Response intercept(Chain chain) throws IOException {
        String hostNew = "cn-api.host.example";
        Request request = chain.request();
        String url = request.url().toString();
        URL urlHost = new URL(url);
        String hostName = urlHost.getHost();

        // 用于第一次替换Host的DNS解析的Ip
        String ipNew = HttpDnsUtil.getInstance().resolveIpByHost(hostNew);

        // 域名已经被解析的确定
        if (!TextUtils.isEmpty(ipNew) && !TextUtils.equals("0.0.0.0", ipNew)) {
            // 使用hostNew生成request
            url = url.replace(hostName, hostNew);
            // From here on the alternate name is what gets resolved and sent in the Host header.
            hostName = hostNew;
        }

        // DNS解析的Ip
        String ip = HttpDnsUtil.getInstance().resolveIpByHost(hostName);

        Response response;
        // An empty lookup means the original request is used as is, so an earlier swap to the
        // alternate host is dropped too.
        if (!TextUtils.isEmpty(ip)) {
            // 文件新的Ip生成request 通过host字段来保存真实的主机名
            String newUrl = url.replace(hostName, ip);
            Request.Builder builder = request.newBuilder();
            // The Host header keeps the real name, since the URL now holds only the IP.
            builder.url(newUrl).addHeader("Host", hostName);
            Request newRequest = builder.build();

            // 请求
            response = chain.proceed(newRequest);
        } else {
            response = chain.proceed(request);
        }
        return response;
    }
}
