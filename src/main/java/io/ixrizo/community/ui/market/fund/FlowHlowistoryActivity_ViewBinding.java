/*
 * Binds FlowHlowistoryActivity's refresh layout and empty view to their layout views, and routes
 * clicks on the back view to the activity's onClick. The back view is kept in backView so that
 * unbind() can remove its listener. unbind() also nulls the target's fields and its own target
 * reference, so calling it twice throws IllegalStateException.
 */
package io.ixrizo.community.ui.market.fund;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.widget.EmptyView;

public class FlowHlowistoryActivity_ViewBinding<T extends FlowHlowistoryActivity> implements Unbinder {
  protected T target;

  private View backView;

  @UiThread
  public FlowHlowistoryActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'refreshLayout'", BHRefreshLayout.class);
    target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", EmptyView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    // After a click, the debouncing listener ignores further clicks until the main thread
    // re-enables it, so a quick double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.refreshLayout = null;
    target.empty_view = null;

    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
