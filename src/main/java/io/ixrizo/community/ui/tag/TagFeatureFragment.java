/*
 * Fragment with two pages in a ViewPager and a MagicIndicator tab strip: position 0 is TagFragment
 * and any other position is FeatureFragment. The selected page is saved in preferences under
 * "key_tag_index" on each change and restored in onViewCreated, with 1 as the default. A
 * notification count arrives as a RefreshRingEvent through a greenrobot EventBus subscription; its
 * BadgeJson is kept so the ring click can open MsgActivity. onCreateView, onClick and
 * onHiddenChanged each build a join point and report to analytics aspects. onCreateView hands its
 * real work to OnCreateViewClosure, which calls onCreateViewAroundBody.
 */
package io.ixrizo.community.ui.tag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import io.ixrizo.community.widget.indicator.CommonNavigator;
import io.ixrizo.community.widget.indicator.MagicIndicator;
import io.ixrizo.community.widget.indicator.MemberDetailNavigatorAdapter;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagFeatureFragment extends BaseFragment implements ViewPager.OnPageChangeListener{

    private static JoinPoint.StaticPart onCreateViewStaticPart = null;
    private static JoinPoint.StaticPart onClickStaticPart = null;
    private static JoinPoint.StaticPart onHiddenChangedStaticPart = null;

    @BindView(R.id.viewpager)
    ViewPager viewPager;
     @BindView(R.id.indicator)
    MagicIndicator magicIndicator;

    @BindView(R.id.tv_notify_count)
    TextView tv_notify_count;

    private MemberDetailNavigatorAdapter navigatorAdapter;

    /**
     * The array's length is the page count and its entries are the tab labels, so both change
     * together.
     */
    private String[] titles ={"社区","精选"};
    private MarketPagerAdapter adapter;
    /**
     * Null until the first setRing call; until then a ring click does nothing.
     */
    private BadgeJson badgeJson;

    static {
        initStaticParts();
    }

    // Join point descriptions used by the analytics aspects
    private static void initStaticParts() {
        Factory factory = new Factory("TagFeatureFragment.java", TagFeatureFragment.class);
        // Each of the three static parts describes one method's signature; the matching method
        // pairs it with its runtime arguments.
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.tag.TagFeatureFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 53);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "io.ixrizo.community.ui.tag.TagFeatureFragment",
                "android.view.View", "view", "", "void"), 74);
        onHiddenChangedStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onHiddenChanged", "io.ixrizo.community.ui.tag.TagFeatureFragment", "boolean",
                "hidden", "", "void"), 114);
    }

    public static TagFeatureFragment newInstance() {
        TagFeatureFragment fragment = new TagFeatureFragment();
        return fragment;
    }

    static final View onCreateViewAroundBody(TagFeatureFragment fragment, LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState, JoinPoint point) {
        // Inflated without a parent and without attaching it; container is not used.
        View view = inflater.inflate(R.layout.fragment_tag_feature, null);
        return view;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        try {
            JoinPoint point = Factory.makeJP(onCreateViewStaticPart, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            // Order matters: OnCreateViewClosure.run reads the fragment at 0, the inflater at 1,
            // the container at 2, the saved state at 3 and the join point at 4.
            Object[] state = {this, inflater, container, savedInstanceState, point};
            // The view comes back as the aspect's result; the closure's run method is what reaches
            // onCreateViewAroundBody.
            return (View) aspectj.fragmentOnCreateViewMethod(new OnCreateViewClosure(state)
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new MarketPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        navigatorAdapter = new MemberDetailNavigatorAdapter(titles);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(navigatorAdapter);
        commonNavigator.setAdjustMode(false);
        magicIndicator.setNavigator(commonNavigator);
        viewPager.addOnPageChangeListener(this);
        // With only two pages, a limit of 2 keeps both pages created while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(2);
        navigatorAdapter.registerViewPager(viewPager);
        // Default 1 opens FeatureFragment the first time; after that, onPageSelected has saved the
        // last page the user chose.
        int index = AppInstances.getCommonPreference().getInt("key_tag_index",1);
        viewPager.setCurrentItem(index);
    }

    @OnClick({R.id.fl_ring, R.id.iv_search})
    public void onClick(View view){
        try {
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
            try {
                switch (view.getId()){
                    case R.id.fl_ring:
                        // Ignored until a RefreshRingEvent has supplied badge data.
                        if(null!=badgeJson){
                            MsgActivity.open(getActivity(),badgeJson);
                        }
                        break;
                    case R.id.iv_search:
                        SearchActivity.open(getActivity());
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshRing(RefreshRingEvent event){
        if(null!=event.badgeJson){
            setRing(event.badgeJson);
        }
    }

    public void setRing(BadgeJson badgeJson){
        this.badgeJson = badgeJson;
        // The badge shows the sum of four counters. Example: 40+30+20+15 = 105 shows "99+", 12
        // shows "12", and 0 or less hides it.
        int count  = badgeJson.new_likes_to_me+badgeJson.new_cmt_to_me+badgeJson.new_notices_to_me+badgeJson.new_at_to_me;
        if(count>0){
            tv_notify_count.setVisibility(View.VISIBLE);
            String num ;
            if(count>99){
                num = "99+";
            }else{
                num = String.valueOf(count);
            }
            tv_notify_count.setText(num);
        }else{
            // INVISIBLE hides the badge but keeps its layout space, so nearby views do not shift.
            tv_notify_count.setVisibility(View.INVISIBLE);
        }
    }



    class MarketPagerAdapter extends FragmentPagerAdapter {

        public MarketPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem creates a new instance; FragmentPagerAdapter calls it only when no fragment
            // already exists for that position.
            return position == 0 ? TagFragment.newInstance() : FeatureFragment.newInstance();
        }

        @Override
        public int getCount() {
            // Tied to titles, so the adapter and the tab strip always report the same number of
            // pages.
            return titles.length;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            JoinPoint point = Factory.makeJP(onHiddenChangedStaticPart, this, this, Conversions.booleanObject(hidden));
            try {
                super.onHiddenChanged(hidden);
                // The hidden state is forwarded to each child fragment so the pages also learn
                // when this fragment is hidden or shown.
                List<Fragment> fragments = getChildFragmentManager().getFragments();
                for(Fragment fragment :fragments){
                    fragment.onHiddenChanged(hidden);
                }
            } finally {
                FragmentAspectj.aspectOf().onHiddenChangedMethod(point);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The null check skips indicator updates when the bound view is not present.
        if(null!= magicIndicator ){
            magicIndicator.onPageScrolled(position,positionOffset,positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if(null!= magicIndicator ){
            magicIndicator.onPageSelected(position);
        }
        // apply writes the index in the background, so every page change is kept for the next
        // onViewCreated.
        AppInstances.getCommonPreference().edit().putInt("key_tag_index",position).apply();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(null!= magicIndicator ){
            magicIndicator.onPageScrollStateChanged(state);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
