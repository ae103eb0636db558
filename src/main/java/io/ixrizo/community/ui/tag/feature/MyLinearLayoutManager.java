package io.ixrizo.community.ui.tag.feature;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical layout manager for the featured-content list, which sits inside the featured page's
 * scroll view: the list lays out all its rows and never scrolls by itself, so a drag scrolls the
 * whole page (banner, grid, games and content) as one.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
