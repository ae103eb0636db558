/*
 * Wires a MyGroupViewHolder's three TextViews from its row view by id on construction, and clears
 * them on unbind. findRequiredViewAsType throws if a view is missing or has another type.
 */
package io.ixrizo.community.ui.follow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;

public class MyGroupAdapter$MyGroupViewHolder_ViewBinding<T extends MyGroupAdapter.MyGroupViewHolder>
        implements Unbinder {
    protected T target;

    @UiThread
    public MyGroupAdapter$MyGroupViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.tv_group_name = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tv_group_name'", TextView.class);
        target.tv_group_member_count = Utils.findRequiredViewAsType(source, R.id.tv_group_member_count, "field 'tv_group_member_count'", TextView.class);
        target.tv_group_delete = Utils.findRequiredViewAsType(source, R.id.tv_group_delete, "field 'tv_group_delete'", TextView.class);
    }

    @CallSuper @Override
    public void unbind() {
        T target = this.target;
        // The target is nulled at the end, so a second unbind throws instead of silently
        // succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tv_group_name = null;
        target.tv_group_member_count = null;
        target.tv_group_delete = null;

        this.target = null;
    }
}
