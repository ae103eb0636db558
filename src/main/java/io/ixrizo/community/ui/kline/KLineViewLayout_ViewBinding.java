/*
 * Binds a KLineViewLayout to its inflated views. The constructor looks up each child of source by
 * resource id, stores it in the target's fields and attaches click listeners that forward to
 * target.onClick or target.onSwitchTimeClick. Each view that gets a listener is also kept in a
 * private field, so unbind can detach the listener later. The order is construct, then unbind
 * once: unbind nulls the target's view fields, clears every listener and drops the target, and a
 * second call throws IllegalStateException.
 */
package io.ixrizo.community.ui.kline;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.AutoResizeTextView;
import io.ixrizo.community.widget.indicator.KlineIndicatorTitleNewsView;
import io.ixrizo.community.widget.indicator.KlineIndicatorTitleView;
import io.ixrizo.community.widget.klineview.view.kview.KLineScollView;
import io.ixrizo.community.widget.klineview.view.scolltime.TimeScollView;

public class KLineViewLayout_ViewBinding<T extends KLineViewLayout> implements Unbinder {
  /**
   * Holds the layout from construction until unbind; unbind sets it to null and then checks for
   * null to detect a repeated call.
   */
  protected T target;

  /**
   * This field and the eight like it each hold a view that got a click listener, so unbind can
   * reset that listener; for kl_indicator_taget, img_full and img_target_help they are the only
   * reference kept.
   */
  private View view2131296760;

  private View view2131296551;

  private View view2131296553;

  private View view2131296556;

  private View view2131296560;

  private View view2131296648;

  private View view2131296647;

  private View view2131296545;

  private View view2131296547;

