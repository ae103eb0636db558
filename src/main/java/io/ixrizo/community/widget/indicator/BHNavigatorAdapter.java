/*
 * Builds a tab strip with one padded title view per string and a rounded line indicator under
 * them, optionally linked to a ViewPager. Each title reads the pager's current item once, when it
 * is built, to choose its selected or normal look. A click moves the pager to that tab. Badge
 * counts live in crumbData, keyed by title text. setCrumbCount stores a count and calls
 * notifyDataSetChanged, so title views are requested again and pick it up. registerViewPager must
 * run before titles are built for selection and clicks to work.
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

public class BHNavigatorAdapter extends CommonNavigatorAdapter {
    /**
     * Keyed by title text, so two tabs with the same title show the same badge count.
     */
    private HashMap<String, Integer> crumbData = new HashMap<>();
    private ViewPager mViewPager;
    private int count;
    private List<String> titles;
    public BHNavigatorAdapter(List<String> titles) {
        // A null or empty list leaves count at 0 and titles null, so getTitleView cannot be used
        // in that state.
        if (titles == null || (titles != null && titles.size() == 0)) {
            this.count = 0;
        } else {
            this.count = titles.size();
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
        SearchIndicatorTitleView titleView = new SearchIndicatorTitleView(context);
        titleView.setPadding(UIUtils.dpToPx(17.0F), 0, UIUtils.dpToPx(17.0F), 0);
        titleView.setText(titles.get(index));
        // Selection is decided only here, at build time. Later page changes must reach the view
        // through its onSelected and onDeselected calls.
        if (mViewPager != null && mViewPager.getCurrentItem() == index) {
            titleView.onSelected(index, getCount());
        } else {
            titleView.onDeselected(index, getCount());
        }
        // A title with no stored entry keeps the view's default badge.
        Integer crumbCount = crumbData.get(titles.get(index));
        if (crumbCount != null) {
            titleView.setCrumbCount(crumbCount);
        }
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing while no pager is registered.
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
        indicator.setMode(2);
        indicator.setColors(SkinCompatResources.getInstance().getColor(R.color.CM));
        // The same 3dp value is used as both the line height and the corner radius.
        float roundRadius = UIUtils.dpToPx(3.0F);
        indicator.setLineWidth(UIUtils.dpToPx(34.0F));
        indicator.setLineHeight(roundRadius);
        indicator.setRoundRadius(roundRadius);
        return indicator;
    }

    @Override
    public float getTitleWeight(int index) {
        // Every tab gets weight 1, so the tabs share space equally.
        return 1.0f;
    }

    /**
     * 设置指示器title旁边角标信息
     *
     * @param title      指示器title
     * @param crumbCount 角标数
     */
    public void setCrumbCount(String title, int crumbCount) {
        // A later call for the same title replaces the earlier count.
        crumbData.put(title, crumbCount);
        notifyDataSetChanged();
    }
}
