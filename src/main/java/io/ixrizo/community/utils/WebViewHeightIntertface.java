/*
 * Receives the content height that page JavaScript reports through WebViewInstance's mobile
 * bridge.
 */
package io.ixrizo.community.utils;

public interface WebViewHeightIntertface {

    /**
     * 获取webview高度
     */
    void onGetHeight(int height);

}
