/*
 * Drives a looping, auto-scrolling banner with a row of indicator bars. initBanner installs a
 * FeatureBannerAdapter and jumps to a middle position aligned to the first banner. It sizes the
 * pager to screen width by two fifths and builds one indicator per banner. With more than one
 * banner it schedules a runnable that tries to advance a page every three seconds. The holder
 * listens to its own pager: each page selection records the time, which the runnable checks so it
 * holds off after a recent change, and each selection updates the highlighted indicator. The
 * runnable reposts itself on the indicator container, so onDestroy must be called to stop the
 * loop.
 */
package io.ixrizo.community.ui.tag.feature;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import io.ixrizo.community.R;
import io.ixrizo.community.json.ad.BannerJson;
import io.ixrizo.community.utils.UIUtils;

import java.util.List;

public class FeatureBannerHolder implements ViewPager.OnPageChangeListener {

	private ViewPager banner_viewpager;
	private LinearLayout banner_indicator_container;
	private Context mContext;
	/**
	 * Number of real banners. It is zero until initBanner gets a non-empty list, and while it is
	 * zero onPageSelected skips indicator updates.
	 */
	private int bannerSize;
	/**
	 * Time of the last page selection in milliseconds, whether it came from a swipe or from the
	 * loop itself.
	 */
	private long lastTime;
	private FeatureBannerAdapter bannerAdapter;
	private static final int BANNER_LOOP_TIME = 3000;
	public FeatureBannerHolder(Context context, ViewPager viewPager, LinearLayout indicator_container) {
		mContext = context;
		banner_viewpager = viewPager;
		banner_indicator_container = indicator_container;
		banner_viewpager.addOnPageChangeListener(this);
	}

	public void initBanner(List<BannerJson> list) {
		// Removes any pending loop first, so repeated calls do not stack up loops.
		banner_indicator_container.removeCallbacks(bannerLoopRunnable);
		if (list == null || list.isEmpty()) {
			banner_viewpager.setVisibility(View.GONE);
			banner_indicator_container.removeAllViews();
		} else {
			banner_viewpager.setVisibility(View.VISIBLE);;
			banner_indicator_container.setVisibility(View.VISIBLE);
			bannerAdapter = new FeatureBannerAdapter(list);
			banner_viewpager.setAdapter(bannerAdapter);
			bannerSize = list.size();
			// Example: 3 banners give 15000 pages and a middle of 7500; 7500 % 3 is 0, so the
			// pager starts on banner 0 with thousands of pages on each side.
			int middle = bannerAdapter.getCount() / 2;
			banner_viewpager.setCurrentItem(middle - middle % bannerSize, false);
			// Casts to LinearLayout params, so the pager must sit in a LinearLayout.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner_viewpager.getLayoutParams();
			int screenWidth = UIUtils.getScreenWidth();
			layoutParams.width = screenWidth;
			// Height is 40 percent of width, the same ratio the adapter asks for when loading
			// images.
			layoutParams.height = (int)(screenWidth * 2 / 5F);
			banner_viewpager.setLayoutParams(layoutParams);
			initBannerIndicator();
			if (bannerSize > 1) {
				banner_indicator_container.postDelayed(bannerLoopRunnable, BANNER_LOOP_TIME);
			} else {
				// A single banner shows no indicator and does not auto-scroll.
				banner_indicator_container.removeAllViews();
			}
			// Highlights the indicator for the starting page. With one banner the container is
			// empty, and the range check turns this into a no-op.
			setBannerIndicatorSelect(banner_viewpager.getCurrentItem() % bannerSize);
		}
	}

	private void initBannerIndicator() {
		banner_indicator_container.removeAllViews();
		for (int i = 0; i < bannerSize; i++) {
			View view = new View(mContext);
			view.setBackgroundResource(R.drawable.feature_banner_indicator_selector);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dpToPx(12), UIUtils.dpToPx(2));
			params.setMargins(0, 0, UIUtils.dpToPx(4), 0);
			view.setLayoutParams(params);
			banner_indicator_container.addView(view);
		}
	}

	private void setBannerIndicatorSelect(int position) {
		// Out-of-range positions are ignored, and so is any call while the container is empty.
		if (position < 0 || position >= banner_indicator_container.getChildCount()) {
			return;
		}
		for (int i = 0; i < banner_indicator_container.getChildCount(); i++) {
			banner_indicator_container.getChildAt(i).setSelected(false);
		}
		banner_indicator_container.getChildAt(position).setSelected(true);
	}

	// Advances the banner unless the user changed the page during the last interval.
	private Runnable bannerLoopRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Skips the advance if a page was selected within the last three seconds, but
				// still reposts so the loop keeps going.
				if (System.currentTimeMillis() - lastTime > BANNER_LOOP_TIME) {
					int bannerPosition = banner_viewpager.getCurrentItem();
					// Wraps to page 0 after the last position; otherwise it moves one step, and
					// setCurrentItem without a flag animates the move.
					if (bannerPosition == bannerAdapter.getCount() -1) {
						bannerPosition = 0;
					} else {
						bannerPosition += 1;
					}
					banner_viewpager.setCurrentItem(bannerPosition);
				}
				banner_indicator_container.postDelayed(bannerLoopRunnable, BANNER_LOOP_TIME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Recording the time here lets the loop wait after a swipe.
		lastTime = System.currentTimeMillis();
		if (bannerSize != 0) {
			setBannerIndicatorSelect(position % bannerSize);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public void onDestroy() {
		if (banner_indicator_container != null)
		banner_indicator_container.removeCallbacks(bannerLoopRunnable);
	}
}
