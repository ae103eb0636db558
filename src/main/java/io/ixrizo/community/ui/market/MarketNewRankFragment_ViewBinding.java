/*
 * Wires a market ranking fragment's fields to views in an inflated layout, and routes its clicks
 * to that fragment. The constructor looks up each view by resource id and stores it in the
 * fragment. It also attaches a click listener to eleven of those views, and every listener calls
 * the fragment's single onClick method. The private *_view fields keep the clickable views so that
 * unbind can remove their listeners later. unbind reverses all of this once, and after it runs the
 * binding is empty for good.
 */
package io.ixrizo.community.ui.market;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.widget.BHSwipeRefreshLayout;
import io.ixrizo.community.widget.EmptyView;
import io.ixrizo.community.widget.UpDownRateView;

/**
 * The type parameter lets the same binding serve any subclass of the fragment while still writing
 * the fields it declares.
 */
public class MarketNewRankFragment_ViewBinding<T extends MarketNewRankFragment> implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; unbind uses null here to detect that it has
   * already run.
   */
  protected T target;

  /**
   * Holds the clicked view only so unbind can detach its listener. The fragment's own field is
   * nulled on its own path.
   */
  private View ll_price_view;

  private View ll_rise_rank_view;

  private View tv_top_sort_view;

  private View tv_market_sort_view;

  private View tv_rise_sort_view;

  private View tv_down_sort_view;

  private View tv_turnover_rate_sort_view;

  private View tv_total_volume_view;

  private View tv_hot_view;

  /**
   * This field and the next are the only references to their buttons. The fragment gets no field
   * for them, only their clicks.
   */
  private View btn_fund_flow_view;

  private View btn_dragon_tiger_rank_view;

  /**
   * Lookups run top to bottom, and a missing or wrongly typed view throws at the first failure.
   * Fields bound before that point stay set, and no later listener is attached.
   */
  @UiThread
  public MarketNewRankFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.bh_refresh_layout = Utils.findRequiredViewAsType(source, R.id.bh_refresh_layout, "field 'bh_refresh_layout'", BHSwipeRefreshLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'refreshLayout'", BHRefreshLayout.class);
    target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", EmptyView.class);
    target.iv_sort_price = Utils.findRequiredViewAsType(source, R.id.iv_sort_price, "field 'iv_sort_price'", ImageView.class);
    target.iv_sort_rise_rank = Utils.findRequiredViewAsType(source, R.id.iv_sort_rise_rank, "field 'iv_sort_rise_rank'", ImageView.class);
    // The description string only feeds the exception message when the id is missing from the
    // layout. It names both the field and the method because this view serves both.
    view = Utils.findRequiredView(source, R.id.ll_price, "field 'll_price' and method 'onClick'");
    target.ll_price = view;
    ll_price_view = view;
    // Every listener forwards to the same target.onClick with the clicked view, so the fragment
    // must tell the sources apart, for example by view id. The debouncing base class drops a click
    // that arrives before an earlier debounced click has been re-enabled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_rise_rank, "field 'll_rise_rank' and method 'onClick'");
    target.ll_rise_rank = view;
    ll_rise_rank_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ll_name = Utils.findRequiredView(source, R.id.ll_name, "field 'll_name'");
    view = Utils.findRequiredView(source, R.id.tv_top_sort, "field 'tv_top_sort' and method 'onClick'");
    // The view is fetched untyped and then cast, because the untyped reference is also needed for
    // the listener and the private field.
    target.tv_top_sort = Utils.castView(view, R.id.tv_top_sort, "field 'tv_top_sort'", TextView.class);
    tv_top_sort_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_rise_rank = Utils.findRequiredViewAsType(source, R.id.tv_rise_rank, "field 'tv_rise_rank'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_market_sort, "field 'tv_market_sort' and method 'onClick'");
    target.tv_market_sort = Utils.castView(view, R.id.tv_market_sort, "field 'tv_market_sort'", TextView.class);
    tv_market_sort_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rise_sort, "field 'tv_rise_sort' and method 'onClick'");
    target.tv_rise_sort = Utils.castView(view, R.id.tv_rise_sort, "field 'tv_rise_sort'", TextView.class);
    tv_rise_sort_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_down_sort, "field 'tv_down_sort' and method 'onClick'");
    target.tv_down_sort = Utils.castView(view, R.id.tv_down_sort, "field 'tv_down_sort'", TextView.class);
    tv_down_sort_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_turnover_rate_sort, "field 'tv_turnover_rate_sort' and method 'onClick'");
    target.tv_turnover_rate_sort = Utils.castView(view, R.id.tv_turnover_rate_sort, "field 'tv_turnover_rate_sort'", TextView.class);
    tv_turnover_rate_sort_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_total_volume, "field 'tv_total_volume' and method 'onClick'");
    target.tv_total_volume = Utils.castView(view, R.id.tv_total_volume, "field 'tv_total_volume'", TextView.class);
    tv_total_volume_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_hot, "field 'tv_hot' and method 'onClick'");
    target.tv_hot = Utils.castView(view, R.id.tv_hot, "field 'tv_hot'", TextView.class);
    tv_hot_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Stored as a plain View, so the fragment can only use View methods on it without its own
    // cast.
    target.coin_change_change_container = Utils.findRequiredView(source, R.id.coin_change_change_container, "field 'coin_change_change_container'");
    target.up_down_rate_view = Utils.findRequiredViewAsType(source, R.id.up_down_rate_view, "field 'up_down_rate_view'", UpDownRateView.class);
    target.tv_up_desc = Utils.findRequiredViewAsType(source, R.id.tv_up_desc, "field 'tv_up_desc'", TextView.class);
    target.tv_down_desc = Utils.findRequiredViewAsType(source, R.id.tv_down_desc, "field 'tv_down_desc'", TextView.class);
    target.rank_champion = Utils.findRequiredView(source, R.id.rank_champion, "field 'rank_champion'");
    target.rank_second = Utils.findRequiredView(source, R.id.rank_second, "field 'rank_second'");
    target.rank_third = Utils.findRequiredView(source, R.id.rank_third, "field 'rank_third'");
    target.tv_champion_coin = Utils.findRequiredViewAsType(source, R.id.tv_champion_coin, "field 'tv_champion_coin'", TextView.class);
    target.tv_champion_price = Utils.findRequiredViewAsType(source, R.id.tv_champion_price, "field 'tv_champion_price'", TextView.class);
    target.tv_champion_pct = Utils.findRequiredViewAsType(source, R.id.tv_champion_pct, "field 'tv_champion_pct'", TextView.class);
    target.tv_second_coin = Utils.findRequiredViewAsType(source, R.id.tv_second_coin, "field 'tv_second_coin'", TextView.class);
    target.tv_second_price = Utils.findRequiredViewAsType(source, R.id.tv_second_price, "field 'tv_second_price'", TextView.class);
    target.tv_second_pct = Utils.findRequiredViewAsType(source, R.id.tv_second_pct, "field 'tv_second_pct'", TextView.class);
    target.tv_third_coin = Utils.findRequiredViewAsType(source, R.id.tv_third_coin, "field 'tv_third_coin'", TextView.class);
    target.tv_third_price = Utils.findRequiredViewAsType(source, R.id.tv_third_price, "field 'tv_third_price'", TextView.class);
    target.tv_third_pct = Utils.findRequiredViewAsType(source, R.id.tv_third_pct, "field 'tv_third_pct'", TextView.class);
    // Only the method is bound here. The description mentions no field, and the view is kept
    // solely in btn_fund_flow_view.
    view = Utils.findRequiredView(source, R.id.btn_fund_flow, "method 'onClick'");
    btn_fund_flow_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_dragon_tiger_rank, "method 'onClick'");
    btn_dragon_tiger_rank_view = view;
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
    // A second call lands here, because the last step below cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's view fields lets the view tree be released while the fragment object
    // itself lives on.
    target.bh_refresh_layout = null;
    target.appbar = null;
    target.refreshLayout = null;
    target.empty_view = null;
    target.iv_sort_price = null;
    target.iv_sort_rise_rank = null;
    target.ll_price = null;
    target.ll_rise_rank = null;
    target.ll_name = null;
    target.tv_top_sort = null;
    target.tv_rise_rank = null;
    target.tv_market_sort = null;
    target.tv_rise_sort = null;
    target.tv_down_sort = null;
    target.tv_turnover_rate_sort = null;
    target.tv_total_volume = null;
    target.tv_hot = null;
    target.coin_change_change_container = null;
    target.up_down_rate_view = null;
    target.tv_up_desc = null;
    target.tv_down_desc = null;
    target.rank_champion = null;
    target.rank_second = null;
    target.rank_third = null;
    target.tv_champion_coin = null;
    target.tv_champion_price = null;
    target.tv_champion_pct = null;
    target.tv_second_coin = null;
    target.tv_second_price = null;
    target.tv_second_pct = null;
    target.tv_third_coin = null;
    target.tv_third_price = null;
    target.tv_third_pct = null;

    // Removing each listener breaks the view-to-listener-to-fragment reference chain. The view
    // reference is dropped afterwards so this binding holds nothing either.
    ll_price_view.setOnClickListener(null);
    ll_price_view = null;
    ll_rise_rank_view.setOnClickListener(null);
    ll_rise_rank_view = null;
    tv_top_sort_view.setOnClickListener(null);
    tv_top_sort_view = null;
    tv_market_sort_view.setOnClickListener(null);
    tv_market_sort_view = null;
    tv_rise_sort_view.setOnClickListener(null);
    tv_rise_sort_view = null;
    tv_down_sort_view.setOnClickListener(null);
    tv_down_sort_view = null;
    tv_turnover_rate_sort_view.setOnClickListener(null);
    tv_turnover_rate_sort_view = null;
    tv_total_volume_view.setOnClickListener(null);
    tv_total_volume_view = null;
    tv_hot_view.setOnClickListener(null);
    tv_hot_view = null;
    btn_fund_flow_view.setOnClickListener(null);
    btn_fund_flow_view = null;
    btn_dragon_tiger_rank_view.setOnClickListener(null);
    btn_dragon_tiger_rank_view = null;

    // Done last, so a failure above leaves target set, and a retry would still pass the check.
    this.target = null;
  }
}
