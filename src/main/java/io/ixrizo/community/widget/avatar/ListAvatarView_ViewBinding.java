/*
 * Binds the count overlay, the count text and the admin marker after the base views, and nulls all
 * three on unbind.
 */
package io.ixrizo.community.widget.avatar;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.AutoResizeTextView;

public class ListAvatarView_ViewBinding<T extends ListAvatarView> extends AvatarView_ViewBinding<T> {
  @UiThread
  public ListAvatarView_ViewBinding(T target, View source) {
    super(target, source);

    target.fl_count = Utils.findRequiredView(source, R.id.fl_count, "field 'fl_count'");
    target.auto_tv_count = Utils.findRequiredViewAsType(source, R.id.auto_tv_count, "field 'auto_tv_count'", AutoResizeTextView.class);
    target.flag_admin = Utils.findRequiredView(source, R.id.flag_admin, "field 'flag_admin'");
  }

  @Override
  public void unbind() {
    // The target is read before super.unbind() clears this.target, so the three fields below can
    // still be set to null.
    T target = this.target;

    super.unbind();

    target.fl_count = null;
    target.auto_tv_count = null;
    target.flag_admin = null;
  }
}
