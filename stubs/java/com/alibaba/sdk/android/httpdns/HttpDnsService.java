package com.alibaba.sdk.android.httpdns;

import java.util.ArrayList;

/**
 * Stand-in for Aliyun HTTP-DNS's HttpDnsService: resolves host names over HTTP. Here it resolves
 * nothing: every look-up answers null, so the app falls back to the system resolver.
 */
public interface HttpDnsService {

    /** Hosts to resolve ahead of use. */
    void setPreResolveHosts(ArrayList<String> hosts);

    /** Whether an expired address may still be answered while a new one is fetched. */
    void setExpiredIPEnabled(boolean enabled);

    /** Whether resolved addresses are kept across launches. */
    void setCachedIPEnabled(boolean enabled);

    /** The rule for hosts that skip HTTP-DNS. */
    void setDegradationFilter(DegradationFilter filter);

    /** The cached address of {@code host}, or null when there is none (always, here). */
    String getIpByHostAsync(String host);
}
