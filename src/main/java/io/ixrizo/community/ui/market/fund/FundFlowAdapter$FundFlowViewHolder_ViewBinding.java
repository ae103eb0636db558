/*
 * Binds the six row views of a fund-flow list item to the holder's fields by resource id and
 * clears them again; the constructor does every lookup up front and unbind undoes them once.
 */
package io.ixrizo.community.ui.market.fund;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.AutoResizeTextView;
import io.ixrizo.community.widget.WebImageView;

public class FundFlowAdapter$FundFlowViewHolder_ViewBinding<T extends FundFlowAdapter.FundFlowViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FundFlowAdapter$FundFlowViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws at construction if the id is missing from the inflated row or the view is
    // not of the given type, so a layout change fails here rather than later at bind time.
    target.tv_num = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tv_num'", TextView.class);
    target.wiv_cover = Utils.findRequiredViewAsType(source, R.id.wiv_cover, "field 'wiv_cover'", WebImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", AutoResizeTextView.class);
    target.tv_ch_name = Utils.findRequiredViewAsType(source, R.id.tv_ch_name, "field 'tv_ch_name'", TextView.class);
    target.tv_rise_rank = Utils.findRequiredViewAsType(source, R.id.tv_rise_rank, "field 'tv_rise_rank'", TextView.class);
    target.tv_inflow = Utils.findRequiredViewAsType(source, R.id.tv_inflow, "field 'tv_inflow'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_num = null;
    target.wiv_cover = null;
    target.tv_name = null;
    target.tv_ch_name = null;
    target.tv_rise_rank = null;
    target.tv_inflow = null;

    this.target = null;
  }
}
