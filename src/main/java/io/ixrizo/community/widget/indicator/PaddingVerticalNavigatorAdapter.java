package io.ixrizo.community.widget.indicator;

import android.content.Context;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;

/**
 * Tabs for a vertical navigator (the tag categories beside the tag picker): each title is a padded
 * row, white and highlighted when its page is current, grey otherwise; there is no line indicator.
 */
public class PaddingVerticalNavigatorAdapter extends MemberDetailNavigatorAdapter {

    public PaddingVerticalNavigatorAdapter(String[] titles) {
        super(titles);
    }

    @Override
    protected TagIndicatorTitleView createTitleView(Context context) {
        final int selectedBackground = context.getResources().getColor(R.color.CB);
        final int normalBackground = context.getResources().getColor(R.color.CG);
        TagIndicatorTitleView titleView = new TagIndicatorTitleView(context) {
            @Override
            public void onSelected(int index, int totalCount) {
                super.onSelected(index, totalCount);
                setBackgroundColor(selectedBackground);
            }

            @Override
            public void onDeselected(int index, int totalCount) {
                super.onDeselected(index, totalCount);
                setBackgroundColor(normalBackground);
            }
        };
        titleView.setPadding(UIUtils.dpToPx(8), UIUtils.dpToPx(14), UIUtils.dpToPx(8), UIUtils.dpToPx(14));
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        return null;
    }
}
