/*
 * Fills LikePopupWindow's three view fields from an inflated layout, and unbind clears them again.
 */
package io.ixrizo.community.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;

public class LikePopupWindow_ViewBinding<T extends LikePopupWindow> implements Unbinder {
  protected T target;

  @UiThread
  public LikePopupWindow_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if source lacks the id or the view found is not the expected type.
    target.iv_like = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'iv_like'", ImageView.class);
    target.iv_dislike = Utils.findRequiredViewAsType(source, R.id.iv_dislike, "field 'iv_dislike'", ImageView.class);
    target.tv_like = Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'tv_like'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // After the first unbind, target is null, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_like = null;
    target.iv_dislike = null;
    target.tv_like = null;

    this.target = null;
  }
}
