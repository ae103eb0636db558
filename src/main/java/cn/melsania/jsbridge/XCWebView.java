package cn.melsania.jsbridge;

import android.content.Context;
import android.util.AttributeSet;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * Bridge web view whose client is {@link XCClient}, which takes over non-web schemes and download
 * links and refuses pages with SSL errors.
 */
public class XCWebView extends BridgeWebView {

    public XCWebView(Context context) {
        super(context);
    }

    public XCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        setWebViewClient(new XCClient(this));
    }
}
