/*
 * Wires a PairPriceActivity's view fields to the views found under a source view, and sends clicks
 * on the left name label and the back button to the activity's onClick. The constructor looks up
 * each required view and assigns it to the target. unbind later sets those fields to null,
 * detaches both click listeners and drops the target, so it must run once and only after
 * construction; a second call throws.
 */
package io.ixrizo.community.ui.market;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.widget.EmptyView;

public class PairPriceActivity_ViewBinding<T extends PairPriceActivity> implements Unbinder {
  protected T target;

  /**
   * Held so that unbind can remove the click listener from the tv_name_left view.
   */
  private View view2131297141;

  /**
   * Held so that unbind can remove the listener from the back view, which has no field on the
   * target.
   */
  private View view2131296299;

  @UiThread
  public PairPriceActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'refreshLayout'", BHRefreshLayout.class);
    target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", EmptyView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // One lookup serves both the field and the click listener; castView then checks that the view
    // is a TextView.
    view = Utils.findRequiredView(source, R.id.tv_name_left, "field 'tv_name_left' and method 'onClick'");
    target.tv_name_left = Utils.castView(view, R.id.tv_name_left, "field 'tv_name_left'", TextView.class);
    view2131297141 = view;
    // The debouncing wrapper drops rapid repeat clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_price_middle = Utils.findRequiredViewAsType(source, R.id.tv_price_middle, "field 'tv_price_middle'", TextView.class);
    target.tv_rise_drop_right = Utils.findRequiredViewAsType(source, R.id.tv_rise_drop_right, "field 'tv_rise_drop_right'", TextView.class);
    target.divider_view = Utils.findRequiredView(source, R.id.divider_view, "field 'divider_view'");
    // The back view is found only to attach a click listener, so no target field is set for it.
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
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call fails here instead of acting on
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.refreshLayout = null;
    target.empty_view = null;
    target.tv_title = null;
    target.tv_name_left = null;
    target.tv_price_middle = null;
    target.tv_rise_drop_right = null;
    target.divider_view = null;

    view2131297141.setOnClickListener(null);
    view2131297141 = null;
    view2131296299.setOnClickListener(null);
    view2131296299 = null;

    // Clearing the target last is what makes the guard above reject any later call.
    this.target = null;
  }
}
