package io.ixrizo.community.widget.indicator;

import android.content.Context;

import io.ixrizo.community.utils.UIUtils;

/**
 * Tabs of a tag's detail page (its posts, market and the other sections the tag type has), with
 * wider spacing than MemberDetailNavigatorAdapter.
 */
public class TagDetailNavigatorAdapter extends MemberDetailNavigatorAdapter {

    public TagDetailNavigatorAdapter(String[] titles) {
        super(titles);
    }

    @Override
    protected TagIndicatorTitleView createTitleView(Context context) {
        TagIndicatorTitleView titleView = new TagIndicatorTitleView(context);
        titleView.setPadding(UIUtils.dpToPx(16), 0, UIUtils.dpToPx(16), 0);
        return titleView;
    }
}
