/*
 * Hosts three AirDropFragment tabs in a ViewPager with a MagicIndicator, above a pool view filled
 * from AirDropApi.miningPool. The title comes from the intent extra, then from a cached JSON
 * preference, and otherwise from a string resource. Pool data is requested on every onResume, and
 * that subscription is cancelled in onPause together with the timing report that onResume starts.
 * An endlessly repeating animation bobs the empty-pool view, and onDestroy cancels it.
 */
package io.ixrizo.community.ui.airdrop;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;

import io.ixrizo.community.R;
import io.ixrizo.community.api.airdrop.AirDropApi;
import io.ixrizo.community.event.AirdropEmptyEvent;
import io.ixrizo.community.json.airdrop.MiningPoolDataJson;
import io.ixrizo.community.json.airdrop.MiningPoolJson;
import io.ixrizo.community.json.airdrop.MiningSponsorJson;
import io.ixrizo.community.json.config.ActivityJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.OpenActivityUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.AirDropMiningView;
import io.ixrizo.community.widget.indicator.BHNavigatorAdapter;
import io.ixrizo.community.widget.indicator.CommonNavigator;
import io.ixrizo.community.widget.indicator.MagicIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class AirDropListActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{

    @BindView(R.id.indicator)
    MagicIndicator magicIndicator;

    @BindView(R.id.viewpager)
    ViewPager viewPager;

    /**
     * Holds the pool list that was last drawn; each new response is compared with it so unchanged
     * data is not redrawn.
     */
    private List<MiningPoolJson> list = new ArrayList<>();

    private List<String> titles = new ArrayList<>();

    private BHNavigatorAdapter navigatorAdapter;

    @BindView(R.id.airdropView)
    AirDropMiningView airdropView;

    @BindView(R.id.iv_img)
    ImageView iv_img;

    /**
     * Keeps the most recent non-null sponsor; the sponsor image click reads its scheme.
     */
    private MiningSponsorJson sponsorJson;

    @BindView(R.id.ll_empty)
    View ll_empty;

    private AirDropApi airDropApi;

    private Subscription poolSubscription;
    ValueAnimator animatorOffset;

    @BindView(R.id.tv_title)
    TextView tv_title;

    public static void open(Context context) {
        Intent intent = new Intent(context, AirDropListActivity.class);
        context.startActivity(intent);
    }

    public static void open(Context context,String title) {
        Intent intent = new Intent(context, AirDropListActivity.class);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_airdrop_list;
    }

    @Override
    protected void initViews()
    {
        String title = getIntent().getStringExtra("title");
        // Priority order: a non-empty title extra, then the cached preference's title, then
        // R.string.airdrop_list when the preference is missing, fails to parse into an object or
        // has a blank title.
        if (TextUtils.isEmpty(title)){
            String dataDirdrop = AppInstances.getCommonPreference().getString("key_airdrop", null);
            if (!TextUtils.isEmpty(dataDirdrop)) {
                ActivityJson airdropJson = JSON.parseObject(dataDirdrop, ActivityJson.class);
                if (airdropJson!=null&&!TextUtils.isEmpty(airdropJson.title)){
                    tv_title.setText(airdropJson.title);
                }else{
                    tv_title.setText(getResources().getString(R.string.airdrop_list));
                }

            }else{
                tv_title.setText(getResources().getString(R.string.airdrop_list));
            }
        }else{
            tv_title.setText(title);
        }


        // These three titles also set the page count through AirDropsPagerAdapter.getCount.
        titles.add(getResources().getString(R.string.airdrop_begin));
        titles.add(getResources().getString(R.string.airdrop_ing));
        titles.add(getResources().getString(R.string.airdrop_complete));
        AirDropsPagerAdapter adapter = new AirDropsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 4 is more than the three pages, so every fragment stays alive; each one loads
        // or clears its data from its own visibility hint.
        viewPager.setOffscreenPageLimit(4);

        navigatorAdapter = new BHNavigatorAdapter(titles);

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);

        // The activity forwards the pager's scroll and selection events to magicIndicator in the
        // listener methods below.
        viewPager.addOnPageChangeListener(this);
        navigatorAdapter.registerViewPager(viewPager);

        airDropApi=new AirDropApi();

        // Runs from 0 to 5dp and back to 0 over 2000 ms, linearly, restarting without end, so
        // ll_empty moves down 5dp and returns every two seconds.
        animatorOffset = ValueAnimator.ofFloat(0, UIUtils.dpToPx(5), 0);
        animatorOffset.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ll_empty.setTranslationY((float) animation.getAnimatedValue());
            }
        });
        animatorOffset.setRepeatMode(ValueAnimator.RESTART);
        animatorOffset.setRepeatCount(ValueAnimator.INFINITE);
        animatorOffset.setDuration(2000);
        animatorOffset.setInterpolator(new LinearInterpolator());
        animatorOffset.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Started on each resume and ended in onPause, so the report covers the time the screen is
        // in the foreground.
        ReportManager.getInstance().trackTimerBegin("ViewAirDrop");

        // A new subscription is made on each resume and kept so that onPause can cancel it.
        poolSubscription = airDropApi.miningPool()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MiningPoolDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors are ignored, so the empty view, image and pool view keep their
                    // previous state.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(MiningPoolDataJson miningPoolDataJson) {
                        if (miningPoolDataJson.list.isEmpty()){
                            ll_empty.setVisibility(View.VISIBLE);
                        }else{
                            ll_empty.setVisibility(View.GONE);
                        }

                        // When no sponsor is sent, the previous image and sponsorJson are kept.
                        if (miningPoolDataJson.sponsor!=null) {
                            Glide.with(AirDropListActivity.this)
                                    .load(miningPoolDataJson.sponsor.icon).into(iv_img);
                            sponsorJson = miningPoolDataJson.sponsor;
                        }
                        // Skip redrawing the pool view when the pools are unchanged
                        if  (list.size()==miningPoolDataJson.list.size()){
                            // Each old item is looked up with contains, which uses MiningPoolJson
                            // equality; order is ignored, so [A, B] followed by [B, A] counts as
                            // the same and returns before redrawing.
                            boolean isSame = true;
                            for(MiningPoolJson json:list){
                                if(!miningPoolDataJson.list.contains(json)){
                                    isSame = false;
                                    break;
                                }
                            }
                            if (isSame){
                                return;
                            }

                        }
                        // The view is redrawn with the new list, which becomes the reference for
                        // the next comparison.
                        airdropView.setData(miningPoolDataJson.list);
                        list = miningPoolDataJson.list;
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (poolSubscription != null) {
            poolSubscription.unsubscribe();
        }
        // An empty JSON object is sent, and any exception is swallowed so onPause always
        // completes.
        try {
            JSONObject jsonObject = new JSONObject();
            ReportManager.getInstance().trackTimerEnd("ViewAirDrop", jsonObject);
        }catch (Exception e){}
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void airdropRefresh(AirdropEmptyEvent event){
        // Shows the empty view when the event arrives; only a later pool response with items hides
        // it again.
        ll_empty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // The listener methods check magicIndicator for null before forwarding each event.
        if (magicIndicator != null)
        {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        if (magicIndicator != null)
        {
            magicIndicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (magicIndicator != null)
        {
            magicIndicator.onPageScrollStateChanged(state);
        }
    }

    @OnClick({R.id.back, R.id.tv_wallet, R.id.iv_mark,R.id.iv_img})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.tv_wallet:
                MyWalletActivity.open(this);
                ReportManager.getInstance().clickWalletList();
                break;
            case R.id.iv_mark:
                PostDetailActivity.open(this,"5b32fc8e4bf25d1feb61474a",false);
                break;
            case R.id.iv_img:
                // The sponsor image opens something only when a sponsor with a non-empty scheme
                // has arrived; the scheme is parsed as a Uri and handled by OpenActivityUtils.
                if (sponsorJson!=null && !TextUtils.isEmpty(sponsorJson.scheme)) {
                    Uri uri = Uri.parse(sponsorJson.scheme);
                    OpenActivityUtils.handleUri(this, uri, false);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request code 101 shows the fixed toast; it is posted through
        // tv_title so it runs on the main thread after this callback returns.
        if (resultCode==Activity.RESULT_OK&&requestCode==101){

            tv_title.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showLENGTH_SHORT("已领取，请在矿池定期采集");
                }
            });



        }
    }



    /**
     * Positions 0, 1 and 2 map to qtype 4, 5 and 6, and any position above 1 gets 6; the count
     * follows titles, which holds three entries.
     */
    class AirDropsPagerAdapter extends FragmentPagerAdapter
    {

        @Override
        public Fragment getItem(int position)
        {
            if (position == 0)
            {
                return AirDropFragment.newInstance(4);
            }
            else if (position == 1)
            {
                return AirDropFragment.newInstance(5);
            }
            else
            {
                return AirDropFragment.newInstance(6);
            }

        }

        public AirDropsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }


        @Override
        public int getCount()
        {
            return titles.size();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the pool view through its onDestory method and cancels the endless offset
        // animation, which would otherwise keep running after the activity is destroyed.
        airdropView.onDestory();
        if (animatorOffset!=null) {
            animatorOffset.cancel();
        }
    }

}
