/*
 * Connects FeatureDetailsHolder's image, name and badge fields to views in the row with
 * ButterKnife. The image and name are looked up and cast to their types. unbind clears all three
 * fields and the target, and throws if it is called twice.
 */
package io.ixrizo.community.ui.tag.feature;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.AutoResizeTextView;
import io.ixrizo.community.widget.WebImageView;

public class FeatureDetailsAdapter$FeatureDetailsHolder_ViewBinding<T extends FeatureDetailsAdapter.FeatureDetailsHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FeatureDetailsAdapter$FeatureDetailsHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.wiv_img = Utils.findRequiredViewAsType(source, R.id.wiv_img, "field 'wiv_img'", WebImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", AutoResizeTextView.class);
    // No type is passed because the badge field is a plain View, so no cast is needed.
    target.iv_new = Utils.findRequiredView(source, R.id.iv_new, "field 'iv_new'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.wiv_img = null;
    target.tv_name = null;
    target.iv_new = null;

    this.target = null;
  }
}
