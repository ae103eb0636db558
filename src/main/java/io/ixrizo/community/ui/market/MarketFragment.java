/*
 * Hosts three market tabs in a ViewPager driven by a tab indicator. The last selected tab is saved
 * in shared preferences under "key_market_index" and restored when the view is created. It shows a
 * notification count from a BadgeJson, set through setRing or a RefreshRingEvent, and it opens
 * search or the message screen on click. Hidden-state changes are forwarded to every child
 * fragment, which lets pages such as ExchangeRankFragment refetch when revealed. onCreateView,
 * onClick and onHiddenChanged are wrapped with join points reported to analytics aspects, the same
 * way as in ExchangeRankFragment.
 */
package io.ixrizo.community.ui.market;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.json.my.BadgeJson;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.my.MsgActivity;
import io.ixrizo.community.ui.my.event.RefreshRingEvent;
import io.ixrizo.community.ui.search.SearchActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.indicator.CommonNavigator;
import io.ixrizo.community.widget.indicator.MagicIndicator;
import io.ixrizo.community.widget.indicator.MemberDetailNavigatorAdapter;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 交易中心
 */
public class MarketFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * Static parts describing the intercepted onCreateView, onClick and onHiddenChanged. They are
     * filled once by ajc$preClinit.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_1 = null;
    private static JoinPoint.StaticPart ajc$tjp_2 = null;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.indicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.tv_notify_count)
    TextView tv_notify_count;
    @BindView(R.id.iv_create)
    View iv_create;
    @BindView(R.id.tv_search)
    TextView tv_search;
    /**
     * The title order must match the position mapping in MarketPagerAdapter.getItem, and its
     * length sets the page count.
     */
    private String[] titles = new String[]{"自选", "币种", "交易所"};
    private MemberDetailNavigatorAdapter navigatorAdapter;
    private boolean isHidden;
    /**
     * Holds the tab restored from preferences in onViewCreated.
     */
    private int index;
    /**
     * The most recent badge data. It stays null until setRing runs, and the ring click is ignored
     * while it is null.
     */
    private BadgeJson badgeJson;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("MarketFragment.java", MarketFragment.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.market.MarketFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 59);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "io.ixrizo.community.ui.market.MarketFragment",
                "android.view.View", "view", "", "void"), 85);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onHiddenChanged", "io.ixrizo.community.ui.market.MarketFragment", "boolean",
                "hidden", "", "void"), 124);
    }

    public static MarketFragment newInstance() {
        MarketFragment fragment = new MarketFragment();
        return fragment;
    }

    static final View onCreateViewAround(MarketFragment fragment, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint point) {
        // Inflates without attaching to the container and returns the view unchanged.
        View view = inflater.inflate(R.layout.fragment_market, null);
        return view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] os = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new MarketFragment$AjcClosure1(os)
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The create button is hidden on this screen.
        iv_create.setVisibility(View.GONE);
        // The cast assumes the search field's parent is a LinearLayout. The 15dp right margin
        // replaces the space the hidden button would take.
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)tv_search.getLayoutParams();
        layoutParams.rightMargin=UIUtils.dpToPx(15);
        tv_search.setLayoutParams(layoutParams);
        tv_search.setText(R.string.tag_search_market);

        // The child fragment manager nests the pages inside this fragment, which is also where
        // onHiddenChanged finds them.
        MarketPagerAdapter adapter = new MarketPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        navigatorAdapter = new MemberDetailNavigatorAdapter(titles);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(navigatorAdapter);
        commonNavigator.setAdjustMode(false);
        magicIndicator.setNavigator(commonNavigator);

        viewPager.addOnPageChangeListener(this);
        // A limit of 2 around any page covers all three tabs. All pages are therefore kept alive
        // and switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        navigatorAdapter.registerViewPager(viewPager);
        // Defaults to the first tab. ViewPager clamps a stored index beyond the last page.
        index = AppInstances.getCommonPreference().getInt("key_market_index", 0);
        viewPager.setCurrentItem(index);
    }

    @OnClick({R.id.fl_ring, R.id.tv_search})
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, view);
            try {
                switch (view.getId()) {
                    case R.id.tv_search:
                        SearchActivity.open(getActivity(),true,3);
                        break;
                    case R.id.fl_ring:
                        // Without badge data the ring click does nothing.
                        if (badgeJson != null) {
                            MsgActivity.open(getActivity(), badgeJson);
                        }
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * EventBus delivers this on the main thread, so the badge view can be updated directly. Events
     * without a badge are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshRing(RefreshRingEvent event) {
        if (event.badgeJson != null) {
            setRing(event.badgeJson);
        }
    }

    public void setRing(BadgeJson badgeJson) {
        this.badgeJson = badgeJson;
        // The four counts are summed. For example, 40+30+20+15 = 105 shows "99+", 12 shows "12",
        // and 0 hides the label.
        int size = badgeJson.new_likes_to_me + badgeJson.new_cmt_to_me + badgeJson.new_notices_to_me + badgeJson.new_at_to_me;
        if (size > 0) {
            tv_notify_count.setVisibility(View.VISIBLE);
            String content = "";
            if (size > 99) {
                content = "99+";
            } else {
                content = String.valueOf(size);
            }
            tv_notify_count.setText(content);
        } else {
            // INVISIBLE keeps the label's space in the layout, so the ring does not shift.
            tv_notify_count.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, Conversions.booleanObject(hidden));
            try {
                super.onHiddenChanged(hidden);
                isHidden = hidden;
                // Forwards the new state to each child page, because the pager's own children do
                // not get this callback from the framework.
                List<Fragment> fragments = getChildFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    fragment.onHiddenChanged(hidden);
                }
            } finally {
                // Reported in finally, so the hidden change is recorded even if a child throws.
                FragmentAspectj.aspectOf().onHiddenChangedMethod(point);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The null checks skip indicator updates when the indicator is not bound.
        if (magicIndicator != null) {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (magicIndicator != null) {
            magicIndicator.onPageSelected(position);
        }
        // Persists the chosen tab asynchronously through apply, so the next onViewCreated reopens
        // it.
        AppInstances.getCommonPreference().edit().putInt("key_market_index", position).apply();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (magicIndicator != null) {
            magicIndicator.onPageScrollStateChanged(state);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    class MarketPagerAdapter extends FragmentPagerAdapter {

        public MarketPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the watchlist page and 1 the coin rank. Any other position gives
            // ExchangeRankFragment. FragmentPagerAdapter calls getItem only when it has no
            // existing fragment for that position.
            return position == 0 ? MarketSelfFragment.newInstance()
                    : position == 1 ? MarketNewRankFragment.newInstance() : ExchangeRankFragment.newInstance();
        }

        @Override
        public int getCount() {
            // Tied to titles, so adding a title adds a page that must also be handled in getItem.
            return titles.length;
        }
    }

}
