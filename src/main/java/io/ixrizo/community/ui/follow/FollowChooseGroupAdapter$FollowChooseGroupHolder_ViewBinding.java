/*
 * Connects a FollowChooseGroupHolder to its row views. The constructor finds the group-name text
 * and the check image in the row by id and stores them in the holder's fields. unbind clears those
 * fields and drops the held target.
 */
package io.ixrizo.community.ui.follow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;

public class FollowChooseGroupAdapter$FollowChooseGroupHolder_ViewBinding<T extends FollowChooseGroupAdapter.FollowChooseGroupHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FollowChooseGroupAdapter$FollowChooseGroupHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tv_group_name = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tv_group_name'", TextView.class);
    target.iv_retweet = Utils.findRequiredViewAsType(source, R.id.iv_retweet, "field 'iv_retweet'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call ends here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_group_name = null;
    target.iv_retweet = null;

    this.target = null;
  }
}
