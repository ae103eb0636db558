package cn.galbelor.appbase.network;

import okhttp3.Request;

/**
 * Hook for rewriting every outgoing request. Returning null keeps the original.
 */
public interface RequestFilter {
    public Request filterRequest(Request request);
}
