/*
 * Binds ImageBrowseFragment's large-image view, progress bar and root layout by id, and routes
 * root clicks to its onClick; unbind undoes all of it.
 */
package io.ixrizo.community.ui.mediabrowse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.MediaBrowseLayout;
import io.ixrizo.community.widget.RoundProgressBar;
import io.ixrizo.community.widget.bigImage.BigImageView;

public class ImageBrowseFragment_ViewBinding<T extends ImageBrowseFragment> implements Unbinder {
    protected T target;

    private View rootView;

    /**
     * Each lookup throws if the id is missing or the view has the wrong type; the root view is
     * kept so unbind can clear its listener.
     */
    @UiThread
    public ImageBrowseFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.big_image = Utils.findRequiredViewAsType(source, R.id.big_image, "field 'big_image'", BigImageView.class);
        target.progressView = Utils.findRequiredViewAsType(source, R.id.roundPBar, "field 'progressView'", RoundProgressBar.class);
        view = Utils.findRequiredView(source, R.id.root, "field 'root' and method 'onClick'");
        target.root = Utils.castView(view, R.id.root, "field 'root'", MediaBrowseLayout.class);
        rootView = view;
        // The debouncing listener filters rapid repeat clicks, so one tap gives one back press.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Works only once: a second call finds target null and throws. Clearing the fields and the
     * listener drops the references between fragment and views.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.big_image = null;
        target.progressView = null;
        target.root = null;
        rootView.setOnClickListener(null);

        rootView = null;

        this.target = null;
    }
}
