/*
 * Abstract FrameLayout that shows a coin's price chart with range tabs (24h, 7d, 30d, 90d, all),
 * the current quote, the 24-hour volume, high and low, and a popup for a touched chart point.
 * Subclasses supply the layout through inflateView and the full-screen behaviour through
 * setOrientation, and init binds the views after inflation. Price data arrives through setTag,
 * which prefers ticks cached in a shared MarketDataManager, or through fetchData when a tab is
 * switched, and setData then feeds the CoinMarketView. The selected tab lives in the tab
 * TextViews' selected state, which getCurSelect reads back, and it is mirrored into the manager.
 * For the 24-hour range, posts are fetched and grouped into hourly markers on the chart.
 */
package io.ixrizo.community.widget.chart;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.bean.MarketFlashInfo;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.json.post.PostListJson;
import io.ixrizo.community.json.quote.PriceJson;
import io.ixrizo.community.json.quote.PriceTickJson;
import io.ixrizo.community.ui.post.MarketFlashActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.SettingManager;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.AutoResizeTextView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public abstract class BaseTagMarketView extends FrameLayout implements MarketDataManager.TimeCallback {
    /**
     * Each constructor ends in init, so the layout is inflated and bound during construction,
     * before any subclass field initializer has run.
     */
    public BaseTagMarketView(@NonNull Context context) {
        super(context);
        init();
    }

    public BaseTagMarketView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseTagMarketView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Progress overlay, shown while fetchData waits and hidden again by setData.
     */
    @BindView(R.id.fl_progress)
    View fl_progress;

    @BindView(R.id.coin_market_view)
    CoinMarketView coin_market_view;
    @BindView(R.id.tv_price)
    AutoResizeTextView tv_price;
    @BindView(R.id.tv_pct)
    TextView tv_pct;
    @BindView(R.id.tv_7)
    TextView tv_7;
    @BindView(R.id.tv_24)
    TextView tv_24;
    @BindView(R.id.tv_30)
    TextView tv_30;
    @BindView(R.id.tv_90)
    TextView tv_90;
    @BindView(R.id.tv_all)
    TextView tv_all;
    @BindView(R.id.line_24)
    View line_24;
    @BindView(R.id.line_7)
    View line_7;
    @BindView(R.id.line_30)
    View line_30;
    @BindView(R.id.line_90)
    View line_90;
    @BindView(R.id.line_all)
    View line_all;

    /**
     * Popup for a touched chart point; it is toggled against ll_title so that only one of the two
     * shows at a time.
     */
    @BindView(R.id.layout_pop)
    View layout_pop;
    @BindView(R.id.ll_title)
    View ll_title;

    @BindView(R.id.tv_trade_money_24h)
    AutoResizeTextView tv_trade_money_24h;
    @BindView(R.id.tv_trade_high_24h)
    AutoResizeTextView tv_trade_high_24h;
    @BindView(R.id.tv_trade_low_24h)
    AutoResizeTextView tv_trade_low_24h;
    @BindView(R.id.tv_pop_price)
    TextView tv_pop_price;
    @BindView(R.id.tv_pop_time)
    TextView tv_pop_time;
    @BindView(R.id.tv_pop_flash)
    TextView tv_pop_flash;

    /**
     * Optional shared cache that holds the current tab id, the last price ticks and the flash
     * markers. Every read below is null-checked except the one in setFlashList.
     */
    public MarketDataManager dataManager;
    public QuoteApi quoteApi = new QuoteApi();
    public BaseTagJson mTag;
    /**
     * Last non-null ticks passed to setData; convertData pins its hourly buckets to this price
     * list.
     */
    public PriceTickJson mPriceData;

    @BindView(R.id.iv_full)
    ImageView iv_full;

    /**
     * Time of the chart point last touched, set in showIndicate.
     */
    public float curTime;
    /**
     * Chooses 6 ordinate labels (portrait) or 12 for the 24-hour range; it is false until a
     * subclass sets it, so 12 is the default.
     */
    public boolean isOrientationPortrait;
    public int offset;

    public String mPid;
    public Animation mPopInAnimation;
    public Animation mPopOutAnimation;

    /**
     * Hourly post markers for the 24-hour range. showIndicate searches this list for a marker at
     * the touched point's exact time, and setListener clears it in place for the other ranges.
     */
    public List<MarketFlashInfo> flashInfos = new ArrayList<>();

    /**
     * inflateView must run before ButterKnife.bind, because binding looks up ids in the inflated
     * layout. setSelect here finds no data manager yet, so it only clears every tab.
     */
    public void init() {
        inflateView();
        ButterKnife.bind(this);
        setSelect();
        mPopInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pop_in);
        mPopOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pop_out);
        tv_price.setMinTextSize(UIUtils.spToPx(16));
        tv_trade_high_24h.setMinTextSize(UIUtils.spToPx(8));
        tv_trade_low_24h.setMinTextSize(UIUtils.spToPx(8));
        tv_trade_money_24h.setMinTextSize(UIUtils.spToPx(8));
        // The chart's unit label follows the app-wide market unit: exactly "USD" picks the USD
        // string and any other value picks the CNY one. The strings are read through getActivity,
        // so the view must be created with an Activity somewhere in its context chain.
        String unit;
        if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")) {
            unit = getActivity().getString(R.string.assets_usd);
        } else {
            unit = getActivity().getString(R.string.assets_cny);
        }
        coin_market_view.setUnit(unit);
    }

    /**
     * Attaching a manager re-applies its saved tab id, resetting all tabs first, without fetching
     * any data.
     */
    public void setMarketMananer(MarketDataManager dataManager) {
        this.dataManager = dataManager;
        setSelect();
    }

    /**
     * Clears every tab, then restores the manager's saved tab. Without a manager no tab stays
     * selected, and getCurSelect reads that state as 24 hours.
     */
    public void setSelect() {
        resetSelect();
        if (dataManager != null) {
            setSelect(dataManager.getCurId());
        }
    }

    /**
     * Applies only the chart settings and highlight for a tab id and fetches nothing. Any id not
     * listed falls back to the 24-hour settings, and the caller must clear the other tabs first,
     * as setSelect() does.
     */
    private void setSelect(int id) {
        switch (id) {
            case R.id.tv_7:
                coin_market_view.setOrdinateNum(7);
                coin_market_view.setTimeType("MM-dd");

                tv_7.setSelected(true);
                line_7.setVisibility(VISIBLE);
                break;
            case R.id.tv_24:
                if (isOrientationPortrait) {
                    coin_market_view.setOrdinateNum(6);
                } else {
                    coin_market_view.setOrdinateNum(12);
                }
                coin_market_view.setTimeType("HH:mm");
                tv_24.setSelected(true);
                line_24.setVisibility(VISIBLE);
                break;
            case R.id.tv_30:
                coin_market_view.setOrdinateNum(6);
                coin_market_view.setTimeType("MM-dd");

                tv_30.setSelected(true);
                line_30.setVisibility(VISIBLE);
                break;
            case R.id.tv_90:
                coin_market_view.setOrdinateNum(6);
                coin_market_view.setTimeType("MM-dd");

                tv_90.setSelected(true);
                line_90.setVisibility(VISIBLE);
                break;
            case R.id.tv_all:
                coin_market_view.setOrdinateNum(5);
                coin_market_view.setTimeType("yyyy-MM");

                tv_all.setSelected(true);
                line_all.setVisibility(VISIBLE);
                break;
            default:
                if (isOrientationPortrait) {
                    coin_market_view.setOrdinateNum(6);
                } else {
                    coin_market_view.setOrdinateNum(12);
                }
                coin_market_view.setTimeType("HH:mm");
                tv_24.setSelected(true);
                line_24.setVisibility(VISIBLE);
                break;
        }
    }

    public void setPid(String pid) {
        this.mPid = pid;
    }

    /**
     * Does nothing unless the tag has both a quote and price ticks and a manager is attached.
     * Ticks already cached in the manager win over the tag's own, so views sharing the manager
     * show the same data; otherwise the tag's ticks seed the cache.
     */
    public void setTag(BaseTagJson tag) {
        mTag = tag;
        if (mTag.quote != null && mTag.price_ticks != null && dataManager != null) {
            dataManager.setTimeCallback(BaseTagMarketView.this);
            if (dataManager.getPriceTickJson() != null) {
                setData(dataManager.getPriceTickJson());
            } else {
                dataManager.setPriceTickJson(mTag.price_ticks);
                setData(mTag.price_ticks);
            }

            tv_price.setText(BHUtils.getFormatUSDCNY(getContext(), BHUtils.getPrice(mTag.quote.price)));
            int color;

            // The sign of the 24-hour change picks the colour, the up-red setting swaps the
            // colours used for rises and falls, and zero uses CT_3. Only positive values get a "+"
            // prefix, so 2.5 is shown as "+" followed by getPercent(2.5) and "%".
            if (mTag.quote.changepct24hour < 0) {
                if (SettingManager.getInstance().getUpRed()) {
                    color = getResources().getColor(R.color.CT_4);
                } else {
                    color = getResources().getColor(R.color.CR);
                }
                tv_pct.setText(BHUtils.getPercent(mTag.quote.changepct24hour) + "%");
            } else if (mTag.quote.changepct24hour == 0) {
                tv_pct.setText(BHUtils.getPercent(mTag.quote.changepct24hour) + "%");
                color = getResources().getColor(R.color.CT_3);
            } else {
                tv_pct.setText("+" + BHUtils.getPercent(mTag.quote.changepct24hour) + "%");
                if (SettingManager.getInstance().getUpRed()) {
                    color = getResources().getColor(R.color.CR);
                } else {
                    color = getResources().getColor(R.color.CT_4);
                }
            }

            tv_pct.setTextColor(color);
            tv_price.setTextColor(color);

            // A volume, high or low of zero or below is treated as unknown and shown with the
            // tag_open_unknown text.
            if (mTag.quote.totalvolume24h > 0) {
                tv_trade_money_24h.setText(BHUtils.getMoney(mTag.quote.totalvolume24h));
            } else {
                tv_trade_money_24h.setText(R.string.tag_open_unknown);
            }

            if (mTag.quote.high24hour > 0) {
                tv_trade_high_24h.setText(BHUtils.getMarketMoney(mTag.quote.high24hour));
            } else {
                tv_trade_high_24h.setText(R.string.tag_open_unknown);
            }

            if (mTag.quote.low24hour > 0) {
                tv_trade_low_24h.setText(BHUtils.getMarketMoney(mTag.quote.low24hour));
            } else {
                tv_trade_low_24h.setText(R.string.tag_open_unknown);
            }
        }
    }

    /**
     * Always hides the progress overlay. Null ticks or an empty price list put the chart in its
     * no-data state, and only a non-empty list installs the touch listener and the 24-hour flash
     * fetch. mPriceData is updated for any non-null ticks, even empty ones.
     */
    public void setData(PriceTickJson priceTickJson) {
        fl_progress.setVisibility(GONE);
        if (priceTickJson == null) {
            coin_market_view.setShowNoData(true);
            coin_market_view.setData(null);
        } else {
            mPriceData = priceTickJson;
            final List<PriceJson> priceList = priceTickJson.getPriceList();
            if (priceList == null || priceList.size() == 0) {
                coin_market_view.setShowNoData(true);
                coin_market_view.setData(null);
            } else {
                setListener(priceTickJson);
                coin_market_view.setData(priceList);
            }
        }
    }

    /**
     * On the 24-hour tab, the flash posts for the ticks' from_ts to to_ts window are requested. On
     * any other tab the markers are cleared in place and the chart gets the empty list.
     */
    public void setListener(PriceTickJson priceTickJson) {
        if (getCurSelect() == R.id.tv_24) {
            fetchFlash(mTag.tid, priceTickJson.from_ts, priceTickJson.to_ts);
        } else {
            flashInfos.clear();
            coin_market_view.setFlashList(flashInfos);
        }

        coin_market_view.setOnClickSurfaceListener(new CoinMarketView.OnClickSurfaceListener() {
            // Runs when a chart point is touched: it hides the title and fills the popup with the
            // point's time and price, plus a post count if a flash marker sits at exactly that
            // time.
            @Override
            public void showIndicate(PriceJson item) {
                BaseTagMarketView.this.curTime = item.time;
                setTitleVisible();

                // Stays 0 unless a marker matches. convertData takes each marker's time from a
                // price point, so the equality test lines up with the touched point; a matching
                // marker whose time is 0 would still read as no match.
                long curTime = 0;

                MarketFlashInfo closetInfo = null;
                for (MarketFlashInfo info : flashInfos) {
                    if (item.time == info.time) {
                        closetInfo = info;
                        curTime = info.time;
                        break;
                    }
                }

                // Point times are multiplied by 1000 before formatting, so they are taken as
                // seconds.
                tv_pop_time.setText(BHTimeUtils.getMarketTimeFormat(item.time * 1000));

                tv_pop_price.setText(BHUtils.getFormatUSDCNY(getContext(), BHUtils.getPrice(item.price)));
                if (curTime != 0 && closetInfo.list != null) {
                    tv_pop_flash.setVisibility(VISIBLE);
                    tv_pop_flash.setText(BaseTagMarketView.this.getResources().getString(R.string.market_flash_count, String.valueOf(closetInfo.list.size())));
                } else {
                    tv_pop_flash.setVisibility(GONE);
                }

                movePop();

                // Captured on each touch, so the popup click acts on the marker shown at that
                // moment. One post opens its detail page, several posts open the list screen, and
                // no marker or an empty list does nothing.
                final MarketFlashInfo finalClosetInfo = closetInfo;
                layout_pop.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalClosetInfo != null && finalClosetInfo.list != null && !finalClosetInfo.list.isEmpty()) {
                            if (finalClosetInfo.list.size() == 1) {
                                PostDetailActivity.open(getContext(), finalClosetInfo.list.get(0).pid, false);
                            } else {
                                MarketFlashActivity.open(getContext(), (ArrayList) finalClosetInfo.list);
                            }
                        }
                    }
                });
            }

            // On release, the popup is hidden and animated out. The title animates back in only if
            // it is not already visible, so repeated calls don't restart its animation.
            @Override
            public void hideIndicate() {
                layout_pop.setVisibility(GONE);


                layout_pop.startAnimation(mPopOutAnimation);
                if (ll_title.getVisibility() != VISIBLE) {
                    ll_title.startAnimation(mPopInAnimation);
                    ll_title.setVisibility(VISIBLE);
                }
            }
        });

    }

    /**
     * Must inflate a layout holding every bound id into this view; it is called from the
     * constructor, before subclass fields are initialised.
     */
    public abstract void inflateView();

    /**
     * Hides the title with INVISIBLE, so it keeps its space while the popup is shown.
     */
    public void setTitleVisible() {
        ll_title.setVisibility(INVISIBLE);
    }

    public void movePop() {
        layout_pop.setVisibility(VISIBLE);
    }

    /**
     * Each range row maps to its tab id, with 24 hours as the fallback, and refreshSelect fetches
     * only when that tab was not already selected. Any open popup is then closed and the title
     * restored. Clicks are ignored until setTag has supplied a tag, because fetchData reads
     * mTag.tid.
     */
    @OnClick({R.id.rl_24, R.id.rl_7, R.id.rl_30, R.id.rl_90, R.id.rl_all})
    public void onClickTime(View view) {
        if (mTag == null) {
            return;
        }

        int id = R.id.tv_24;
        switch (view.getId()) {
            case R.id.rl_7:
                id = R.id.tv_7;
                break;
            case R.id.rl_24:
                id = R.id.tv_24;
                break;
            case R.id.rl_30:
                id = R.id.tv_30;
                break;
            case R.id.rl_90:
                id = R.id.tv_90;
                break;
            case R.id.rl_all:
                id = R.id.tv_all;
                break;
        }

        refreshSelect(id);


        layout_pop.setVisibility(GONE);
        if (ll_title.getVisibility() != VISIBLE) {
            ll_title.startAnimation(mPopInAnimation);
            ll_title.setVisibility(VISIBLE);
        }
    }

    /**
     * Clicks are ignored until a tag is set. The help icon opens a fixed post id in the post
     * detail screen, and the full-screen icon is handed to the subclass.
     */
    @OnClick({R.id.img_target_help, R.id.iv_full})
    public void onClick(View view) {
        if (mTag == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.img_target_help:
                String url = "5b7c0537c84d884d874e6be5";
                PostDetailActivity.open(view.getContext(), url, false);
                break;
            case R.id.iv_full:
                setOrientation(view);
                break;
        }
    }

    public abstract void setOrientation(View v);

    /**
     * Re-applies the manager's saved tab, sets the cached ticks' price_ticks field to null and
     * redraws from them, then registers this view for the manager's time callbacks again.
     */
    public void refreshCache() {
        setSelect();

        if (dataManager != null && dataManager.getPriceTickJson() != null) {
            dataManager.getPriceTickJson().price_ticks = null;
            setData(dataManager.getPriceTickJson());
            dataManager.setTimeCallback(this);
        }
    }

    /**
     * Unwraps ContextWrapper layers until it finds an Activity; it returns null if the chain ends
     * without one, as with an application context.
     */
    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * If the tab is not already selected, this clears the others, sets the chart's axis settings
     * and requests the matching span in seconds, for example 7 * 24 * 3600 = 604800 for seven
     * days. The id is stored in the manager even when no fetch happened.
     */
    public void refreshSelect(int id) {
        switch (id) {
            case R.id.tv_7:
                if (!tv_7.isSelected()) {
                    resetSelect();

                    tv_7.setSelected(true);
                    line_7.setVisibility(VISIBLE);

                    coin_market_view.setOrdinateNum(7);
                    coin_market_view.setTimeType("MM-dd");

                    fetchData(7 * 24 * 3600, id);
                }
                break;
            case R.id.tv_24:
                if (!tv_24.isSelected()) {
                    resetSelect();
                    tv_24.setSelected(true);
                    line_24.setVisibility(VISIBLE);

                    coin_market_view.setTimeType("HH:mm");
                    if (isOrientationPortrait) {
                        coin_market_view.setOrdinateNum(6);
                    } else {
                        coin_market_view.setOrdinateNum(12);
                    }
                    fetchData(24 * 3600, id);
                }
                break;
            case R.id.tv_30:
                if (!tv_30.isSelected()) {
                    resetSelect();

                    tv_30.setSelected(true);
                    line_30.setVisibility(VISIBLE);

                    coin_market_view.setTimeType("MM-dd");
                    coin_market_view.setOrdinateNum(6);

                    fetchData(30 * 24 * 3600, id);
                }
                break;
            case R.id.tv_90:
                if (!tv_90.isSelected()) {
                    resetSelect();

                    tv_90.setSelected(true);
                    line_90.setVisibility(VISIBLE);

                    coin_market_view.setTimeType("MM-dd");
                    coin_market_view.setOrdinateNum(6);

                    fetchData(90 * 24 * 3600, id);
                }
                break;
            case R.id.tv_all:
                if (!tv_all.isSelected()) {
                    resetSelect();

                    tv_all.setSelected(true);
                    line_all.setVisibility(VISIBLE);

                    coin_market_view.setTimeType("yyyy-MM");
                    coin_market_view.setOrdinateNum(5);

                    // Five years of 365 days is 157680000 seconds, well inside int range before it
                    // widens to long.
                    fetchData(365 * 5 * 24 * 3600, id);
                }
                break;
            default:
                break;
        }

        if (dataManager != null) {
            dataManager.setCurId(id);
        }
    }

    /**
     * Requests the posts for a time window and ignores errors. The result is used only if the
     * 24-hour tab is still selected when it arrives, so a late reply can't add markers to another
     * range.
     */
    public void fetchFlash(String tid, final long from, final long to) {
        quoteApi.postCrt(tid, from, to).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PostListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(PostListJson postListJson) {
                if (getCurSelect() == R.id.tv_24) {
                    convertData(postListJson.list, from);
                }
            }
        });

    }

    /**
     * Splits the 24 hours after from into one-hour buckets and keeps a marker only for buckets
     * that have posts and a price point to pin to. For from = 0 and i = 2, the bucket is [7200,
     * 10800) with midpoint 9000, and the marker takes a point j later than 9000 whose predecessor
     * j-1 is earlier than 9000. If several pairs straddle the midpoint the last one wins, and a
     * midpoint equal to a point's time finds none.
     */
    public void convertData(List<PostJson> list, long from) {
        if (list != null && !list.isEmpty()) {
            flashInfos = new ArrayList<>();

            // Group posts into hourly buckets and pin each bucket to the price point around its middle
            for (int i = 0; i < 24; i++) {
                long startTime = from + i * 60 * 60;
                long endTime = startTime + 60 * 60;
                long currentTime = endTime - 30 * 60;

                List<PostJson> postList = new ArrayList<>();
                MarketFlashInfo marketFlashInfo = new MarketFlashInfo();

                for (PostJson postJson : list) {
                    if (postJson.ct >= startTime && postJson.ct < endTime) {
                        if (TextUtils.equals(postJson.pid, mPid)) {
                        }
                        postList.add(postJson);
                    }
                }

                // Empty hours are skipped before the price list is checked.
                if (!postList.isEmpty()) {
                    marketFlashInfo.list = postList;
                } else {
                    continue;
                }

                // Without price data the method returns at the first non-empty hour, leaving
                // flashInfos as a fresh empty list that is neither drawn nor cached.
                if (mPriceData == null || mPriceData.getPriceList() == null) {
                    return;
                }


                for (int j = 0; j < mPriceData.getPriceList().size(); j++) {
                    PriceJson curJson = mPriceData.getPriceList().get(j);
                    if (j > 0) {
                        PriceJson lastJson = mPriceData.getPriceList().get(j - 1);
                        if (curJson.time > currentTime && lastJson.time < currentTime) {
                            marketFlashInfo.index = j;
                            marketFlashInfo.price = curJson.price;
                            marketFlashInfo.time = curJson.time;
                        }
                    }
                }

                // Only matched buckets are kept; a match sets index to j, which is at least 1.
                if (marketFlashInfo.index != -1) {
                    marketFlashInfo.startTime = startTime;
                    marketFlashInfo.endTime = endTime;
                    flashInfos.add(marketFlashInfo);
                }
            }

            // The chart and manager get the new list only when at least one marker was made;
            // otherwise the previous markers stay drawn.
            if (!flashInfos.isEmpty()) {
                coin_market_view.setFlashList(flashInfos);
                if (dataManager != null) {
                    dataManager.setFlashInfoList(flashInfos);
                }
            }
        }
    }

    /**
     * Stops and blanks the chart without the no-data message and shows progress before requesting
     * duration seconds of quotes. A reply is drawn and cached only if id is still the selected
     * tab, so a slow reply for an earlier tab is dropped. An error shows its message and puts the
     * chart in the no-data state whichever tab is selected.
     */
    public void fetchData(long duration, final int id) {
        coin_market_view.stop();
        coin_market_view.setShowNoData(false);
        coin_market_view.setData(null);

        fl_progress.setVisibility(VISIBLE);
        quoteApi.quotePrice(mTag.tid, 0, duration).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PriceTickJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(e.getMessage());
                setData(null);
            }

            @Override
            public void onNext(PriceTickJson priceTickJson) {
                fl_progress.setVisibility(GONE);
                if (id == getCurSelect()) {
                    setData(priceTickJson);

                    if (dataManager != null) {
                        dataManager.setPriceTickJson(priceTickJson);
                    }
                }
            }
        });
    }

    /**
     * Deselects every tab and hides its underline with INVISIBLE, which keeps the layout space.
     */
    public void resetSelect() {
        // 24
        tv_24.setSelected(false);
        line_24.setVisibility(INVISIBLE);

        tv_24.setSelected(false);
        line_24.setVisibility(INVISIBLE);

        // 7
        tv_7.setSelected(false);
        line_7.setVisibility(INVISIBLE);

        // 30
        tv_30.setSelected(false);
        line_30.setVisibility(INVISIBLE);

        // 90
        tv_90.setSelected(false);
        line_90.setVisibility(INVISIBLE);

        // all
        tv_all.setSelected(false);
        line_all.setVisibility(INVISIBLE);
    }

    /**
     * Checks the tabs in the order 24h, 7d, 30d, 90d, all and returns the id of the first selected
     * one; with none selected it returns the 24-hour id.
     */
    public int getCurSelect() {
        return tv_24.isSelected() ? tv_24.getId() : tv_7.isSelected() ? tv_7.getId() : tv_30.isSelected() ? tv_30.getId() : tv_90.isSelected() ? tv_90.getId() : tv_all.isSelected() ? tv_all.getId() : tv_24.getId();
    }

    /**
     * Passes the duration straight to the chart.
     */
    public void setDuration(long duration) {
        coin_market_view.setDuration(duration);
    }

    /**
     * Redraws the manager's cached markers, only on the 24-hour tab; a manager must be attached.
     */
    public void setFlashList() {
        if (getCurSelect() == R.id.tv_24) {
            coin_market_view.setFlashList(dataManager.getFlashInfoList());
        }
    }
}
