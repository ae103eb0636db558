/*
 * Binds the five text fields and the divider of a large-trade row to a MakeMonitoringHolder by id
 * at construction, and nulls all of them in unbind.
 */
package io.ixrizo.community.ui.market.fund;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.AutoResizeTextView;

public class MakeMonitoringAdapter$MakeMonitoringHolder_ViewBinding<T extends MakeMonitoringAdapter.MakeMonitoringHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MakeMonitoringAdapter$MakeMonitoringHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent from the row layout or the view is of
    // another type, so layout mistakes surface when the holder is created.
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", AutoResizeTextView.class);
    target.tv_time_date = Utils.findRequiredViewAsType(source, R.id.tv_time_date, "field 'tv_time_date'", AutoResizeTextView.class);
    target.tv_value = Utils.findRequiredViewAsType(source, R.id.tv_value, "field 'tv_value'", AutoResizeTextView.class);
    target.tv_num = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tv_num'", AutoResizeTextView.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", AutoResizeTextView.class);
    target.divider_line = Utils.findRequiredView(source, R.id.divider_line, "field 'divider_line'");
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_time = null;
    target.tv_time_date = null;
    target.tv_value = null;
    target.tv_num = null;
    target.tv_price = null;
    target.divider_line = null;

    // Clearing target last lets the null check above catch repeated calls.
    this.target = null;
  }
}
