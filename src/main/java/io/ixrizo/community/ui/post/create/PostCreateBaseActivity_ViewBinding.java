/*
 * Binds the views of a post-creation layout to fields of a PostCreateBaseActivity subclass and
 * sends clicks on four views to the target's onClick. The constructor looks up each required view
 * by id and casts it where the field type is narrower than View. It also keeps its own reference
 * to every clickable view so that unbind can detach the listeners. Construction must come first;
 * unbind may then run only once, and a second call throws.
 */
package io.ixrizo.community.ui.post.create;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.FlowLayout;
import io.ixrizo.community.widget.PostCommentEditText;

public class PostCreateBaseActivity_ViewBinding<T extends PostCreateBaseActivity> implements Unbinder {
  protected T target;

  /**
   * Kept apart from the target's fields so unbind can remove the listener; backView matters most,
   * since the back view has no field on the target and this is its only reference.
   */
  private View llOriginalView;

  private View ivAddTagView;

  private View ivAddAtView;

  private View backView;

  @UiThread
  public PostCreateBaseActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the quoted text names the field in
    // that error.
    target.ll_content = Utils.findRequiredView(source, R.id.ll_content, "field 'll_content'");
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_option = Utils.findRequiredViewAsType(source, R.id.tv_option, "field 'tv_option'", TextView.class);
    target.et_content = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'et_content'", PostCommentEditText.class);
    target.tv_text_count = Utils.findRequiredViewAsType(source, R.id.tv_text_count, "field 'tv_text_count'", TextView.class);
    target.iv_original = Utils.findRequiredViewAsType(source, R.id.iv_original, "field 'iv_original'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_original, "field 'll_original' and method 'onClick'");
    target.ll_original = view;
    llOriginalView = view;
    // ButterKnife's debouncing listener ignores further clicks until the main thread re-enables
    // it, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ll_bottom = Utils.findRequiredView(source, R.id.ll_bottom, "field 'll_bottom'");
    target.fl_tags = Utils.findRequiredViewAsType(source, R.id.fl_tags, "field 'fl_tags'", FlowLayout.class);
    target.iv_add_photo = Utils.findRequiredViewAsType(source, R.id.iv_add_photo, "field 'iv_add_photo'", ImageView.class);
    target.iv_add_url = Utils.findRequiredViewAsType(source, R.id.iv_add_url, "field 'iv_add_url'", ImageView.class);
    // Looked up as a plain View so the same reference can take the listener; castView then checks
    // the type and throws on a mismatch.
    view = Utils.findRequiredView(source, R.id.iv_add_tag, "field 'iv_add_tag' and method 'onClick'");
    target.iv_add_tag = Utils.castView(view, R.id.iv_add_tag, "field 'iv_add_tag'", ImageView.class);
    ivAddTagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_add_at, "field 'iv_add_at' and method 'onClick'");
    target.iv_add_at = Utils.castView(view, R.id.iv_add_at, "field 'iv_add_at'", ImageView.class);
    ivAddAtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound only for its click, so nothing is assigned on the target.
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // this.target is nulled at the end of unbind, so a second call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ll_content = null;
    target.tv_title = null;
    target.tv_option = null;
    target.et_content = null;
    target.tv_text_count = null;
    target.iv_original = null;
    target.ll_original = null;
    target.ll_bottom = null;
    target.fl_tags = null;
    target.iv_add_photo = null;
    target.iv_add_url = null;
    target.iv_add_tag = null;
    target.iv_add_at = null;

    // Removing the listeners drops the anonymous instances, each of which holds the target.
    llOriginalView.setOnClickListener(null);
    llOriginalView = null;
    ivAddTagView.setOnClickListener(null);
    ivAddTagView = null;
    ivAddAtView.setOnClickListener(null);
    ivAddAtView = null;
    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
