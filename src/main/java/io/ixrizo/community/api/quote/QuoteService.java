/*
 * Declares the quotation and portfolio endpoints as Retrofit POST methods, each returning an
 * RxJava Observable of its parsed response type. Most take the JSONObject built by QuoteApi as the
 * body, while the top-exchanges and change-stats calls take no parameters. The leading slash on
 * each path makes Retrofit resolve it from the host root of the base URL.
 */
package io.ixrizo.community.api.quote;

import com.alibaba.fastjson.JSONObject;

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

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The three quoteTagPairs overloads in QuoteApi all land on the single xch_pairs method here, each
 * sending a different set of keys.
 */
public interface QuoteService {

    //自选
    @POST("/api/portfolio/get_my_portfolio")
    Observable<QuotePortfolioDataJson> quoteMySelf(@Body JSONObject body);

    //市场行情
    @POST("/api/quotation/overview")
    Observable<MarketOverViewJson> quoteOverView(@Body JSONObject body);

    //交易平台下的币种详情
    @POST("/api/tag/coins")
    Observable<TagQuoteDataJson> quoteTagCoins(@Body JSONObject body);

    //币种下的交易信息
    @POST("/api/quotation/xch_pairs")
    Observable<QuotePairDataJson> quoteTagPairs(@Body JSONObject body);

    //头部几个交易平台
    @POST("/api/quotation/get_top_exchanges")
    Observable<TagListJson> quoteTagTopExchanges();

    //币种在平台下的价格
    @POST("/api/quotation/price_ticks")
    Observable<PriceTickJson> quotePrice(@Body JSONObject body);

    /**
     * Called by QuoteApi.exchangeDailyTops with sort_direction and an optional sort_key.
     */
    @POST("/api/tag/exchanges")
    Observable<ExchangeDailyTopsDataJson> exchangeDailyTops(@Body JSONObject body);

    /**
     * Receives q, exchange_tid, cursor and price_symbol from quoteTagSearchPairs; q may be absent.
     */
    @POST("/api/quotation/search_xch_pairs")
    Observable<QuotePairDataJson> quoteTagSearchPairs(@Body JSONObject body);

    //资金流向
    @POST("/api/quotation/coin_global_flow")
    Observable<CoinGlobalFlow> quoteCoinGlobalFlow(@Body JSONObject body);

    //涨跌统计
    @POST("/api/quotation/coin_change_stats")
    Observable<CoinChangeStat> quoteCoinChangeStats();

    /**
     * Add and remove both take a body whose xch_pair_ids is a JSON array, even for a single pair.
     */
    @POST("/api/portfolio/add_xch_pair")
    Observable<EmptyJson> portfolioAddPair(@Body JSONObject body);

    @POST("/api/portfolio/remove_xch_pair")
    Observable<EmptyJson> portfolioRemovePair(@Body JSONObject body);

    /**
     * Update takes a single xch_pair_id with is_top and an optional new_pos.
     */
    @POST("/api/portfolio/update_xch_pair")
    Observable<EmptyJson> portfolioUpdatePair(@Body JSONObject body);

    /**
     * Sits under the post path yet is reached through QuoteApi.postCrt, returning a PostListJson
     * for one tag and time window.
     */
    @POST("/api/post/crt_flash_query")
    Observable<PostListJson> postCrt(@Body JSONObject body);

    //交易相关
    //交易资金流向
    @POST("/api/quotation/xch_pair_deal_distribution")
    Observable<FundFlowsDataJson> xchPairDealDistribution(@Body JSONObject body);

    //交易资金流向历史
    @POST("/api/quotation/xch_pair_daily_deal_distribution")
    Observable<FundFlowsHistoryDataJson> xchPairDailyDealDistribution(@Body JSONObject body);

    //分钟资金流向
    @POST("/api/quotation/xch_pair_deal_minutes_distribution")
    Observable<FundinutesDistributionDataJson> xchPairDealMinutesDistribution(@Body JSONObject body);

    //成交流水
    @POST("/api/quotation/xch_pair_huge_deals")
    Observable<FundHugeDealsDataJson> xchPairHugeDeals(@Body JSONObject body);
}
