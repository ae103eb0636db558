/*
 * Connects MarketSelfFragment's fields and click handling to its layout. The constructor looks up
 * each view by id in the given root and stores it on the fragment. For each clickable view it
 * installs a debouncing listener that forwards to the fragment's single onClick(View), so that
 * method must tell the views apart by the view it receives. The clickable views are also kept in
 * this object so unbind can null the fragment's fields and detach every listener, which works only
 * once.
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

public class MarketSelfFragment_ViewBinding<T extends MarketSelfFragment> implements Unbinder {
  protected T target;

  /**
   * Clickable views held here so unbind can remove their listeners; the numeric suffixes are used
   * as they stand.
   */
  private View view2131297141;

  private View view2131297153;

  private View view2131296546;

  private View view2131296744;

  private View view2131296754;

  private View view2131296731;

  private View view2131297295;

  private View view2131297219;

  @UiThread
  public MarketSelfFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'refreshLayout'", BHRefreshLayout.class);
    target.ll_header = Utils.findRequiredView(source, R.id.ll_header, "field 'll_header'");
    View view;
    // The description names both the field and the click method, so a missing id is reported for
    // both uses.
    view = Utils.findRequiredView(source, R.id.tv_name_left, "field 'tv_name_left' and method 'onClick'");
    target.tv_name_left = Utils.castView(view, R.id.tv_name_left, "field 'tv_name_left'", TextView.class);
    view2131297141 = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has processed the
    // current one, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_price_middle = Utils.findRequiredViewAsType(source, R.id.tv_price_middle, "field 'tv_price_middle'", TextView.class);
    target.tv_rise_drop_right = Utils.findRequiredViewAsType(source, R.id.tv_rise_drop_right, "field 'tv_rise_drop_right'", TextView.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", BHSwipeRefreshLayout.class);
    target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", EmptyView.class);
    target.tv_asset = Utils.findRequiredViewAsType(source, R.id.tv_asset, "field 'tv_asset'", TextView.class);
    target.tv_percent = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'tv_percent'", TextView.class);
    target.layout_header = Utils.findRequiredView(source, R.id.layout_header, "field 'layout_header'");
    target.ll_empty_market = Utils.findRequiredView(source, R.id.ll_empty_market, "field 'll_empty_market'");
    target.empty_refreshlayout = Utils.findRequiredViewAsType(source, R.id.empty_refreshlayout, "field 'empty_refreshlayout'", BHRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tv_ok' and method 'onClick'");
    target.tv_ok = Utils.castView(view, R.id.tv_ok, "field 'tv_ok'", TextView.class);
    view2131297153 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_self_landscape, "field 'img_self_landscape' and method 'onClick'");
    // img_self_landscape, ll_price and ll_rise_rank are stored as plain View fields, so no cast is
    // needed.
    target.img_self_landscape = view;
    view2131296546 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_price, "field 'll_price' and method 'onClick'");
    target.ll_price = view;
    view2131296744 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_rise_rank, "field 'll_rise_rank' and method 'onClick'");
    target.ll_rise_rank = view;
    view2131296754 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_sort_price = Utils.findRequiredViewAsType(source, R.id.iv_sort_price, "field 'iv_sort_price'", ImageView.class);
    target.iv_sort_rise_rank = Utils.findRequiredViewAsType(source, R.id.iv_sort_rise_rank, "field 'iv_sort_rise_rank'", ImageView.class);
    // ll_my_asset, tv_update_batch and tv_self_add get only a click listener. The fragment has no
    // field for them, so unbind only detaches their listeners.
    view = Utils.findRequiredView(source, R.id.ll_my_asset, "method 'onClick'");
    view2131296731 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_update_batch, "method 'onClick'");
    view2131297295 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_self_add, "method 'onClick'");
    view2131297219 = view;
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
    // A second unbind throws here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.refreshLayout = null;
    target.ll_header = null;
    target.tv_name_left = null;
    target.tv_price_middle = null;
    target.tv_rise_drop_right = null;
    target.appbar = null;
    target.swipeRefreshLayout = null;
    target.empty_view = null;
    target.tv_asset = null;
    target.tv_percent = null;
    target.layout_header = null;
    target.ll_empty_market = null;
    target.empty_refreshlayout = null;
    target.tv_ok = null;
    target.img_self_landscape = null;
    target.ll_price = null;
    target.ll_rise_rank = null;
    target.iv_sort_price = null;
    target.iv_sort_rise_rank = null;

    // Removing the listeners drops the anonymous classes' references to target, so the unbound
    // fragment is no longer reachable through these views.
    view2131297141.setOnClickListener(null);
    view2131297141 = null;
    view2131297153.setOnClickListener(null);
    view2131297153 = null;
    view2131296546.setOnClickListener(null);
    view2131296546 = null;
    view2131296744.setOnClickListener(null);
    view2131296744 = null;
    view2131296754.setOnClickListener(null);
    view2131296754 = null;
    view2131296731.setOnClickListener(null);
    view2131296731 = null;
    view2131297295.setOnClickListener(null);
    view2131297295 = null;
    view2131297219.setOnClickListener(null);
    view2131297219 = null;

    // Marks the binding as cleared, which the check at the top of unbind relies on.
    this.target = null;
  }
}
