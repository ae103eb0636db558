/*
 * Binds the activity's fields and close button for ButterKnife. The constructor looks up
 * refreshlayout and scroll_view and stores them into the target, then sets a debouncing click
 * listener on img_close that forwards to target.onClick. unbind reverses each step and clears the
 * target.
 */
package io.ixrizo.community.ui.market;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.widget.ConflictHorizontalScrollView;

public class MarketSelfLandscapeActivity_ViewBinding<T extends MarketSelfLandscapeActivity> implements Unbinder {
  protected T target;

  private View imgCloseView;

  @UiThread
  public MarketSelfLandscapeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or has the wrong type; the description
    // string goes into that error message.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'refreshLayout'", BHRefreshLayout.class);
    target.scroll_view = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scroll_view'", ConflictHorizontalScrollView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.img_close, "method 'onClick'");
    // Kept so that unbind can detach the click listener.
    imgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.refreshLayout = null;
    target.scroll_view = null;

    imgCloseView.setOnClickListener(null);
    imgCloseView = null;

    this.target = null;
  }
}
