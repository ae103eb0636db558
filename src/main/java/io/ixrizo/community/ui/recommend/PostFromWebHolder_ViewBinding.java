/*
 * Looks up the four views that PostFromWebHolder declares in its item view after the base bindings
 * are made, and nulls them on unbind once the base holder's bindings are released.
 */
package io.ixrizo.community.ui.recommend;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.post.PostMultiDraweeView;

public class PostFromWebHolder_ViewBinding<T extends PostFromWebHolder> extends PostBaseHolder_ViewBinding<T> {
  @UiThread
  public PostFromWebHolder_ViewBinding(T target, View source) {
    super(target, source);

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tv_description'", TextView.class);
    target.postImages = Utils.findRequiredViewAsType(source, R.id.postImages, "field 'postImages'", PostMultiDraweeView.class);
    // ll_text is bound as a plain View, so the lookup makes no type check, but it still fails when
    // the id is missing from the layout.
    target.ll_text = Utils.findRequiredView(source, R.id.ll_text, "field 'll_text'");
  }

  @Override
  public void unbind() {
    // Captured before super.unbind() so the holder is still reachable for the nulling below.
    T target = this.target;

    super.unbind();

    target.tv_title = null;
    target.tv_description = null;
    target.postImages = null;
    target.ll_text = null;
  }
}
