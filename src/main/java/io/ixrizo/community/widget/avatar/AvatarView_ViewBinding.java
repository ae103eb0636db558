/*
 * ButterKnife binding for AvatarView: the constructor looks up the required views in source and
 * assigns them to the target's fields. findRequiredView throws if an id is missing. unbind() nulls
 * those fields and drops the target. Subclass bindings chain through super.
 */
package io.ixrizo.community.widget.avatar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.WebImageView;

public class AvatarView_ViewBinding<T extends AvatarView> implements Unbinder {
  protected T target;

  @UiThread
  public AvatarView_ViewBinding(T target, View source) {
    this.target = target;

    target.wiv_avatar = Utils.findRequiredViewAsType(source, R.id.wiv_avatar, "field 'wiv_avatar'", WebImageView.class);
    target.iv_v = Utils.findRequiredViewAsType(source, R.id.iv_v, "field 'iv_v'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.wiv_avatar = null;
    target.iv_v = null;

    this.target = null;
  }
}
