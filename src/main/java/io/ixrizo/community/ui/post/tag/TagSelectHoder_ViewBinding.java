/*
 * Connects a TagSelectHoder's view fields to the views under source by resource id, and clears
 * them again in unbind. The constructor looks up every field once. unbind nulls the fields and
 * drops the target, so a second unbind throws.
 */
package io.ixrizo.community.ui.post.tag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.WebImageView;

public class TagSelectHoder_ViewBinding<T extends TagSelectHoder> implements Unbinder {
  protected T target;

  @UiThread
  public TagSelectHoder_ViewBinding(T target, View source) {
    this.target = target;

    target.wiv_cover = Utils.findRequiredViewAsType(source, R.id.wiv_cover, "field 'wiv_cover'", WebImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_dcp = Utils.findRequiredViewAsType(source, R.id.tv_dcp, "field 'tv_dcp'", TextView.class);
    target.tv_follow = Utils.findRequiredViewAsType(source, R.id.tv_follow, "field 'tv_follow'", TextView.class);
    target.line = Utils.findRequiredView(source, R.id.view_line, "field 'line'");
    target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_count'", TextView.class);
    target.ll_price = Utils.findRequiredView(source, R.id.ll_price, "field 'll_price'");
    target.tv_percent = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'tv_percent'", TextView.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    target.ll_content = Utils.findRequiredView(source, R.id.ll_content, "field 'll_content'");
  }

  @Override
  @CallSuper public void unbind() {
    // target is copied to a local because this.target is cleared at the end; a null here means
    // unbind already ran.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.wiv_cover = null;
    target.tv_name = null;
    target.tv_dcp = null;
    target.tv_follow = null;
    target.line = null;
    target.tv_count = null;
    target.ll_price = null;
    target.tv_percent = null;
    target.tv_price = null;
    target.ll_content = null;

    this.target = null;
  }
}
