/*
 * Wires the views of one row of the self-selected quote edit list into a MarketSelfEditHolder and
 * later detaches them. The constructor looks up each view by id in the row's root view and assigns
 * it to the matching holder field. unbind clears those fields again, and it can succeed only once
 * per binding.
 */
package io.ixrizo.community.ui.market;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.WebImageView;

public class MarketSelfEditAdapter$MarketSelfEditHolder_ViewBinding<T extends MarketSelfEditAdapter.MarketSelfEditHolder> implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  protected T target;

  @UiThread
  public MarketSelfEditAdapter$MarketSelfEditHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the id is missing from the layout. The
    // typed variants also throw if the view is not of the given class, so the holder never keeps a
    // view of the wrong type.
    target.ll_root = Utils.findRequiredView(source, R.id.ll_root, "field 'll_root'");
    target.fl_add_remove_self = Utils.findRequiredView(source, R.id.fl_add_remove_self, "field 'fl_add_remove_self'");
    target.iv_add_remove_self = Utils.findRequiredViewAsType(source, R.id.iv_add_remove_self, "field 'iv_add_remove_self'", ImageView.class);
    target.wiv_cover = Utils.findRequiredViewAsType(source, R.id.wiv_cover, "field 'wiv_cover'", WebImageView.class);
    target.tv_from_coin = Utils.findRequiredViewAsType(source, R.id.tv_from_coin, "field 'tv_from_coin'", TextView.class);
    target.tv_to_coin = Utils.findRequiredViewAsType(source, R.id.tv_to_coin, "field 'tv_to_coin'", TextView.class);
    target.tv_exchange_name = Utils.findRequiredViewAsType(source, R.id.tv_exchange_name, "field 'tv_exchange_name'", TextView.class);
    target.tv_from_coin_ch_name = Utils.findRequiredViewAsType(source, R.id.tv_from_coin_ch_name, "field 'tv_from_coin_ch_name'", TextView.class);
    target.fl_self_place_top = Utils.findRequiredView(source, R.id.fl_self_place_top, "field 'fl_self_place_top'");
    target.fl_self_drag = Utils.findRequiredViewAsType(source, R.id.fl_self_drag, "field 'fl_self_drag'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated call lands here and throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ll_root = null;
    target.fl_add_remove_self = null;
    target.iv_add_remove_self = null;
    target.wiv_cover = null;
    target.tv_from_coin = null;
    target.tv_to_coin = null;
    target.tv_exchange_name = null;
    target.tv_from_coin_ch_name = null;
    target.fl_self_place_top = null;
    target.fl_self_drag = null;

    // Dropping the holder reference completes the cleared state that the check above relies on.
    this.target = null;
  }
}
