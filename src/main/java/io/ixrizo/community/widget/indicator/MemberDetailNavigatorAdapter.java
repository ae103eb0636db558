package io.ixrizo.community.widget.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;

/**
 * Tabs from an array of titles (profile, market, followed tags, flash news): a TagIndicatorTitleView
 * per title that switches the registered pager to its page when clicked, and a short line under
 * the current one.
 */
public class MemberDetailNavigatorAdapter extends CommonNavigatorAdapter {
    protected final String[] titles;
    protected ViewPager mViewPager;

    /** A null array gives no tabs. */
    public MemberDetailNavigatorAdapter(String[] titles) {
        this.titles = titles == null ? new String[0] : titles;
    }

    public void registerViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    /** The view a title is shown in; set up by getTitleView. */
    protected TagIndicatorTitleView createTitleView(Context context) {
        TagIndicatorTitleView titleView = new TagIndicatorTitleView(context);
        titleView.setPadding(UIUtils.dpToPx(12), 0, UIUtils.dpToPx(12), 0);
        return titleView;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        TagIndicatorTitleView titleView = createTitleView(context);
        titleView.setText(titles[index]);
        if (mViewPager != null && mViewPager.getCurrentItem() == index) {
            titleView.onSelected(index, getCount());
        } else {
            titleView.onDeselected(index, getCount());
        }
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(index);
                }
            }
        });
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setColors(context.getResources().getColor(R.color.CM));
        float height = UIUtils.dpToPx(3);
        indicator.setLineWidth(UIUtils.dpToPx(20));
        indicator.setLineHeight(height);
        indicator.setRoundRadius(height);
        return indicator;
    }

    @Override
    public float getTitleWeight(int index) {
        return 1.0f;
    }
}
