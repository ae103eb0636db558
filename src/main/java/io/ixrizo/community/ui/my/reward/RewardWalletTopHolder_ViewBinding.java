/*
 * Connects the four summary TextViews of a RewardWalletTopHolder to views in its layout and
 * releases them again. The constructor looks up each view by id in source and assigns it to the
 * matching field. unbind clears those fields and the target, and it may be called only once.
 */
package io.ixrizo.community.ui.my.reward;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;

public class RewardWalletTopHolder_ViewBinding<T extends RewardWalletTopHolder> implements Unbinder {
  /**
   * The holder whose fields are filled. It is set to null by unbind, which is also how a second
   * unbind is detected.
   */
  protected T target;

  @UiThread
  public RewardWalletTopHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup requires the view to exist and be a TextView. The field description string names
    // the field in the error raised when that fails.
    target.tv_pvt_num = Utils.findRequiredViewAsType(source, R.id.tv_pvt_num, "field 'tv_pvt_num'", TextView.class);
    target.tv_wait_pvt = Utils.findRequiredViewAsType(source, R.id.tv_wait_pvt, "field 'tv_wait_pvt'", TextView.class);
    target.tv_received_pvt = Utils.findRequiredViewAsType(source, R.id.tv_received_pvt, "field 'tv_received_pvt'", TextView.class);
    target.tv_total_pvt = Utils.findRequiredViewAsType(source, R.id.tv_total_pvt, "field 'tv_total_pvt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds the target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_pvt_num = null;
    target.tv_wait_pvt = null;
    target.tv_received_pvt = null;
    target.tv_total_pvt = null;

    // Dropping the target marks these bindings as cleared for any later unbind call.
    this.target = null;
  }
}
