package io.ixrizo.community.api;

import static io.ixrizo.community.Accounts.call;
import static io.ixrizo.community.Accounts.error;
import static io.ixrizo.community.Accounts.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.api.account.AccountService;
import io.ixrizo.community.api.airdrop.AirDropApi;
import io.ixrizo.community.api.asset.AssetApi;
import io.ixrizo.community.api.asset.AssetService;
import io.ixrizo.community.api.bartender.BartenderApi;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.api.kline.KlineApi;
import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.api.post.PostService;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.api.reward.RewardService;
import io.ixrizo.community.api.tag.TagApi;
import io.ixrizo.community.json.airdrop.CoinIntroJson;
import io.ixrizo.community.json.airdrop.MiningPoolJson;
import io.ixrizo.community.json.airdrop.WithdrawHistoryJson;
import io.ixrizo.community.json.assets.PositionJson;
import io.ixrizo.community.json.kline.KlineBean;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.json.quote.QuotePairJson;
import io.ixrizo.community.json.reward.RewardGetJson;
import io.ixrizo.community.json.tagdetail.TagDetailJson;
import io.ixrizo.community.network.exception.ClientErrorException;
import io.ixrizo.community.utils.StringUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tag, bartender, quotation, portfolio, asset and reward endpoints of the stand-in server,
 * reached through the app's own api classes (and the services its screens call directly).
 */
@RunWith(RobolectricTestRunner.class)
public class MarketRewardApiTest {

    private static final String BTC = "5c1a00000000000000000001";
    private static final String ETH = "5c1a00000000000000000002";
    private static final String INSIGHTS = "5c1a00000000000000000006";
    private static final String EXCHANGE = "5c1a00000000000000000003";
    private static final String ETH_USDT = "5c5e00000000000000000002";
    private static final String ETH_MISSION = "5d1000000000000000000002";
    private static final String ETH_ADDRESS = "0x52908400098527886E0F7030069857D2E4169EE7";

    private static int code(Throwable e) {
        return ((ClientErrorException) e).errCode();
    }

    private static double relative(double expected, double actual) {
        return Math.abs(actual - expected) / Math.abs(expected);
    }

    /** Tag group: hot tags and a coin topic's detail (J30, J33). */
    @Test
    public void hotTagsAndACoinsDetailWithQuoteTicksAndShows() {
        register("secret1");
        assertFalse(call(new TagApi().tagHot()).list.isEmpty());
        TagDetailJson btc = call(new TagApi().tagDetail(BTC, false)).tag;
        assertEquals("BTC", btc.name);
        assertTrue(btc.quote.price > 0);
        assertFalse(btc.price_ticks.price_ticks.isEmpty());
        assertFalse(btc.bcc_shows.isEmpty());
    }

    /** Bartender group: the apply conditions and pinning a post (J34, J35). */
    @Test
    public void bartenderAppliesAfterPostingInTheTagAndPinsAPost() {
        register("secret1");
        BartenderApi bartender = new BartenderApi();
        assertEquals(-2106, code(error(bartender.applyTagBartender(INSIGHTS))));

        call(new FollowApi().follow(false, false, INSIGHTS));
        JSONObject body = new JSONObject();
        body.put("text", "行业观察 " + System.nanoTime());
        body.put("ptype", 2);
        JSONArray tids = new JSONArray();
        tids.add(INSIGHTS);
        body.put("tids", tids);
        body.put("is_org", false);
        PostJson post = call(HttpEngine.getInstance().create(PostService.class).postCreate(body));
        call(bartender.applyTagBartender(INSIGHTS));
        call(bartender.doTop(INSIGHTS, post.pid, 1));
        try {
            assertEquals(post.pid, call(new PostApi().tagPostQuery(1, INSIGHTS, null)).top_posts.get(0).pid);
        } finally {
            call(bartender.quitJob(INSIGHTS));
        }
    }

    /** Quotation group: K-line bars (J47). */
    @Test
    public void klinesComeOldestFirstEvenlySpacedWithIndicators() {
        register("secret1");
        long now = System.currentTimeMillis() / 1000;
        List<KlineBean> bars = call(new KlineApi().quotationKlines(ETH_USDT, 3600, now - 3600 * 50, now)).list;
        assertTrue(bars.size() >= 49);
        for (int i = 1; i < bars.size(); i++) {
            assertEquals(3600, bars.get(i).time - bars.get(i - 1).time);
        }
        KlineBean last = bars.get(bars.size() - 1);
        assertTrue(last.ma5 > 0 && last.ma60 > 0 && last.boll_up > last.boll_dn);
        assertTrue(last.rsi > 0 && last.rsi < 100);
    }

