/*
 * Binds the six view fields of a FunsAdapter.FunsHoler to views found by id in a row's layout, and
 * clears them again. The constructor fails if any view is missing or has the wrong type. unbind
 * nulls every field and the target, and it may run only once.
 */
package io.ixrizo.community.ui.member.funs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.avatar.AvatarView;

public class FunsAdapter$FunsHoler_ViewBinding<T extends FunsAdapter.FunsHoler> implements Unbinder {
  protected T target;

  @UiThread
  public FunsAdapter$FunsHoler_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup names its field in the failure message, so a layout missing one of these ids
    // points to the field that needed it.
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatarView, "field 'avatarView'", AvatarView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_follow = Utils.findRequiredViewAsType(source, R.id.tv_follow, "field 'tv_follow'", TextView.class);
    target.line = Utils.findRequiredView(source, R.id.view_line, "field 'line'");
    target.tv_dcp = Utils.findRequiredViewAsType(source, R.id.tv_dcp, "field 'tv_dcp'", TextView.class);
    target.ll_medal = Utils.findRequiredViewAsType(source, R.id.ll_medal, "field 'll_medal'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatarView = null;
    target.tv_name = null;
    target.tv_follow = null;
    target.line = null;
    target.tv_dcp = null;
    target.ll_medal = null;

    this.target = null;
  }
}
