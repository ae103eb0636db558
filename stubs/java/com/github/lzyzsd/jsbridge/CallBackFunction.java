package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for JsBridge's CallBackFunction: carries one answer back, to the page's callback (for
 * a BridgeHandler) or to native code (for BridgeWebView.callHandler).
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
