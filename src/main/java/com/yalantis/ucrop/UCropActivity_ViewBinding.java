/*
 * Wires four click targets in the crop screen's layout to the matching crop activity methods and
 * tears that wiring down again. The constructor looks up each view, keeps it in a field and
 * installs a debouncing listener; unbind clears the listeners and drops every reference, and may
 * run only once.
 */
package com.yalantis.ucrop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.image.R;

public class UCropActivity_ViewBinding<T extends UCropActivity> implements Unbinder {
  protected T target;

  private View resetView;

  private View cropView;

  private View resetRotateView;

  private View rotateByAngleView;

  @UiThread
  public UCropActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout; the description string names
    // the bound method in that error.
    view = Utils.findRequiredView(source, R.id.reset, "method 'reset'");
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reset();
      }
    });
    view = Utils.findRequiredView(source, R.id.crop, "method 'crop'");
    cropView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.crop();
      }
    });
    view = Utils.findRequiredView(source, R.id.wrapper_reset_rotate, "method 'resetRotate'");
    resetRotateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetRotate();
      }
    });
    view = Utils.findRequiredView(source, R.id.wrapper_rotate_by_angle, "method 'rotateByAngle'");
    rotateByAngleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rotateByAngle();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind finds target already null and fails here instead of dereferencing the
    // cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    resetView.setOnClickListener(null);
    resetView = null;
    cropView.setOnClickListener(null);
    cropView = null;
    resetRotateView.setOnClickListener(null);
    resetRotateView = null;
    rotateByAngleView.setOnClickListener(null);
    rotateByAngleView = null;

    // Cleared last so the guard above trips on any later call.
    target = null;
  }
}
