/*
 * Keeps one app-wide bridge WebView, inflated from the application context on first use. Only one
 * listener pair is attached at a time: setClientListener replaces it and clear detaches it.
 * Page-finished and load-error events flow from MyWebViewClient to the client listener. Height
 * reports flow from page JavaScript through Mobile to the height listener.
 */
package io.ixrizo.community.utils;

import android.net.http.SslError;
import android.view.LayoutInflater;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import cn.melsania.jsbridge.WebInit;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.webview.BHWebView;

public class WebViewInstance {

    private static WebViewInstance sInstance;
    private BHWebView mWebView;
    private WebViewClientIntertface mWebViewClientIntertface;
    private WebViewHeightIntertface mWebViewHeightIntertface;

    private WebViewInstance() {
        // Inflated with the application context and a null parent, so the view is not bound to any
        // one screen.
        mWebView = (BHWebView) LayoutInflater.from(AppController.getAppContext()).inflate(R.layout.webview, null);
        mWebView.setWebViewClient(new MyWebViewClient(mWebView));
        WebInit.init(mWebView, null, "3.8.0");
        // Exposed to page scripts as "mobile", so a page calls mobile.onGetWebContentHeight(type,
        // height).
        mWebView.addJavascriptInterface(new Mobile(), "mobile");
    }

    public static WebViewInstance getInstance() {
        if (sInstance == null) {
            sInstance = new WebViewInstance();
        }
        return sInstance;
    }

    public BHWebView getWebView() {
        return mWebView;
    }

    /**
     * Both listeners are replaced together; passing null for one disables that callback.
     */
    public void setClientListener(WebViewClientIntertface webViewClientIntertface, WebViewHeightIntertface webViewHeightIntertface) {
        this.mWebViewClientIntertface = webViewClientIntertface;
        this.mWebViewHeightIntertface = webViewHeightIntertface;
    }

    public void clear() {
        mWebViewClientIntertface = null;
        mWebViewHeightIntertface = null;
    }


    class MyWebViewClient extends BridgeWebViewClient {

        public MyWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mWebViewClientIntertface != null) {
                mWebViewClientIntertface.onPageFinished();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mWebViewClientIntertface != null) {
                mWebViewClientIntertface.onReceivedError();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Do not load pages whose certificate failed validation
            if (handler != null) {
                // A certificate failure cancels the load and notifies neither listener.
                handler.cancel();
            }
        }
    }

    public class Mobile {

        @JavascriptInterface
        public void onGetWebContentHeight(String type, final int height) {
            // JavaScript interface calls arrive on a WebView background thread, so the field is
            // read once into a local. This stops a concurrent clear from nulling it between the
            // check and the call. The listener also runs on that thread, and the type argument is
            // ignored.
            WebViewHeightIntertface heightIntertface = mWebViewHeightIntertface;
            if (heightIntertface != null) {
                heightIntertface.onGetHeight(height);
            }
        }
    }

}
