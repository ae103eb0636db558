/*
 * Looks up the holder's four views in the given source view, assigns them to its fields, and
 * clears them again on unbind.
 */
package io.ixrizo.community.ui.post.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;

public class CommentTipHolder_ViewBinding<T extends CommentTipHolder> implements Unbinder {
  protected T target;

  /**
   * Each required lookup throws if the id is absent or the view has the wrong type, so the layout
   * must contain all four views.
   */
  @UiThread
  public CommentTipHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tv_sort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'tv_sort'", TextView.class);
    target.tv_flash_sort = Utils.findRequiredViewAsType(source, R.id.tv_flash_sort, "field 'tv_flash_sort'", TextView.class);
    target.tv_host_sort = Utils.findRequiredViewAsType(source, R.id.tv_host_sort, "field 'tv_host_sort'", TextView.class);
    target.view_line = Utils.findRequiredView(source, R.id.view_line, "field 'view_line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_sort = null;
    target.tv_flash_sort = null;
    target.tv_host_sort = null;
    target.view_line = null;

    this.target = null;
  }
}
