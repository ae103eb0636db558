/*
 * Connects a MarketFilterWindow to its inflated layout by looking up six radio buttons and one
 * outer view inside the given source view. The buttons are stored in the window's fields, their
 * check changes are routed to the window's onCheckedChanged, and clicks on the outer view go to
 * its onClick. It also keeps its own reference to every bound view so that unbind can later detach
 * the listeners. Build it on the UI thread once the layout exists, and call unbind only once,
 * because the first call clears target and a second call then throws.
 */
package io.ixrizo.community.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;

public class MarketFilterWindow_ViewBinding<T extends MarketFilterWindow> implements Unbinder {
  /**
   * Window whose fields and handlers are bound here; unbind sets it to null, and that null is how
   * a repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept apart from the target's field so unbind can still remove this button's listener after it
   * has nulled the target's fields.
   */
  private View filterDefaultView;

  private View filter24hDescView;

  private View filterPriceAscView;

  private View filterPriceDescView;

  private View filterUpsAscView;

  private View filterUpsDescView;

  /**
   * Only view bound for clicks instead of check changes; the target has no field holding it.
   */
  private View outWindowView;

  /**
   * findRequiredView throws if an id is missing from source, and castView throws if the view found
   * is not a RadioButton, so the layout must hold all seven ids. Each button gets its own listener
   * object, but they all call the same target.onCheckedChanged, which has to tell the buttons
   * apart by the CompoundButton it receives.
   */
  @UiThread
  public MarketFilterWindow_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string appears only in the exception message when the id is not found.
    view = Utils.findRequiredView(source, R.id.filter_default, "field 'filter_default' and method 'onCheckedChanged'");
    target.filter_default = Utils.castView(view, R.id.filter_default, "field 'filter_default'", RadioButton.class);
    filterDefaultView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton p0, boolean p1) {
            // p1 is false when a button is being unchecked, so the target is called for both
            // directions of a change, not only for the new selection.
            target.onCheckedChanged(p0, p1);
          }
        });
    view = Utils.findRequiredView(source, R.id.filter_24h_desc, "field 'filter_24h_desc' and method 'onCheckedChanged'");
    target.filter_24h_desc = Utils.castView(view, R.id.filter_24h_desc, "field 'filter_24h_desc'", RadioButton.class);
    filter24hDescView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton p0, boolean p1) {
            target.onCheckedChanged(p0, p1);
          }
        });
    view = Utils.findRequiredView(source, R.id.filter_price_asc, "field 'filter_price_asc' and method 'onCheckedChanged'");
    target.filter_price_asc = Utils.castView(view, R.id.filter_price_asc, "field 'filter_price_asc'", RadioButton.class);
    filterPriceAscView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton p0, boolean p1) {
            target.onCheckedChanged(p0, p1);
          }
        });
    view = Utils.findRequiredView(source, R.id.filter_price_desc, "field 'filter_price_desc' and method 'onCheckedChanged'");
    target.filter_price_desc = Utils.castView(view, R.id.filter_price_desc, "field 'filter_price_desc'", RadioButton.class);
    filterPriceDescView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton p0, boolean p1) {
            target.onCheckedChanged(p0, p1);
          }
        });
    view = Utils.findRequiredView(source, R.id.filter_ups_asc, "field 'filter_ups_asc' and method 'onCheckedChanged'");
    target.filter_ups_asc = Utils.castView(view, R.id.filter_ups_asc, "field 'filter_ups_asc'", RadioButton.class);
    filterUpsAscView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton p0, boolean p1) {
            target.onCheckedChanged(p0, p1);
          }
        });
    view = Utils.findRequiredView(source, R.id.filter_ups_desc, "field 'filter_ups_desc' and method 'onCheckedChanged'");
    target.filter_ups_desc = Utils.castView(view, R.id.filter_ups_desc, "field 'filter_ups_desc'", RadioButton.class);
    filterUpsDescView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton p0, boolean p1) {
            target.onCheckedChanged(p0, p1);
          }
        });
    // Found only to attach the click handler; nothing is written to the target for this id.
    view = Utils.findRequiredView(source, R.id.out_window, "method 'onClick'");
    outWindowView = view;
    // DebouncingOnClickListener ignores further clicks until it is re-enabled after the current
    // one has been handled, so a fast double tap calls target.onClick once.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The target's fields are cleared first; the private copies below still point at the same
    // views, which is why the listeners can be removed after this.
    target.filter_default = null;
    target.filter_24h_desc = null;
    target.filter_price_asc = null;
    target.filter_price_desc = null;
    target.filter_ups_asc = null;
    target.filter_ups_desc = null;

    ((CompoundButton) filterDefaultView).setOnCheckedChangeListener(null);
    filterDefaultView = null;
    ((CompoundButton) filter24hDescView).setOnCheckedChangeListener(null);
    filter24hDescView = null;
    ((CompoundButton) filterPriceAscView).setOnCheckedChangeListener(null);
    filterPriceAscView = null;
    ((CompoundButton) filterPriceDescView).setOnCheckedChangeListener(null);
    filterPriceDescView = null;
    ((CompoundButton) filterUpsAscView).setOnCheckedChangeListener(null);
    filterUpsAscView = null;
    ((CompoundButton) filterUpsDescView).setOnCheckedChangeListener(null);
    filterUpsDescView = null;
    outWindowView.setOnClickListener(null);
    outWindowView = null;

    this.target = null;
  }
}
