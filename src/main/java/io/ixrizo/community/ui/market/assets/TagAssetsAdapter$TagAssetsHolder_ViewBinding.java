/*
 * Binds the asset-row holder's views: the constructor looks up each row view by id in the source
 * view and assigns it to the matching holder field. It also routes taps on the edit image through
 * a debouncing listener to the holder's onClick. unbind() reverses this by nulling every bound
 * field, detaching that listener and dropping the holder reference, so it can succeed only once.
 */
package io.ixrizo.community.ui.market.assets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;

public class TagAssetsAdapter$TagAssetsHolder_ViewBinding<T extends TagAssetsAdapter.TagAssetsHolder>
    implements Unbinder {
  /**
   * Holder being bound. unbind() sets it back to null, which is how a second unbind() call is
   * detected.
   */
  protected T target;

  /**
   * Kept only so unbind() can remove the click listener installed on the edit image.
   */
  private View imgEditView;

  @UiThread public TagAssetsAdapter$TagAssetsHolder_ViewBinding(final T target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field, when the id is missing from the layout or the
    // view has another type. A layout change therefore fails here at bind time rather than as a
    // null later.
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_position_num = Utils.findRequiredViewAsType(source, R.id.tv_position_num, "field 'tv_position_num'", TextView.class);
    target.tv_day_unit = Utils.findRequiredViewAsType(source, R.id.tv_day_unit, "field 'tv_day_unit'", TextView.class);
    target.tv_day_price = Utils.findRequiredViewAsType(source, R.id.tv_day_price, "field 'tv_day_price'", TextView.class);
    target.tv_day_change_value = Utils.findRequiredViewAsType(source, R.id.tv_day_change_value, "field 'tv_day_change_value'", TextView.class);
    target.tv_cost_unit = Utils.findRequiredViewAsType(source, R.id.tv_cost_unit, "field 'tv_cost_unit'", TextView.class);
    target.tv_cost = Utils.findRequiredViewAsType(source, R.id.tv_cost, "field 'tv_cost'", TextView.class);
    target.tv_position_unit = Utils.findRequiredViewAsType(source, R.id.tv_position_unit, "field 'tv_position_unit'", TextView.class);
    target.tv_position_price = Utils.findRequiredViewAsType(source, R.id.tv_position_price, "field 'tv_position_price'", TextView.class);
    target.tv_position_change_value = Utils.findRequiredViewAsType(source, R.id.tv_position_change_value, "field 'tv_position_change_value'", TextView.class);
    target.tv_position_value = Utils.findRequiredViewAsType(source, R.id.tv_position_value, "field 'tv_position_value'", TextView.class);
    target.tv_value_proportion = Utils.findRequiredViewAsType(source, R.id.tv_value_proportion, "field 'tv_value_proportion'", TextView.class);
    target.ll_remark = Utils.findRequiredViewAsType(source, R.id.ll_remark, "field 'll_remark'", LinearLayout.class);
    target.tv_remark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tv_remark'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.img_edit, "method 'onClick'");
    imgEditView = view;
    // The debouncing listener ignores further clicks until its re-enable has run on the main
    // thread, so a rapid double tap forwards one click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_time = null;
    target.tv_title = null;
    target.tv_position_num = null;
    target.tv_day_unit = null;
    target.tv_day_price = null;
    target.tv_day_change_value = null;
    target.tv_cost_unit = null;
    target.tv_cost = null;
    target.tv_position_unit = null;
    target.tv_position_price = null;
    target.tv_position_change_value = null;
    target.tv_position_value = null;
    target.tv_value_proportion = null;
    target.ll_remark = null;
    target.tv_remark = null;

    // The anonymous listener captured target, so detaching it stops the row view from keeping the
    // holder reachable.
    imgEditView.setOnClickListener(null);
    imgEditView = null;

    this.target = null;
  }
}
