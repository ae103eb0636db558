/*
 * Looks up every annotated view of MarketSimpleHolder in the item view and assigns it to the
 * holder's field, then clears all of them on unbind. The constructor must run before bind touches
 * any field. unbind may run only once. Each lookup uses Butter Knife's required-view helpers,
 * which fail with an exception naming the field when the id is missing from the layout.
 */
package io.ixrizo.community.ui.market;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.AutoResizeTextView;
import io.ixrizo.community.widget.WebImageView;

/**
 * The type parameter lets the same binding fill subclasses of MarketSimpleHolder, such as the
 * holder used by MarketSimpleEmptyAdapter.
 */
public class MarketSimpleHolder_ViewBinding<T extends MarketSimpleHolder> implements Unbinder {
  /**
   * The target is kept so that unbind can clear its fields. It becomes null once unbinding is
   * done.
   */
  protected T target;

  @UiThread
  public MarketSimpleHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Fields declared as plain View are fetched without a type check. The others are fetched with
    // their declared class, so a layout view of another type fails here rather than later in bind.
    target.ll_root = Utils.findRequiredView(source, R.id.ll_root, "field 'll_root'");
    target.ll_content = Utils.findRequiredView(source, R.id.ll_content, "field 'll_content'");
    target.wiv_cover = Utils.findRequiredViewAsType(source, R.id.wiv_cover, "field 'wiv_cover'", WebImageView.class);
    target.tv_from_coin = Utils.findRequiredViewAsType(source, R.id.tv_from_coin, "field 'tv_from_coin'", TextView.class);
    target.tv_to_coin = Utils.findRequiredViewAsType(source, R.id.tv_to_coin, "field 'tv_to_coin'", TextView.class);
    target.tv_exchange_name = Utils.findRequiredViewAsType(source, R.id.tv_exchange_name, "field 'tv_exchange_name'", TextView.class);
    target.tv_from_coin_ch_name = Utils.findRequiredViewAsType(source, R.id.tv_from_coin_ch_name, "field 'tv_from_coin_ch_name'", TextView.class);
    target.tv_from_price = Utils.findRequiredViewAsType(source, R.id.tv_from_price, "field 'tv_from_price'", AutoResizeTextView.class);
    target.tv_to_price = Utils.findRequiredViewAsType(source, R.id.tv_to_price, "field 'tv_to_price'", AutoResizeTextView.class);
    target.tv_percent = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'tv_percent'", AutoResizeTextView.class);
    target.fl_add_self = Utils.findRequiredView(source, R.id.fl_add_self, "field 'fl_add_self'");
    target.iv_add_self = Utils.findRequiredViewAsType(source, R.id.iv_add_self, "field 'iv_add_self'", ImageView.class);
    target.ll_percent_parent = Utils.findRequiredView(source, R.id.ll_percent_parent, "field 'll_percent_parent'");
    target.ll_percent = Utils.findRequiredView(source, R.id.ll_percent, "field 'll_percent'");
    target.rl_content_left = Utils.findRequiredView(source, R.id.rl_content_left, "field 'rl_content_left'");
    target.ll_content_middle = Utils.findRequiredView(source, R.id.ll_content_middle, "field 'll_content_middle'");
    target.divider_line = Utils.findRequiredView(source, R.id.divider_line, "field 'divider_line'");
    target.iv_pair_price_k_line = Utils.findRequiredView(source, R.id.iv_pair_price_k_line, "field 'iv_pair_price_k_line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every bound field is set to null, so the holder no longer references the views. Any call to
    // bind after this would hit null fields.
    target.ll_root = null;
    target.ll_content = null;
    target.wiv_cover = null;
    target.tv_from_coin = null;
    target.tv_to_coin = null;
    target.tv_exchange_name = null;
    target.tv_from_coin_ch_name = null;
    target.tv_from_price = null;
    target.tv_to_price = null;
    target.tv_percent = null;
    target.fl_add_self = null;
    target.iv_add_self = null;
    target.ll_percent_parent = null;
    target.ll_percent = null;
    target.rl_content_left = null;
    target.ll_content_middle = null;
    target.divider_line = null;
    target.iv_pair_price_k_line = null;

    // The target is cleared last, and this is what the check at the top of unbind detects on a
    // repeated call.
    this.target = null;
  }
}
