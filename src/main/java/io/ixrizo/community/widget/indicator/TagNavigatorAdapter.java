/*
 * Builds the tab strip for a pager navigator: one clickable title view per string in the list,
 * plus a line indicator. A ViewPager may be registered. Its current item decides which title
 * starts selected when a view is built, and clicks on a title move it. Badge counts are kept per
 * title string and are pushed in through setCrumbCount.
 */
package io.ixrizo.community.widget.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;

import java.util.HashMap;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class TagNavigatorAdapter extends CommonNavigatorAdapter {

    private List<String> titles;
    /**
     * Fixed at construction from the list size, so later changes to the list do not update it.
     */
    private int count;
    private ViewPager mViewPager;
    private HashMap<String, Integer> crumbData = new HashMap<>();

    public TagNavigatorAdapter(List<String> titles) {
        // A null or empty list leaves titles null and makes getCount report 0.
        if (titles == null || titles.size() == 0) {
            count = 0;
        } else {
            count = titles.size();
            this.titles = titles;
        }
    }

    public void registerViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public void unregisterViewPager() {
        mViewPager = null;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        TagIndicatorTitleView titleView = new TagIndicatorTitleView(context);
        titleView.setPadding(UIUtils.dpToPx(12), 0, UIUtils.dpToPx(12), 0);

        titleView.setSelectedColor(context.getResources().getColor(R.color.CM));
        titleView.setNormalColor(context.getResources().getColor(R.color.CT_2));
        titleView.setText(titles.get(index));

        // With no pager registered, every title is built deselected.
        if (mViewPager != null && mViewPager.getCurrentItem() == index) {
            titleView.onSelected(index, getCount());
        } else {
            titleView.onDeselected(index, getCount());
        }

        // Counts are keyed by title text, so duplicate titles share one badge.
        Integer crumbCount = crumbData.get(titles.get(index));
        if (crumbCount != null) {
            titleView.setCrumbCount(crumbCount);
        }

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager is read at click time, so after unregisterViewPager clicks do nothing.
                // Passing false jumps to the page without a smooth scroll.
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(index, false);
                }
            }
        });

        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
        linePagerIndicator.setMode(2);
        // The colour comes from the skin library, so it follows the active skin, while the title
        // colours come from plain context resources.
        linePagerIndicator.setColors(SkinCompatResources.getInstance().getColor(R.color.CM));
        float mLineHeight = UIUtils.dpToPx(0);
        linePagerIndicator.setLineWidth(0);
        linePagerIndicator.setLineHeight(mLineHeight);
        linePagerIndicator.setRoundRadius(mLineHeight);

        return linePagerIndicator;
    }

    @Override
    public float getTitleWeight(int index) {
        return 1;
    }

    /**
     * Replaces any earlier count for this title, then notifies observers. getTitleView reads
     * crumbData each time it builds a view.
     */
    public void setCrumbCount(String title, int crumbCount) {
        crumbData.put(title, crumbCount);
        notifyDataSetChanged();
    }
}
