/*
 * Shows a full-screen landscape table of quote pairs, with a close button and a horizontal scroll
 * view kept in step with the adapter's rows. The list enters through open(), which packs it as a
 * parcelable extra; initViews reads it back and hands it to the adapter. fetchQuote can replace
 * the rows with a QuotePortfolioDataJson response, but pull-to-refresh and load-more are switched
 * off in initViews. Clicks go through onClick, which reports to the analytics aspect using a join
 * point built once in the static initializer. onDestroy asks for portrait before teardown.
 */
package io.ixrizo.community.ui.market;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.json.quote.QuotePairJson;
import io.ixrizo.community.json.quote.QuotePortfolioDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHHorizontalScrollView;
import io.ixrizo.community.widget.ConflictHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * @desc 横屏自选
 */
public class MarketSelfLandscapeActivity extends BaseActivity implements View.OnClickListener {
    ViewGroup viewGroup;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    MarketSelfLandscapeAdapter adapter;
    @BindView(R.id.scroll_view)
    ConflictHorizontalScrollView scroll_view;

    public static final String INTENT_DATA = "data";

    /**
     * Currency code sent to quoteMySelf on refresh; it is never reassigned in this class, so every
     * fetch uses CNY.
     */
    private String curSymbol = "CNY";
    QuoteApi quoteApi = new QuoteApi();

    private int miOriention;

    /**
     * Set by initJoinPoints from the static block, which runs before any instance exists, so
     * onClick always has a non-null static part.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    /**
     * The list must really be an ArrayList, because putParcelableArrayListExtra takes that type
     * and the cast throws ClassCastException otherwise.
     */
    public static void open(Context context,List<QuotePairJson> list){
        Intent intent = new Intent(context,MarketSelfLandscapeActivity.class);
        intent.putParcelableArrayListExtra(INTENT_DATA,(ArrayList<QuotePairJson>)list);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_market_self_landscape;
    }

    @Override
    protected void initViews() {
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        miOriention = getResources().getConfiguration().orientation;

        viewGroup = (ViewGroup)findViewById(android.R.id.content);

        // With both pulls off, the rows shown come from the launching Intent unless fetchQuote is
        // triggered some other way.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        adapter = new MarketSelfLandscapeAdapter(this);
        refreshLayout.setAdapter(adapter);

        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchQuote(curSymbol);
            }
            @Override
            public void onLoadMore() {

            }
        });

        // Reads back the list that open() stored under INTENT_DATA.
        setData(getIntent().getParcelableArrayListExtra(INTENT_DATA));
        //初始化嵌套滑动
        initScrollListener();
    }

    public void setData(List<QuotePairJson> list) {
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.img_close)
    @Override
    public void onClick(View v) {
        // A new join point is built on each click, with this activity as both caller and target
        // and the clicked view as the argument.
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
        // The nested finally blocks report the ButterKnife click aspect first and then the
        // view-click aspect, and both run even if handling the click throws.
        try {
            try {
                switch (v.getId()) {
                    case R.id.img_close:
                        // 关闭当前页面
                        onBackPressed();
                        break;
                    default:
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        }
    }
    private static void initJoinPoints(){
        Factory factory = new Factory("MarketSelfLandscapeActivity.java", MarketSelfLandscapeActivity.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "io.ixrizo.community.ui.market.MarketSelfLandscapeActivity", "android.view.View", "view", "", "void"), 86);
    }

    static {
        initJoinPoints();
    }

    private void fetchQuote(String currencys) {
        quoteApi.quoteMySelf(currencys).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QuotePortfolioDataJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures only show the exception message in a short toast; the current
                        // rows stay as they are.
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(QuotePortfolioDataJson quotePortfolioDataJson) {
                        List<QuotePairJson> list = new ArrayList<QuotePairJson>();
                        // Each level is checked in turn, so a null response, a missing portfolio,
                        // or a null or empty pair list leaves the adapter's existing data
                        // untouched rather than clearing the table.
                        if (quotePortfolioDataJson!=null
                                &&quotePortfolioDataJson.portfolio!=null
                                &&quotePortfolioDataJson.portfolio.xch_pairs!=null
                                &&!quotePortfolioDataJson.portfolio.xch_pairs.isEmpty()) {
                            list.addAll(quotePortfolioDataJson.portfolio.xch_pairs);
                            adapter.setData(list);
                        }

                    }
                });
    }

    /**
     * Keeps the header scroll view and the rows in sync both ways: the adapter reports a row's x
     * offset to the scroll view, and scroll-view changes are pushed back through
     * adapter.notifyScroll.
     */
    private void initScrollListener(){
        adapter.addOnScrollListener(new MarketSelfLandscapeAdapter.OnScrollListener() {
            @Override
            public void onScroll(int x) {
                // Skips redundant moves: if the adapter reports 120 while the view is already at
                // 120 nothing happens, but at 80 the view jumps to 120 and keeps its current
                // vertical offset.
                if (x!=scroll_view.getScrollX()){
                    scroll_view.scrollTo(x,scroll_view.getScrollY());
                }
            }
        });

        scroll_view.setOnBHScrollChangeListener(new BHHorizontalScrollView.OnScrollChanged() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                adapter.notifyScroll(l);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Any exception from the orientation request is swallowed so that super.onDestroy still
        // runs.
        try {
            //恢复竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public interface OnScrollListener{
        void onScroll(int x);
    }
 }
