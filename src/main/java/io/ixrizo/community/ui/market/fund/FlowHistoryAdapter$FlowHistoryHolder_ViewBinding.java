/*
 * Connects the four text views of a flow-history row holder to its row layout and releases them
 * again. The constructor finds each required view in the source view by id, casts it to
 * AutoResizeTextView and stores it on the target holder. unbind() sets those fields and its own
 * target reference to null, so a second call to unbind() throws IllegalStateException.
 */
package io.ixrizo.community.ui.market.fund;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.AutoResizeTextView;

public class FlowHistoryAdapter$FlowHistoryHolder_ViewBinding<T extends FlowHistoryAdapter.FlowHistoryHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FlowHistoryAdapter$FlowHistoryHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted description names the field in the error that is raised when the view is missing
    // or has a different type.
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", AutoResizeTextView.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", AutoResizeTextView.class);
    target.tv_change_ratio = Utils.findRequiredViewAsType(source, R.id.tv_change_ratio, "field 'tv_change_ratio'", AutoResizeTextView.class);
    target.tv_net_inflow = Utils.findRequiredViewAsType(source, R.id.tv_net_inflow, "field 'tv_net_inflow'", AutoResizeTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_time = null;
    target.tv_price = null;
    target.tv_change_ratio = null;
    target.tv_net_inflow = null;

    this.target = null;
  }
}
