/*
 * Connects the four view fields shared by every PostBaseHolder row (post content, member header,
 * operate bar and tag flow layout) and clears them in unbind. target is protected so subclass
 * bindings can read it and add their own fields.
 */
package io.ixrizo.community.ui.recommend;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.FlowLayout;
import io.ixrizo.community.widget.post.PostContentTextView;
import io.ixrizo.community.widget.post.PostMemberView;
import io.ixrizo.community.widget.post.PostOperateView;

public class PostBaseHolder_ViewBinding<T extends PostBaseHolder> implements Unbinder {
  protected T target;

  @UiThread
  public PostBaseHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required, so every layout used with a PostBaseHolder subclass must contain
    // these four ids.
    target.postContent = Utils.findRequiredViewAsType(source, R.id.tvPostContent, "field 'postContent'", PostContentTextView.class);
    target.memberView = Utils.findRequiredViewAsType(source, R.id.memberView, "field 'memberView'", PostMemberView.class);
    target.operateView = Utils.findRequiredViewAsType(source, R.id.operateView, "field 'operateView'", PostOperateView.class);
    target.ll_tags = Utils.findRequiredViewAsType(source, R.id.ll_tags, "field 'll_tags'", FlowLayout.class);
  }

  @Override
  @CallSuper public void unbind() {
    // A null target means unbind already ran; a second call throws instead of passing silently.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.postContent = null;
    target.memberView = null;
    target.operateView = null;
    target.ll_tags = null;

    // Setting target to null last is what marks the binding as cleared for later calls.
    this.target = null;
  }
}
