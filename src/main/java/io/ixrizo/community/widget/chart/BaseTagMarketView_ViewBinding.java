/*
 * Binds a BaseTagMarketView to the child views of a given root view. The constructor looks up each
 * child by id, casts it where a typed field needs it, and stores it in the target's fields. It
 * also attaches debounced click listeners that forward to the target's onClick or onClickTime.
 * Views that only carry a listener are kept in private fields so that unbind can detach them.
 * unbind nulls every target field, clears every listener and drops the target, and a second call
 * throws.
 */
package io.ixrizo.community.widget.chart;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.AutoResizeTextView;

public class BaseTagMarketView_ViewBinding<T extends BaseTagMarketView> implements Unbinder {
    /**
     * Non-null from construction until unbind, and unbind uses null here to detect that bindings
     * were already cleared.
     */
    protected T target;

    /**
     * These seven references are used only by unbind, to remove the click listeners attached in
     * the constructor.
     */
    private View ivFullView;
    /**
     * The range rows have no field on the target, so these references are the only way unbind can
     * reach them again.
     */
    private View rl24View;
    private View rl7View;
    private View rl30View;
    private View rl90View;
    private View rlAllView;
    private View imgTargetHelpView;

    @UiThread
    public BaseTagMarketView_ViewBinding(final T target, View source) {
        // Assigned before any lookup, although a lookup that fails throws from the constructor and
        // leaves no usable binder.
        this.target = target;

        // Each findRequired lookup throws with the given description text when the id is absent
        // from source, so the layout must contain every one of these ids.
        target.coin_market_view = Utils.findRequiredViewAsType(source, R.id.coin_market_view, "field 'coin_market_view'", CoinMarketView.class);
        target.fl_progress = Utils.findRequiredView(source, R.id.fl_progress, "field 'fl_progress'");
        target.ll_title = Utils.findRequiredView(source, R.id.ll_title, "field 'll_title'");
        target.layout_pop = Utils.findRequiredView(source, R.id.layout_pop, "field 'layout_pop'");
        target.tv_pop_price = Utils.findRequiredViewAsType(source, R.id.tv_pop_price, "field 'tv_pop_price'", TextView.class);
        target.tv_pop_time = Utils.findRequiredViewAsType(source, R.id.tv_pop_time, "field 'tv_pop_time'", TextView.class);
        target.tv_pop_flash = Utils.findRequiredViewAsType(source, R.id.tv_pop_flash, "field 'tv_pop_flash'", TextView.class);
        target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", AutoResizeTextView.class);
        target.tv_pct = Utils.findRequiredViewAsType(source, R.id.tv_pct, "field 'tv_pct'", TextView.class);

        View view;
        // iv_full is both a field and a click source, so it is found once without a type, cast for
        // the field, and reused for the listener.
        view = Utils.findRequiredView(source, R.id.iv_full, "field 'iv_full' and method 'onClick'");
        target.iv_full = Utils.castView(view, R.id.iv_full, "field 'iv_full'", ImageView.class);
        ivFullView = view;
        // The debouncing listener ignores clicks that arrive before its re-enable post has run, so
        // rapid taps reach the target once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed through so the target can tell iv_full and
                // img_target_help apart, since both share onClick.
                target.onClick(p0);
            }
        });

        target.tv_24 = Utils.findRequiredViewAsType(source, R.id.tv_24, "field 'tv_24'", TextView.class);
        target.line_24 = Utils.findRequiredView(source, R.id.line_24, "field 'line_24'");
        target.tv_7 = Utils.findRequiredViewAsType(source, R.id.tv_7, "field 'tv_7'", TextView.class);
        target.line_7 = Utils.findRequiredView(source, R.id.line_7, "field 'line_7'");
        target.tv_30 = Utils.findRequiredViewAsType(source, R.id.tv_30, "field 'tv_30'", TextView.class);
        target.line_30 = Utils.findRequiredView(source, R.id.line_30, "field 'line_30'");
        target.tv_90 = Utils.findRequiredViewAsType(source, R.id.tv_90, "field 'tv_90'", TextView.class);
        target.line_90 = Utils.findRequiredView(source, R.id.line_90, "field 'line_90'");
        target.tv_all = Utils.findRequiredViewAsType(source, R.id.tv_all, "field 'tv_all'", TextView.class);
        target.line_all = Utils.findRequiredView(source, R.id.line_all, "field 'line_all'");
        target.tv_trade_high_24h = Utils.findRequiredViewAsType(source, R.id.tv_trade_high_24h, "field 'tv_trade_high_24h'", AutoResizeTextView.class);
        target.tv_trade_low_24h = Utils.findRequiredViewAsType(source, R.id.tv_trade_low_24h, "field 'tv_trade_low_24h'", AutoResizeTextView.class);
        target.tv_trade_money_24h = Utils.findRequiredViewAsType(source, R.id.tv_trade_money_24h, "field 'tv_trade_money_24h'", AutoResizeTextView.class);

        // All five range rows route to the same onClickTime, so the handler can only distinguish
        // them by the passed view, and each row needs its own id.
        view = Utils.findRequiredView(source, R.id.rl_24, "method 'onClickTime'");
        rl24View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTime(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_7, "method 'onClickTime'");
        rl7View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTime(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_30, "method 'onClickTime'");
        rl30View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTime(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_90, "method 'onClickTime'");
        rl90View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTime(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_all, "method 'onClickTime'");
        rlAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTime(p0);
            }
        });

        // The help icon has no field on the target and is bound only for its click.
        view = Utils.findRequiredView(source, R.id.img_target_help, "method 'onClick'");
        imgTargetHelpView = view;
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
        // Guards against a double unbind, which would otherwise fail on the listener views nulled
        // by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        // Nulling the fields drops the target's references to the views, so the target does not
        // keep the view hierarchy alive after unbind.
        target.coin_market_view = null;
        target.fl_progress = null;
        target.ll_title = null;
        target.layout_pop = null;
        target.tv_pop_price = null;
        target.tv_pop_time = null;
        target.tv_pop_flash = null;
        target.tv_price = null;
        target.tv_pct = null;
        target.iv_full = null;
        target.tv_24 = null;
        target.line_24 = null;
        target.tv_7 = null;
        target.line_7 = null;
        target.tv_30 = null;
        target.line_30 = null;
        target.tv_90 = null;
        target.line_90 = null;
        target.tv_all = null;
        target.line_all = null;
        target.tv_trade_high_24h = null;
        target.tv_trade_low_24h = null;
        target.tv_trade_money_24h = null;

        // Each listener captures the target, so clearing them breaks the link from the views back
        // to the target.
        ivFullView.setOnClickListener(null);
        ivFullView = null;
        rl24View.setOnClickListener(null);
        rl24View = null;
        rl7View.setOnClickListener(null);
        rl7View = null;
        rl30View.setOnClickListener(null);
        rl30View = null;
        rl90View.setOnClickListener(null);
        rl90View = null;
        rlAllView.setOnClickListener(null);
        rlAllView = null;
        imgTargetHelpView.setOnClickListener(null);
        imgTargetHelpView = null;

        // Cleared last, so the guard above trips on any later call.
        this.target = null;
    }
}
