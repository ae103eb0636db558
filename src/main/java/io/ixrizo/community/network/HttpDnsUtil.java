/*
 * Resolves hostnames to IP addresses through the HttpDns SDK service for OkHttpDns. getInstance
 * returns one shared object, and init must run first, because resolveIpByHost calls the service
 * field that only init sets. init pre-resolves both API hosts and makes the SDK degrade whenever
 * an HTTP proxy is set. resolveIpByHost keeps its own ten-hour cache for API_SERVER only.
 * getInstance, init and resolveIpByHost are synchronized, so concurrent lookups share the cache
 * fields one at a time.
 */
package io.ixrizo.community.network;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.httpdns.DegradationFilter;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

import java.util.ArrayList;
import java.util.HashMap;

public class HttpDnsUtil {

    private static final String API_SERVER = "api.service.example";
    private static final String API_SERVER_NEW = "cn-api.service.example";
    private static String aliyunAccountId = "YOUR_ALIYUN_ACCOUNT_ID";
    /**
     * 10 * 60 * 60 * 1000 = 36,000,000 ms, which is ten hours; the product fits in an int before
     * it is widened to long.
     */
    private static final long API_SERVER_CACHE_PEROID = 10 * 60 * 60 * 1000;

    private static HttpDnsUtil instance;
    private HttpDnsService aliyunHttpDnsService;
    /**
     * Last address fetched for API_SERVER, reused until it is empty or older than the cache
     * period.
     */
    private String mCachedApiServerAddress;
    private long mLastCacheTimestamp;
    /**
     * Last non-empty IP seen per host; a newer result overwrites the entry.
     */
    private final HashMap<String, String> host_ip = new HashMap<>();
    private final ArrayList<String> configureHostList = new ArrayList<>();

    private HttpDnsUtil() {
        configureHostList.add(API_SERVER);
        configureHostList.add(API_SERVER_NEW);
    }

    public static synchronized HttpDnsUtil getInstance() {
        if (instance == null) {
            instance = new HttpDnsUtil();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        aliyunHttpDnsService = HttpDns.getService(context, aliyunAccountId);
        // Asks the SDK to resolve both API hosts ahead of time, before any lookup requests them.
        aliyunHttpDnsService.setPreResolveHosts(configureHostList);

        aliyunHttpDnsService.setExpiredIPEnabled(true);
        aliyunHttpDnsService.setCachedIPEnabled(true);

        // Returning true makes the SDK skip HTTPDNS for that host, which sends OkHttpDns to system
        // DNS; here this happens for every host while a proxy is detected.
        aliyunHttpDnsService.setDegradationFilter(new DegradationFilter() {
            @Override
            public boolean shouldDegradeHttpDNS(String hostname) {
                boolean shouldDegradeHttpDNS = false;
                // 使用代理时降级
                if (detectIfProxyExist(context)) {
                    shouldDegradeHttpDNS = true;
                }
                return shouldDegradeHttpDNS;
            }
        });
    }

    /**
     * 检测当前手机是否使用代理
     */
    private boolean detectIfProxyExist(Context ctx) {
        // From API 14 the proxy is read from system properties; older releases use the
        // android.net.Proxy calls.
        boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyHost = "";
        int port = -1;
        if (IS_ICS_OR_LATER) {
            proxyHost = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            // A missing port property becomes -1, which the final check treats as no proxy.
            port = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyHost = Proxy.getHost(ctx);
            port = Proxy.getPort(ctx);
        }
        // Both a host and a port are needed; for example, a host with no port property gives
        // false.
        return (proxyHost != null && port != -1);
    }

    /**
     * Returns null for an empty host or when the SDK has no IP to give, and OkHttpDns then falls
     * back to system DNS.
     */
    public synchronized String resolveIpByHost(String host) {
        String resolvedIp = null;
        if (!TextUtils.isEmpty(host)) {
            if (API_SERVER.equals(host)) {
                long cur = System.currentTimeMillis();
                // Fetch again when nothing is cached or the entry is too old; fetched at time t, a
                // call at t + 36,000,001 ms fetches again. An empty result also triggers a fetch
                // on the next call, even though the timestamp was updated.
                if (TextUtils.isEmpty(mCachedApiServerAddress) || cur - mLastCacheTimestamp > API_SERVER_CACHE_PEROID) {
                    mCachedApiServerAddress = aliyunHttpDnsService.getIpByHostAsync(host);
                    mLastCacheTimestamp = cur;
                }
                // Only non-empty addresses go into host_ip, so a failed fetch leaves the last good
                // entry in place.
                if (!TextUtils.isEmpty(mCachedApiServerAddress)) {
                    host_ip.put(host, mCachedApiServerAddress);
                }
                resolvedIp = mCachedApiServerAddress;
            } else {
                // Other hosts, API_SERVER_NEW included, go to the SDK on every call with no local
                // time cache.
                resolvedIp = aliyunHttpDnsService.getIpByHostAsync(host);
                if (!TextUtils.isEmpty(resolvedIp)) {
                    host_ip.put(host, resolvedIp);
                }
            }
        }
        return resolvedIp;
    }
}