  /**
   * Annotated for the UI thread because it touches views and sets listeners. Each lookup is
   * required: a missing id, or a view of the wrong class in the typed lookups, stops the binding
   * with an exception whose message carries the quoted field or method description.
   */
  @UiThread
  public KLineViewLayout_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ll_top = Utils.findRequiredView(source, R.id.ll_top, "field 'll_top'");
    target.mKLineStockView = Utils.findRequiredViewAsType(source, R.id.KLineStockView, "field 'mKLineStockView'", KLineScollView.class);
    target.timeScollView = Utils.findRequiredViewAsType(source, R.id.timeScollView, "field 'timeScollView'", TimeScollView.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    target.tv_price_rmb = Utils.findRequiredViewAsType(source, R.id.tv_price_rmb, "field 'tv_price_rmb'", TextView.class);
    target.tv_pct = Utils.findRequiredViewAsType(source, R.id.tv_pct, "field 'tv_pct'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_trade_high_24h = Utils.findRequiredViewAsType(source, R.id.tv_trade_high_24h, "field 'tv_trade_high_24h'", AutoResizeTextView.class);
    target.tv_trade_low_24h = Utils.findRequiredViewAsType(source, R.id.tv_trade_low_24h, "field 'tv_trade_low_24h'", AutoResizeTextView.class);
    target.tv_trade_money_24h = Utils.findRequiredViewAsType(source, R.id.tv_trade_money_24h, "field 'tv_trade_money_24h'", AutoResizeTextView.class);
    target.tv_trade_count_24h = Utils.findRequiredViewAsType(source, R.id.tv_trade_count_24h, "field 'tv_trade_count_24h'", AutoResizeTextView.class);
    // ll_show_index is both stored on the target and made clickable, so the one local view is used
    // for the field, the private reference and the listener.
    view = Utils.findRequiredView(source, R.id.ll_show_index, "field 'll_show_index' and method 'onClick'");
    target.ll_show_index = view;
    view2131296760 = view;
    // DebouncingOnClickListener runs doClick only when it is not suppressing a rapid repeat click,
    // so quick double taps reach the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_index_time = Utils.findRequiredViewAsType(source, R.id.tv_index_time, "field 'tv_index_time'", AutoResizeTextView.class);
    target.tv_index_low = Utils.findRequiredViewAsType(source, R.id.tv_index_low, "field 'tv_index_low'", AutoResizeTextView.class);
    target.tv_index_change_ratio = Utils.findRequiredViewAsType(source, R.id.tv_index_change_ratio, "field 'tv_index_change_ratio'", AutoResizeTextView.class);
    target.tv_index_open = Utils.findRequiredViewAsType(source, R.id.tv_index_open, "field 'tv_index_open'", AutoResizeTextView.class);
    target.tv_index_close = Utils.findRequiredViewAsType(source, R.id.tv_index_close, "field 'tv_index_close'", AutoResizeTextView.class);
    target.tv_index_volume = Utils.findRequiredViewAsType(source, R.id.tv_index_volume, "field 'tv_index_volume'", AutoResizeTextView.class);
    target.tv_index_high = Utils.findRequiredViewAsType(source, R.id.tv_index_high, "field 'tv_index_high'", AutoResizeTextView.class);
    target.tv_index_change_amount = Utils.findRequiredViewAsType(source, R.id.tv_index_change_amount, "field 'tv_index_change_amount'", AutoResizeTextView.class);
    target.cl_trade_money_24h = Utils.findRequiredView(source, R.id.cl_trade_money_24h, "field 'cl_trade_money_24h'");
    target.cl_trade_high_24h = Utils.findRequiredView(source, R.id.cl_trade_high_24h, "field 'cl_trade_high_24h'");
    target.fl_progress = Utils.findRequiredView(source, R.id.fl_progress, "field 'fl_progress'");
    // The four time-range views all route to onSwitchTimeClick with the clicked view as p0, so
    // that handler must tell them apart from the view it receives.
    view = Utils.findRequiredView(source, R.id.indicator_15m, "field 'indicator_15m' and method 'onSwitchTimeClick'");
    target.indicator_15m = Utils.castView(view, R.id.indicator_15m, "field 'indicator_15m'", KlineIndicatorTitleNewsView.class);
    view2131296551 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.indicator_1h, "field 'indicator_1h' and method 'onSwitchTimeClick'");
    target.indicator_1h = Utils.castView(view, R.id.indicator_1h, "field 'indicator_1h'", KlineIndicatorTitleNewsView.class);
    view2131296553 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.indicator_4h, "field 'indicator_4h' and method 'onSwitchTimeClick'");
    target.indicator_4h = Utils.castView(view, R.id.indicator_4h, "field 'indicator_4h'", KlineIndicatorTitleNewsView.class);
    view2131296556 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.indicator_time, "field 'indicator_time' and method 'onSwitchTimeClick'");
    // Unlike the three views above, indicator_time is checked as a KlineIndicatorTitleView rather
    // than the News variant.
    target.indicator_time = Utils.castView(view, R.id.indicator_time, "field 'indicator_time'", KlineIndicatorTitleView.class);
    view2131296560 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchTimeClick(p0);
      }
    });
    // The indicator title view shares onClick with ll_show_index and the three views below, so
    // onClick also has to tell its callers apart by the view passed in.
    view = Utils.findRequiredView(source, R.id.kl_indicator_titleView, "field 'kl_indicator_titleView' and method 'onClick'");
    target.kl_indicator_titleView = Utils.castView(view, R.id.kl_indicator_titleView, "field 'kl_indicator_titleView'", KlineIndicatorTitleNewsView.class);
    view2131296648 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.fl_kline_table = Utils.findRequiredView(source, R.id.fl_kline_table, "field 'fl_kline_table'");
    target.fl_kline_view = Utils.findRequiredView(source, R.id.fl_kline_view, "field 'fl_kline_view'");
    // Only a listener is wired here and no target field is set; the view is reachable later only
    // through view2131296647.
    view = Utils.findRequiredView(source, R.id.kl_indicator_taget, "method 'onClick'");
    view2131296647 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_full, "method 'onClick'");
    view2131296545 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_target_help, "method 'onClick'");
    view2131296547 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * The CallSuper annotation means an override must call this method so the fields and listeners
   * below still get cleared.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Reading this.target into a local first lets the check and the clearing below use one value;
    // a null value means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this point any code in the layout that reads these fields sees null, so it must not
    // touch them once unbind has run.
    target.ll_top = null;
    target.mKLineStockView = null;
    target.timeScollView = null;
    target.tv_price = null;
    target.tv_price_rmb = null;
    target.tv_pct = null;
    target.tv_time = null;
    target.tv_trade_high_24h = null;
    target.tv_trade_low_24h = null;
    target.tv_trade_money_24h = null;
    target.tv_trade_count_24h = null;
    target.ll_show_index = null;
    target.tv_index_time = null;
    target.tv_index_low = null;
    target.tv_index_change_ratio = null;
    target.tv_index_open = null;
    target.tv_index_close = null;
    target.tv_index_volume = null;
    target.tv_index_high = null;
    target.tv_index_change_amount = null;
    target.cl_trade_money_24h = null;
    target.cl_trade_high_24h = null;
    target.fl_progress = null;
    target.indicator_15m = null;
    target.indicator_1h = null;
    target.indicator_4h = null;
    target.indicator_time = null;
    target.kl_indicator_titleView = null;
    target.fl_kline_table = null;
    target.fl_kline_view = null;

    // Each anonymous listener captures target, so resetting it keeps the views from holding the
    // layout alive; the reference is then dropped as well.
    view2131296760.setOnClickListener(null);
    view2131296760 = null;
    view2131296551.setOnClickListener(null);
    view2131296551 = null;
    view2131296553.setOnClickListener(null);
    view2131296553 = null;
    view2131296556.setOnClickListener(null);
    view2131296556 = null;
    view2131296560.setOnClickListener(null);
    view2131296560 = null;
    view2131296648.setOnClickListener(null);
    view2131296648 = null;
    view2131296647.setOnClickListener(null);
    view2131296647 = null;
    view2131296545.setOnClickListener(null);
    view2131296545 = null;
    view2131296547.setOnClickListener(null);
    view2131296547 = null;

    // Cleared last, so a later unbind call fails the null check above instead of clearing things
    // twice.
    this.target = null;
  }
}
