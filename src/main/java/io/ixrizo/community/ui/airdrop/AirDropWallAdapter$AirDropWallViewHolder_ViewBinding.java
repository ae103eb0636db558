/*
 * Binds the mission row's views to the holder's fields and releases them again. The constructor
 * looks up each view by id in the inflated row and stores it on the target holder. unbind nulls
 * those same thirteen fields and then forgets the target, so it must run after the constructor and
 * at most once.
 */
package io.ixrizo.community.ui.airdrop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.WebImageView;

public class AirDropWallAdapter$AirDropWallViewHolder_ViewBinding<T extends AirDropWallAdapter.AirDropWallViewHolder> implements Unbinder {
  /**
   * Holder whose fields get filled; it is null once unbind has run, which is how a second unbind
   * is detected.
   */
  protected T target;

  @UiThread
  public AirDropWallAdapter$AirDropWallViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another class makes ButterKnife throw
    // here, with the field named in the message, rather than leaving a null field for bind to hit
    // later.
    target.wiv_cover = Utils.findRequiredViewAsType(source, R.id.wiv_cover, "field 'wiv_cover'", WebImageView.class);
    target.tv_mission_title = Utils.findRequiredViewAsType(source, R.id.tv_mission_title, "field 'tv_mission_title'", TextView.class);
    target.tv_action = Utils.findRequiredViewAsType(source, R.id.tv_action, "field 'tv_action'", TextView.class);
    target.tv_action_text = Utils.findRequiredViewAsType(source, R.id.tv_action_text, "field 'tv_action_text'", TextView.class);
    target.tv_status_text = Utils.findRequiredViewAsType(source, R.id.tv_status_text, "field 'tv_status_text'", TextView.class);
    // The two row containers are only shown and hidden, so they are fetched as plain View without
    // a type check.
    target.ll_action = Utils.findRequiredView(source, R.id.ll_action, "field 'll_action'");
    target.ll_action_time = Utils.findRequiredView(source, R.id.ll_action_time, "field 'll_action_time'");
    target.tv_action_time = Utils.findRequiredViewAsType(source, R.id.tv_action_time, "field 'tv_action_time'", TextView.class);
    target.tv_action_time_unit = Utils.findRequiredViewAsType(source, R.id.tv_action_time_unit, "field 'tv_action_time_unit'", TextView.class);
    target.tv_dcp = Utils.findRequiredViewAsType(source, R.id.tv_dcp, "field 'tv_dcp'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_total_count = Utils.findRequiredViewAsType(source, R.id.tv_total_count, "field 'tv_total_count'", TextView.class);
    target.tv_external_task_hint = Utils.findRequiredViewAsType(source, R.id.tv_external_task_hint, "field 'tv_external_task_hint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails at once instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.wiv_cover = null;
    target.tv_mission_title = null;
    target.tv_action = null;
    target.tv_action_text = null;
    target.tv_status_text = null;
    target.ll_action = null;
    target.ll_action_time = null;
    target.tv_action_time = null;
    target.tv_action_time_unit = null;
    target.tv_dcp = null;
    target.tv_time = null;
    target.tv_total_count = null;
    target.tv_external_task_hint = null;

    // Clearing the target last marks this binding as spent.
    this.target = null;
  }
}
