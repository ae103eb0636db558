/*
 * Looks up the withdrawal-apply screen's views in the given root view and stores them in the
 * activity's fields. It also sends clicks on the withdraw-all, apply and back views to the
 * activity's single onClick method. The constructor does all binding at once, so every listed id
 * must exist in the layout. unbind later clears the same fields and listeners, and may be called
 * only once.
 */
package io.ixrizo.community.ui.airdrop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;

public class CoinWithdrawApplyActivity_ViewBinding<T extends CoinWithdrawApplyActivity> implements Unbinder {
  /**
   * Held so unbind can null the activity's fields; unbind sets it to null, which marks the
   * bindings as cleared.
   */
  protected T target;

  /**
   * These three views are kept so unbind can detach their click listeners; the back view is kept
   * only for this, since the activity has no field for it.
   */
  private View view2131297308;

  private View view2131297021;

  private View view2131296299;

  @UiThread
  public CoinWithdrawApplyActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is not of the given class, and the
    // quoted text names the field in that error.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.et_address = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'et_address'", EditText.class);
    target.et_count = Utils.findRequiredViewAsType(source, R.id.et_count, "field 'et_count'", EditText.class);
    target.tv_unit = Utils.findRequiredViewAsType(source, R.id.tv_unit, "field 'tv_unit'", TextView.class);
    target.tv_use_count = Utils.findRequiredViewAsType(source, R.id.tv_use_count, "field 'tv_use_count'", TextView.class);
    // The view is found once and used both as the field and as the click source, so the cast and
    // the listener refer to the same view.
    view = Utils.findRequiredView(source, R.id.tv_withdraw_all, "field 'tv_withdraw_all' and method 'onClick'");
    target.tv_withdraw_all = Utils.castView(view, R.id.tv_withdraw_all, "field 'tv_withdraw_all'", TextView.class);
    view2131297308 = view;
    // The debouncing listener ignores a click that follows another too closely, so a quick double
    // tap does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three listeners call the same onClick, so that method must tell the views apart by
        // id.
        target.onClick(p0);
      }
    });
    target.tv_withdraw_too_much = Utils.findRequiredViewAsType(source, R.id.tv_withdraw_too_much, "field 'tv_withdraw_too_much'", TextView.class);
    target.tv_charge = Utils.findRequiredViewAsType(source, R.id.tv_charge, "field 'tv_charge'", TextView.class);
    target.tv_transfer_count = Utils.findRequiredViewAsType(source, R.id.tv_transfer_count, "field 'tv_transfer_count'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_apply, "field 'tv_apply' and method 'onClick'");
    target.tv_apply = Utils.castView(view, R.id.tv_apply, "field 'tv_apply'", TextView.class);
    view2131297021 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_tip1 = Utils.findRequiredViewAsType(source, R.id.tv_tip1, "field 'tv_tip1'", TextView.class);
    target.tv_tip2 = Utils.findRequiredViewAsType(source, R.id.tv_tip2, "field 'tv_tip2'", TextView.class);
    target.tv_tip3 = Utils.findRequiredViewAsType(source, R.id.tv_tip3, "field 'tv_tip3'", TextView.class);
    target.et_address_other = Utils.findRequiredViewAsType(source, R.id.et_address_other, "field 'et_address_other'", EditText.class);
    target.scroll_view = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scroll_view'", ScrollView.class);
    // This view is bound only for its click; no field of the activity receives it.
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
    // A second unbind fails here instead of touching views that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_title = null;
    target.et_address = null;
    target.et_count = null;
    target.tv_unit = null;
    target.tv_use_count = null;
    target.tv_withdraw_all = null;
    target.tv_withdraw_too_much = null;
    target.tv_charge = null;
    target.tv_transfer_count = null;
    target.tv_apply = null;
    target.tv_tip1 = null;
    target.tv_tip2 = null;
    target.tv_tip3 = null;
    target.et_address_other = null;
    target.scroll_view = null;

    // Removing the listeners drops the anonymous classes' hold on the activity, so the screen can
    // be freed after unbind.
    view2131297308.setOnClickListener(null);
    view2131297308 = null;
    view2131297021.setOnClickListener(null);
    view2131297021 = null;
    view2131296299.setOnClickListener(null);
    view2131296299 = null;

    this.target = null;
  }
}
