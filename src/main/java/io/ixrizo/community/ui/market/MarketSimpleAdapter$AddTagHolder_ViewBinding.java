/*
 * Fills the edit and add button fields of the add-tag holder from its inflated layout and clears
 * them on unbind. Both lookups are required, so a layout missing either id fails at bind time, and
 * a second unbind throws.
 */
package io.ixrizo.community.ui.market;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;

public class MarketSimpleAdapter$AddTagHolder_ViewBinding<T extends MarketSimpleAdapter.AddTagHolder>
    implements Unbinder {
    protected T target;

    @UiThread
    public MarketSimpleAdapter$AddTagHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.fl_edit = Utils.findRequiredView(source, R.id.fl_edit, "field 'fl_edit'");
        target.fl_add = Utils.findRequiredView(source, R.id.fl_add, "field 'fl_add'");
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.fl_edit = null;
        target.fl_add = null;

        // Clearing the holder reference makes any later unbind call fail the null check.
        this.target = null;
    }
}
