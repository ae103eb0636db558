/*
 * Hosts the home screen: a six-page ViewPager fed by the inner adapter, a tab indicator kept in
 * step by forwarding the pager's callbacks, a notification count and a create-post button. The
 * selected page index is saved to common preferences on each selection and restored when the view
 * is created, with page 1 as the default. Main-thread EventBus handlers jump to page 0, update the
 * notification count or open the create-post sheet. Before the create sheet opens, a saved post
 * draft is checked and the user can resume it in the editor matching its type.
 */
package io.ixrizo.community.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;

import io.ixrizo.community.R;
import io.ixrizo.community.bean.DraftInfo;
import io.ixrizo.community.event.MessageEvent;
import io.ixrizo.community.json.my.BadgeJson;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.follow.DiscoverFragment;
import io.ixrizo.community.ui.follow.FollowPostFragment;
import io.ixrizo.community.ui.follow.ProjectFragment;
import io.ixrizo.community.ui.my.MsgActivity;
import io.ixrizo.community.ui.my.event.RefreshRingEvent;
import io.ixrizo.community.ui.post.create.PostCreateImageActivity;
import io.ixrizo.community.ui.post.create.PostCreateLinkActivity;
import io.ixrizo.community.ui.post.create.PostCreateTextActivity;
import io.ixrizo.community.ui.post.create.PostCreateVoteActivity;
import io.ixrizo.community.ui.post.event.InsertHomeEvent;
import io.ixrizo.community.ui.search.SearchActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.SheetUtil;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.indicator.CommonNavigator;
import io.ixrizo.community.widget.indicator.HomeNavigatorAdapter;
import io.ixrizo.community.widget.indicator.MagicIndicator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Title order must match the page order in HomePagerAdapter.getItem, and the array length sets
     * the page count.
     */
    private String[] titles = {"关注", "推荐", "快讯", "深度", "项目", "新鲜"};
    @BindView(R.id.indicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.viewpager)
    ViewPager viewPager;

    @BindView(R.id.tv_notify_count)
    TextView tv_notify_count;
    private HomeNavigatorAdapter navigatorAdapter;
    /**
     * Last badge data passed to setRing; the ring click opens messages only once this is set.
     */
    private BadgeJson badgeJson;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HomePagerAdapter adapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        navigatorAdapter = new HomeNavigatorAdapter(titles);
        // Paired with navigatorAdapter.onDestroy in onDestroy.
        navigatorAdapter.onCreate();
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // This fragment relays scroll callbacks to the indicator in the three onPage methods
        // below.
        viewPager.addOnPageChangeListener(this);
        navigatorAdapter.registerViewPager(viewPager);
        // Restores the last page, defaulting to 1; the listener is already added, so a change here
        // can also reach onPageSelected.
        int index = AppInstances.getCommonPreference().getInt("key_home_index", 1);
        viewPager.setCurrentItem(index);
        // With six pages the farthest page is five away, so a limit of 6 keeps every page
        // fragment's view alive while paging.
        viewPager.setOffscreenPageLimit(6);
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
        // Persisted on every selection so the next onViewCreated reopens this page.
        AppInstances.getCommonPreference().edit().putInt("key_home_index", position).apply();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (magicIndicator != null) {
            magicIndicator.onPageScrollStateChanged(state);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void insert(InsertHomeEvent event) {
        if (viewPager != null) {
            // Page 0 is the followed-posts page in HomePagerAdapter.
            viewPager.setCurrentItem(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshRing(RefreshRingEvent event) {
        if (event.badgeJson != null) {
            setRing(event.badgeJson);
        }
    }

    @OnClick({R.id.fl_ring, R.id.iv_create, R.id.tv_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_ring:
                // Without badge data from setRing, tapping the ring does nothing.
                if (badgeJson != null) {
                    MsgActivity.open(getActivity(), badgeJson);
                }
                break;
            case R.id.iv_create:
                // A missing or empty draft goes straight to the create sheet; otherwise the user
                // is asked whether to resume it.
                String data = AppInstances.getCommonPreference().getString("key_post_draft", null);
                if (TextUtils.isEmpty(data)) {
                    showDialog();
                } else {
                    showUseDraft(data);
                }
                break;
            case R.id.tv_search:
                SearchActivity.open(getActivity());
                break;
        }
    }

    private void showUseDraft(String data) {
        new BHAlertDialog.Builder(getActivity())
                .setMessage("有未完成的草稿 是否继续编辑")
                .setCancel("放弃草稿", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writing an empty string counts as no draft for the iv_create check, so
                        // the prompt won't reappear.
                        AppInstances.getCommonPreference().edit().putString("key_post_draft", "").apply();
                        showDialog();
                    }
                }).setConfirm("继续编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The JSON is parsed only to read type and isText; the raw string goes to the
                // chosen editor. Types other than 2, 3 and 20 open nothing.
                DraftInfo draftInfo = JSON.parseObject(data, DraftInfo.class);
                switch (draftInfo.type) {
                    case 2:
                        PostCreateImageActivity.open(getActivity(), data);
                        break;
                    case 3:
                        if (draftInfo.isText) {
                            PostCreateTextActivity.open(getActivity(), data);
                        } else {
                            PostCreateLinkActivity.open(getActivity(), data);
                        }
                        break;
                    case 20:
                        PostCreateVoteActivity.open(getActivity(), data);
                        break;
                }
            }
        }).show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes the hidden state on to each child page fragment so the pages can react to it as
        // well.
        for (Fragment fragment: getChildFragmentManager().getFragments()) {
            fragment.onHiddenChanged(hidden);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(MessageEvent event) {
        // Only msg 1 opens the create sheet, and only while attached, since getActivity is needed
        // to show it.
        if (event.msg == 1 && isAdded()) {
            showDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Counterpart of the onCreate call made in onViewCreated.
        navigatorAdapter.onDestroy();
    }

    public void setRing(BadgeJson badgeJson) {
        this.badgeJson = badgeJson;
        // Sums four counters; e.g. 60 likes plus 50 comments gives 110, shown as 99+, while 0
        // hides the view and INVISIBLE keeps its layout space.
        int count = badgeJson.new_likes_to_me + badgeJson.new_cmt_to_me + badgeJson.new_notices_to_me + badgeJson.new_at_to_me;
        if (count > 0) {
            tv_notify_count.setVisibility(View.VISIBLE);
            String num;
            if (count > 99) {
                num = "99+";
            } else {
                num = String.valueOf(count);
            }
            tv_notify_count.setText(num);
        } else {
            tv_notify_count.setVisibility(View.INVISIBLE);
        }
    }

    public void showBadge() {
        // The null check covers calls made before onViewCreated creates the adapter.
        if (navigatorAdapter != null) {
            navigatorAdapter.setBadgeShow(true);
        }
    }

    public void hideBadge() {
        if (navigatorAdapter != null) {
            navigatorAdapter.setBadgeShow(false);
        }
    }

    private void showDialog() {
        SheetUtil.showCreatePost(getActivity());
    }

    class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages 3 and 4 both use ProjectFragment, with arguments 20 and 10; any index from 5
            // up gives DiscoverFragment.
            return position == 0 ? FollowPostFragment.newInstance() :
                    position == 1 ? RecommendFragment.newInstance() :
                            position == 2 ? NewsFragment.newInstance() :
                                    position == 3 ? ProjectFragment.newInstance(20) :
                                            position == 4 ? ProjectFragment.newInstance(10)
                                                    : DiscoverFragment.newInstance();
        }

        @Override
        public int getCount() {
            // Page count follows the titles array, so titles and getItem must change together.
            return titles.length;
        }
    }
}
