/*
 * Connects a TagMemberActivity to its layout. The constructor finds each required view in the
 * given root, stores it in the activity's fields, and routes clicks on the join and back views to
 * the activity's methods. unbind undoes all of this and may run only once after binding: it clears
 * the fields, detaches both click listeners and drops the target.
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
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.widget.EmptyView;

public class TagMemberActivity_ViewBinding<T extends TagMemberActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the join view so that unbind can still detach its listener after the activity's field
   * has been cleared.
   */
  private View view2131297116;

  /**
   * Holds the back view only so unbind can detach its listener, because the activity has no field
   * for it.
   */
  private View view2131296299;

  @UiThread
  public TagMemberActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws with this description when the layout lacks tv_join, so a layout mismatch fails at
    // bind time instead of surfacing later as a null.
    view = Utils.findRequiredView(source, R.id.tv_join, "field 'tv_join' and method 'onClickTvJoin'");
    target.tv_join = Utils.castView(view, R.id.tv_join, "field 'tv_join'", TextView.class);
    view2131297116 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTvJoin();
      }
    });
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'refreshLayout'", BHRefreshLayout.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", EmptyView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackPressed'");
    view2131296299 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind, or one made after the target was dropped, stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_join = null;
    target.refreshLayout = null;
    target.tv_title = null;
    target.empty_view = null;

    view2131297116.setOnClickListener(null);
    view2131297116 = null;
    view2131296299.setOnClickListener(null);
    view2131296299 = null;

    this.target = null;
  }
}