    /** Portfolio group: adding a pair to the watchlist (J41, J42). */
    @Test
    public void pairAddedToThePortfolioIsReadBackWithItsPrice() {
        register("secret1");
        QuoteApi quotes = new QuoteApi();
        call(quotes.portfolioAddPair(ETH_USDT));
        List<QuotePairJson> pairs = call(quotes.quoteMySelf("CNY")).portfolio.xch_pairs;
        assertEquals(1, pairs.size());
        assertEquals(ETH_USDT, pairs.get(0).xch_pair_id);
        assertTrue(pairs.get(0).in_portfolio);
        assertTrue(pairs.get(0).quote.price > 0);
    }

    /** Asset group: a holding and its value (J51). */
    @Test
    public void holdingAddedAsCreatePositionSendsItIsValuedAtBalanceTimesPrice() {
        register("secret1");
        JSONObject body = new JSONObject();
        body.put("coin_tid", ETH);
        body.put("place_tid", EXCHANGE);
        body.put("place_ttype", 3);
        body.put("cost", 2.5 * 1000);
        body.put("cost_symbol", "CNY");
        body.put("balance", 2.5);
        body.put("time", (int) (System.currentTimeMillis() / 1000L));
        body.put("remark", "");
        call(HttpEngine.createAPI(AssetService.class).assetAdd(body));

        PositionJson eth = call(new AssetApi().getMyAssets()).assets.positions.get(0);
        double price = call(new TagApi().tagDetail(ETH, false)).tag.quote.price;
        assertEquals(ETH, eth.tid);
        assertEquals(2.5, eth.balance, 1e-9);
        assertTrue(relative(2.5 * price, eth.values.CNY) < 1e-3);
        assertEquals(2500, eth.cost, 1e-6);
    }

    /** Reward group: the welcome reward and mining into a coin wallet (J52, J53, J55). */
    @Test
    public void welcomeRewardAndMiningGrowTheWallet() {
        register("secret1");
        RewardGetJson welcome = call(HttpEngine.getInstance().create(RewardService.class).rewardGet(new JSONObject())).list.get(0);
        assertTrue(welcome.title.startsWith("新用户注册奖励"));
        assertEquals("100", welcome.total_prize_pvt);

        assertEquals(0.05, Double.parseDouble(minedEth().coin_num), 1e-9);
    }

    /** Reward group, withdrawals: -1102, -1101, -1103 and the history (J54, J56). */
    @Test
    public void withdrawalChecksPasswordAndBalanceAndIsInTheHistory() {
        register("secret1");
        AirDropApi airDrop = new AirDropApi();
        String wid = minedEth().wid;
        assertEquals(-1102, code(error(airDrop.airDropWithdrawApply(wid, 0.03, ETH_ADDRESS, null, ""))));

        JSONObject pwd = new JSONObject();
        pwd.put("passwd", StringUtil.toMD5Hex("135790"));
        call(HttpEngine.createAPI(AccountService.class).setWithdrawPwd(pwd));
        String right = StringUtil.toMD5Hex("135790");
        assertEquals(-1101, code(error(airDrop.airDropWithdrawApply(wid, 0.03, ETH_ADDRESS, StringUtil.toMD5Hex("000000"), ""))));
        assertEquals(-1103, code(error(airDrop.airDropWithdrawApply(wid, 1.0, ETH_ADDRESS, right, ""))));

        call(airDrop.airDropWithdrawApply(wid, 0.03, ETH_ADDRESS, right, ""));
        WithdrawHistoryJson applied = call(airDrop.getWithdrawHistory(wid, null)).list.get(0);
        assertEquals("0.03", applied.withdraw_coin_num);
        assertEquals(ETH_ADDRESS, applied.withdraw_address);
        assertEquals("0.02", call(airDrop.coinDetail(wid)).coin_num);
    }

    /**
     * Joins the ETH mission's tag, starts mining, collects the first piece from the pool and
     * answers the ETH wallet it went into.
     */
    private static CoinIntroJson minedEth() {
        AirDropApi airDrop = new AirDropApi();
        call(new FollowApi().follow(false, false, ETH));
        call(airDrop.startMyMining(ETH_MISSION));
        MiningPoolJson piece = call(airDrop.miningPool()).list.get(0);
        assertEquals("ETH", piece.cname);
        assertEquals(0, piece.secs_to_recv);
        MiningPoolJson next = call(airDrop.receiveMyMining(piece.mining_id));
        assertEquals(piece.mining_id, next.mining_id);
        assertTrue(next.secs_to_recv > 0);
        CoinIntroJson wallet = call(airDrop.getMyAllWallets()).list.get(0);
        assertEquals("ETH", wallet.cname);
        assertNotNull(wallet.wid);
        return wallet;
    }
}
