package com.alibaba.sdk.android.httpdns;

/**
 * Stand-in for Aliyun HTTP-DNS's DegradationFilter: the app's rule for when to skip HTTP-DNS for
 * a host and use the system resolver.
 */
public interface DegradationFilter {

    /** True if {@code hostname} should go to the system resolver. */
    boolean shouldDegradeHttpDNS(String hostname);
}
