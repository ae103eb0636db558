/*
 * Copies view references out of an inflated row into the fields of an
 * AtMeMsgAdapter.AtMeMsgHolder, using ButterKnife's Unbinder contract. The constructor looks up
 * each view by resource id under the given source view and assigns it. unbind() clears those
 * fields and the stored target. Each instance is meant to be unbound once, and a second call
 * throws.
 */
package io.ixrizo.community.ui.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.MsgTextView;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.avatar.AvatarView;

public class AtMeMsgAdapter$AtMeMsgHolder_ViewBinding<T extends AtMeMsgAdapter.AtMeMsgHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AtMeMsgAdapter$AtMeMsgHolder_ViewBinding(T target, View source) {
    this.target = target;

    // ButterKnife's Utils throws IllegalStateException if the id is missing from source or the
    // view has the wrong class, and the quoted field name goes into that message.
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatarView, "field 'avatarView'", AvatarView.class);
    target.tv_nick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_nick'", MsgTextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.wiv_cover = Utils.findRequiredViewAsType(source, R.id.wiv_cover, "field 'wiv_cover'", WebImageView.class);
    target.tv_text = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tv_text'", TextView.class);
    // These two lookups return plain View with no cast, matching the View-typed holder fields.
    target.line = Utils.findRequiredView(source, R.id.view_line, "field 'line'");
    target.iv_praise = Utils.findRequiredView(source, R.id.iv_praise, "field 'iv_praise'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind() already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatarView = null;
    target.tv_nick = null;
    target.tv_time = null;
    target.wiv_cover = null;
    target.tv_text = null;
    target.line = null;
    target.iv_praise = null;

    // Dropping target here is what makes a repeated unbind() fail instead of nulling the fields
    // again.
    this.target = null;
  }
}
