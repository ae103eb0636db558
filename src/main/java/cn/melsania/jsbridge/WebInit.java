package cn.melsania.jsbridge;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Common set-up of the app's web views: JavaScript and DOM storage on, pages fit the view width,
 * text at 100 %, and the app's name and version added to the user agent.
 */
public class WebInit {

    private WebInit() {
    }

    /**
     * @param webView    the view to set up
     * @param client     client to install, or null to keep the one the view already has
     * @param appVersion app version put in the user agent as "package/version"
     */
    public static void init(WebView webView, WebViewClient client, String appVersion) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages on https that still pull http images show them.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (!TextUtils.isEmpty(appVersion)) {
            String mark = webView.getContext().getPackageName() + "/" + appVersion;
            String agent = settings.getUserAgentString();
            if (agent == null) {
                settings.setUserAgentString(mark);
            } else if (!agent.contains(mark)) {
                settings.setUserAgentString(agent + " " + mark);
            }
        }
        if (client != null) {
            webView.setWebViewClient(client);
        }
    }
}
