/*
 * Extends the base binding: it binds the four TagMarketView labels by id after the base class has
 * bound its own views, and clears them on unbind. unbind saves target before calling super.unbind,
 * then clears the four fields through that saved reference.
 */
package io.ixrizo.community.widget.chart;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.AutoResizeTextView;

public class TagMarketView_ViewBinding<T extends TagMarketView> extends BaseTagMarketView_ViewBinding<T> {

  @UiThread
  public TagMarketView_ViewBinding(T target, View source) {
    super(target, source);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    // The field tv_market is bound to the view with id tv_market_value.
    target.tv_market = Utils.findRequiredViewAsType(source, R.id.tv_market_value, "field 'tv_market'", AutoResizeTextView.class);
    target.tv_market_rank = Utils.findRequiredViewAsType(source, R.id.tv_market_rank, "field 'tv_market_rank'", AutoResizeTextView.class);
    target.tv_trade_count_24h  = Utils.findRequiredViewAsType(source, R.id.tv_trade_count_24h, "field 'tv_trade_count_24h'", AutoResizeTextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    super.unbind();

    target.tv_time = null;
    target.tv_market = null;
    target.tv_market_rank = null;
    target.tv_trade_count_24h = null;
  }
}
