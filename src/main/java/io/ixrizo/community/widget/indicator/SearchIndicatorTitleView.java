package io.ixrizo.community.widget.indicator;

import android.content.Context;

/**
 * Tab title of the result lists (search, airdrops): a TagIndicatorTitleView in the main colour
 * when selected and grey otherwise, with the number of results as crumb.
 */
public class SearchIndicatorTitleView extends TagIndicatorTitleView {

    public SearchIndicatorTitleView(Context context) {
        super(context);
    }
}
