/*
 * Shows a linked post page in a WebView that it creates and owns, and grows that WebView to the
 * page's content height. A bridge WebViewClient reports page finish and errors. On finish the body
 * height is set to auto, and after 200 ms the height is queried if the WebView is still zero
 * pixels tall. The page answers through the "mobile" JavaScript interface, and runnableHeight
 * applies the height on the UI thread, posts LoadRealCompleteEvent and re-queries up to three
 * times. mDestroyed, set by destroy and cleared by load, stops late callbacks from resizing or
 * notifying after teardown.
 */
package io.ixrizo.community.ui.post.detail;

import android.content.Context;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.melsania.jsbridge.WebInit;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

import io.ixrizo.community.R;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.post.event.LoadRealCompleteEvent;
import io.ixrizo.community.utils.FileEx;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.webview.BHWebView;

import org.greenrobot.eventbus.EventBus;

import skin.support.SkinCompatManager;

public class LinkPostContentView extends FrameLayout {

    /**
     * Inflated per instance from R.layout.webview and owned only by this view.
     */
    private BHWebView mWebView;

    private PostJson mPost;
    private LoadCompleteListener mLoadCompleteListener;
    private String mWeixinWebPageInjector;
    private String mUserAgent;
    public int mWebWiewWidth;
    /**
     * Height written by the JavaScript interface, which runs off the UI thread, and read by
     * runnableHeight on the UI thread.
     */
    private int mHeight;
    private int lastHeight;
    /**
     * Number of follow-up height queries made; it is not reset by load, so a second load gets no
     * further re-queries once this reaches 3.
     */
    private int count;
    /**
     * True between destroy and the next load; checked by runnableHeight and onPageFinished so
     * callbacks arriving after destroy do nothing.
     */
    private boolean mDestroyed;

    private String getHeightJs = "document.body.offsetHeight";
     /**
      * Calls the Mobile interface registered as "mobile", passing the measuring expression as text
      * and its evaluated number.
      */
     final String js = "javascript:mobile.onGetWebContentHeight(\"" + getHeightJs + "\"," + getHeightJs + ")";
    Runnable runnableHeight = new Runnable() {
        @Override
        public void run() {
            // Skips the resize once destroyed, since a height report can still arrive after
            // destroy removed the callbacks.
            if (mWebView != null && !mDestroyed) {

                if (mHeight != lastHeight) {
                    lastHeight = mHeight;
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mWebWiewWidth, UIUtils.dpToPx(mHeight));
                    mWebView.setLayoutParams(layoutParams);
                    EventBus.getDefault().post(new LoadRealCompleteEvent());
                }
                // Chains another query one second later while count is 0, 1 or 2, giving at most
                // three follow-up queries in total.
                if (count < 3) {
                    Log.i("testlog",count+"");
                    count++;
                    postDelayed(runnable,1000);
                }
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Not guarded by mDestroyed; destroy removes this runnable's pending posts instead.
            if (mWebView != null) {
                mWebView.loadUrl(js);
            }
        }
    };

    /**
     * Delay step between page finish and the first measurement.
     */
    Runnable runnableFinish = new Runnable() {
        @Override
        public void run() {
            handlePageComplete();
        }
    };


    public LinkPostContentView(Context context) {
        super(context);
        init(context);
    }

    public LinkPostContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinkPostContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mWeixinWebPageInjector = FileEx.loadFromAssets(context.getAssets(), "weixin_webpage_injector.js", "UTF-8");
        buildWebView(context);

    }

    private void buildWebView(Context context) {
        mWebView = (BHWebView) LayoutInflater.from(context).inflate(R.layout.webview, null);
        // MyWebViewClient must be set here so page finish and errors reach this view.
        mWebView.setWebViewClient(new MyWebViewClient(mWebView));
        LayoutParams layoutParams = null;
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
        WebInit.init(mWebView, null, "3.8.0");
        // Exposes Mobile under the name "mobile", which the js string calls.
        mWebView.addJavascriptInterface(new Mobile(), "mobile");
        mWebWiewWidth = UIUtils.getScreenWidth();
        layoutParams = new LayoutParams(mWebWiewWidth, LayoutParams.WRAP_CONTENT);

        addView(mWebView, layoutParams);

    }

    private void updateWebViewLayout(boolean onComplete) {
        if (mWebView != null) {
            // Only a WebView still zero pixels tall after completion triggers a height query, one
            // second later. Otherwise completion is announced immediately.
            if (onComplete && mWebView.getHeight() == 0) {
                final String js = "javascript:mobile.onGetWebContentHeight(\""
                        + getHeightJs + "\"," + getHeightJs + ")";
                postDelayed(runnable, 1000);
            } else {
                EventBus.getDefault().post(new LoadRealCompleteEvent());
            }
        }
    }

    public void load(String b64Url, PostJson post, LoadCompleteListener loadCompleteListener) {
        // Cleared before loading so callbacks for the new page are not ignored after an earlier
        // destroy.
        mDestroyed = false;
        mWebView.loadUrl(b64Url);
        mPost = post;
        mLoadCompleteListener = loadCompleteListener;
    }

    public void destroy() {
        // Set before removing callbacks so that a height report already in flight is dropped by
        // runnableHeight.
        mDestroyed = true;
        removeCallbacks(runnable);
        removeCallbacks(runnableFinish);
        removeCallbacks(runnableHeight);
        if (mWebView != null) {

            try {
                mWebView.removeAllViews();
                mWebView.loadUrl("about:blank");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Extends the bridge client and calls super in each override, so the bridge's own handling
     * still runs before this view reacts.
     */
    class MyWebViewClient extends BridgeWebViewClient {

        public MyWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Page events arriving after destroy are ignored.
            if (mWebView != null && !mDestroyed) {
                mWebView.loadUrl("javascript:document.body.setAttribute('style', 'height:auto;')");
                postDelayed(runnableFinish, 200);
                if (mLoadCompleteListener != null) {
                    mLoadCompleteListener.onLinkPostLoadComplete(true);
                }
            }

        }

        public void onReceivedError(WebView webView, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            handlePageFailed(errorCode, description);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * LoadRealCompleteEvent is posted once, through updateWebViewLayout(false).
     */
    private void handlePageFailed(int errorCode, String description) {
        if (mWebView != null) {

            updateWebViewLayout(false);
            if (mLoadCompleteListener != null) {
                // Passes true, the same value as the success path, so PostWebHolder's listener
                // does not hide the view after an error.
                mLoadCompleteListener.onLinkPostLoadComplete(true);
            }
        }

    }

    private void handlePageComplete() {
        updateWebViewLayout(true);
    }


    private void processClickAction(String clickAction) {
        if (TextUtils.isEmpty(clickAction)) {
            return;
        }
    }

    public class Mobile {
        @JavascriptInterface
        public void onGetWebContentHeight(String text, int height) {
            mHeight = height;
            post(runnableHeight);
        }

    }

    public interface LoadCompleteListener {
        void onLinkPostLoadComplete(boolean onComplete);
    }

    private void initLocalJsContent() {
        if (SkinCompatManager.getInstance().isNightMode()) {
            mWeixinWebPageInjector = "var IS_NIGHT_MODE = true;" + mWeixinWebPageInjector;
        }

        mWebView.loadUrl("javascript:" + mWeixinWebPageInjector);
    }
}
