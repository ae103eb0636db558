/*
 * Feeds a view pager one browse fragment per ImageJson in the list given at construction. getCount
 * is the list size, and getItem builds a fresh fragment for the entry at that position.
 */
package io.ixrizo.community.ui.mediabrowse;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import io.ixrizo.community.json.ImageJson;

import java.util.List;

public class MediaBrowsePagerAdapter extends FragmentPagerAdapter {
    private List<ImageJson> imgs;

    public MediaBrowsePagerAdapter(FragmentManager fm, List<ImageJson> imgs) {
        super(fm);
        this.imgs = imgs;
    }

    public MediaBrowsePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Type 1 opens the GIF fragment with raw_url; every other type gets the still-image
        // fragment.
        if (imgs.get(position).type == 1) {
            return GifBrowseFragment.newInstance(imgs.get(position).raw_url);
        } else {
            // BMP images are shown through their thumbnail
            if (TextUtils.isEmpty(imgs.get(position).view_Url) || !imgs.get(position).view_Url.contains(".bmp")) {
                return ImageBrowseFragment.newInstance(imgs.get(position).view_Url);
            } else {
                return ImageBrowseFragment.newInstance(imgs.get(position).thumb_url);
            }
        }
    }

    @Override
    public int getCount() {
        return imgs.size();
    }
}
