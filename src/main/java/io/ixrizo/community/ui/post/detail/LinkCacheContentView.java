/*
 * Shows a linked page inside a WebView that it borrows from the shared WebViewInstance, and sizes
 * that WebView to the page's content height. After a page finishes it waits 200 ms, then, if the
 * WebView still has zero height, asks the page for document.body.offsetHeight. Each height
 * reported back through onGetHeight is applied as the WebView's layout height and announced with a
 * LoadRealCompleteEvent. It then re-queries at one-second intervals, at most three times in the
 * view's lifetime. The caller must call load after construction, and destroy to cancel pending
 * work and release the shared WebView.
 */
package io.ixrizo.community.ui.post.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.post.event.LoadRealCompleteEvent;
import io.ixrizo.community.utils.FileEx;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.WebViewClientIntertface;
import io.ixrizo.community.utils.WebViewHeightIntertface;
import io.ixrizo.community.utils.WebViewInstance;
import io.ixrizo.community.webview.BHWebView;

import org.greenrobot.eventbus.EventBus;

import skin.support.SkinCompatManager;

public class LinkCacheContentView extends FrameLayout implements WebViewClientIntertface,
        WebViewHeightIntertface {

    /**
     * Shared WebView taken from the WebViewInstance singleton rather than created here, so another
     * owner may have attached it before.
     */
    private BHWebView mWebView;

    private PostJson mPost;
    private LoadCompleteListener mLoadCompleteListener;
    private String mWeixinWebPageInjector;
    private String mUserAgent;
    /**
     * Screen width in pixels; every layout change keeps this width and only alters the height.
     */
    public int mWebWiewWidth;
    /**
     * Latest height reported by the page, in the units document.body.offsetHeight gives, which are
     * converted with dpToPx when applied.
     */
    private int mHeight;
    /**
     * Last height actually applied; an unchanged report neither re-lays out the WebView nor posts
     * another event.
     */
    private int lastHeight;
    /**
     * Counts re-queries scheduled by runnableHeight; it is never reset, so the limit covers the
     * whole life of this view.
     */
    private int count;

    private String getHeightJs = "document.body.offsetHeight";
     /**
      * Evaluates to a call mobile.onGetWebContentHeight("document.body.offsetHeight", <number>):
      * the first argument is the expression as literal text, the second is its evaluated value.
      */
     final String js = "javascript:mobile.onGetWebContentHeight(\"" + getHeightJs + "\"," + getHeightJs + ")";
    /**
     * Runs on the UI thread after each height report, applying the height and scheduling the next
     * query.
     */
    Runnable runnableHeight = new Runnable() {
        @Override
        public void run() {
            if (mWebView != null) {

                if (mHeight != lastHeight) {
                    lastHeight = mHeight;
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mWebWiewWidth, UIUtils.dpToPx(mHeight));
                    mWebView.setLayoutParams(layoutParams);
                    EventBus.getDefault().post(new LoadRealCompleteEvent());
                }
                // count goes 0, 1, 2 and each value schedules one more query, so at most three
                // follow-up queries are made; once count reaches 3 polling stops.
                if (count < 3) {
                    Log.i("testlog",count+"");
                    count++;
                    postDelayed(runnable,1000);
                }
            }
        }
    };

    /**
     * Asks the page for its height; the answer arrives later through onGetHeight.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mWebView != null) {
                mWebView.loadUrl(js);
            }
        }
    };

    /**
     * Scheduled 200 ms after onPageFinished so the 'height:auto' style set there can take effect
     * before measuring.
     */
    Runnable runnableFinish = new Runnable() {
        @Override
        public void run() {
            handlePageComplete();
        }
    };


    public LinkCacheContentView(Context context) {
        super(context);
        init(context);
    }

    public LinkCacheContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinkCacheContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mWeixinWebPageInjector = FileEx.loadFromAssets(context.getAssets(), "weixin_webpage_injector.js", "UTF-8");
        buildWebView(context);

    }

    private void buildWebView(Context context) {
        mWebView = WebViewInstance.getInstance().getWebView();
        // Registers this view as both the page-event and height callback receiver of the shared
        // instance, replacing whoever registered before.
        WebViewInstance.getInstance().setClientListener(this, this);
        LayoutParams layoutParams = null;
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
        mWebWiewWidth = UIUtils.getScreenWidth();
        layoutParams = new LayoutParams(mWebWiewWidth, LayoutParams.WRAP_CONTENT);
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        // removeAllViews clears every child of the previous parent, not only the WebView, so that
        // it can be added here without an exception from having two parents.
        if (parent != null) {
            parent.removeAllViews();
        }
        addView(mWebView, layoutParams);

    }

    /**
     * With onComplete true and a WebView still zero pixels tall, a height query is scheduled for
     * one second later instead of announcing completion. Any other case posts
     * LoadRealCompleteEvent at once.
     */
    private void updateWebViewLayout(boolean onComplete) {
        if (mWebView != null) {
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
        mWebView.loadUrl(b64Url);
        mPost = post;
        mLoadCompleteListener = loadCompleteListener;
    }

    /**
     * Cancels all three pending runnables first, so no query or resize runs after teardown. It
     * then unregisters from the shared instance, detaches the WebView and blanks it. Exceptions
     * from the blanking are ignored.
     */
    public void destroy() {
        removeCallbacks(runnable);
        removeCallbacks(runnableFinish);
        removeCallbacks(runnableHeight);
        WebViewInstance.getInstance().clear();
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            try {
                mWebView.removeAllViews();
                mWebView.loadUrl("about:blank");
            } catch (Exception e) {
            }
        }
    }


    /**
     * The listener hears false here. LoadRealCompleteEvent is posted once, through
     * updateWebViewLayout(false).
     */
    private void handlePageFailed() {
        if (mWebView != null) {
            updateWebViewLayout(false);
            if (mLoadCompleteListener != null) {
                mLoadCompleteListener.onLinkPostLoadComplete(false);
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

    @Override
    public void onGetHeight(int height) {
        // May be called off the UI thread, so the layout work is handed to runnableHeight via
        // post.
        mHeight = height;
        post(runnableHeight);
    }

    @Override
    public void onPageFinished() {
        if (mWebView != null) {
            // Resets the body height to auto so offsetHeight reflects the content rather than a
            // fixed style.
            mWebView.loadUrl("javascript:document.body.setAttribute('style', 'height:auto;')");
            postDelayed(runnableFinish, 200);
            if (mLoadCompleteListener != null) {
                // The listener hears true here, before any height has been measured; the resized
                // layout is signalled later by LoadRealCompleteEvent.
                mLoadCompleteListener.onLinkPostLoadComplete(true);
            }
        }
    }

    @Override
    public void onReceivedError() {
        handlePageFailed();
    }

    @Override
    public void onReceivedSslError() {

    }


    /**
     * Receives true after a page finishes and false after a load error.
     */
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
