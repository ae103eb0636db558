/*
 * Listener that WebViewInstance notifies when the shared page finishes loading or fails.
 */
package io.ixrizo.community.utils;

public interface WebViewClientIntertface {

    public void onPageFinished();

    public void onReceivedError();

    public void onReceivedSslError();
}
