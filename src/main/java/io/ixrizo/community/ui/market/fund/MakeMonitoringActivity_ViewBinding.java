/*
 * Binds the activity's refresh layout, empty view and unit label by id and routes clicks on the
 * back view to the activity's onClick through ButterKnife's debouncing listener, which filters
 * rapid repeat taps; unbind reverses all of it.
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
import io.ixrizo.community.widget.AutoResizeTextView;
import io.ixrizo.community.widget.EmptyView;

public class MakeMonitoringActivity_ViewBinding<T extends MakeMonitoringActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener from the same view it was set on.
   */
  private View view2131296299;

  @UiThread
  public MakeMonitoringActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'refreshLayout'", BHRefreshLayout.class);
    target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", EmptyView.class);
    target.tv_make_monitoring_unit = Utils.findRequiredViewAsType(source, R.id.tv_make_monitoring_unit, "field 'tv_make_monitoring_unit'", AutoResizeTextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    view2131296299 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.refreshLayout = null;
    target.empty_view = null;
    target.tv_make_monitoring_unit = null;

    // Removing the listener drops its reference to the activity.
    view2131296299.setOnClickListener(null);
    view2131296299 = null;

    this.target = null;
  }
}
