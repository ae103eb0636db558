/*
 * Empty WebChromeClient subclass; WebActivity extends it anonymously for title and progress.
 */
package io.ixrizo.community.webview;

import android.webkit.WebChromeClient;

public class BHChromeClient extends WebChromeClient {
}
