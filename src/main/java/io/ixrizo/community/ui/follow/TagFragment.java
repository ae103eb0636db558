/*
 * Hosts two tabs, follow and discover, in a ViewPager whose pages come from FollowPagerAdapter and
 * whose tab strip is a MagicIndicator with a CommonNavigator. onCreateView runs inflation and view
 * binding through the FragmentAspectj analytics aspect via TagFragment$AjcClosure1; onViewCreated
 * then wires the pager, the navigator and this fragment as page-change listener, which forwards
 * each scroll and selection event to the indicator. The search text opens SearchActivity, and each
 * click is reported to ViewOnClickListenerAspectj.
 */
package io.ixrizo.community.ui.follow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.search.SearchActivity;
import io.ixrizo.community.widget.indicator.CommonNavigator;
import io.ixrizo.community.widget.indicator.MagicIndicator;
import io.ixrizo.community.widget.indicator.MemberDetailNavigatorAdapter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TagFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Static join point descriptions for onCreateView and onClick, built once when the class is
     * initialized.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_1 = null;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("TagFragment.java", TagFragment.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.follow.TagFragment",
                        "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                        "inflater:container:savedInstanceState", "", "android.view.View"), 42);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "io.ixrizo.community.ui.follow.TagFragment", "android.view.View",
                        "view", "", "void"), 60);
    }

    public static TagFragment newInstance(){
        TagFragment fragment = new TagFragment();
        return fragment;
    }

    @BindView(R.id.indicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.viewpager)
    ViewPager viewPager;

    /**
     * Tab labels read Follow and Discover; their count sets the pager's page count and their order
     * must match getItem.
     */
    private String[] titles = {"关注", "发现"};
    private MemberDetailNavigatorAdapter navigatorAdapter;
    private FollowPagerAdapter adapter;

    /**
     * Body run by the closure: inflates fragment_follow with no parent and binds the indicator and
     * pager fields before onViewCreated uses them.
     */
    static final View onCreateView_aroundBody0(TagFragment ajc$this, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint point) {
        View view = inflater.inflate(R.layout.fragment_follow, null);
        ButterKnife.bind(ajc$this, view);
        return view;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // view creation runs through the analytics aspect
        try {
            // A join point is built per call with the three arguments, then handed with the saved
            // state to the aspect, which runs the body through the closure.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] os = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new TagFragment$AjcClosure1(os)
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Uses the child fragment manager because the two pages are fragments nested inside this
        // one.
        adapter = new FollowPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        navigatorAdapter = new MemberDetailNavigatorAdapter(titles);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);

        // Page events reach the indicator through this fragment's listener methods, while
        // registerViewPager also hands the pager to the navigator adapter.
        viewPager.addOnPageChangeListener(this);
        navigatorAdapter.registerViewPager(viewPager);
    }

    @OnClick(R.id.search_text)
    public void onClick(View view) {
        // the click is reported to the analytics aspect after it is handled
        try {
            // The finally block reports the click to the aspect even if opening the search screen
            // throws, and the outer catch rethrows that throwable unchanged.
            JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, view);
            try {
                SearchActivity.open(getActivity());
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    class FollowPagerAdapter extends FragmentPagerAdapter{

        public FollowPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position){
            // Position 0 gives the follow list and any other position, here only 1, the discover
            // list; FragmentPagerAdapter calls getItem only when it has no fragment for that
            // position yet.
            return position == 0 ? FollowTagsFragment.newInstance() : DiscoverTagsFragment.newInstance();
        }

        @Override
        public int getCount(){
            return titles.length;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
        // Events arriving while magicIndicator is unbound are dropped instead of dereferencing
        // null.
        if (magicIndicator != null) {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position){
        if (magicIndicator != null) {
            magicIndicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state){
        if (magicIndicator != null) {
            magicIndicator.onPageScrollStateChanged(state);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked, erased cast throws the original throwable as is; the return type only
        // lets callers write throw rethrow(...).
        throw (T) thrown;
    }

}
