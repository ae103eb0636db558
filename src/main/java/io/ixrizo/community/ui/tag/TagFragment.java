package io.ixrizo.community.ui.tag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import io.ixrizo.community.R;
import io.ixrizo.community.api.ad.AdService;
import io.ixrizo.community.api.tag.TagService;
import io.ixrizo.community.json.ad.BannerDataJson;
import io.ixrizo.community.json.ad.BannerJson;
import io.ixrizo.community.json.my.BadgeJson;
import io.ixrizo.community.json.tag.TagGroupDataJson;
import io.ixrizo.community.json.tag.TagGroupJson;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.follow.FollowTagsFragment;
import io.ixrizo.community.ui.guide.BannerViewHolder;
import io.ixrizo.community.ui.my.MsgActivity;
import io.ixrizo.community.ui.my.event.RefreshRingEvent;
import io.ixrizo.community.ui.post.event.TagRefreshEvent;
import io.ixrizo.community.ui.search.SearchActivity;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.BHSwipeRefreshLayout;
import io.ixrizo.community.widget.indicator.CommonNavigator;
import io.ixrizo.community.widget.indicator.MagicIndicator;
import io.ixrizo.community.widget.indicator.TagNavigatorAdapter;
import io.ixrizo.community.widget.mzbanner.MZBannerView;
import io.ixrizo.community.widget.mzbanner.holder.MZHolderCreator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 兴趣部落
 */
