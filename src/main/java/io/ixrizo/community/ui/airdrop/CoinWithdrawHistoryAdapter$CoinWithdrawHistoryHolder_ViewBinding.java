/*
 * Binds the three text views of a withdrawal-history row holder by looking each one up by id in
 * the row view, failing if a view is missing or has the wrong type. unbind clears them again and
 * must run at most once per binding.
 */
package io.ixrizo.community.ui.airdrop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;

public class CoinWithdrawHistoryAdapter$CoinWithdrawHistoryHolder_ViewBinding<T extends CoinWithdrawHistoryAdapter.CoinWithdrawHistoryHolder>
        implements Unbinder {
  protected T target;

  @UiThread
  public CoinWithdrawHistoryAdapter$CoinWithdrawHistoryHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tv_withdraw_count = Utils.findRequiredViewAsType(source, R.id.tv_withdraw_count, "field 'tv_withdraw_count'", TextView.class);
    target.tv_state = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tv_state'", TextView.class);
    target.tv_complete_time = Utils.findRequiredViewAsType(source, R.id.tv_complete_time, "field 'tv_complete_time'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // The target is nulled at the end of unbind, so a second call lands here instead of silently
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_withdraw_count = null;
    target.tv_state = null;
    target.tv_complete_time = null;

    this.target = null;
  }
}
