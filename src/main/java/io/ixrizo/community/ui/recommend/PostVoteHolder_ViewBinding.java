/*
 * Attaches a PostVoteHolder to its layout by storing the option container, the count text and the
 * body text in its fields. The container and body text also forward long presses to the holder's
 * onLongClick. The two clickable views are kept privately so that unbind() can remove their
 * listeners as well as the field references.
 */
package io.ixrizo.community.ui.recommend;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.post.PostContentTextView;

public class PostVoteHolder_ViewBinding<T extends PostVoteHolder> extends PostBaseHolder_ViewBinding<T> {
  /**
   * These are kept only so unbind() can reach the views that received listeners after the target's
   * fields have been cleared.
   */
  private View optionContainerView;
  private View newsContentView;
  @UiThread
  public PostVoteHolder_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // The view is found as a plain View first, then cast and checked against LinearLayout, so one
    // required lookup serves both the field and the listener.
    view = Utils.findRequiredView(source, R.id.vote_option_container, "field 'vote_option_container' and method 'onLongClick'");
    target.vote_option_container = Utils.castView(view, R.id.vote_option_container, "field 'vote_option_container'", LinearLayout.class);
    optionContainerView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(p0);
      }
    });
    target.vote_count = Utils.findRequiredViewAsType(source, R.id.vote_count, "field 'vote_count'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_news_content, "field 'tv_news_content' and method 'onLongClick'");
    target.tv_news_content = Utils.castView(view, R.id.tv_news_content, "field 'tv_news_content'", PostContentTextView.class);
    newsContentView = view;
    // Both long-press listeners call the same target method, so the holder handles the container
    // and the body text identically.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.vote_option_container = null;
    target.vote_count = null;
    target.tv_news_content = null;

    // Removing the listener drops the anonymous class's reference to the target along with the
    // view reference.
    optionContainerView.setOnLongClickListener(null);
    optionContainerView = null;
    newsContentView.setOnLongClickListener(null);
    newsContentView = null;
  }
}
