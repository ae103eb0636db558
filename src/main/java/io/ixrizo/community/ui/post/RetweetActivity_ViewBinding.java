/*
 * Looks up the views of a retweet screen in a given root view, stores them in the activity's
 * fields and routes clicks on five of those views to the activity's single onClick method. The
 * constructor does all lookups and listener wiring at once; unbind undoes it by nulling the
 * activity's fields, removing the listeners and dropping its own references. The activity and this
 * object share that state, so unbind must run at most once after construction.
 */
package io.ixrizo.community.ui.post;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.PostCommentEditText;
import io.ixrizo.community.widget.PublishPostPicturesView;
import io.ixrizo.community.widget.RetweetAllTextView;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.avatar.RetweetSmallAvatarView;
import io.ixrizo.community.widget.post.PostContentTextView;
import io.ixrizo.community.widget.post.PostMultiDraweeView;
import io.ixrizo.community.widget.post.VoteOptionView;

public class RetweetActivity_ViewBinding<T extends RetweetActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach this view's click listener; the activity's own field for it is
   * cleared separately.
   */
  private View tvOptionView;

  /**
   * Click-only view with no matching activity field, so this reference is the only handle unbind
   * has on it.
   */
  private View backView;

  private View ivAddPhotoView;

  private View ivAddAtView;

  private View llCommentView;

  @UiThread
  public RetweetActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.postContent = Utils.findRequiredViewAsType(source, R.id.tvPostContent, "field 'postContent'", PostContentTextView.class);
    target.tv_retweet = Utils.findRequiredViewAsType(source, R.id.tv_retweet, "field 'tv_retweet'", RetweetAllTextView.class);
    target.ll_ori_user = Utils.findRequiredView(source, R.id.ll_ori_user, "field 'll_ori_user'");
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatarView, "field 'avatarView'", RetweetSmallAvatarView.class);
    target.tv_ori_nick = Utils.findRequiredViewAsType(source, R.id.tv_ori_nick, "field 'tv_ori_nick'", TextView.class);
    target.ll_card = Utils.findRequiredView(source, R.id.ll_card, "field 'll_card'");
    target.tv_card_title = Utils.findRequiredViewAsType(source, R.id.tv_card_title, "field 'tv_card_title'", TextView.class);
    target.tv_description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tv_description'", TextView.class);
    target.wiv_ori_cover = Utils.findRequiredViewAsType(source, R.id.wiv_ori_cover, "field 'wiv_ori_cover'", WebImageView.class);
    target.postImages = Utils.findRequiredViewAsType(source, R.id.postImages, "field 'postImages'", PostMultiDraweeView.class);
    target.ll_ori_post = Utils.findRequiredView(source, R.id.ll_ori_post, "field 'll_ori_post'");
    target.ll_content = Utils.findRequiredView(source, R.id.ll_content, "field 'll_content'");
    target.ll_ori_medal = Utils.findRequiredViewAsType(source, R.id.ll_ori_medal, "field 'll_ori_medal'", LinearLayout.class);
    target.et_content = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'et_content'", PostCommentEditText.class);
    target.pictures_view = Utils.findRequiredViewAsType(source, R.id.pictures_view, "field 'pictures_view'", PublishPostPicturesView.class);
    target.tv_text_count = Utils.findRequiredViewAsType(source, R.id.tv_text_count, "field 'tv_text_count'", TextView.class);
    target.iv_comment = Utils.findRequiredViewAsType(source, R.id.iv_comment, "field 'iv_comment'", ImageView.class);
    // This view is both stored in a field and given a listener, so it is looked up untyped first
    // and then cast, which lets the same View be kept for unbind.
    View view = Utils.findRequiredView(source, R.id.tv_option, "field 'tv_option' and method 'onClick'");
    target.tv_option = Utils.castView(view, R.id.tv_option, "field 'tv_option'", TextView.class);
    tvOptionView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has
    // finished being handled. All five listeners forward to the same onClick, which must tell the
    // views apart by the View it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.vote_view = Utils.findRequiredViewAsType(source, R.id.vote_view, "field 'vote_view'", VoteOptionView.class);
    // The local variable is reused for each click-only view; its value is copied to a field first
    // so the next lookup does not lose it.
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_add_photo, "method 'onClick'");
    ivAddPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_add_at, "method 'onClick'");
    ivAddAtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_comment, "method 'onClick'");
    llCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Callers may override this, but the override must call the parent version so the fields and
   * listeners above are still released.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and fails here instead of hitting null views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_title = null;
    target.postContent = null;
    target.tv_retweet = null;
    target.ll_ori_user = null;
    target.avatarView = null;
    target.tv_ori_nick = null;
    target.ll_card = null;
    target.tv_card_title = null;
    target.tv_description = null;
    target.wiv_ori_cover = null;
    target.postImages = null;
    target.ll_ori_post = null;
    target.ll_content = null;
    target.ll_ori_medal = null;
    target.et_content = null;
    target.pictures_view = null;
    target.tv_text_count = null;
    target.iv_comment = null;
    target.tv_option = null;
    target.vote_view = null;

    // Removing listeners drops the anonymous listeners, which hold a reference to the activity, so
    // the views no longer keep it reachable.
    tvOptionView.setOnClickListener(null);
    tvOptionView = null;
    backView.setOnClickListener(null);
    backView = null;
    ivAddPhotoView.setOnClickListener(null);
    ivAddPhotoView = null;
    ivAddAtView.setOnClickListener(null);
    ivAddAtView = null;
    llCommentView.setOnClickListener(null);
    llCommentView = null;

    // Cleared last, so a failure partway through leaves the bindings marked as still present.
    this.target = null;
  }
}
