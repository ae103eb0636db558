/*
 * Binds the withdrawal-detail screen. The constructor finds each required view in the root view,
 * assigns it to the activity's field, and attaches a debounced click listener to the back view
 * that calls the activity's onClick. unbind reverses this and can run only once.
 */
package io.ixrizo.community.ui.airdrop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;

public class CoinWithdrawDetailActivity_ViewBinding<T extends CoinWithdrawDetailActivity> implements Unbinder {
  /**
   * Null after unbind; that null value is what marks the bindings as cleared.
   */
  protected T target;

  /**
   * Kept only so unbind can detach the back view's listener.
   */
  private View view2131296299;

  @UiThread
  public CoinWithdrawDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong class throws at once, and the quoted text names the
    // field in the error.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_withdraw_count = Utils.findRequiredViewAsType(source, R.id.tv_withdraw_count, "field 'tv_withdraw_count'", TextView.class);
    target.tv_cname = Utils.findRequiredViewAsType(source, R.id.tv_cname, "field 'tv_cname'", TextView.class);
    target.tv_state = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tv_state'", TextView.class);
    target.tv_service_charge = Utils.findRequiredViewAsType(source, R.id.tv_service_charge, "field 'tv_service_charge'", TextView.class);
    target.tv_withdraw_actual_count = Utils.findRequiredViewAsType(source, R.id.tv_withdraw_actual_count, "field 'tv_withdraw_actual_count'", TextView.class);
    target.tv_blockchain_tx_id = Utils.findRequiredViewAsType(source, R.id.tv_blockchain_tx_id, "field 'tv_blockchain_tx_id'", TextView.class);
    target.tv_submit_time = Utils.findRequiredViewAsType(source, R.id.tv_submit_time, "field 'tv_submit_time'", TextView.class);
    target.tv_complete_time = Utils.findRequiredViewAsType(source, R.id.tv_complete_time, "field 'tv_complete_time'", TextView.class);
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
    // Throws on a second call, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_title = null;
    target.tv_withdraw_count = null;
    target.tv_cname = null;
    target.tv_state = null;
    target.tv_service_charge = null;
    target.tv_withdraw_actual_count = null;
    target.tv_blockchain_tx_id = null;
    target.tv_submit_time = null;
    target.tv_complete_time = null;

    // Clearing the listener releases the anonymous class's hold on the activity.
    view2131296299.setOnClickListener(null);
    view2131296299 = null;

    this.target = null;
  }
}
