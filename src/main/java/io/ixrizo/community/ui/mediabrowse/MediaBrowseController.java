/*
 * Overlays a full-screen pager of media pages on an existing activity rather than opening a new
 * screen. The constructor does all the work at once: it inflates the browse layout, binds the
 * pager and position label, adds the layout to the activity's content view, and fills the pager
 * from mediaInfo.list starting at mediaInfo.position. A page-change listener keeps the label in
 * the form current/total.
 */
package io.ixrizo.community.ui.mediabrowse;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.ixrizo.community.R;

public class MediaBrowseController {

    private ViewGroup container;
    public  FragmentActivity activity;

    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.tv_position)
    TextView tv_position;

    public MediaInfo mediaInfo;

    /**
     * Call only after the activity has set its content view, since init adds to
     * android.R.id.content; mediaInfo and its list must be non-null.
     */
    public MediaBrowseController(FragmentActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;
        init();
    }

    private void init() {
        container = activity.findViewById(android.R.id.content);

        // Inflated with no parent, so the explicit MATCH_PARENT parameters below decide its size.
        View parentView = LayoutInflater.from(activity).inflate(R.layout.activity_media_browse, null);
        ButterKnife.bind(this, parentView);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        parentView.setLayoutParams(lp);
        container.addView(parentView);

        MediaBrowsePagerAdapter adapter = new MediaBrowsePagerAdapter(activity.getSupportFragmentManager(), mediaInfo.list);
        // ViewPager raises limits below 1 to its default of 1, so neighbouring pages are still
        // created.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(adapter);
        // The listener is added only afterwards, so the first label is set by hand: position 2 in
        // a 5-item list shows 3/5.
        viewPager.setCurrentItem(mediaInfo.position);
        tv_position.setText((mediaInfo.position + 1) + "/" + mediaInfo.list.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts the 0-based page index to 1-based, so page 0 of 4 shows 1/4.
                tv_position.setText((position + 1) + "/" + mediaInfo.list.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

}
