/*
 * Connects the views of AirDropDetailActivity's layout to its fields and sends clicks on two views
 * to its onClick. The constructor finds each view by id and assigns it to the target. It keeps the
 * two clickable views in its own fields so unbind can detach their listeners later. unbind clears
 * the target's view fields, removes both listeners and drops the target, so a second call throws
 * IllegalStateException.
 */
package io.ixrizo.community.ui.airdrop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.EmptyView;
import io.ixrizo.community.widget.WebImageView;

public class AirDropDetailActivity_ViewBinding<T extends AirDropDetailActivity> implements Unbinder {
  /**
   * Activity whose fields are filled. Set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * tv_operate_result, kept so unbind can remove its click listener.
   */
  private View view2131297158;

  /**
   * The back view, kept only for listener removal; the target has no field for it.
   */
  private View view2131296299;

  /**
   * Each Utils lookup fails with the given description text when a required view is absent or has
   * a different type, so a layout lacking one of these ids cannot be bound.
   */
  @UiThread
  public AirDropDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.wiv_cover = Utils.findRequiredViewAsType(source, R.id.wiv_cover, "field 'wiv_cover'", WebImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_time_prepare = Utils.findRequiredViewAsType(source, R.id.tv_time_prepare, "field 'tv_time_prepare'", TextView.class);
    target.layout_next_start = Utils.findRequiredViewAsType(source, R.id.layout_next_start, "field 'layout_next_start'", LinearLayout.class);
    target.tv_time_next_start = Utils.findRequiredViewAsType(source, R.id.tv_time_next_start, "field 'tv_time_next_start'", TextView.class);
    target.tv_start_time = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tv_start_time'", TextView.class);
    target.tv_external_task_hint = Utils.findRequiredViewAsType(source, R.id.tv_external_task_hint, "field 'tv_external_task_hint'", TextView.class);
    target.tv_reward = Utils.findRequiredViewAsType(source, R.id.tv_reward, "field 'tv_reward'", TextView.class);
    target.tv_cname = Utils.findRequiredViewAsType(source, R.id.tv_cname, "field 'tv_cname'", TextView.class);
    target.tv_equals_rmb = Utils.findRequiredViewAsType(source, R.id.tv_equals_rmb, "field 'tv_equals_rmb'", TextView.class);
    target.tv_today_remain_count = Utils.findRequiredViewAsType(source, R.id.tv_today_remain_count, "field 'tv_today_remain_count'", TextView.class);
    target.tv_prepare_provide_count = Utils.findRequiredViewAsType(source, R.id.tv_prepare_provide_count, "field 'tv_prepare_provide_count'", TextView.class);
    target.tv_provided_count = Utils.findRequiredViewAsType(source, R.id.tv_provided_count, "field 'tv_provided_count'", TextView.class);
    target.tv_project_desc = Utils.findRequiredViewAsType(source, R.id.tv_project_desc, "field 'tv_project_desc'", TextView.class);
    target.ll_step = Utils.findRequiredViewAsType(source, R.id.ll_step, "field 'll_step'", LinearLayout.class);
    target.ll_outside_task = Utils.findRequiredViewAsType(source, R.id.ll_outside_task, "field 'll_outside_task'", LinearLayout.class);
    target.ll_step_outside_task = Utils.findRequiredViewAsType(source, R.id.ll_step_outside_task, "field 'll_step_outside_task'", LinearLayout.class);
    target.tv_intro_outside_task = Utils.findRequiredViewAsType(source, R.id.tv_intro_outside_task, "field 'tv_intro_outside_task'", TextView.class);
    // Found once as a plain View, so the same instance serves as the typed field and as the click
    // source.
    view = Utils.findRequiredView(source, R.id.tv_operate_result, "field 'tv_operate_result' and method 'onClick'");
    target.tv_operate_result = Utils.castView(view, R.id.tv_operate_result, "field 'tv_operate_result'", TextView.class);
    view2131297158 = view;
    // A debouncing listener ignores a click that comes right after another, so a quick double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // nav_layout and sv are bound as plain View, so no type check is made for them.
    target.nav_layout = Utils.findRequiredView(source, R.id.nav_layout, "field 'nav_layout'");
    target.srl = Utils.findRequiredViewAsType(source, R.id.srl, "field 'srl'", SwipeRefreshLayout.class);
    target.sv = Utils.findRequiredView(source, R.id.sv, "field 'sv'");
    target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", EmptyView.class);
    // Bound only for its click; no target field receives this view.
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    view2131296299 = view;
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
    // A local copy is checked and used, so clearing this.target last does not affect the field
    // resets.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.wiv_cover = null;
    target.tv_name = null;
    target.tv_time_prepare = null;
    target.layout_next_start = null;
    target.tv_time_next_start = null;
    target.tv_start_time = null;
    target.tv_external_task_hint = null;
    target.tv_reward = null;
    target.tv_cname = null;
    target.tv_equals_rmb = null;
    target.tv_today_remain_count = null;
    target.tv_prepare_provide_count = null;
    target.tv_provided_count = null;
    target.tv_project_desc = null;
    target.ll_step = null;
    target.ll_outside_task = null;
    target.ll_step_outside_task = null;
    target.tv_intro_outside_task = null;
    target.tv_operate_result = null;
    target.nav_layout = null;
    target.srl = null;
    target.sv = null;
    target.empty_view = null;

    // Removing the listeners drops their references to the target, so the views no longer keep the
    // activity reachable.
    view2131297158.setOnClickListener(null);
    view2131297158 = null;
    view2131296299.setOnClickListener(null);
    view2131296299 = null;

    this.target = null;
  }
}
