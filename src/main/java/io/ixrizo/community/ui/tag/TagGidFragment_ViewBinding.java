/*
 * ButterKnife binding for TagGidFragment: the constructor finds refreshlayout and empty_view in
 * the inflated view and stores them in the fragment's package-private fields, and unbind sets them
 * back to null. findRequiredViewAsType throws when a view is missing or has the wrong type.
 */
package io.ixrizo.community.ui.tag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.widget.EmptyView;

public class TagGidFragment_ViewBinding<T extends TagGidFragment> implements Unbinder {
    protected T target;

    @UiThread
    public TagGidFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'refreshLayout'", BHRefreshLayout.class);
        target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", EmptyView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // Unbinding works once; a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.refreshLayout = null;
        target.empty_view = null;

        this.target = null;
    }
}
