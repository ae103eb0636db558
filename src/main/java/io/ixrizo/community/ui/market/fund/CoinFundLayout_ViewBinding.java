/*
 * Attaches a CoinFundLayout target's annotated fields to the matching views under a source view,
 * and routes clicks on its two section titles to the target's onClick. Each lookup fails if its id
 * is missing, and the typed lookups also check the view's class. The two title views are kept so
 * unbind can later remove their listeners, null every bound field and drop the target. unbind
 * works only once; a second call throws.
 */
package io.ixrizo.community.ui.market.fund;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.AutoResizeTextView;
import io.ixrizo.community.widget.klineview.view.line.BarBitChartView;
import io.ixrizo.community.widget.klineview.view.line.FundFlowendencyView;
import io.ixrizo.community.widget.klineview.view.line.FundflowHistoryView;
import io.ixrizo.community.widget.klineview.view.line.PieChartView;

public class CoinFundLayout_ViewBinding<T extends CoinFundLayout> implements Unbinder {
  /**
   * Held until unbind; the null left afterwards is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Title views whose listeners are set here, kept only so unbind can clear them.
   */
  private View view2131296708;

  private View view2131296722;

  @UiThread
  public CoinFundLayout_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string is what the lookup reports when the required view cannot be found.
    target.ll_fund_by_price = Utils.findRequiredView(source, R.id.ll_fund_by_price, "field 'll_fund_by_price'");
    target.ll_flow_endency = Utils.findRequiredView(source, R.id.ll_flow_endency, "field 'll_flow_endency'");
    target.ll_flow_history = Utils.findRequiredView(source, R.id.ll_flow_history, "field 'll_flow_history'");
    target.ll_history_net_inflow = Utils.findRequiredViewAsType(source, R.id.ll_history_net_inflow, "field 'll_history_net_inflow'", LinearLayout.class);
    target.ll_make_monitoring = Utils.findRequiredView(source, R.id.ll_make_monitoring, "field 'll_make_monitoring'");
    target.pcvTurnovery = Utils.findRequiredViewAsType(source, R.id.pcv_turnover_by, "field 'pcvTurnovery'", PieChartView.class);
    target.bbcvTurnoverBy = Utils.findRequiredViewAsType(source, R.id.bbcv_turnover_by, "field 'bbcvTurnoverBy'", BarBitChartView.class);
    target.tvTurnoverByUnit = Utils.findRequiredViewAsType(source, R.id.tv_turnover_by_unit, "field 'tvTurnoverByUnit'", TextView.class);
    target.tvFlowTrendUnit = Utils.findRequiredViewAsType(source, R.id.tv_flow_trend_unit, "field 'tvFlowTrendUnit'", TextView.class);
    target.ffdView = Utils.findRequiredViewAsType(source, R.id.ffd_view, "field 'ffdView'", FundFlowendencyView.class);
    target.ffhvView = Utils.findRequiredViewAsType(source, R.id.ffhv_view, "field 'ffhvView'", FundflowHistoryView.class);
    target.tv_make_monitoring_unit = Utils.findRequiredViewAsType(source, R.id.tv_make_monitoring_unit, "field 'tv_make_monitoring_unit'", AutoResizeTextView.class);
    target.tv_net_inflow = Utils.findRequiredViewAsType(source, R.id.tv_net_inflow, "field 'tv_net_inflow'", AutoResizeTextView.class);
    target.tv_empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tv_empty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_flow_history_title, "method 'onClick'");
    view2131296708 = view;
    // The debouncing listener filters rapid repeated clicks before forwarding the tapped view.
    // onClick then tells the two titles apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_make_monitoring_title, "method 'onClick'");
    view2131296722 = view;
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
    // Rejects a second call instead of clearing views that are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the layout from holding on to its views after unbinding.
    target.ll_fund_by_price = null;
    target.ll_flow_endency = null;
    target.ll_flow_history = null;
    target.ll_history_net_inflow = null;
    target.ll_make_monitoring = null;
    target.pcvTurnovery = null;
    target.bbcvTurnoverBy = null;
    target.tvTurnoverByUnit = null;
    target.tvFlowTrendUnit = null;
    target.ffdView = null;
    target.ffhvView = null;
    target.tv_make_monitoring_unit = null;
    target.tv_net_inflow = null;
    target.tv_empty = null;

    // Listeners are removed before the references are dropped, so the title views no longer call
    // back into the target.
    view2131296708.setOnClickListener(null);
    view2131296708 = null;
    view2131296722.setOnClickListener(null);
    view2131296722 = null;

    this.target = null;
  }
}
