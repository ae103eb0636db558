/*
 * Binds the three row containers of UpdatePhoneActivity after the parent class's bindings, and
 * clears them on unbind.
 */
package io.ixrizo.community.ui.my;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.auth.RegisterActivity_ViewBinding;

public class UpdatePhoneActivity_ViewBinding<T extends UpdatePhoneActivity> extends RegisterActivity_ViewBinding<T> {
  @UiThread
  public UpdatePhoneActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.fl_phone = Utils.findRequiredView(source, R.id.fl_phone, "field 'fl_phone'");
    target.fl_verify_code = Utils.findRequiredView(source, R.id.fl_verify_code, "field 'fl_verify_code'");
    target.fl_pwd = Utils.findRequiredView(source, R.id.fl_pwd, "field 'fl_pwd'");
  }

  @Override
  public void unbind() {
    // The target is read before super.unbind so these three fields can still be set to null
    // afterwards.
    T target = this.target;
    super.unbind();

    target.fl_phone = null;
    target.fl_verify_code = null;
    target.fl_pwd = null;
  }
}
