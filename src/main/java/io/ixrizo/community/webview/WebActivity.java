/*
 * Hosts a BHWebView page whose URL arrives as an intent extra through open(). initViews reads the
 * URL, passes the view to WebInit.init, and attaches two clients: a chrome client that mirrors the
 * page title into tv_title and drives the progress bar, and a bridge client that reveals the close
 * icon once the page follows an ordinary link. Back steps through web history before finishing,
 * and the UMShareListener callbacks are empty.
 */
package io.ixrizo.community.webview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.melsania.jsbridge.WebInit;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.base.BaseActivity;

public class WebActivity extends BaseActivity implements UMShareListener {

    /**
     * Intent extra key shared by open() and initViews for the URL to load.
     */
    public static final String INTENT_URL = "url";

    @BindView(R.id.webview)
    BHWebView webView;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.webViewProgress)
    ProgressBar webViewProgress;
    /**
     * Progress at or above this value counts as finished and hides the bar.
     */
    private int PROGRESS_MAX = 100;
    private String mUrl;
    @BindView(R.id.iv_close)
    ImageView iv_close;

    private boolean canGoback;


    /**
     * Only the URL travels in the intent; everything else is set up in initViews.
     */
    public static void open(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(INTENT_URL, url);
        context.startActivity(intent);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initViews() {
        mUrl = getIntent().getStringExtra(INTENT_URL);
        WebInit.init(webView, null, "3.8.0");
        BHChromeClient webChromeClient = new BHChromeClient() {

            @Override
            public void onReceivedTitle(android.webkit.WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                tv_title.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                setMyProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

        };
        BridgeWebViewClient webViewClient = new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("pivochain://")) {
                } else {
                    canGoback = true;
                    iv_close.setVisibility(View.VISIBLE);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };

        // Both clients are attached before loadUrl, so the first page's title and progress reach
        // the views.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(mUrl);
    }

    @OnClick({R.id.back, R.id.iv_close})
    public void onClick(View view) {
        // back steps through web history via onBackPressed, while iv_close finishes the activity
        // at once.
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the activity's own teardown.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Goes back one page while history exists and shows iv_close if more history remains; with
        // no history the activity finishes. The icon is never hidden here.
        if (webView.canGoBack()) {
            webView.goBack();
            if (webView.canGoBack()) {
                iv_close.setVisibility(View.VISIBLE);
            }
        } else {
            finish();
        }
    }


    /**
     * Share callbacks are left empty, so the activity does not react to any share event.
     */
    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }


    private void setMyProgress(int newProgress) {
        if (webViewProgress != null) {
            // For example, 100 resets the bar to 0 and hides it, while 40 sets 40 and keeps it
            // visible. A null bar is skipped entirely.
            if (newProgress >= PROGRESS_MAX) {
                webViewProgress.setProgress(0);
                webViewProgress.setVisibility(View.GONE);
                return;
            }

            webViewProgress.setProgress(newProgress);
            webViewProgress.setVisibility(View.VISIBLE);
        }
    }

}
