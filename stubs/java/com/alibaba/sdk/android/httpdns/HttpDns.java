package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Aliyun HTTP-DNS's HttpDns (com.aliyun.ams:alicloud-android-httpdns): hands out the
 * service of an account, one per account id. The service keeps its settings and resolves nothing
 * (see {@link HttpDnsService}).
 */
public class HttpDns {

    private static final Map<String, HttpDnsService> SERVICES = new HashMap<>();

    private HttpDns() {
    }

    /** The service of {@code accountId}, the same one on every call. */
    public static synchronized HttpDnsService getService(Context context, String accountId) {
        HttpDnsService service = SERVICES.get(accountId);
        if (service == null) {
            service = new Service();
            SERVICES.put(accountId, service);
        }
        return service;
    }

    /** A service that holds its settings and knows no addresses. */
    private static final class Service implements HttpDnsService {

        private final ArrayList<String> preResolveHosts = new ArrayList<>();
        private boolean expiredIPEnabled;
        private boolean cachedIPEnabled;
        private DegradationFilter filter;

        @Override
        public synchronized void setPreResolveHosts(ArrayList<String> hosts) {
            preResolveHosts.clear();
            if (hosts != null) {
                preResolveHosts.addAll(hosts);
            }
        }

        @Override
        public synchronized void setExpiredIPEnabled(boolean enabled) {
            expiredIPEnabled = enabled;
        }

        @Override
        public synchronized void setCachedIPEnabled(boolean enabled) {
            cachedIPEnabled = enabled;
        }

        @Override
        public synchronized void setDegradationFilter(DegradationFilter filter) {
            this.filter = filter;
        }

        @Override
        public String getIpByHostAsync(String host) {
            return null;
        }
    }
}
