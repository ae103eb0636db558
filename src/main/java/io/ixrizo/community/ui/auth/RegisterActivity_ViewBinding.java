/*
 * Builds RegisterActivity's view bindings when constructed: each view is looked up in source by id
 * and stored in the activity's field, and the clickable ones get debouncing listeners that all
 * call the activity's one onClick(View), which tells them apart by the view it receives. The five
 * clicked views are also kept in private fields so that unbind() can detach their listeners.
 * unbind() then nulls the activity's fields and finally the target, so a second unbind throws. A
 * missing id makes the ButterKnife lookup throw while the binding is being built.
 */
package io.ixrizo.community.ui.auth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;

/**
 * ButterKnife binding of RegisterActivity in the older generic form, so that
 * UpdatePhoneActivity_ViewBinding can extend it: binds the ten annotated fields and sends clicks on
 * back, tv_region, verify_send, tv_done and iv_tip to onClick(View).
 */
public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
    /**
     * Protected so a subclass binding a RegisterActivity subtype works on the same target; unbind
     * sets it to null, and that null is how a repeated unbind is caught.
     */
    protected T target;

    /**
     * Held only so unbind can remove its listener; back has no field on the activity.
     */
    private View viewBack;
    private View viewTvRegion;
    private View viewVerifySend;
    private View viewTvDone;
    private View viewIvTip;

    @UiThread
    public RegisterActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Reused for each clickable view: found once, cast into the field, saved for unbind, then
        // given its listener.
        View view;
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.et_email = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'et_email'", EditText.class);
        target.et_password = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'et_password'", EditText.class);
        target.verify_edit = Utils.findRequiredViewAsType(source, R.id.verify_edit, "field 'verify_edit'", EditText.class);
        target.et_invite = Utils.findRequiredViewAsType(source, R.id.et_invite, "field 'et_invite'", EditText.class);
        // findRequiredView followed by castView instead of findRequiredViewAsType, because the
        // same View object is also needed for the listener; the description text only goes into
        // the exception message.
        view = Utils.findRequiredView(source, R.id.verify_send, "field 'verify_send' and method 'onClick'");
        target.verify_send = Utils.castView(view, R.id.verify_send, "field 'verify_send'", TextView.class);
        viewVerifySend = view;
        // Each anonymous listener captures target, which is why unbind must take these listeners
        // off again.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tv_tip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tv_tip'", TextView.class);
        // fl_invite is a plain View field, so no cast is needed.
        target.fl_invite = Utils.findRequiredView(source, R.id.fl_invite, "field 'fl_invite'");
        view = Utils.findRequiredView(source, R.id.tv_region, "field 'tv_region' and method 'onClick'");
        target.tv_region = Utils.castView(view, R.id.tv_region, "field 'tv_region'", TextView.class);
        viewTvRegion = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_done, "field 'tv_done' and method 'onClick'");
        target.tv_done = Utils.castView(view, R.id.tv_done, "field 'tv_done'", TextView.class);
        viewTvDone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // back and iv_tip have a click method but no field, so there is nothing to cast or assign.
        view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_tip, "method 'onClick'");
        viewIvTip = view;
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
        // A repeat call fails here with a clear message, before the listener fields below are
        // touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The activity's view fields are cleared so it holds no views after unbind.
        target.tv_title = null;
        target.et_email = null;
        target.et_password = null;
        target.verify_edit = null;
        target.et_invite = null;
        target.verify_send = null;
        target.tv_tip = null;
        target.fl_invite = null;
        target.tv_region = null;
        target.tv_done = null;

        // Removing each listener drops the views' reference to the activity held through the
        // captured target.
        viewVerifySend.setOnClickListener(null);
        viewVerifySend = null;
        viewTvRegion.setOnClickListener(null);
        viewTvRegion = null;
        viewTvDone.setOnClickListener(null);
        viewTvDone = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewIvTip.setOnClickListener(null);
        viewIvTip = null;

        // Cleared last; this null is what the check at the top looks for.
        this.target = null;
    }
}
