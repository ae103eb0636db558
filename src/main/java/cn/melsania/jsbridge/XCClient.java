/*
 * WebView client for an XCWebView on top of BridgeWebViewClient that overrides its URL hook and
 * SSL error handling and splits URI query strings into key/value maps.
 */
package cn.melsania.jsbridge;

import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

import java.util.HashMap;

public class XCClient extends BridgeWebViewClient {

    private static HashMap<String, String> headers = new HashMap<>();

    static {
        headers.put("Cache-Control", "max-age=86400");
    }

    public XCClient(XCWebView webView) {
        super(webView);
    }

    /**
     * True for a URL not starting with http (https included) or containing download anywhere;
     * false for every other URL.
     */
    @Override
    protected boolean processUrl(WebView view, String url) throws Exception {
        if (!url.startsWith("http")||url.contains("download")) {
            return true;

        }
        return false;
    }

    /**
     * Cancelling stops the load at the certificate error instead of proceeding past it.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (null != handler)
            handler.cancel();
    }


    private void processUri(Uri uri,WebView view) throws Exception {
        String action = uri.getHost();
        HashMap<String, String> result = getQueryMap(uri.getQuery());
        switch (action) {

            default:
                break;
        }

        dispatchIntent(result, view);
    }

    private void dispatchIntent(HashMap<String, String> result, WebView view) {
    }


    /**
     * A null or empty query gives an empty map; a single pair is parsed only if it contains =, but
     * every &-separated piece is parsed.
     */
    private HashMap<String, String> getQueryMap(String query) {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(query)) {
            if (query.contains("&")) {
                String[] params = query.split("&");
                for (String param : params) {
                    splitValue(map,param);
                }
            } else {
                if(query.contains("=")){
                    splitValue(map,query);
                }

            }
        }
        return map;
    }
    /**
     * Stores the first =-separated piece as key and the second as value, so a=1=2 gives a→1; a
     * repeated key keeps the last value put.
     */
    void splitValue(HashMap<String, String> map,String param){

        String[] par = param.split("=");
        map.put(par[0], par[1]);
    }
    String nullable(String s){
        if(s==null)return "";
        return s;
    }

}
