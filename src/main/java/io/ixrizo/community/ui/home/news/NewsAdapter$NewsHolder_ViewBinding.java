/*
 * Binds each view field of a news list holder to its view in the item layout, and later clears
 * those fields. The constructor looks up every id in the given source view and stores the result
 * on the target. unbind nulls the same fields and then the target reference, so a second unbind
 * throws.
 */
package io.ixrizo.community.ui.home.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.NewsTextView;

/**
 * Holds the holder that the constructor filled in. unbind needs it to reach the same fields, and a
 * null target marks the bindings as cleared.
 */
public class NewsAdapter$NewsHolder_ViewBinding<T extends NewsAdapter.NewsHolder> implements Unbinder {
  protected T target;

  @UiThread
  public NewsAdapter$NewsHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: if the id is absent from source, Utils.findRequiredViewAsType
    // throws with the quoted field description. A layout missing any of these ids therefore fails
    // here at construction.
    target.tvStickyHeader = Utils.findRequiredViewAsType(source, R.id.tv_sticky_header_view, "field 'tvStickyHeader'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.news_content = Utils.findRequiredViewAsType(source, R.id.news_content, "field 'news_content'", NewsTextView.class);
    target.tv_good = Utils.findRequiredViewAsType(source, R.id.tv_good, "field 'tv_good'", TextView.class);
    target.tv_bad = Utils.findRequiredViewAsType(source, R.id.tv_bad, "field 'tv_bad'", TextView.class);
    target.tv_share = Utils.findRequiredViewAsType(source, R.id.tv_share, "field 'tv_share'", TextView.class);
    target.tv_action = Utils.findRequiredViewAsType(source, R.id.tv_action, "field 'tv_action'", TextView.class);
    // ll_bottom and fl_flash_tip are fetched as plain View, so no cast type is checked for them.
    target.ll_bottom = Utils.findRequiredView(source, R.id.ll_bottom, "field 'll_bottom'");
    target.fl_flash_tip = Utils.findRequiredView(source, R.id.fl_flash_tip, "field 'fl_flash_tip'");
    target.tv_comment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tv_comment'", TextView.class);
    target.pb_good = Utils.findRequiredViewAsType(source, R.id.pb_good, "field 'pb_good'", ProgressBar.class);
    target.tv_good_count = Utils.findRequiredViewAsType(source, R.id.tv_good_count, "field 'tv_good_count'", TextView.class);
    target.tv_bad_count = Utils.findRequiredViewAsType(source, R.id.tv_bad_count, "field 'tv_bad_count'", TextView.class);
    target.tv_tip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tv_tip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws here before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvStickyHeader = null;
    target.tv_time = null;
    target.news_content = null;
    target.tv_good = null;
    target.tv_bad = null;
    target.tv_share = null;
    target.tv_action = null;
    target.ll_bottom = null;
    target.fl_flash_tip = null;
    target.tv_comment = null;
    target.pb_good = null;
    target.tv_good_count = null;
    target.tv_bad_count = null;
    target.tv_tip = null;

    // Clearing target last is what makes the check above fire on every later call.
    this.target = null;
  }
}
