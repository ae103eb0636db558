/*
 * Looks up the two views by id after the base binding runs and assigns them to the holder's
 * fields. findRequiredViewAsType fails if an id is missing or has the wrong type. unbind runs the
 * base unbinding first, then clears the two fields.
 */
package io.ixrizo.community.ui.post.detail;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.recommend.PostBaseHolder_ViewBinding;

public class PostWebHolder_ViewBinding<T extends PostWebHolder> extends PostBaseHolder_ViewBinding<T> {
  @UiThread
  public PostWebHolder_ViewBinding(T target, View source) {
    super(target, source);

    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.link_content_container, "field 'frameLayout'", FrameLayout.class);
    target.iv_quot = Utils.findRequiredViewAsType(source, R.id.iv_quot, "field 'iv_quot'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.frameLayout = null;
    target.iv_quot = null;
  }
}
