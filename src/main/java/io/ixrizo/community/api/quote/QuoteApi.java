/*
 * Builds JSON request bodies for market quotation, portfolio and trade-flow calls and passes each
 * one to a single QuoteService method, returning its Observable. Several price queries read the
 * market coin unit from AppController at call time and send it as price_symbol. The single-pair
 * portfolio calls wrap their id in a one-element JSONArray and delegate to the array overloads, so
 * both forms reach the same endpoint. The trade-flow methods share one rule: a non-empty pair id
 * wins, and coin_tid is sent only otherwise.
 */
package io.ixrizo.community.api.quote;

import android.text.TextUtils;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.AppController;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.post.PostListJson;
import io.ixrizo.community.json.quote.CoinChangeStat;
import io.ixrizo.community.json.quote.CoinGlobalFlow;
import io.ixrizo.community.json.quote.ExchangeDailyTopsDataJson;
import io.ixrizo.community.json.quote.FundFlowsDataJson;
import io.ixrizo.community.json.quote.FundFlowsHistoryDataJson;
import io.ixrizo.community.json.quote.FundHugeDealsDataJson;
import io.ixrizo.community.json.quote.FundinutesDistributionDataJson;
import io.ixrizo.community.json.quote.MarketOverViewJson;
import io.ixrizo.community.json.quote.PriceTickJson;
import io.ixrizo.community.json.quote.QuotePairDataJson;
import io.ixrizo.community.json.quote.QuotePortfolioDataJson;
import io.ixrizo.community.json.quote.TagQuoteDataJson;
import io.ixrizo.community.json.tag.TagListJson;

import rx.Observable;

public class QuoteApi {

    /**
     * Proxy created once in the constructor from the HttpEngine singleton.
     */
    private QuoteService quoteService;

    public QuoteApi(){
        quoteService = HttpEngine.getInstance().create(QuoteService.class);
    }

    /**
     * Asks for price ticks of one tag up to to_ts. tf goes under the key duration, and both
     * numbers are sent as given.
     */
    public Observable<PriceTickJson> quotePrice(String tagId, long to_ts, long tf) {
        JSONObject obj = new JSONObject();
        obj.put("from_tid", tagId);
        obj.put("to_ts", to_ts);
        obj.put("duration", tf);
        obj.put("price_symbol", AppController.getInstance().getMarketCoinUnit());

        return quoteService.quotePrice(obj);
    }

    /**
     * Sends a from_ts to to_ts time window for one tag to the crt_flash_query endpoint and gets
     * posts back.
     */
    public Observable<PostListJson> postCrt(String tagId, long from_ts, long to_ts) {
        JSONObject obj = new JSONObject();
        obj.put("tid", tagId);
        obj.put("from_ts", from_ts);
        obj.put("to_ts", to_ts);

        return quoteService.postCrt(obj);
    }

    /**
     * Here price_symbol comes from the argument, not from AppController.
     */
    public Observable<MarketOverViewJson> quoteOverView(String price_symbol) {
        JSONObject obj = new JSONObject();
        obj.put("price_symbol", price_symbol);

        return quoteService.quoteOverView(obj);
    }

    public Observable<QuotePortfolioDataJson> quoteMySelf(String price_symbol) {
        JSONObject obj = new JSONObject();
        obj.put("price_symbol", AppController.getInstance().getMarketCoinUnit());

        return quoteService.quoteMySelf(obj);
    }

    /**
     * sort_key is optional, but sort_direction and rank_top are always sent; for example, order -1
     * with rank_top 0 still puts both keys.
     */
    public Observable<TagQuoteDataJson> quoteTagCoins(String sort_key, int order, int rank_top, String price_symbol) {
        JSONObject obj = new JSONObject();
        if (!TextUtils.isEmpty(sort_key)) {
            obj.put("sort_key", sort_key);
        }
        obj.put("sort_direction", order);
        obj.put("rank_top", rank_top);
        obj.put("price_symbol", AppController.getInstance().getMarketCoinUnit());

        return quoteService.quoteTagCoins(obj);
    }

    /**
     * The three quoteTagPairs overloads share one endpoint and differ only in which keys they add.
     * This one sends just the source tag and the coin unit.
     */
    public Observable<QuotePairDataJson> quoteTagPairs(String tagId) {
        JSONObject obj = new JSONObject();
        obj.put("from_tid", tagId);
        obj.put("price_symbol", AppController.getInstance().getMarketCoinUnit());

        return quoteService.quoteTagPairs(obj);
    }

    public Observable<QuotePairDataJson> quoteTagPairs(String tagId, String exchange_tid, String sort_key, int order, int global) {
        JSONObject obj = new JSONObject();
        obj.put("from_tid", tagId);
        if (!TextUtils.isEmpty(exchange_tid)) {
            obj.put("exchange_tid", exchange_tid);
        }
        obj.put("sort_key", sort_key);
        obj.put("sort_direction", order);
        obj.put("include_global", global);
        obj.put("price_symbol", AppController.getInstance().getMarketCoinUnit());

        return quoteService.quoteTagPairs(obj);
    }

    /**
     * Each of the from, to and exchange tag ids is dropped when empty. cursor, sort_key,
     * sort_direction and include_global are always put, even when cursor is null.
     */
    public Observable<QuotePairDataJson> quoteTagPairs(String fromId, String toId, String exchange_tid, String sort_key, int order, int global, String cursor) {
        JSONObject obj = new JSONObject();
        if (!TextUtils.isEmpty(fromId))
            obj.put("from_tid", fromId);
        if (!TextUtils.isEmpty(toId))
            obj.put("to_tid", toId);
        if (!TextUtils.isEmpty(exchange_tid))
            obj.put("exchange_tid", exchange_tid);
        obj.put("cursor", cursor);
        obj.put("sort_key", sort_key);
        obj.put("sort_direction", order);
        obj.put("include_global", global);
        obj.put("price_symbol", AppController.getInstance().getMarketCoinUnit());

        return quoteService.quoteTagPairs(obj);
    }

