/*
 * Supplies the pages for a ViewPager banner. Each position is mapped back onto the banner list by
 * modulo, and each page is a new image view. That view loads the banner image at screen width by
 * 40 percent of it, and opens the banner's scheme link when tapped. Pages are created and added to
 * the container on demand, and removed when the pager discards them.
 */
package io.ixrizo.community.ui.tag.feature;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.melsania.image.loader.FrescoLoader;

import io.ixrizo.community.json.ad.BannerJson;
import io.ixrizo.community.utils.OpenActivityUtils;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.WebImageView;

import java.util.List;

public class FeatureBannerAdapter extends PagerAdapter {

	/**
	 * May be null or empty; then the count is zero and no page is requested.
	 */
	private List<BannerJson> list;
	
	public FeatureBannerAdapter(List<BannerJson> list) {
		this.list = list;
	}

	// The list is repeated so the pager can keep scrolling in a loop.
	@Override
	public int getCount() {
		// Example: 3 banners give 15000 positions, so the pager can run far in either direction
		// from the middle.
		return (list == null || list.isEmpty()) ? 0 : (list.size() * 5000);
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		// Each page object is the view itself, so an identity check is enough.
		return view == object;
	}

	@Override
	@NonNull
	public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
		// Example: position 7 with 3 banners maps to data index 1.
		int dataPosition = position % list.size();
		
		WebImageView iv = new WebImageView(container.getContext());
		LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		BannerJson bannerJson = list.get(dataPosition);
		// A null entry still gets an empty view added, so the pager receives an object for that
		// slot.
		if (bannerJson != null) {
			FrescoLoader.with().url(bannerJson.img_url).resize(UIUtils.getScreenWidth(), (int)(UIUtils.getScreenWidth() * 0.4)).into(iv);
			iv.setLayoutParams(ivParams);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(bannerJson.scheme_url)) {
						OpenActivityUtils.handleUri(container.getContext(), Uri.parse(bannerJson.scheme_url), false);
					}
				}
			});
		}
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}
}
