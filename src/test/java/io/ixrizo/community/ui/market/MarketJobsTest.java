package io.ixrizo.community.ui.market;

import static io.ixrizo.community.Accounts.call;
import static io.ixrizo.community.Accounts.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.Screens;
import io.ixrizo.community.api.asset.AssetApi;
import io.ixrizo.community.api.asset.AssetService;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.assets.AssetsDataJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.json.quote.FundFlowJson;
import io.ixrizo.community.json.quote.QuotePairJson;
import io.ixrizo.community.json.quote.TagQuoteJson;
import io.ixrizo.community.ui.MainActivity;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.market.assets.AssetsActivity;
import io.ixrizo.community.ui.market.assets.CreatePositionActivity;
import io.ixrizo.community.ui.market.assets.ExchangeSearchActivity;
import io.ixrizo.community.ui.market.fund.CoinFundFragment;
import io.ixrizo.community.ui.market.fund.FlowHlowistoryActivity;
import io.ixrizo.community.ui.market.fund.FundFlowActivity;
import io.ixrizo.community.ui.market.fund.MakeMonitoringActivity;
import io.ixrizo.community.ui.post.MarketFlashActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.widget.chart.TagMarketView;
import io.ixrizo.community.widget.klineview.bean.QuotationBean;
import io.ixrizo.community.widget.klineview.imp.ChartObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The market jobs through the real screens: the market tab of MainActivity (watchlist,
 * coin and exchange rankings), the coin/pair page and what it opens, and the holdings screens,
 * against the stand-in server's seed market.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {

    /**
     * Ids of seed records that the tests pass to the APIs and compare with intents and server
     * answers; each name tells which record it is.
     */
    private static final String BTC = "5c1a00000000000000000001";
    private static final String EXCHANGE = "5c1a00000000000000000003";
    private static final String BTC_USDT = "5c5e00000000000000000001";
    private static final String ETH_USDT = "5c5e00000000000000000002";
    private static final String ETH_BTC = "5c5e00000000000000000003";
    private static final String STAR_USDT = "5c5e00000000000000000005";
    private static final String STAR_ETH = "5c5e00000000000000000006";

    /**
     * Unlike HomeScreen.click, it does not climb to a parent: performClick must return true, so
     * the view itself must have a click listener. It settles afterwards so the next assertion sees
     * the reaction.
     */
    private static void click(View v) {
        assertTrue(v.performClick());
        Screens.settle();
    }

    private static Intent expect(Class<? extends Activity> screen) {
        // Fails with the expected class's name when no screen was started; otherwise it compares
        // class names and returns the intent for checks on its extras.
        Intent next = Screens.nextStarted();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(View v) {
        // Tests search this dump for quoted texts such as "\"BTC/USDT\"" and for ids written as
        // #tv_amount.
        return Screens.dump(v);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The items of the list in the refresh layout under root. */
    private static List<?> rows(View root) {
        // Reads adapter data, not views, so items that are not laid out count too.
        RecyclerView list = ((BHRefreshLayout) root.findViewById(R.id.refreshlayout)).getRecyclerView();
        return ((HeaderAdapter<?>) list.getAdapter()).getData();
    }

    /** The shown row of the list under root whose texts hold the given text. */
    private static View row(View root, String holding) {
        RecyclerView list = ((BHRefreshLayout) root.findViewById(R.id.refreshlayout)).getRecyclerView();
        // Only attached child views are searched, in layout order, and the first whose dump
        // contains the text wins; "STAR" therefore matches any row that mentions STAR.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(holding)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + holding + " in\n" + text(list));
    }

    /** The user's watchlist as the server keeps it, pair ids in shown order. */
    private static List<String> watched() {
        List<String> ids = new ArrayList<>();
        // CNY is passed as the currency; only the pair ids are kept, in the order the server
        // returns them.
        for (QuotePairJson p : call(new QuoteApi().quoteMySelf("CNY")).portfolio.xch_pairs) {
            ids.add(p.xch_pair_id);
        }
        return ids;
    }

    /** A new user whose watchlist holds these pairs, in this order. */
    private static void watching(String... pairIds) {
        // Each call registers a new account, so the watchlist starts empty and ends with exactly
        // the given pairs, in this order.
        register("secret1");
        for (String id : pairIds) {
            call(new QuoteApi().portfolioAddPair(id));
        }
    }

    /** The main screen on its market tab; the watchlist page is in front. */
    private static MainActivity marketTab() {
        // The guide flag is set so that MainActivity opens on its tabs; clicking the market tab
        // item then shows the market fragment.
        AppInstances.getCommonPreference().edit().putBoolean("key_is_guide_follow", true).commit();
        MainActivity main = (MainActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main.findViewById(R.id.ll_tab_market));
        return main;
    }

    /** The page of the market tab of this class, brought to the front. */
    private static <T extends Fragment> T page(MainActivity main, Class<T> cls, int index) {
        // The pager is moved to index and settled so the page exists. The first child fragment of
        // class cls is returned, so index and class must name the same page.
        Fragment market = main.getSupportFragmentManager().findFragmentByTag("market");
        ((ViewPager) market.getView().findViewById(R.id.viewpager)).setCurrentItem(index);
        Screens.settle();
        for (Fragment f : market.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** CoinDetailActivity as CoinDetailActivity.open(context, tid, pairId) starts it. */
    private static FragmentActivity coinPage(String tid, String pairId) {
        BaseTagJson tag = new BaseTagJson();
        tag.tid = tid;
        // The extras mirror what CoinDetailActivity.open sends; tests pass a null pairId for a
        // coin or exchange page without a pair.
        return (FragmentActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), CoinDetailActivity.class)
                .putExtra("reset", true).putExtra("pairId", pairId).putExtra("currentItem", 3).putExtra("tag", tag));
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        // Only the activity's top-level fragments are searched, not nested child fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Minutes between the first two bars of the chart, as their labels show them. */
    private static long barMinutes(List<QuotationBean> bars) throws ParseException {
        // The labels carry no year, so both parse into the same year. E.g. "03-01 10:00" and
        // "03-01 10:15" differ by 900000 ms, which is 15 minutes.
        SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        return (f.parse(bars.get(1).getTimeS(0)).getTime() - f.parse(bars.get(0).getTimeS(0)).getTime()) / 60000;
    }

    private static double number(String shown) {
        // Drops everything except digits, dots and minus signs, so "¥1,234.50" becomes 1234.5 and
        // "-2.3%" becomes -2.3.
        return Double.parseDouble(shown.replaceAll("[^0-9.\\-]", ""));
    }

    /** The watchlist shows the watched pairs and the holdings' value, sorts by price, pins by long press. */
    @Test
    public void watchlistShowsPairsAndAssetsSortsAndPins() {
        watching(BTC_USDT, STAR_USDT);
        // A holding of 2 BTC is added on the server before the tab opens, so the header has a
        // value to show.
        JSONObject asset = new JSONObject();
        asset.put("coin_tid", BTC);
        asset.put("balance", "2");
        call(HttpEngine.createAPI(AssetService.class).assetAdd(asset));
        MainActivity main = marketTab();
        View self = page(main, MarketSelfFragment.class, 0).getView();

        assertEquals(3, rows(self).size());
        String shown = text(self);
        assertTrue(shown, shown.indexOf("BTC") < shown.indexOf("STAR"));
        // The header's value is compared with the server's CNY total within 1%; e.g. a total of
        // 100000 accepts 99000 to 101000.
        double total = call(new AssetApi().getMyAssets()).assets.total_values.CNY;
        assertEquals(total, number(text(self, R.id.tv_asset)), total * 0.01);

        // The first tap on the price header keeps BTC before STAR, and the second reverses the
        // order. Each order is read from the dumped text.
        click(self.findViewById(R.id.ll_price));
        assertTrue(text(self).indexOf("BTC") < text(self).indexOf("STAR"));
        click(self.findViewById(R.id.ll_price));
        assertTrue(text(self).indexOf("STAR") < text(self).indexOf("BTC"));

        // The long press opens a menu whose pin entry is found by its tag, the
        // market_place_the_top string. Pinning moves STAR_USDT to the front of the server's list.
        assertTrue(row(self, "STAR").performLongClick());
        Screens.settle();
        click(main.getWindow().getDecorView().findViewWithTag(main.getString(R.string.market_place_the_top)));
        assertEquals(STAR_USDT, watched().get(0));
    }

    /** The watchlist refetches every 5 s only while the app is in front, also when a fetch returns after it left. */
    @Test
    public void watchlistPollsOnlyWhileInFront() {
        watching(BTC_USDT);
        AppInstances.getCommonPreference().edit().putBoolean("key_is_guide_follow", true).commit();
        // Built through a controller so that the test can pause and resume the activity itself.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Screens.settle();
        click(app.get().findViewById(R.id.ll_tab_market));
        View self = page(app.get(), MarketSelfFragment.class, 0).getView();
        assertEquals(2, rows(self).size());

        // The short resume between two pauses lets a fetch start and return after the app has left
        // the front; the count must still stay unchanged below.
        app.pause().resume().pause();
        Screens.settle();
        // A pair is added on the server while the screen is paused. The page must not pick it up
        // until resume, and after resume it shows one more item.
        call(new QuoteApi().portfolioAddPair(ETH_USDT));
        Screens.settle();
        assertEquals(2, rows(self).size());
        app.resume();
        Screens.settle();
        assertEquals(3, rows(self).size());
    }

    /** An empty watchlist offers pairs to pick (as many as fit a phone's height); a picked pair becomes the watchlist. */
    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void emptyWatchlistOffersPairsToPick() {
        // The qualifiers give a phone-sized screen, so the offered list lays out rows and its
        // first child view exists for clicking.
        register("secret1");
        MainActivity main = marketTab();
        View self = page(main, MarketSelfFragment.class, 0).getView();
        assertEquals(View.VISIBLE, self.findViewById(R.id.ll_empty_market).getVisibility());
        View offered = self.findViewById(R.id.empty_refreshlayout);
        RecyclerView list = ((BHRefreshLayout) offered).getRecyclerView();
        // The first offered pair, read from adapter data, must become the first watched pair on
        // the server after its add button is clicked.
        QuotePairJson first = (QuotePairJson) ((HeaderAdapter<?>) list.getAdapter()).getData().get(0);

        click(list.getChildAt(0).findViewById(R.id.fl_add_self));
        assertEquals(first.xch_pair_id, watched().get(0));
        // Confirming with tv_ok hides the empty view and shows the watchlist, which starts with
        // that pair.
        click(self.findViewById(R.id.tv_ok));
        assertEquals(View.GONE, self.findViewById(R.id.ll_empty_market).getVisibility());
        assertEquals(first.xch_pair_id, ((QuotePairJson) rows(self).get(0)).xch_pair_id);
    }

    /** The watchlist editor pins a pair to the top and removes one. */
    @Test
    public void editorPinsAndRemovesPairs() {
        watching(BTC_USDT, ETH_USDT, STAR_USDT);
        MainActivity main = marketTab();
        View self = page(main, MarketSelfFragment.class, 0).getView();
        click(self.findViewById(R.id.fl_edit));
        // The edit button only records the start; the editor is launched from that intent and must
        // list all three pairs.
        Activity editor = Screens.start(expect(MarketSelfEditActivity.class));
        View root = editor.getWindow().getDecorView();
        assertEquals(3, rows(root).size());

        // Pinning reorders both the server list and the editor's rows. Removing BTC then leaves
        // STAR followed by ETH.
        click(row(root, "STAR").findViewById(R.id.fl_self_place_top));
        assertEquals(STAR_USDT, watched().get(0));
        assertTrue(text(root).indexOf("STAR") < text(root).indexOf("BTC"));
        click(row(root, "BTC").findViewById(R.id.fl_add_remove_self));
        assertEquals(Arrays.asList(STAR_USDT, ETH_USDT), watched());
        click(editor.findViewById(R.id.tv_option));
        assertTrue(editor.isFinishing());
    }

    /** The landscape icon opens the watched pairs in the wide table. */
    @Test
    public void landscapeWatchlistShowsTheWatchedPairs() {
        watching(BTC_USDT, STAR_ETH);
        MainActivity main = marketTab();
        click(page(main, MarketSelfFragment.class, 0).getView().findViewById(R.id.img_self_landscape));
        Activity wide = Screens.start(expect(MarketSelfLandscapeActivity.class));
        View root = wide.getWindow().getDecorView();
        assertEquals(2, rows(root).size());
        // The STAR/ETH row is found by "/ETH" and must show the coin, the exchange name and the
        // tv_amount view.
        String star = text(row(root, "/ETH"));
        assertTrue(star, star.contains("STAR") && star.contains("样本交易所") && star.contains("#tv_amount"));
        click(wide.findViewById(R.id.img_close));
        assertTrue(wide.isFinishing());
    }

    /** The coin ranking lists coins by market cap, re-sorts by fall, opens a coin and the fund flow table. */
    @Test
    public void coinRankingSortsOpensCoinsAndFundFlow() {
        register("secret1");
        View rank = page(marketTab(), MarketNewRankFragment.class, 1).getView();
        // Four seeded coins are ranked, and BTC is shown in tv_champion_coin.
        assertEquals(4, rows(rank).size());
        assertEquals("BTC", text(rank, R.id.tv_champion_coin));

        // After tv_down_sort, the 24h change must never decrease from one item to the next, so the
        // biggest fall comes first, e.g. -5, -2, 1, 3.
        click(rank.findViewById(R.id.tv_down_sort));
        List<?> coins = rows(rank);
        for (int i = 1; i < coins.size(); i++) {
            assertTrue(((TagQuoteJson) coins.get(i - 1)).quote.changepct24hour <= ((TagQuoteJson) coins.get(i)).quote.changepct24hour);
        }
        click(row(rank, "ETH"));
        // The clicked coin's tag travels as the parcelable "tag" extra, and its tid is checked.
        assertEquals("5c1a00000000000000000002",
                ((BaseTagJson) expect(CoinDetailActivity.class).getParcelableExtra("tag")).tid);

        click(rank.findViewById(R.id.btn_fund_flow));
        Activity flow = Screens.start(expect(FundFlowActivity.class));
        View root = flow.getWindow().getDecorView();
        List<?> flows = rows(root);
        assertEquals(4, flows.size());
        // Fund flows open with the highest net inflow first, and a tap on the c_pure_flow header
        // puts the lowest first. Only the first and last of the four items are compared.
        assertTrue(((FundFlowJson) flows.get(0)).pure_inflow_usd > ((FundFlowJson) flows.get(3)).pure_inflow_usd);
        click(flow.findViewById(R.id.c_pure_flow));
        flows = rows(root);
        assertTrue(((FundFlowJson) flows.get(0)).pure_inflow_usd < ((FundFlowJson) flows.get(3)).pure_inflow_usd);
    }

    /** The exchange ranking lists the exchanges with their turnover; a row opens the exchange. */
    @Test
    public void exchangeRankingOpensAnExchange() {
        register("secret1");
        MainActivity main = marketTab();
        View ranking = page(main, ExchangeRankFragment.class, 2).getView();
        assertEquals(2, rows(ranking).size());
        View first = row(ranking, "示例交易所");
        // The turnover text must start with ¥.
        assertTrue(text(first, R.id.tv_volume).startsWith("¥"));
        click(first);
        Intent exchange = expect(CoinDetailActivity.class);
        // An exchange opens through CoinDetailActivity with its tag and currentItem 0, where
        // coinPage passes 3.
        assertEquals(EXCHANGE, ((BaseTagJson) exchange.getParcelableExtra("tag")).tid);
        assertEquals(0, exchange.getIntExtra("currentItem", -1));
        // The page the pager leaves is no longer visible to the user.
        assertFalse(page(main, ExchangeRankFragment.class, 1).getUserVisibleHint());
    }

    /** A pair page shows the pair's price and its money value, its tabs, and adds and removes the pair. */
    @Test
    public void pairPageShowsPriceAndTogglesTheWatchlist() {
        register("secret1");
        FragmentActivity pair = coinPage(BTC, BTC_USDT);
        View root = pair.getWindow().getDecorView();
        String shown = text(root);
        // Texts are matched with their quotes in the dump, so "\"BTC/USDT\"" must be a whole text,
        // not part of a longer one.
        assertTrue(shown, shown.contains("\"BTC/USDT\"") && shown.contains("示例交易所 比特币"));
        for (String tab : new String[]{"讨论", "快讯", "分析", "资金", "简介"}) {
            assertTrue(tab, shown.contains("\"" + tab + "\""));
        }
        View head = pair.findViewById(R.id.kl_view);
        // The shown money price divided by the shown price must be 6.9 give or take 0.1, e.g.
        // 69000 / 10000; number() strips the signs first.
        assertEquals(6.9, number(text(head, R.id.tv_price_rmb)) / number(text(head, R.id.tv_price)), 0.1);

        // The first tap adds the pair, and the label reads 已自选. A second tap asks in a dialog, and
        // only dialog_confirm removes the pair.
        click(pair.findViewById(R.id.ll_add_optional));
        assertEquals(Collections.singletonList(BTC_USDT), watched());
        assertEquals("已自选", text(root, R.id.tv_add_pair));
        click(pair.findViewById(R.id.ll_add_optional));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        assertTrue(watched().isEmpty());
    }

    /** The pair's K-line loads 15-minute bars ending at the current price, switches to 1-hour bars, and goes full screen. */
    @Test
    public void klineLoadsBarsSwitchesIntervalAndGoesFullScreen() throws Exception {
        register("secret1");
        FragmentActivity pair = coinPage(BTC, BTC_USDT);
        // The bars are read from ChartObserver.mDatas, and the checks after the interval switch
        // read through this same list reference.
        List<QuotationBean> bars = ChartObserver.mDatas;
        assertTrue(bars.size() > 100);
        // The first two bars' labels must be 15 minutes apart at first and 60 minutes apart after
        // indicator_1h.
        assertEquals(15, barMinutes(bars));
        double price = number(text(pair.findViewById(R.id.kl_view), R.id.tv_price));
        // The last bar's close must lie within 1% of the shown price.
        assertEquals(price, bars.get(bars.size() - 1).getClose(), price * 0.01);

        click(pair.findViewById(R.id.indicator_1h));
        assertTrue(bars.size() > 100);
        assertEquals(60, barMinutes(bars));

        // Full screen adds a view_market view and requests landscape; iv_close removes that view
        // again.
        click(pair.findViewById(R.id.img_full));
        assertNotNull(pair.findViewById(R.id.view_market));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pair.getRequestedOrientation());
        click(pair.findViewById(R.id.view_market).findViewById(R.id.iv_close));
        assertNull(pair.findViewById(R.id.view_market));
    }

    /** A coin's 24h price chart marks its flashes; tapping a marker opens that flash, several open the flash list. */
    @Test
    public void priceChartMarkerOpensItsFlash() {
        register("secret1");
        FragmentActivity coin = coinPage(BTC, null);
        TagMarketView chart = coin.findViewById(R.id.tagMarketView);
        // Two flashes must be marked on BTC's chart.
        assertEquals(2, chart.flashInfos.size());
        View surface = chart.findViewById(R.id.coin_market_view);
        // Nothing draws the view on its own in the test, so it is drawn into an off-screen bitmap
        // once before the touches and again after each one.
        Canvas canvas = new Canvas(Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888));
        surface.draw(canvas);
        View flashCount = chart.findViewById(R.id.tv_pop_flash);
        // Taps move from the right edge leftwards along the middle height, one pixel at a time,
        // until the flash count popup is visible. If no tap hits, the loop ends at x 0 and the
        // text check below fails.
        for (int x = surface.getWidth() - 1; x >= 0 && flashCount.getVisibility() != View.VISIBLE; x--) {
            long now = SystemClock.uptimeMillis();
            surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, surface.getHeight() / 2f, 0));
            surface.draw(canvas);
        }
        // The hit marker holds one flash, and tapping the popup opens that flash's post detail.
        assertEquals("1条快讯", ((TextView) flashCount).getText().toString());
        click(chart.findViewById(R.id.layout_pop));
        assertEquals("5c3c00000000000000000004", expect(PostDetailActivity.class).getStringExtra("pid"));

        // The flash list is built from the server's answer for BTC between 0 and now in seconds.
        // The list screen must show the count and both titles.
        ArrayList<PostJson> flashes = new ArrayList<>(call(new QuoteApi().postCrt(BTC, 0, System.currentTimeMillis() / 1000)).list);
        Activity list = Screens.start(new Intent(coin, MarketFlashActivity.class).putParcelableArrayListExtra("list", flashes));
        String shown = text(list.getWindow().getDecorView());
        assertTrue(shown, shown.contains("2条快讯") && shown.contains("比特币全网算力创新高") && shown.contains("行业会议开幕"));
    }

    /** The 90天 tab of a coin's price chart draws the last 90 days. */
    @Test
    public void priceChartNinetyDayTabDrawsNinetyDays() {
        register("secret1");
        TagMarketView chart = coinPage(BTC, null).findViewById(R.id.tagMarketView);
        click(chart.findViewById(R.id.rl_90));
        // to_ts minus from_ts must be 90 × 86400 = 7,776,000 seconds.
        assertEquals(90 * 86400L, chart.mPriceData.to_ts - chart.mPriceData.from_ts);
    }

    /** The 资金 tab shows today's flows, the history sums and large deals, and opens both full lists. */
    @Test
    public void fundTabShowsFlowsAndOpensHistoryAndLargeDeals() {
        register("secret1");
        FragmentActivity pair = coinPage(BTC, BTC_USDT);
        View fund = fragment(pair, CoinFundFragment.class).getView();
        String shown = text(fund);
        // The dump must hold the tv_net_inflow view and the 20-day and 3-day labels, and the
        // large-deal list must have at least one row.
        assertTrue(shown, shown.contains("#tv_net_inflow") && shown.contains("\"20日净流入\"") && shown.contains("\"3日净流入\""));
        assertTrue(rows(fund).size() > 0);

        click(fund.findViewById(R.id.ll_flow_history_title));
        // The history screen gets the pair id and must list at least seven rows; the monitoring
        // screen must list at least one.
        Intent history = expect(FlowHlowistoryActivity.class);
        assertEquals(BTC_USDT, history.getStringExtra("xch_pair_id"));
        assertTrue(rows(Screens.start(history).getWindow().getDecorView()).size() >= 7);
        click(fund.findViewById(R.id.ll_make_monitoring_title));
        assertTrue(rows(Screens.start(expect(MakeMonitoringActivity.class)).getWindow().getDecorView()).size() > 0);
    }

    /**
     * An exchange's 行情 tab lists its pairs (the coin page's 全部交易对行情 bar is not shown),
     * narrows them by quote coin and adds one to the watchlist.
     */
    @Test
    public void exchangePairsTabFiltersByQuoteCoin() {
        register("secret1");
        FragmentActivity exchange = coinPage(EXCHANGE, null);
        assertTrue(text(exchange.getWindow().getDecorView()).contains("\"行情\""));
        // An exchange page shows a 行情 tab but no 全部交易对行情 bar.
        assertFalse(text(exchange.getWindow().getDecorView()).contains("全部交易对行情"));
        View pairs = fragment(exchange, ExchangeMarketFragment.class).getView();
        // Three pairs are listed before filtering.
        assertEquals(3, rows(pairs).size());

        RecyclerView quoteCoins = pairs.findViewById(R.id.rv_to_coin);
        // The quote-coin chip whose dump holds "BTC" as a whole text is tapped. After that only
        // the /BTC pair remains, priced below 1.
        for (int i = 0; i < quoteCoins.getChildCount(); i++) {
            if (text(quoteCoins.getChildAt(i)).contains("\"BTC\"")) {
                click(quoteCoins.getChildAt(i));
            }
        }
        assertEquals(1, rows(pairs).size());
        View ethBtc = row(pairs, "/BTC");
        assertTrue(number(text(ethBtc, R.id.tv_to_price)) < 1);
        click(ethBtc.findViewById(R.id.fl_add_self));
        assertEquals(Collections.singletonList(ETH_BTC), watched());
    }

    /** A holding entered through the form (coin and exchange picked by search) shows on the asset screen. */
    @Test
    public void holdingAddedThroughTheFormShowsOnTheAssetScreen() {
        register("secret1");
        click(page(marketTab(), MarketSelfFragment.class, 0).getView().findViewById(R.id.ll_my_asset));
        // The asset screen is built through a controller from the started intent, so it can be
        // paused and resumed after the form closes.
        ActivityController<AssetsActivity> screen = Robolectric.buildActivity(AssetsActivity.class, expect(AssetsActivity.class)).setup();
        Activity assets = screen.get();
        click(assets.findViewById(R.id.iv_add));
        Activity form = Screens.start(expect(CreatePositionActivity.class));
        // The coin and the exchange are each picked in their own ExchangeSearchActivity, and the
        // form then shows BTC.
        click(form.findViewById(R.id.ll_coin));
        Activity coins = Screens.start(expect(ExchangeSearchActivity.class));
        click(row(coins.getWindow().getDecorView(), "BTC"));
        click(form.findViewById(R.id.ll_exchange));
        Activity places = Screens.start(expect(ExchangeSearchActivity.class));
        click(row(places.getWindow().getDecorView(), "示例交易所"));
        assertEquals("BTC", text(form.getWindow().getDecorView(), R.id.tv_select_coin));
        ((EditText) form.findViewById(R.id.et_volume)).setText("2");
        ((EditText) form.findViewById(R.id.et_price)).setText("1000");
        // 2 units at 1000 each give a total cost of 2 × 1000 = 2000, which is checked on the
        // server and on the asset screen.
        click(form.findViewById(R.id.tv_done));
        assertTrue(form.isFinishing());
        // The asset screen is paused, resumed and settled, and must then list the new holding.
        screen.pause().resume();
        Screens.settle();

        AssetsDataJson mine = call(new AssetApi().getMyAssets());
        assertEquals(1, mine.assets.positions.size());
        assertEquals(2000, mine.assets.total_cost, 0.01);
        // The holding's item carries the exchange picked in the form as its place_tid.
        assertEquals(EXCHANGE, mine.assets.positions.get(0).items.get(0).place_tid);
        View root = assets.getWindow().getDecorView();
        assertEquals(1, rows(root).size());
        assertEquals(2000, number(text(root, R.id.tv_total_cost)), 0.01);
    }

    /** A price of only "." is refused without a crash; the form stays and nothing is saved. */
    @Test
    public void holdingFormRefusesAPriceWithoutDigits() {
        register("secret1");
        BaseTagJson btc = new BaseTagJson();
        btc.tid = BTC;
        btc.name = "BTC";
        Activity form = Screens.start(new Intent(RuntimeEnvironment.getApplication(), CreatePositionActivity.class)
                .putExtra("tag", btc));
        ((EditText) form.findViewById(R.id.et_volume)).setText("2");
        ((EditText) form.findViewById(R.id.et_price)).setText(".");
        // "." contains no digits; the form must stay open.
        click(form.findViewById(R.id.tv_done));

        assertFalse(form.isFinishing());
        AssetsDataJson mine = call(new AssetApi().getMyAssets());
        // The server may send no assets object, no positions, or an empty list, and any of them
        // counts as nothing saved.
        assertTrue(mine.assets == null || mine.assets.positions == null || mine.assets.positions.isEmpty());
    }
}
