/*
 * Binds ProjectFragment's refreshLayout and empty_view from the inflated root.
 * findRequiredViewAsType throws if either id is missing or has the wrong view type, and unbind
 * sets both fields back to null.
 */
package io.ixrizo.community.ui.follow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.widget.EmptyView;

public class ProjectFragment_ViewBinding<T extends ProjectFragment> implements Unbinder{
    protected T target;

    @UiThread
    public ProjectFragment_ViewBinding(T target, View source){
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'refreshLayout'", BHRefreshLayout.class);
        target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", EmptyView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // The target is set to null below, so calling unbind a second time throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.refreshLayout = null;
        target.empty_view = null;

        this.target = null;
    }
}
