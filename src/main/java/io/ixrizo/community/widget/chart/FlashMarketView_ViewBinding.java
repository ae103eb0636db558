/*
 * Binds the child views of a FlashMarketView to its fields and releases them again. The
 * constructor looks up each view by resource id inside source. A missing id or a view of the wrong
 * type makes the lookup fail, so the layout holding these ids must already be inflated. unbind
 * clears every bound field and then drops the target.
 */
package io.ixrizo.community.widget.chart;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.WebImageView;

public class FlashMarketView_ViewBinding<T extends FlashMarketView> implements Unbinder {
  protected T target;

  @UiThread
  public FlashMarketView_ViewBinding(T target, View source) {
    this.target = target;

    target.wiv_cover = Utils.findRequiredViewAsType(source, R.id.wiv_cover, "field 'wiv_cover'", WebImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    target.tv_change = Utils.findRequiredViewAsType(source, R.id.tv_change, "field 'tv_change'", TextView.class);
    target.postMarketView = Utils.findRequiredViewAsType(source, R.id.postMarketView, "field 'postMarketView'", PostMarketView.class);
    target.tv_time_start = Utils.findRequiredViewAsType(source, R.id.tv_time_start, "field 'tv_time_start'", TextView.class);
    target.tv_time_end = Utils.findRequiredViewAsType(source, R.id.tv_time_end, "field 'tv_time_end'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is nulled at the end of unbind, a second call stops here with an exception
    // instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.wiv_cover = null;
    target.tv_name = null;
    target.tv_price = null;
    target.tv_change = null;
    target.postMarketView = null;
    target.tv_time_start = null;
    target.tv_time_end = null;

    // Dropping the reference lets the view be collected and also arms the check above against a
    // repeated unbind.
    this.target = null;
  }
}
