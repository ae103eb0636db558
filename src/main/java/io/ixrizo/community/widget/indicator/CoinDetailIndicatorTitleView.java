package io.ixrizo.community.widget.indicator;

import android.content.Context;

/**
 * Tab title of the coin detail pages: a TagIndicatorTitleView with slightly smaller text.
 */
public class CoinDetailIndicatorTitleView extends TagIndicatorTitleView {

    public CoinDetailIndicatorTitleView(Context context) {
        super(context);
        setTitleTextSize(14);
    }
}
