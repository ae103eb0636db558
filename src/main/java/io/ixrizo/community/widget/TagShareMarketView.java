/*
 * A TagMarketView whose setListener and onTime overrides have empty bodies, so price ticks and
 * timer calls sent to it do nothing.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import io.ixrizo.community.json.quote.PriceTickJson;
import io.ixrizo.community.widget.chart.TagMarketView;

public class TagShareMarketView extends TagMarketView {
    public TagShareMarketView(@NonNull Context context) {
        super(context);
    }

    public TagShareMarketView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TagShareMarketView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The given tick is ignored.
     */
    @Override
    public void setListener(PriceTickJson priceTickJson) {

    }

    @Override
    public void onTime() {

    }
}
