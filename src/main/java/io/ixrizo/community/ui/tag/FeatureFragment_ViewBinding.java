/*
 * Binds FeatureFragment's views and click handlers to an inflated layout root, then releases them.
 * The constructor looks up each required view by id and assigns it to the fragment's
 * package-visible fields; a missing or wrongly typed view fails the constructor. The three game
 * images also get listeners that call the fragment's onClick. unbind reverses all of this, nulling
 * the fields and detaching the listeners, and it may run only once per binding.
 */
package io.ixrizo.community.ui.tag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.EmptyView;

public class FeatureFragment_ViewBinding<T extends FeatureFragment> implements Unbinder {
    protected T target;

    /**
     * view2131297378, view2131297379 and view2131297380 keep the three clickable images, so unbind
     * can still reach them after the fragment's fields are nulled.
     */
    private View view2131297378;

    private View view2131297379;

    private View view2131297380;

    /**
     * source must be the layout root that holds every listed id; each game image is looked up once
     * and stored both in the fragment field and in the matching field here.
     */
    @UiThread
    public FeatureFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.srl = Utils.findRequiredViewAsType(source, R.id.srl, "field 'srl'", SwipeRefreshLayout.class);
        target.banner_viewpager = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'banner_viewpager'", ViewPager.class);
        target.banner_indicator_container = Utils.findRequiredViewAsType(source, R.id.banner_indicator_container, "field 'banner_indicator_container'", LinearLayout.class);
        target.recycler_view_details = Utils.findRequiredViewAsType(source, R.id.recycler_view_details, "field 'recycler_view_details'", RecyclerView.class);
        target.ll_hot_games = Utils.findRequiredView(source, R.id.ll_hot_games, "field 'll_hot_games'");
        target.ll_games_second_third = Utils.findRequiredView(source, R.id.ll_games_second_third, "field 'll_games_second_third'");
        view = Utils.findRequiredView(source, R.id.wiv_games_first, "field 'wiv_games_first' and method 'onClick'");
        target.wiv_games_first = Utils.castView(view, R.id.wiv_games_first, "field 'wiv_games_first'", ImageView.class);
        view2131297378 = view;
        // DebouncingOnClickListener ignores a click that arrives before its reset has been posted
        // back on the main thread, so a fast double tap runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.wiv_games_second, "field 'wiv_games_second' and method 'onClick'");
        target.wiv_games_second = Utils.castView(view, R.id.wiv_games_second, "field 'wiv_games_second'", ImageView.class);
        view2131297379 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.wiv_games_third, "field 'wiv_games_third' and method 'onClick'");
        target.wiv_games_third = Utils.castView(view, R.id.wiv_games_third, "field 'wiv_games_third'", ImageView.class);
        view2131297380 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.recycler_view_content = Utils.findRequiredViewAsType(source, R.id.recycler_view_content, "field 'recycler_view_content'", RecyclerView.class);
        target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", EmptyView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second call throws, because target is cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.srl = null;
        target.banner_viewpager = null;
        target.banner_indicator_container = null;
        target.recycler_view_details = null;
        target.ll_hot_games = null;
        target.ll_games_second_third = null;
        target.wiv_games_first = null;
        target.wiv_games_second = null;
        target.wiv_games_third = null;
        target.recycler_view_content = null;
        target.empty_view = null;

        // Listeners are removed through the kept views, not the fragment fields, which are already
        // null at this point.
        view2131297378.setOnClickListener(null);
        view2131297378 = null;
        view2131297379.setOnClickListener(null);
        view2131297379 = null;
        view2131297380.setOnClickListener(null);
        view2131297380 = null;

        this.target = null;
    }
}
