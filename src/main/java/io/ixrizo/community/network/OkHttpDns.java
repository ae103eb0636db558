/*
 * OkHttp DNS hook that takes the IP for a host from HttpDnsUtil and falls back to the system
 * resolver when none is found. getInstance builds a single shared object from the first context it
 * is passed.
 */
package io.ixrizo.community.network;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDns implements Dns {
    HttpDnsService httpdns;
    private String myIp;

    private static OkHttpDns instance = null;
    private static final Dns SYSTEM = Dns.SYSTEM;

    private OkHttpDns(Context context) {
        httpdns = HttpDns.getService(context, "YOUR_ALIYUN_ACCOUNT_ID");
    }

    public static OkHttpDns getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttpDns(context);
        }
        return instance;
    }
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        String ip = TextUtils.isEmpty(myIp)? HttpDnsUtil.getInstance().resolveIpByHost(hostname) : myIp;
        if (ip != null) {
            // getAllByName on a literal IP returns that address without a network lookup, as a
            // one-element list.
            return Arrays.asList(InetAddress.getAllByName(ip));
        }

        // 如果没有通过httpDNS获取到IP，回落到系统DNS服务。
        return Dns.SYSTEM.lookup(hostname);
    }
}
