/*
 * Shows two user-list pages for one post id in a ViewPager, with a tab indicator above it. The id
 * arrives through the "pid" extra that open() puts on the Intent. initViews reads the id, gives
 * each page a FlashBBFragment built from it, and connects the indicator to the pager. The activity
 * listens to the pager itself and forwards each scroll callback to the indicator so the tab
 * highlight follows swipes. It also turns swipe-back on or off depending on which page is showing.
 */
package io.ixrizo.community.ui.member;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeBackPage;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.widget.indicator.CommonNavigator;
import io.ixrizo.community.widget.indicator.MagicIndicator;
import io.ixrizo.community.widget.indicator.MemberDetailNavigatorAdapter;

public class FlashBBActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    @BindView(R.id.indicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.tv_title)
    TextView tv_title;

    private MemberDetailNavigatorAdapter navigatorAdapter;
    /**
     * The two tab labels; their count is also the page count and decides which page counts as the
     * last one.
     */
    private String[] titles = new String[]{"利好","利空"};
    private String pid;

    public static void open(Context context, String pid) {
        Intent intent = new Intent(context, FlashBBActivity.class);
        intent.putExtra("pid",pid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_flash_bb;
    }

    @Override
    protected void initViews() {
        tv_title.setText(getResources().getString(R.string.flash_bb_people));
        // pid is read here, before any page exists, because getItem passes it to every fragment it
        // creates.
        pid = getIntent().getStringExtra("pid");

        FlashPagerAdapter pagerAdapter = new FlashPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        navigatorAdapter = new MemberDetailNavigatorAdapter(titles);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);


        viewPager.addOnPageChangeListener(this);
        navigatorAdapter.registerViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both fragments attached while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (magicIndicator != null) {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (magicIndicator != null) {
            magicIndicator.onPageSelected(position);
        }
        if (useSwipeBack()){
            SwipeBackPage page = SwipeBackHelper.getCurrentPage(this);
            if (page != null){
                // Swipe-back is enabled on every page except the last: with two titles, selecting
                // position 1 disables it and returning to position 0 enables it again.
                if (position == titles.length-1){
                    page.setSwipeBackEnable(false);
                }else {
                    page.setSwipeBackEnable(true);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (magicIndicator != null) {
            magicIndicator.onPageScrollStateChanged(state);
        }
    }

    @OnClick(R.id.iv_back)
    public void onClick(View view) {
        finish();
    }

    class FlashPagerAdapter extends FragmentPagerAdapter {

        public FlashPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 creates a fragment with type 1 and every other position one with type -1;
            // both share the same pid.
            return position == 0 ? FlashBBFragment.newInstance(pid, 1) : FlashBBFragment.newInstance(pid, -1);
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
