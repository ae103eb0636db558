package io.ixrizo.community.widget.indicator;

import android.content.Context;

import io.ixrizo.community.utils.UIUtils;

/**
 * Tabs of the search result pages (all, posts, users, tags): SearchIndicatorTitleViews with the
 * line under the current one.
 */
public class SearchNavigatorAdapter extends MemberDetailNavigatorAdapter {

    public SearchNavigatorAdapter(String[] titles) {
        super(titles);
    }

    @Override
    protected TagIndicatorTitleView createTitleView(Context context) {
        SearchIndicatorTitleView titleView = new SearchIndicatorTitleView(context);
        titleView.setPadding(UIUtils.dpToPx(8), 0, UIUtils.dpToPx(8), 0);
        return titleView;
    }
}
