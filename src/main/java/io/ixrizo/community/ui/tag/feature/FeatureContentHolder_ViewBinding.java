/*
 * Connects FeatureContentHolder's four view fields to their ids with ButterKnife, and clears them
 * again. The constructor looks up each required view in the source view and casts it to the
 * field's type. unbind nulls the fields and then the target, so a second call throws.
 */
package io.ixrizo.community.ui.tag.feature;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.AutoResizeTextView;
import io.ixrizo.community.widget.avatar.SmallAvatarView;

public class FeatureContentHolder_ViewBinding<T extends FeatureContentHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FeatureContentHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name goes into the error raised when the id is missing or the view has the
    // wrong type.
    target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
    target.wiv_avatar = Utils.findRequiredViewAsType(source, R.id.avatarView, "field 'wiv_avatar'", SmallAvatarView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", AutoResizeTextView.class);
    target.wiv_img = Utils.findRequiredViewAsType(source, R.id.wiv_img, "field 'wiv_img'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_desc = null;
    target.wiv_avatar = null;
    target.tv_name = null;
    target.wiv_img = null;

    // Clearing the target last is what makes a repeated unbind fail the null check above.
    this.target = null;
  }
}
