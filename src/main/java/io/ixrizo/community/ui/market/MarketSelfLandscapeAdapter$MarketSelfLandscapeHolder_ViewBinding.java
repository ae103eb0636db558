/*
 * Fills each annotated view field of the landscape market row holder with the view found by id in
 * that row's inflated layout, and clears the fields again on unbind. The constructor looks up all
 * seventeen views at once, so a layout that lacks any of these ids fails as soon as the row is
 * bound, not when the field is first used. Unbind reverses the constructor and may run only once
 * per binding instance.
 */
package io.ixrizo.community.ui.market;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.AutoResizeTextView;
import io.ixrizo.community.widget.ConflictHorizontalScrollView;
import io.ixrizo.community.widget.WebImageView;

public class MarketSelfLandscapeAdapter$MarketSelfLandscapeHolder_ViewBinding<T extends MarketSelfLandscapeAdapter.MarketSelfLandscapeHolder>
    implements Unbinder {
    /**
     * Holder whose fields this binding fills. Unbind sets it to null, and that null is how a
     * second unbind call is detected.
     */
    protected T target;

    @UiThread
    public MarketSelfLandscapeAdapter$MarketSelfLandscapeHolder_ViewBinding(T target,
                                                                            View source) {
        this.target = target;

        // The quoted field name is passed so that a lookup failure names the missing field.
        // findRequiredViewAsType also casts the found view to the given class.
        target.wiv_cover = Utils.findRequiredViewAsType(source, R.id.wiv_cover, "field \'wiv_cover\'", WebImageView.class);
        target.tv_from_coin = Utils.findRequiredViewAsType(source, R.id.tv_from_coin, "field \'tv_from_coin\'", TextView.class);
        target.tv_to_coin = Utils.findRequiredViewAsType(source, R.id.tv_to_coin, "field \'tv_to_coin\'", TextView.class);
        target.tv_exchange_name = Utils.findRequiredViewAsType(source, R.id.tv_exchange_name, "field \'tv_exchange_name\'", TextView.class);
        target.tv_from_coin_ch_name = Utils.findRequiredViewAsType(source, R.id.tv_from_coin_ch_name, "field \'tv_from_coin_ch_name\'", TextView.class);
        target.tv_from_price = Utils.findRequiredViewAsType(source, R.id.tv_from_price, "field \'tv_from_price\'", AutoResizeTextView.class);
        target.tv_to_price = Utils.findRequiredViewAsType(source, R.id.tv_to_price, "field \'tv_to_price\'", AutoResizeTextView.class);
        target.tv_percent = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field \'tv_percent\'", AutoResizeTextView.class);
        target.tv_volume = Utils.findRequiredViewAsType(source, R.id.tv_volume, "field \'tv_volume\'", AutoResizeTextView.class);
        target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field \'tv_amount\'", AutoResizeTextView.class);
        target.tv_tun = Utils.findRequiredViewAsType(source, R.id.tv_tun, "field \'tv_tun\'", AutoResizeTextView.class);
        target.tv_total_value = Utils.findRequiredViewAsType(source, R.id.tv_total_value, "field \'tv_total_value\'", AutoResizeTextView.class);
        target.tv_turn_volume = Utils.findRequiredViewAsType(source, R.id.tv_turn_volume, "field \'tv_turn_volume\'", AutoResizeTextView.class);
        target.scroll_view = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field \'scroll_view\'", ConflictHorizontalScrollView.class);
        // These three views are looked up without a cast because their holder fields are declared
        // as plain View.
        target.divider_line = Utils.findRequiredView(source, R.id.divider_line, "field \'divider_line\'");
        target.view_left_top = Utils.findRequiredView(source, R.id.view_left_top, "field \'view_left_top\'");
        target.view_left_bottom = Utils.findRequiredView(source, R.id.view_left_bottom, "field \'view_left_bottom\'");
    }

    @CallSuper
    @Override
    public void unbind() {
        // The field is copied into a local first, so the null check and all the clearing below act
        // on the same holder.
        T target = this.target;
        if (target == null) {
            // A second unbind, or an unbind after the target was cleared, ends here instead of
            // silently doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.wiv_cover = null;
        target.tv_from_coin = null;
        target.tv_to_coin = null;
        target.tv_exchange_name = null;
        target.tv_from_coin_ch_name = null;
        target.tv_from_price = null;
        target.tv_to_price = null;
        target.tv_percent = null;
        target.tv_volume = null;
        target.tv_amount = null;
        target.tv_tun = null;
        target.tv_total_value = null;
        target.tv_turn_volume = null;
        target.scroll_view = null;
        target.divider_line = null;
        target.view_left_top = null;
        target.view_left_bottom = null;

        // Dropping the holder last lets the check above reject any later unbind call.
        this.target = null;
    }
}
