/*
 * Binds flag_admin after the base AvatarView views and clears it on unbind.
 */
package io.ixrizo.community.widget.avatar;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import io.ixrizo.community.R;

public class BigAvatarView_ViewBinding<T extends BigAvatarView> extends AvatarView_ViewBinding<T> {
  @UiThread
  public BigAvatarView_ViewBinding(T target, View source) {
    super(target, source);

    target.flag_admin = Utils.findRequiredView(source, R.id.flag_admin, "field 'flag_admin'");
  }

  @Override
  public void unbind() {
    // The target is read before super.unbind() sets this.target to null, so flag_admin can still
    // be cleared afterwards.
    T target = this.target;

    super.unbind();

    target.flag_admin = null;
  }
}
