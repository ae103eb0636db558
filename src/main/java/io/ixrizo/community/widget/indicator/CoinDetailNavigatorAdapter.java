/*
 * Array-based twin of the list-driven navigator adapter. It builds padded CoinDetail title views,
 * reflects the pager's current item when each one is built, and switches pages on click. It draws
 * the same rounded line indicator. Badge counts are keyed by title text. changeTitleTxt renames a
 * tab in place and rebuilds the titles through notifyDataSetChanged.
 */
package io.ixrizo.community.widget.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;

import java.util.HashMap;

import skin.support.content.res.SkinCompatResources;

public class CoinDetailNavigatorAdapter extends CommonNavigatorAdapter {
	private HashMap<String, Integer> crumbData = new HashMap<>();
	private ViewPager mViewPager;
	private int count;
	/**
	 * The caller's array is stored directly, so changeTitleTxt writes into that same array.
	 */
	private String[] titles;

	public CoinDetailNavigatorAdapter(String[] titles) {
		// A null or empty array leaves count at 0 and titles null.
		if (titles == null || (titles != null && titles.length == 0)) {
			this.count = 0;
		} else {
			this.count = titles.length;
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
		CoinDetailIndicatorTitleView titleView = new CoinDetailIndicatorTitleView(context);
		titleView.setPadding(UIUtils.dpToPx(17.0F), 0, UIUtils.dpToPx(17.0F), 0);
		titleView.setText(titles[index]);
		if (mViewPager != null && mViewPager.getCurrentItem() == index) {
			titleView.onSelected(index, getCount());
		} else {
			titleView.onDeselected(index, getCount());
		}
		// The lookup uses the current title text, so a count stored under a title no longer
		// matches after changeTitleTxt renames it.
		Integer crumbCount = crumbData.get(titles[index]);
		if (crumbCount != null) {
			titleView.setCrumbCount(crumbCount);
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
		indicator.setMode(2);
		indicator.setColors(SkinCompatResources.getInstance().getColor(R.color.CM));
		float roundRadius = UIUtils.dpToPx(3.0F);
		indicator.setLineWidth(UIUtils.dpToPx(34.0F));
		indicator.setLineHeight(roundRadius);
		indicator.setRoundRadius(roundRadius);
		return indicator;
	}

	@Override
	public float getTitleWeight(int index) {
		return 1.0f;
	}

	public void setCrumbCount(String title, int crumbCount) {
		crumbData.put(title, crumbCount);
		notifyDataSetChanged();
	}

	public void changeTitleTxt(int index, String newTitle) {
		// Indices at or past the end of the array are ignored without any rebuild.
		if (index < titles.length) {
			titles[index] = newTitle;
			notifyDataSetChanged();
		}
	}
}
