package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for JsBridge's BridgeHandler: native code registered under a name with
 * BridgeWebView.registerHandler, run when the page calls that name.
 */
public interface BridgeHandler {

    /** data is the page's argument as text (objects arrive as JSON); answer through function. */
    void handler(String data, CallBackFunction function);
}
