/*
 * Binds the views of an inflated landscape chart layout onto the fields of a
 * KLineViewLandscapeLayout and wires their clicks, then undoes both in unbind. The constructor
 * looks up each view in source by resource id, casts it to the field's type and assigns it to
 * target. Every clickable view is also kept in a private field here so that unbind can detach its
 * listener later. Clicks reach the target through two handlers: onSwitchTimeClick for the
 * time-interval tabs, and onClick for the indicator labels, the show-index area and the close
 * button. Call unbind at most once after construction, because a second call throws.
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
import io.ixrizo.community.widget.indicator.KlineIndicatorTitleView;
import io.ixrizo.community.widget.klineview.view.kview.KLineScollView;
import io.ixrizo.community.widget.klineview.view.scolltime.TimeScollView;

/**
 * Generic over T so the same binding serves the layout class or any subclass of it; it holds on to
 * the target from construction until unbind.
 */
public class KLineViewLandscapeLayout_ViewBinding<T extends KLineViewLandscapeLayout> implements Unbinder {
  /**
   * Non-null from construction until the end of unbind; unbind resets it to null and checks it on
   * entry to reject a second call.
   */
  protected T target;

  /**
   * Each private ...View field holds a clickable view for one purpose: so unbind can remove its
   * listener after the target's own field has been cleared.
   */
  private View tvMaView;

  private View tvBollView;

  private View tvHideView;

  private View tvValView;

  private View tvMacdView;

  private View tvKdjView;

  private View tvRsiView;

  private View indicatorTimeView;

  private View indicator1mView;

  private View indicator5mView;

  private View indicator1hView;

  private View indicator30mView;

  private View indicator15mView;

  private View indicator4hView;

  private View indicator1dView;

  private View indicator7dView;

  private View llShowIndexView;

  /**
   * The close button has no field on the target, so this is the only reference to it and the only
   * way unbind can reach its listener.
   */
  private View ivCloseView;

