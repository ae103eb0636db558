/*
 * Wires a CommentItemHolder to its views. The constructor looks up each required view by id,
 * stores it in the holder's fields and attaches debounced click listeners that all call the
 * holder's single onClick. unbind reverses this, clearing the fields and listeners so the views no
 * longer reach the holder. The constructor must run before the holder uses its fields, and unbind
 * may run only once.
 */
package io.ixrizo.community.ui.post.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.CommentReplyTextView;
import io.ixrizo.community.widget.ReplyTextView;
import io.ixrizo.community.widget.avatar.AvatarView;
import io.ixrizo.community.widget.post.CommentMultiDraweeView;

public class CommentItemHolder_ViewBinding<T extends CommentItemHolder> implements Unbinder {
  /**
   * The holder being bound. unbind sets it to null, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Views that received a click listener, kept so unbind can remove it. For iv_pvt and tv_share
   * these are the only references, since the holder has no field for them.
   */
  private View tvPvtClickView;

  private View llOriCommentClickView;

  private View tvOriCommentClickView;

  private View tvOriCommentTwoClickView;

  private View tvReplyClickView;

  private View ivPvtClickView;

  private View tvShareClickView;

  @UiThread
  public CommentItemHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException, with the quoted text in its message, if the id is
    // missing from the layout or the view has another type.
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatarView, "field 'avatarView'", AvatarView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", AppCompatTextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", AppCompatTextView.class);
    target.review = Utils.findRequiredViewAsType(source, R.id.review, "field 'review'", ReplyTextView.class);
    target.tv_owner = Utils.findRequiredViewAsType(source, R.id.tv_owner, "field 'tv_owner'", TextView.class);
    target.tv_like = Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'tv_like'", TextView.class);
    // The line field is a plain View, so no cast is done.
    target.line = Utils.findRequiredView(source, R.id.view_line, "field 'line'");
    target.iv_good = Utils.findRequiredViewAsType(source, R.id.iv_good, "field 'iv_good'", ImageView.class);
    target.iv_like = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'iv_like'", ImageView.class);
    target.iv_dislike = Utils.findRequiredViewAsType(source, R.id.iv_dislike, "field 'iv_dislike'", ImageView.class);
    // The same found view is both the field value and the host of the listener.
    view = Utils.findRequiredView(source, R.id.tv_pvt, "field 'tv_pvt' and method 'onClick'");
    target.tv_pvt = Utils.castView(view, R.id.tv_pvt, "field 'tv_pvt'", TextView.class);
    tvPvtClickView = view;
    // A debounced listener drops a second click that arrives before the first one has been reset.
    // All seven clickable views funnel into target.onClick, which must tell them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ll_medal = Utils.findRequiredViewAsType(source, R.id.ll_medal, "field 'll_medal'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_ori_comment, "field 'll_ori_comment' and method 'onClick'");
    target.ll_ori_comment = Utils.castView(view, R.id.ll_ori_comment, "field 'll_ori_comment'", LinearLayout.class);
    llOriCommentClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ori_comment, "field 'tv_ori_comment' and method 'onClick'");
    target.tv_ori_comment = Utils.castView(view, R.id.tv_ori_comment, "field 'tv_ori_comment'", CommentReplyTextView.class);
    tvOriCommentClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ori_comment_two, "field 'tv_ori_comment_two' and method 'onClick'");
    target.tv_ori_comment_two = Utils.castView(view, R.id.tv_ori_comment_two, "field 'tv_ori_comment_two'", CommentReplyTextView.class);
    tvOriCommentTwoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_more_comment = Utils.findRequiredViewAsType(source, R.id.tv_more_comment, "field 'tv_more_comment'", TextView.class);
    target.multiImgView = Utils.findRequiredViewAsType(source, R.id.multiImgView, "field 'multiImgView'", CommentMultiDraweeView.class);
    view = Utils.findRequiredView(source, R.id.tv_reply, "field 'tv_reply' and method 'onClick'");
    target.tv_reply = Utils.castView(view, R.id.tv_reply, "field 'tv_reply'", TextView.class);
    tvReplyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // iv_pvt and tv_share only act as click sources; the holder has no field for them.
    view = Utils.findRequiredView(source, R.id.iv_pvt, "method 'onClick'");
    ivPvtClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share, "method 'onClick'");
    tvShareClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * May be called only once; a second call throws because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatarView = null;
    target.name = null;
    target.time = null;
    target.review = null;
    target.tv_owner = null;
    target.tv_like = null;
    target.line = null;
    target.iv_good = null;
    target.iv_like = null;
    target.iv_dislike = null;
    target.tv_pvt = null;
    target.ll_medal = null;
    target.ll_ori_comment = null;
    target.tv_ori_comment = null;
    target.tv_ori_comment_two = null;
    target.tv_more_comment = null;
    target.multiImgView = null;
    target.tv_reply = null;

    // Clearing the listeners drops the anonymous classes' references to target, so views kept
    // alive elsewhere do not keep the holder alive.
    tvPvtClickView.setOnClickListener(null);
    tvPvtClickView = null;
    llOriCommentClickView.setOnClickListener(null);
    llOriCommentClickView = null;
    tvOriCommentClickView.setOnClickListener(null);
    tvOriCommentClickView = null;
    tvOriCommentTwoClickView.setOnClickListener(null);
    tvOriCommentTwoClickView = null;
    tvReplyClickView.setOnClickListener(null);
    tvReplyClickView = null;
    ivPvtClickView.setOnClickListener(null);
    ivPvtClickView = null;
    tvShareClickView.setOnClickListener(null);
    tvShareClickView = null;

    this.target = null;
  }
}
