/*
 * Clickable text span that turns links to the site's own pages into in-app screens and opens any
 * other URL in the app's web view. The link is drawn in a fixed colour without an underline.
 */
package io.ixrizo.community.widget.post;

import android.content.Context;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.OpenActivityUtils;
import io.ixrizo.community.webview.WebActivity;

import java.util.List;

public class URLSpan extends ClickableSpan {
  private String url;
  private Context context;
  public URLSpan(String url, Context context) {
    this.url = url;
    this.context = context;
  }

  @Override public void onClick(View widget) {
    try {
      //如果为站内链接, 跳转对应的应用内页面
      Uri uri = Uri.parse(url);
      if (TextUtils.equals(uri.getHost(), "www.community-site.example")) {
        List<String> paths = uri.getPathSegments();
        if (paths != null && paths.size() >= 3) {
          String scheme = paths.get(0);
          String action = paths.get(1);
          String code = paths.get(2);
          if (TextUtils.equals(scheme, "web")) {
            StringBuilder sb = new StringBuilder("pivochain://ixrizo.io?action=");
            if (TextUtils.equals("userDetail", action)) {
              sb.append("openUser&uid=" + Uri.encode(code));
            } else if (TextUtils.equals("postDetail", action)) {
              sb.append("openPost&pid=" + Uri.encode(code));
            } else if (TextUtils.equals("tagDetail", action)) {
              sb.append("openTag&tid=" + Uri.encode(code));
            } else {
              // An unknown action empties the builder, so the length check below falls through to
              // the web view.
              sb.setLength(0);
            }
            if (sb.length() > 0) {
              OpenActivityUtils.handleUri(context, Uri.parse(sb.toString()), false);
              return;
            }
          }
        }
      }
    } catch (Exception e) {}
    // A scheme is added only when the URL starts with none of the three checked casings of http.
    if (!(url.startsWith("http") || url.startsWith("HTTP") || url.startsWith("Http"))) {
      url = "http://" + url;
    }
    WebActivity.open(widget.getContext(), url);
  }
  @Override public void updateDrawState(TextPaint ds) {
    super.updateDrawState(ds);
    ds.setColor(context.getResources().getColor(R.color.CC_1));
    ds.setUnderlineText(false);
  }
}