  /**
   * Runs on the UI thread, since it touches views and sets listeners. Every lookup is required: a
   * missing id or a view of the wrong type throws at once, and the quoted description names the
   * failing field or method in the message, leaving the target only partly bound.
   */
  @UiThread
  public KLineViewLandscapeLayout_ViewBinding(final T target, View source) {
    this.target = target;

    // Plain fields are bound in one call that finds and casts together; no listener is attached to
    // them.
    target.mKLineStockView = Utils.findRequiredViewAsType(source, R.id.KLineStockView, "field 'mKLineStockView'", KLineScollView.class);
    target.timeScollView = Utils.findRequiredViewAsType(source, R.id.timeScollView, "field 'timeScollView'", TimeScollView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_cny_name = Utils.findRequiredViewAsType(source, R.id.tv_cny_name, "field 'tv_cny_name'", TextView.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    target.tv_price_rmb = Utils.findRequiredViewAsType(source, R.id.tv_price_rmb, "field 'tv_price_rmb'", TextView.class);
    target.tv_change_ratio = Utils.findRequiredViewAsType(source, R.id.tv_change_ratio, "field 'tv_change_ratio'", TextView.class);
    target.tv_high = Utils.findRequiredViewAsType(source, R.id.tv_high, "field 'tv_high'", TextView.class);
    target.tv_low = Utils.findRequiredViewAsType(source, R.id.tv_low, "field 'tv_low'", TextView.class);
    target.tv_volume = Utils.findRequiredViewAsType(source, R.id.tv_volume, "field 'tv_volume'", TextView.class);
    // The local view is reused for each clickable view in four steps: find it, cast it into the
    // target field, remember it privately, then attach the listener.
    View view = Utils.findRequiredView(source, R.id.tv_ma, "field 'tvMa' and method 'onClick'");
    target.tvMa = Utils.castView(view, R.id.tv_ma, "field 'tvMa'", TextView.class);
    tvMaView = view;
    // The debouncing listener ignores a click that arrives before the main thread has finished
    // handling a previous one, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through so the shared onClick can tell its sources apart,
        // since seven indicator labels, the show-index area and the close button all end up here.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_boll, "field 'tvBoll' and method 'onClick'");
    target.tvBoll = Utils.castView(view, R.id.tv_boll, "field 'tvBoll'", TextView.class);
    tvBollView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_hide, "field 'tvHide' and method 'onClick'");
    target.tvHide = Utils.castView(view, R.id.tv_hide, "field 'tvHide'", TextView.class);
    tvHideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_val, "field 'tv_val' and method 'onClick'");
    target.tv_val = Utils.castView(view, R.id.tv_val, "field 'tv_val'", TextView.class);
    tvValView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_macd, "field 'tv_macd' and method 'onClick'");
    target.tv_macd = Utils.castView(view, R.id.tv_macd, "field 'tv_macd'", TextView.class);
    tvMacdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_kdj, "field 'tv_kdj' and method 'onClick'");
    target.tv_kdj = Utils.castView(view, R.id.tv_kdj, "field 'tv_kdj'", TextView.class);
    tvKdjView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rsi, "field 'tv_rsi' and method 'onClick'");
    target.tv_rsi = Utils.castView(view, R.id.tv_rsi, "field 'tv_rsi'", TextView.class);
    tvRsiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The time-interval tabs share onSwitchTimeClick rather than onClick, so the chosen interval
    // is told apart by the view that was passed in.
    view = Utils.findRequiredView(source, R.id.indicator_time, "field 'indicator_time' and method 'onSwitchTimeClick'");
    target.indicator_time = Utils.castView(view, R.id.indicator_time, "field 'indicator_time'", KlineIndicatorTitleView.class);
    indicatorTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.indicator_1m, "field 'indicator_1m' and method 'onSwitchTimeClick'");
    target.indicator_1m = Utils.castView(view, R.id.indicator_1m, "field 'indicator_1m'", KlineIndicatorTitleView.class);
    indicator1mView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.indicator_5m, "field 'indicator_5m' and method 'onSwitchTimeClick'");
    target.indicator_5m = Utils.castView(view, R.id.indicator_5m, "field 'indicator_5m'", KlineIndicatorTitleView.class);
    indicator5mView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchTimeClick(p0);
      }
    });
    // Binding order follows the layout ids listed here and differs from the field declaration
    // order (15m before 30m); only lookup order matters, and nothing depends on it.
    view = Utils.findRequiredView(source, R.id.indicator_15m, "field 'indicator_15m' and method 'onSwitchTimeClick'");
    target.indicator_15m = Utils.castView(view, R.id.indicator_15m, "field 'indicator_15m'", KlineIndicatorTitleView.class);
    indicator15mView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.indicator_30m, "field 'indicator_30m' and method 'onSwitchTimeClick'");
    target.indicator_30m = Utils.castView(view, R.id.indicator_30m, "field 'indicator_30m'", KlineIndicatorTitleView.class);
    indicator30mView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.indicator_1h, "field 'indicator_1h' and method 'onSwitchTimeClick'");
    target.indicator_1h = Utils.castView(view, R.id.indicator_1h, "field 'indicator_1h'", KlineIndicatorTitleView.class);
    indicator1hView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.indicator_4h, "field 'indicator_4h' and method 'onSwitchTimeClick'");
    target.indicator_4h = Utils.castView(view, R.id.indicator_4h, "field 'indicator_4h'", KlineIndicatorTitleView.class);
    indicator4hView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.indicator_1d, "field 'indicator_1d' and method 'onSwitchTimeClick'");
    target.indicator_1d = Utils.castView(view, R.id.indicator_1d, "field 'indicator_1d'", KlineIndicatorTitleView.class);
    indicator1dView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.indicator_7d, "field 'indicator_7d' and method 'onSwitchTimeClick'");
    target.indicator_7d = Utils.castView(view, R.id.indicator_7d, "field 'indicator_7d'", KlineIndicatorTitleView.class);
    indicator7dView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchTimeClick(p0);
      }
    });
    // ll_show_index is stored as a plain View with no cast, so any view type at this id is
    // accepted.
    view = Utils.findRequiredView(source, R.id.ll_show_index, "field 'll_show_index' and method 'onClick'");
    target.ll_show_index = view;
    llShowIndexView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The index detail text views only display values, so they are bound without click listeners.
    target.tv_index_time = Utils.findRequiredViewAsType(source, R.id.tv_index_time, "field 'tv_index_time'", TextView.class);
    target.tv_index_low = Utils.findRequiredViewAsType(source, R.id.tv_index_low, "field 'tv_index_low'", TextView.class);
    target.tv_index_change_ratio = Utils.findRequiredViewAsType(source, R.id.tv_index_change_ratio, "field 'tv_index_change_ratio'", TextView.class);
    target.tv_index_open = Utils.findRequiredViewAsType(source, R.id.tv_index_open, "field 'tv_index_open'", TextView.class);
    target.tv_index_close = Utils.findRequiredViewAsType(source, R.id.tv_index_close, "field 'tv_index_close'", TextView.class);
    target.tv_index_volume = Utils.findRequiredViewAsType(source, R.id.tv_index_volume, "field 'tv_index_volume'", TextView.class);
    target.tv_index_high = Utils.findRequiredViewAsType(source, R.id.tv_index_high, "field 'tv_index_high'", TextView.class);
    target.tv_index_change_amount = Utils.findRequiredViewAsType(source, R.id.tv_index_change_amount, "field 'tv_index_change_amount'", TextView.class);
    // fl_progress is a plain View with no listener; the target alone decides when to show or hide
    // it.
    target.fl_progress = Utils.findRequiredView(source, R.id.fl_progress, "field 'fl_progress'");
    // Only a method is bound here, so no target field is assigned and the description names the
    // method alone.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * CallSuper forces any subclass binding that overrides this to call it, so the base fields and
   * listeners are always released.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and fails here, before any view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only the target's references are dropped; the views themselves are left alone, so a target
    // outliving its layout no longer holds the view tree.
    target.mKLineStockView = null;
    target.timeScollView = null;
    target.tv_name = null;
    target.tv_cny_name = null;
    target.tv_price = null;
    target.tv_price_rmb = null;
    target.tv_change_ratio = null;
    target.tv_high = null;
    target.tv_low = null;
    target.tv_volume = null;
    target.tvMa = null;
    target.tvBoll = null;
    target.tvHide = null;
    target.tv_val = null;
    target.tv_macd = null;
    target.tv_kdj = null;
    target.tv_rsi = null;
    target.indicator_time = null;
    target.indicator_1m = null;
    target.indicator_5m = null;
    target.indicator_15m = null;
    target.indicator_30m = null;
    target.indicator_1h = null;
    target.indicator_4h = null;
    target.indicator_1d = null;
    target.indicator_7d = null;
    target.ll_show_index = null;
    target.tv_index_time = null;
    target.tv_index_low = null;
    target.tv_index_change_ratio = null;
    target.tv_index_open = null;
    target.tv_index_close = null;
    target.tv_index_volume = null;
    target.tv_index_high = null;
    target.tv_index_change_amount = null;
    target.fl_progress = null;

    // Each listener captures target, so removing it from the view breaks the view-to-target
    // reference as well as clearing this object's field.
    tvMaView.setOnClickListener(null);
    tvMaView = null;
    tvBollView.setOnClickListener(null);
    tvBollView = null;
    tvHideView.setOnClickListener(null);
    tvHideView = null;
    tvValView.setOnClickListener(null);
    tvValView = null;
    tvMacdView.setOnClickListener(null);
    tvMacdView = null;
    tvKdjView.setOnClickListener(null);
    tvKdjView = null;
    tvRsiView.setOnClickListener(null);
    tvRsiView = null;
    indicatorTimeView.setOnClickListener(null);
    indicatorTimeView = null;
    indicator1mView.setOnClickListener(null);
    indicator1mView = null;
    indicator5mView.setOnClickListener(null);
    indicator5mView = null;
    indicator1hView.setOnClickListener(null);
    indicator1hView = null;
    indicator30mView.setOnClickListener(null);
    indicator30mView = null;
    indicator15mView.setOnClickListener(null);
    indicator15mView = null;
    indicator4hView.setOnClickListener(null);
    indicator4hView = null;
    indicator1dView.setOnClickListener(null);
    indicator1dView = null;
    indicator7dView.setOnClickListener(null);
    indicator7dView = null;
    llShowIndexView.setOnClickListener(null);
    llShowIndexView = null;
    // The close button is detached like the rest, even though the target never held a field for
    // it.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;

    // Cleared last, so the guard above only trips once every field and listener has been released.
    this.target = null;
  }
}
