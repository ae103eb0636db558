/*
 * The constructor looks up iv_arrow and tip_hint by id in source and casts each to its field type,
 * throwing when one is missing or of another type. unbind nulls both fields and drops the target,
 * and a second unbind throws IllegalStateException.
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

public class PostCreateTipPopupWindow_ViewBinding<T extends PostCreateTipPopupWindow> implements Unbinder {
  protected T target;

  @UiThread
  public PostCreateTipPopupWindow_ViewBinding(T target, View source) {
    this.target = target;

    target.iv_arrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'iv_arrow'", ImageView.class);
    target.tip_hint = Utils.findRequiredViewAsType(source, R.id.tip_hint, "field 'tip_hint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_arrow = null;
    target.tip_hint = null;

    this.target = null;
  }
}
