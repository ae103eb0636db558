/*
 * Binds FlashBBFragment's refreshLayout and empty_view fields to the views with matching ids under
 * a root view, and clears them again in unbind.
 */
package io.ixrizo.community.ui.member;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.widget.EmptyView;

public class FlashBBFragment_ViewBinding<T extends FlashBBFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FlashBBFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when no view has this id or the view has a different type.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'refreshLayout'", BHRefreshLayout.class);
    target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind can run only once: a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.refreshLayout = null;
    target.empty_view = null;

    this.target = null;
  }
}