public class TagFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    @BindView(R.id.iv_create)
    View iv_create;
    @BindView(R.id.tv_search)
    TextView tv_search;
    @BindView(R.id.tv_notify_count)
    TextView tv_notify_count;

    @BindView(R.id.indicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.refreshlayout)
    BHSwipeRefreshLayout refreshlayout;
    @BindView(R.id.banner)
    MZBannerView banner;

    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.ll_msg_search)
    View ll_msg_search;

    private BadgeJson badgeJson;
    private List<BannerJson> mBannerList;

    /**
     * Index 0 is always "我的", followed by one title per group, so once pages are built,
     * titles.size() equals list.size() + 1.
     */
    private List<String> titles = new ArrayList<>();
    private TagNavigatorAdapter navigatorAdapter;
    TagPagerAdapter adapter;
    private int pageGeneration;
    /**
     * Null until the first successful group load.
     */
    private List<TagGroupJson> list;

    public static TagFragment newInstance() {
        TagFragment fragment = new TagFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_tag, null);
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        iv_create.setVisibility(View.GONE);
        ll_msg_search.setVisibility(View.GONE);
        // The cast assumes the search field's parent is a LinearLayout; other parent types throw
        // ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_search.getLayoutParams();
        layoutParams.rightMargin = UIUtils.dpToPx(15);
        tv_search.setLayoutParams(layoutParams);

        // A pull does not reload directly; it posts TagRefreshEvent, which refreshTag below
        // handles for this fragment.
        refreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                EventBus.getDefault().post(new TagRefreshEvent());
            }
        });

        refreshlayout.bindAppBarLayout(appbar);

        adapter = new TagPagerAdapter(getChildFragmentManager());

        refreshGroup();
    }

    private void refreshGroup(){
        HttpEngine.getInstance().create(TagService.class)
                .tagGroups()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TagGroupDataJson>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        refreshlayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshlayout.setRefreshing(false);
                            }
                        },500);
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }
                    @Override
                    public void onNext(TagGroupDataJson tagGroupDataJson) {
                        // The spinner is cleared half a second later, not at once, whatever the
                        // reply holds.
                        refreshlayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshlayout.setRefreshing(false);
                            }
                        },500);
                        // Pages are rebuilt only on the first load or when the number of groups
                        // changes. A reply with the same count but different groups keeps the
                        // current tabs and pages.
                        if(tagGroupDataJson!=null&&(list==null||list.size()!=tagGroupDataJson.list.size())){
                            initPages(tagGroupDataJson.list);
                        }
                    }
                });
    }

    class TagPagerAdapter extends FragmentPagerAdapter {

        public TagPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the fixed "我的" page; every later position maps to the group one index
            // earlier in list, because titles carries that extra leading entry.
            return position == 0 ? FollowTagsFragment.newInstance() : TagGidFragment.newInstance(list.get(position-1).gid, 2);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public long getItemId(int position) {
            return ((long) pageGeneration << 32) | position;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTag(TagRefreshEvent event) {
        // The app bar is expanded first; the spinner and reload follow 300 ms later.
        appbar.setExpanded(true);

        refreshlayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshlayout.setRefreshing(true);
                refreshGroup();
            }
        },300);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshRing(RefreshRingEvent event) {
        if(event.badgeJson!=null){
            setRing(event.badgeJson);
        }
    }

    public void setRing(BadgeJson badgeJson){
        this.badgeJson = badgeJson;
        // The badge is the sum of the four unread counters; for example, 60 + 30 + 10 + 5 = 105 is
        // shown as "99+".
        int ring = badgeJson.new_likes_to_me+badgeJson.new_cmt_to_me+badgeJson.new_notices_to_me+badgeJson.new_at_to_me;
        if(ring > 0){
            tv_notify_count.setVisibility(View.VISIBLE);
            String point = ring>99?"99+":String.valueOf(ring);
            tv_notify_count.setText(point);
        }else{
            // INVISIBLE keeps the badge's space in the layout, so the ring icon does not shift
            // when the count drops to zero.
            tv_notify_count.setVisibility(View.INVISIBLE);
        }
    }

    private void loadBanner(){
        HttpEngine.getInstance().create(AdService.class)
                .tagBanner()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BannerDataJson>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        refreshlayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshlayout.setRefreshing(false);
                            }
                        },500);
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }
                    @Override
                    public void onNext(BannerDataJson bannerDataJson) {
                        refreshlayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshlayout.setRefreshing(false);
                            }
                        },500);
                        initBanner(bannerDataJson.list);
                    }
                });
    }

    private void initBanner(List<BannerJson> list){
        if(list!=null && !list.isEmpty()){
            banner.setVisibility(View.VISIBLE);
            if(mBannerList!=null) {
                boolean isSame = true;
                for(BannerJson bannerJson:list){
                    if(!mBannerList.contains(bannerJson)){
                        isSame = false;
                        break;
                    }
                }
                // Skip the rebuild when every new item is already shown and the sizes match, so
                // the running carousel is not reset by an identical reply.
                if(isSame && list.size() == mBannerList.size()){
                    return;
                }
            }

            // A single banner is padded to three copies and two banners to four (A, B, A, B). The
            // list is extended in place, so setPages always receives at least three entries.
            if(list.size()==1) {
                BannerJson bannerJson = list.get(0);
                list.add(bannerJson);
                list.add(bannerJson);
            }else if(list.size()==2){
                BannerJson bannerJson1 = list.get(0);
                BannerJson bannerJson2 = list.get(1);
                list.add(bannerJson1);
                list.add(bannerJson2);
            }

            mBannerList = list;
            ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
            // Height is 40% of 80% of the screen width; for example, 1080 px gives 864 × 0.4 =
            // 345.6, truncated to 345 px.
            layoutParams.height = (int)(UIUtils.getScreenWidth() * 0.8d * 0.4f);
            banner.setLayoutParams(layoutParams);
            banner.setIndicatorVisible(false);
            banner.setPages(list, new MZHolderCreator<BannerViewHolder>() {
                @Override
                public BannerViewHolder createViewHolder() {
                    return new BannerViewHolder();
                }
            });
            if (!banner.isPlay()) {
                banner.start();
            }
        }else{
            banner.setVisibility(View.GONE);
        }
    }

    private void initPages(List<TagGroupJson> list){
        this.list = list;
        titles.clear();
        titles.add("我的");
        if(list!=null) {
            for(TagGroupJson group :list){
                titles.add(group.name);
            }
        }

        pageGeneration++;
        viewPager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive, so switching nearby tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(4);
        navigatorAdapter = new TagNavigatorAdapter(titles);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        navigatorAdapter.registerViewPager(viewPager);
    }

    @OnClick({R.id.fl_ring,R.id.tv_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_ring:
                // Tapping the ring does nothing until a badge has arrived through refreshRing.
                if(badgeJson!=null) {
                    MsgActivity.open(getActivity(),badgeJson);
                }
                break;
            case R.id.tv_search:
                SearchActivity.open(getActivity());
                break;
        }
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
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (magicIndicator != null) {
            magicIndicator.onPageScrollStateChanged(state);
        }
    }

    private boolean isHidden;
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;

        // Hiding or showing this fragment does not notify its children, so the new state is passed
        // on to each child page by hand.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            fragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // banner stays null if the view was never bound, so the carousel is stopped only when it
        // exists.
        if(banner!=null){
            banner.destory();
        }
    }
}
