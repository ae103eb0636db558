/*
 * Connects TagManageActivity to its layout. The constructor finds the three display views and
 * stores them in the activity's fields, then attaches a debounced click listener to five views,
 * each calling one handler on the activity. unbind undoes all of this: it nulls the fields,
 * removes each listener and drops the target. A second unbind throws.
 */
package io.ixrizo.community.ui.tagdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.WebImageView;

public class TagManageActivity_ViewBinding<T extends TagManageActivity> implements Unbinder {
  /**
   * The bound activity; it is null after unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Each of these view fields keeps one clicked view, so unbind can remove its listener later.
   */
  private View view2131296299;

  private View view2131296979;

  private View view2131296329;

  private View view2131296328;

  private View view2131296333;

  @UiThread
  public TagManageActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The string names the field in the error raised when the id is missing or the view has
    // another type.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.topic_icon, "field 'avatar'", WebImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.topic_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.topic_des, "field 'description'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackPressed'");
    view2131296299 = view;
    // DebouncingOnClickListener ignores a click that arrives right after one it has already
    // handled, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.topic_edit, "method 'onClickEdit'");
    view2131296979 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_manage_top_stick, "method 'onClickTopManage'");
    view2131296329 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTopManage();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_manage_removed, "method 'onClickRemovedManage'");
    view2131296328 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRemovedManage();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_to_be_admin, "method 'onClickRuleToBeBartender'");
    view2131296333 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRuleToBeBartender();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of running into the nulled views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.title = null;
    target.description = null;

    // Clearing each listener stops the view from holding the activity through the anonymous
    // listener.
    view2131296299.setOnClickListener(null);
    view2131296299 = null;
    view2131296979.setOnClickListener(null);
    view2131296979 = null;
    view2131296329.setOnClickListener(null);
    view2131296329 = null;
    view2131296328.setOnClickListener(null);
    view2131296328 = null;
    view2131296333.setOnClickListener(null);
    view2131296333 = null;

    this.target = null;
  }
}