    public Observable<TagListJson> quoteTagTopExchanges() {
        return quoteService.quoteTagTopExchanges();
    }

    public Observable<ExchangeDailyTopsDataJson> exchangeDailyTops(int order, String sort_key) {
        JSONObject obj = new JSONObject();
        obj.put("sort_direction", order);
        if (!TextUtils.isEmpty(sort_key))
            obj.put("sort_key", sort_key);

        return quoteService.exchangeDailyTops(obj);
    }

    /**
     * The search text goes under q and is skipped when empty; exchange_tid and cursor are put as
     * given.
     */
    public Observable<QuotePairDataJson> quoteTagSearchPairs(String search, String exchangeTid, String cursor, String price_symbol) {
        JSONObject obj = new JSONObject();
        if(!TextUtils.isEmpty(search))
            obj.put("q", search);
        obj.put("exchange_tid", exchangeTid);
        obj.put("cursor", cursor);
        obj.put("price_symbol", AppController.getInstance().getMarketCoinUnit());
        return quoteService.quoteTagSearchPairs(obj);
    }

    //资金流向
    public Observable<CoinGlobalFlow> quoteCoinGlobalFlow(int order, String cursor) {
        // Normalizes order to 1 or -1 before it is sent: 1 stays 1, and anything else, such as 0
        // or 2, becomes -1.
        if (order != 1) {
            order = -1;
        }

        JSONObject obj = new JSONObject();
        obj.put("order", order);
        obj.put("cursor", cursor);

        return quoteService.quoteCoinGlobalFlow(obj);
    }

    //涨跌统计
    public Observable<CoinChangeStat> quoteCoinChangeStats() {
        return quoteService.quoteCoinChangeStats();
    }

    public Observable<EmptyJson> portfolioAddPair(String xch_pair_id) {
        // Wraps the single id in a one-element array so that the array overload and its endpoint
        // handle both cases.
        JSONArray array = new JSONArray();
        array.add(xch_pair_id);
        return portfolioAddPair(array);
    }

    public Observable<EmptyJson> portfolioRemovePair(String xch_pair_id) {
        // Same wrapping as portfolioAddPair, routed to the remove endpoint.
        JSONArray array = new JSONArray();
        array.add(xch_pair_id);
        return portfolioRemovePair(array);
    }

    public Observable<EmptyJson> portfolioAddPair(JSONArray xch_pair_ids) {
        JSONObject obj = new JSONObject();
        obj.put("xch_pair_ids", xch_pair_ids);

        return quoteService.portfolioAddPair(obj);
    }

    public Observable<EmptyJson> portfolioRemovePair(JSONArray xch_pair_ids) {
        JSONObject obj = new JSONObject();
        obj.put("xch_pair_ids", xch_pair_ids);

        return quoteService.portfolioRemovePair(obj);
    }

    public Observable<EmptyJson> portfolioUpdatePair(String xch_pair_id, int new_pos, boolean is_top) {
        JSONObject obj = new JSONObject();
        obj.put("xch_pair_id", xch_pair_id);
        // A negative new_pos leaves the key out, so -1 changes only is_top; 0 and above are sent.
        if (new_pos >= 0)
            obj.put("new_pos", new_pos);
        obj.put("is_top", is_top);
        return quoteService.portfolioUpdatePair(obj);
    }

    //交易资金流向
    public Observable<FundFlowsDataJson> xchPairDealDistribution(String xchPairId, String coin_tid) {
        JSONObject obj = new JSONObject();
        // A non-empty pair id takes precedence, and coin_tid is used only when the pair id is null
        // or empty, so the two are never sent together.
        if (!TextUtils.isEmpty(xchPairId))
            obj.put("xch_pair_id", xchPairId);
        else
            obj.put("coin_tid", coin_tid);
        return quoteService.xchPairDealDistribution(obj);
    }

    //交易资金流向历史
    public Observable<FundFlowsHistoryDataJson> xchPairDailyDealDistribution(String xchPairId, String coin_tid, String cursor, int offset) {
        JSONObject obj = new JSONObject();
        if (!TextUtils.isEmpty(xchPairId))
            obj.put("xch_pair_id", xchPairId);
        else
            obj.put("coin_tid", coin_tid);

        // cursor is put even when null, while offset is added only when above zero; for example,
        // offset 0 is omitted and 20 is sent.
        obj.put("cursor", cursor);
        if (offset > 0)
            obj.put("offset", offset);

        return quoteService.xchPairDailyDealDistribution(obj);
    }

    //分钟资金流向
    public Observable<FundinutesDistributionDataJson> xchPairDealMinutesDistribution(String xchPairId, String coin_tid) {
        // Same pair-or-coin choice as the other flow methods, with no paging fields.
        JSONObject obj = new JSONObject();
        if (!TextUtils.isEmpty(xchPairId))
            obj.put("xch_pair_id", xchPairId);
        else
            obj.put("coin_tid", coin_tid);

        return quoteService.xchPairDealMinutesDistribution(obj);
    }

    //成交流水
    public Observable<FundHugeDealsDataJson> xchPairHugeDeals(String xchPairId, String coin_tid, String cursor) {
        JSONObject obj = new JSONObject();
        if (!TextUtils.isEmpty(xchPairId))
            obj.put("xch_pair_id", xchPairId);
        else
            obj.put("coin_tid", coin_tid);

        // Same id choice as the other flow methods; cursor is always put.
        obj.put("cursor", cursor);

        return quoteService.xchPairHugeDeals(obj);
    }

}
