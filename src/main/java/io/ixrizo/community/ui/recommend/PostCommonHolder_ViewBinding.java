/*
 * Binds the postImages view of a PostCommonHolder from its item layout on top of the base holder's
 * bindings, and sets it back to null on unbind once the base bindings are released.
 */
package io.ixrizo.community.ui.recommend;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.post.PostMultiDraweeView;

public class PostCommonHolder_ViewBinding<T extends PostCommonHolder> extends PostBaseHolder_ViewBinding<T> {
  @UiThread
  public PostCommonHolder_ViewBinding(T target, View source) {
    super(target, source);

    target.postImages = Utils.findRequiredViewAsType(source, R.id.postImages, "field 'postImages'", PostMultiDraweeView.class);
  }

  @Override
  public void unbind() {
    // The target is kept in a local before super.unbind() runs, so the holder is still at hand
    // when the field below is cleared.
    T target = this.target;

    super.unbind();

    target.postImages = null;
  }
}
