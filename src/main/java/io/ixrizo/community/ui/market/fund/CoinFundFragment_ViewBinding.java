/*
 * Assigns CoinFundFragment's three bound view fields from the inflated view by id and clears them
 * in unbind. The required-view lookups fail with a message naming the field when an id is missing
 * from the layout.
 */
package io.ixrizo.community.ui.market.fund;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.widget.EmptyView;

public class CoinFundFragment_ViewBinding<T extends CoinFundFragment> implements Unbinder {
    protected T target;

    @UiThread
    public CoinFundFragment_ViewBinding(T target, View view) {
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(view, R.id.refreshlayout, "field 'refreshLayout'", BHRefreshLayout.class);
        target.empty_view = Utils.findRequiredViewAsType(view, R.id.empty_view, "field 'empty_view'", EmptyView.class);
        target.progressSelf = Utils.findRequiredView(view, R.id.progressSelf, "field 'progressSelf'");
    }

    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.refreshLayout = null;
        target.empty_view = null;
        target.progressSelf = null;

        this.target = null;
    }
}
