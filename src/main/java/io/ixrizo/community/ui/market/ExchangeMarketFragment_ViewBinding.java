/*
 * ButterKnife's binder for ExchangeMarketFragment. Its constructor assigns every annotated view
 * field from the inflated layout and wires the name_container and ll_header clicks to
 * target.onClick. unbind reverses this: it clears those fields and listeners and forgets the
 * target, so it can only succeed once.
 */
package io.ixrizo.community.ui.market;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.widget.BHHorizontalScrollView;
import io.ixrizo.community.widget.EmptyView;

public class ExchangeMarketFragment_ViewBinding<T extends ExchangeMarketFragment> implements Unbinder {
  protected T target;

  private View view2131296805;

  private View view2131296714;

  @UiThread
  public ExchangeMarketFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'refreshLayout'", BHRefreshLayout.class);
    target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", EmptyView.class);
    target.ll_sticky = Utils.findRequiredView(source, R.id.ll_sticky, "field 'll_sticky'");
    target.title_scroll_view = Utils.findRequiredViewAsType(source, R.id.title_scroll_view, "field 'title_scroll_view'", BHHorizontalScrollView.class);
    target.iv_arrow_left = Utils.findRequiredViewAsType(source, R.id.iv_arrow_left, "field 'iv_arrow_left'", ImageView.class);
    target.iv_arrow_right = Utils.findRequiredViewAsType(source, R.id.iv_arrow_right, "field 'iv_arrow_right'", ImageView.class);
    target.ll_title_price = Utils.findRequiredView(source, R.id.ll_title_price, "field 'll_title_price'");
    target.ll_title_rise_rank = Utils.findRequiredView(source, R.id.ll_title_rise_rank, "field 'll_title_rise_rank'");
    target.ll_title_name = Utils.findRequiredView(source, R.id.ll_title_name, "field 'll_title_name'");
    target.ll_sticky_exchange = Utils.findRequiredView(source, R.id.ll_sticky_exchange, "field 'll_sticky_exchange'");
    target.img_filter = Utils.findRequiredViewAsType(source, R.id.img_filter, "field 'img_filter'", ImageView.class);
    target.rv_to_coin = Utils.findRequiredViewAsType(source, R.id.rv_to_coin, "field 'rv_to_coin'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.name_container, "method 'onClick'");
    // The clicked view is kept so that unbind can remove its listener. DebouncingOnClickListener
    // ignores a repeat click arriving while the previous one is still being handled.
    view2131296805 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_header, "method 'onClick'");
    view2131296714 = view;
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
    // A second unbind throws, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.refreshLayout = null;
    target.empty_view = null;
    target.ll_sticky = null;
    target.title_scroll_view = null;
    target.iv_arrow_left = null;
    target.iv_arrow_right = null;
    target.ll_title_price = null;
    target.ll_title_rise_rank = null;
    target.ll_title_name = null;
    target.ll_sticky_exchange = null;
    target.img_filter = null;
    target.rv_to_coin = null;

    // Removing the listeners drops their reference to the fragment, which the anonymous click
    // classes hold through target.
    view2131296805.setOnClickListener(null);
    view2131296805 = null;
    view2131296714.setOnClickListener(null);
    view2131296714 = null;



    this.target = null;
  }
}
