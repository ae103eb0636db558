/*
 * Connects the view fields of an AssetsAdapter.AssetsHolder to the views of its row, and later
 * releases them. The constructor looks up each view by id under source and stores it in the
 * matching holder field. unbind sets those same fields to null and then drops the target, so it
 * must follow construction and may run only once.
 */
package io.ixrizo.community.ui.market.assets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.PieSmallView;
import io.ixrizo.community.widget.WebImageView;

public class AssetsAdapter$AssetsHolder_ViewBinding<T extends AssetsAdapter.AssetsHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AssetsAdapter$AssetsHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if source has no view with this id or the view is not of the
    // given class; the quoted field name is used in that error message.
    target.wiv_cover = Utils.findRequiredViewAsType(source, R.id.wiv_cover, "field 'wiv_cover'", WebImageView.class);
    target.tv_balance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tv_balance'", TextView.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    target.tv_ratio = Utils.findRequiredViewAsType(source, R.id.tv_ratio, "field 'tv_ratio'", TextView.class);
    target.pie_view = Utils.findRequiredViewAsType(source, R.id.pie_view, "field 'pie_view'", PieSmallView.class);
    target.tv_values = Utils.findRequiredViewAsType(source, R.id.tv_values, "field 'tv_values'", TextView.class);
    target.tv_changepctday = Utils.findRequiredViewAsType(source, R.id.tv_changepctday, "field 'tv_changepctday'", TextView.class);
    target.pb_values = Utils.findRequiredViewAsType(source, R.id.pb_values, "field 'pb_values'", ProgressBar.class);
    target.tv_total_cost = Utils.findRequiredViewAsType(source, R.id.tv_total_cost, "field 'tv_total_cost'", TextView.class);
    target.tv_total_change = Utils.findRequiredViewAsType(source, R.id.tv_total_change, "field 'tv_total_change'", TextView.class);
    target.view_circle = Utils.findRequiredView(source, R.id.view_circle, "field 'view_circle'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.wiv_cover = null;
    target.tv_balance = null;
    target.tv_price = null;
    target.tv_ratio = null;
    target.pie_view = null;
    target.tv_values = null;
    target.tv_changepctday = null;
    target.pb_values = null;
    target.tv_total_cost = null;
    target.tv_total_change = null;
    target.view_circle = null;

    // Clearing the holder reference is what makes the check above fire on a repeat call.
    this.target = null;
  }
}
