/*
 * Holds the app's server endpoints and builds the addresses and the identifying header for
 * requests. API path constants are joined to an API host by getUrlWithSuffix, which takes the host
 * from serverAddress. Web page paths are joined to a web domain by getWebAddress and
 * getHeaderWebAddress, which take the domain from getDomain. Both host lookups prefer a JSON list
 * stored in the common preferences over the built-in release hosts. getDomain first tries an HTTP
 * DNS lookup and keeps a successful result in a static field. fillHeaderInfo, getHeadString and
 * getPartHeadString build the JSON header of device, account and session values, sharing a lazily
 * loaded app version.
 */
package io.ixrizo.community.api;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import io.ixrizo.community.AppController;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.network.HttpDnsUtil;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerHelper {
    /**
     * Includes the "//", so host strings are appended straight after it with no separator.
     */
    public static final String RELEASE_SCHEME = "https://";


    /**
     * API path suffixes. Each begins with "/" so getUrlWithSuffix can append it directly after the
     * host, e.g. kLogin becomes scheme + API host + "/api/account/login".
     */
    public final static String kSendCode = "/api/account/send_code";
    public final static String kRegister = "/api/account/register";
    public final static String kLogin = "/api/account/login";
    public final static String kLogout = "/api/account/logout";
    public final static String kMyDetail = "/api/center/get_my_homepage";
    public final static String kTagUsers = "/api/center/get_tag_favored_users";
    public final static String kMemberDetail = "/api/center/get_user_homepage";
    public final static String kFlashBBUsers = "/api/center/get_post_bb_users";
    public final static String kTagQuery = "/api/tag/query";
    public final static String kTagGroups = "/api/tag/get_groups";
    public final static String kTagDetail = "/api/tag/detail";
    public final static String kTagSearchTag = "/api/tag/search_tag_query";
    public final static String kTagTagCoin = "/api/tag/search_exc_query";
    public final static String kTagPostQuery = "/api/post/tag_query";
    public final static String kPostQuery = "/api/post/query";
    public final static String kPostProjectQuery = "/api/post/fresh_query";
    public final static String kPostFlash = "/api/post/flash_query";
    public final static String kPostBaseQuery = "/api/post/recommend_base_query";
    public final static String kPostDiscoverQuery = "/api/post/discover_query";
    public final static String kPostPartner = "/api/partner/post_query";
    public final static String kPostPartnerRec = "/api/partner/post_rec";
    public final static String kPostDetail = "/api/post/detail";
    public final static String kPostCreate = "/api/post/create";
    public final static String kPostDelete = "/api/post/delete";
    public final static String kPostCrtQuery = "/api/post/crt_flash_query";
    public final static String kCommentQuery = "/api/comment/query";
    public final static String kCommentPostQuery = "/api/comment/post_query_v2";
    public final static String kCommentCreate = "/api/comment/create";
    public final static String kCommentDelete = "/api/comment/delete";
    public final static String kCommentConversation = "/api/comment/conversation_query";
    public final static String kPushId = "/api/account/update_push_id";
    public final static String kFollow = "/api/favor/update_my_favors";
    public final static String kFollowCreateUserGroup = "/api/favor/create_user_group";
    public final static String kFollowUpdateUserGroup = "/api/favor/update_user_group";
    public final static String kFollowMyUserGroups = "/api/favor/get_my_user_groups";
    public final static String kFollowUserGroupDetail = "/api/favor/get_user_group_detail";
    public final static String kFollowMyTags = "/api/favor/get_my_tags";
    public final static String kFollowFavorUserPosts = "/api/favor/get_favor_user_posts";
    public final static String kFollowDeleteUserGroup = "/api/favor/delete_user_group";
    public final static String kCollectionUpdate = "/api/favor/update_my_collections";
    public final static String kCollectionSearch = "/api/favor/get_my_collections";
    public final static String kPostUpdateTop = "/api/favor/update_top_post";
    public final static String kPostLike = "/api/favor/update_post_likes";
    public final static String kCommentLike = "/api/favor/update_comment_likes";
    public final static String kTagTop = "/api/favor/update_top_tag";
    public final static String kPostRecommendDislike = "/api/post/recommend_dislike";
    public final static String kPostRecommendConfirm = "/api/post/recommend_confirm";
    public final static String kPostFlashPress = "/api/post/flash_press";
    public final static String kOptionUpdateLikes = "/api/post/option_update_likes";
    public final static String kRecommendQuery = "/api/post/recommend_query_v2";
    public final static String kRecommendQueryHis = "/api/post/history_recommend_query";
    public final static String kMyNotices = "/api/center/get_my_notices";
    public final static String kPostLikeUsers = "/api/center/get_post_liked_users";
    public final static String kMyLikeMsg = "/api/center/get_likes_to_me_history";
    public final static String kMyCommentMsg = "/api/center/get_reply_to_me_history";
    public final static String kAtMeMsg = "/api/center/get_at_to_me_history";
    public final static String kMyFans = "/api/center/get_my_fans";
    public final static String kUserFans = "/api/center/get_user_fans";
    public final static String kMyFollows = "/api/center/get_my_favored_people";
    public final static String kUserFollows = "/api/center/get_user_favored_people";
    public final static String kMyFollowTags = "/api/center/get_my_favored_tags";
    public final static String kUserFollowTags = "/api/center/get_user_favored_tags";
    /**
     * Holds the same path as kMyFollows, so both names reach the same endpoint.
     */
    public final static String kMyFavoredPeople = "/api/center/get_my_favored_people";
    public final static String kConfig = "/api/backstage/get_app_conf";
    public final static String kQiniuTokens = "/api/backstage/get_qiniu_tokens";
    public final static String kReport = "/api/backstage/report";
    public final static String kGT_Init = "/api/account/gt_init";
    public final static String kGT_Validate = "/api/account/gt_validate";
    public final static String kDataReport = "/api/backstage/app_data_report";
    public final static String kAirDropStartMyMining = "/api/reward/start_my_mining";
    public final static String kAirDropReceiveMyMining = "/api/reward/receive_my_mining";
    public final static String kAirDropGetMyAllWallets = "/api/reward/get_my_all_wallets";
    public final static String kAirDropCoinDetail = "/api/reward/get_my_coin_wallet_detail";
    public final static String kWalletQuery = "/api/reward/wallet_addr_query";
    public final static String kWalletAdd = "/api/reward/wallet_addr_add";
    public final static String kWalletUpdate = "/api/reward/wallet_addr_update";
    public final static String kAirDropMiningPool = "/api/reward/get_mining_pool";
    public final static String kAirDropGetWithdrawInfo = "/api/reward/get_withdraw_info";
    public final static String kAirDropWithdrawApply = "/api/reward/create_withdraw_apply";
    public final static String kAirDropGetWithdrawHistory = "/api/reward/get_withdraw_history";

    public final static String kRewardWallet = "/api/reward/get_my_wallet"; // [获取自己的钱包]
    public final static String kRewardGet = "/api/reward/get_my_rewards"; // [获取未领取奖励]
    public final static String kRewardReceive = "/api/reward/receive_my_rewards"; // [领取奖励]

    public final static String kAirDropMissionWall = "/api/reward/get_mission_wall_v2"; //  v2获取任务墙
    public final static String kAirDropMissionDetail = "/api/reward/get_mission_detail_v2";  //  v2获取任务墙详细规则

    public final static String quotationKlines = "/api/quotation/klines";  //  获取kline

    public final static String kAirDropGT_Init = "/api/reward/start_my_mining_gt_init";
    public final static String kAirDropGT_Validate = "/api/reward/start_my_mining_gt_check";
    public final static String kAirDropPayMissionCondition = "/api/reward/pay_mission_condition";

    public final static String kSearchUser = "/api/search/search_users";
    public final static String kSearchTag = "/api/search/search_tags";
    public final static String kSearchPost = "/api/search/search_posts";

    public final static String kDiscoverAll = "/api/discovery/all";
    public final static String kQuoteTagPairs = "/api/quotation/xch_pairs";
    public final static String kFollowPosts = "/api/post/favor_query";
    public final static String kFollowPostsFavorTagsQuery = "/api/post/favor_tags_query";

    public final static String kQuoteTagCoins = "/api/tag/coins";

    // check login password
    public final static String kAccountCheckLoginPwd = "/api/account/check_login_passwd";

    // withdraw password
    public final static String kCheckWithdrawPwd = "/api/account/check_withdraw_passwd";

    public final static String kSetWithdrawPwd = "/api/account/set_withdraw_passwd";

    // 上傳認證身份證
    public final static String kAccountCardUpload = "/api/account/create_real_auth_apply";

    // 身份證查詢
    public final static String kAccountCardQuery = "/api/account/real_auth_query";

    public final static String kAccountCheckId = "/api/account/check_id_card";

    public final static String kAccountUpdateName = "/api/account/update_name";

    public final static String kAccountUpdate = "/api/account/update";

    public final static String kQuoteTagSearchPairs = "/api/quotation/search_xch_pairs";
    public final static String kQuoteTagTopExchanges = "/api/quotation/get_top_exchanges";
    public final static String kQuoteMyFavoredCoin = "/api/center/get_my_favored_coin_tags";
    public final static String kAdShowBanner = "/api/ad/get_show_banner";
    public final static String kTagBanner = "/api/ad/get_tag_banner";
    public final static String kAdBanner = "/api/ad/get_banner";

    public final static String exchangeDailyTops = "/api/tag/exchanges";

    public static final String kQuoteOverView = "/api/quotation/overview";
    public static final String kQuoteCoinGlobalFlow = "/api/quotation/coin_global_flow";
    public static final String kQuoteCoinChangeStats = "/api/quotation/coin_change_stats";
    public static final String kQuotePrice = "/api/quotation/price_ticks";

    public final static String quotationGetXchPair = "/api/quotation/get_xch_pair";
    public final static String xchPairDailyDealDistribution = "/api/quotation/xch_pair_daily_deal_distribution";
    public final static String xchPairDealDistribution = "/api/quotation/xch_pair_deal_distribution";
    public final static String xchPairDealMinutesDistribution = "/api/quotation/xch_pair_deal_minutes_distribution";
    public final static String xchPairHugeDeals = "/api/quotation/xch_pair_huge_deals";

    //我的资产列表
    public static final String kAssetsMy = "/api/asset2/get_my_assets";
    public static final String kAssetsAdd = "/api/asset2/add_asset";
    public static final String kAssetsUpdate = "/api/asset2/update_asset";
    public static final String kAssetsDelete = "/api/asset2/delete_asset";
    public static final String kAssetsClear = "/api/asset2/clear_assets";


    public final static String kGuestRegister = "/api/account/guest_register";
    public final static String kPwdReset = "/api/account/reset";


    public static final String kPortfolioGetMyPortfolio = "/api/portfolio/get_my_portfolio";
    public static final String kPortfolioRemovePair = "/api/portfolio/remove_xch_pair";
    public static final String kPortfolioAddPair = "/api/portfolio/add_xch_pair";
    public static final String kPortfolioUpdatePair = "/api/portfolio/update_xch_pair";
    public static final String kMyBadges = "/api/center/get_my_badges";

    public static final String kSearchUpdateHot = "/api/search/update_hot_word";
    public static final String kSearchHot = "/api/search/get_hot_words";
    public static final String kSearchAll = "/api/search/search_multi";

    public static final String kBartenderUpdatePostTitle = "/api/partner/bartender/update_post_title";
    public static final String kBartenderGetHistory = "/api/partner/bartender/get_history";
    public static final String kBartenderUpdateTagInfo = "/api/partner/bartender/update_tag_info";
    public static final String kBartenderQuitJob = "/api/partner/bartender/quit_job";
    public static final String kBartenderDoTop = "/api/partner/bartender/do_top";
    public static final String kBartenderDoTag = "/api/partner/bartender/do_tag";
    public static final String kBartenderApplyTag = "/api/partner/bartender/apply_tag_bartender";
    public static final String kBartenderGet = "/api/partner/bartender/tag_bartenders";
    public static final String kBartenderGetApplyConditions = "/api/partner/bartender/get_apply_conditions";

    public final static String kTagDiscover = "/api/tag/discovery_query"; // [标签的分类标签]
    public final static String kTagGroupQuery = "/api/tag/group_query";//[标签详情页面的分组标签]
    public final static String kGetShowUsers = "/api/ad/get_show_users"; //[ 根据推荐标签获取显示的用户 ]

    public final static String kUpdateInterest = "/api/recommend/update_interest";//[ 更新用户喜爱度 ]

    public static final String kRecommendGetCard = "/api/recommend/get_rec_card";

    /**
     * Paths like these become full web addresses through getWebAddress, which prefixes the web
     * domain from getDomain rather than the API host from serverAddress.
     */
    public static final String H5_SUFFER_APPLY_TAG_ADMIN = "/app/partner/tagadmin";
    public static final String H5_SUFFER_APPLY_TAG_ADMIN_RULE = "/app/partner/tagadmin2";

    /**
     * Sent as h_dt by fillHeaderInfo and getHeadString.
     */
    private static final int kDeviceType = 2;//类型:[2=android]
    public final static String kServer = "https://www.site.example";
    /**
     * Last-resort hosts for getDomain and serverAddress when neither the DNS lookup nor the stored
     * preference lists supply one.
     */
    public final static String kReleaseWebServer = "www.site.example";
    public final static String kReleaseApiServer = "api.site.example";

    public final static String kReleaseTestWebServer = "203.0.113.15:8080";
    public final static String kReleaseTestApiServer = "203.0.113.15:8080";

    public final static String H5_Help = "/h5/license";
    public final static String H5_Rule = "/h5/rule";
    /**
     * A complete custom-scheme link with its own query, not a path, so it is used as is and not
     * passed to getWebAddress.
     */
    public final static String H5_Invite = "pivochain://ixrizo.io?action=openWindow&url=https://www.site.example/h5/invite&external=0&need_user_info=1";
    public final static String H5_Test = "https://www.site.example/h5/js_bridge";

    /**
     * Ends with the "ic=" parameter, so the invite code is appended directly to this string.
     */
    public final static String URL_INVITE_ME = "https://site.example/h5/mr?ic=";

    public final static String URL_INVITE_MING = "https://site.example/h5/mr?ic=AEZQBQ";

    /**
     * Filled on first use by each header builder. An empty result from Util.getAppVersionName
     * leaves it empty, so the next call tries again.
     */
    private static String appVersion = null;

    /**
     * Absolute forms of kGT_Init and kGT_Validate with the API host fixed, so they bypass the
     * stored host list that serverAddress reads.
     */
    public final static String kGT_Init_ALL = "https://api.site.example/api/account/gt_init";
    public final static String kGT_Validate_ALL = "https://api.site.example/api/account/gt_validate";


    /**
     * Writes the full header into the caller's object, replacing any existing values under the
     * same keys. The field set matches getHeadString, and a change to one should be made to the
     * other as well.
     */
    public static void fillHeaderInfo(JSONObject headerInfo) {
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = Util.getAppVersionName();
        }
        // The numeric SDK level is sent rather than the release name.
        int osType = Build.VERSION.SDK_INT;
        // A JSONException stops the remaining puts and is swallowed, so the object may be left
        // partly filled with no sign to the caller.
        try {
            headerInfo.put("h_av", appVersion);//版本号
            headerInfo.put("h_dt", kDeviceType);//类型:[2=android]
            headerInfo.put("h_os", osType);//系统版本
            headerInfo.put("h_model", android.os.Build.MODEL);//设备型号
            headerInfo.put("h_did", AppController.getInstance().deviceID());//设备ID
            headerInfo.put("h_nt", Util.getNetworkType(AppController.getInstance()));//网络类型
            // The user ID and the session token are read fresh on each call, so a header built
            // before login or logout keeps the old values.
            headerInfo.put("h_m", AccountManager.getInstance().getId());//登陆用户的ID
            headerInfo.put("h_ch", Util.getPackageChannel(AppController.getInstance()));//分包渠道
            // Changes on every call, so two headers built at different times never compare equal.
            headerInfo.put("h_ts", System.currentTimeMillis());//header_info更新时间
            headerInfo.put("h_app","ixrizo");
            headerInfo.put("session", AccountManager.getInstance().getToken());
        } catch (JSONException e) {
        }
    }

    /**
     * Builds the same fields as fillHeaderInfo in a new object and returns its JSON text.
     * getHeaderWebAddress and getHeaderUrl use this text.
     */
    public static String getHeadString(){
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = Util.getAppVersionName();
        }
        int osType = Build.VERSION.SDK_INT;
        JSONObject headerInfo = new JSONObject();
        try {
            headerInfo.put("h_av", appVersion);//版本号
            headerInfo.put("h_dt", kDeviceType);//类型:[2=android]
            headerInfo.put("h_os", osType);//系统版本
            headerInfo.put("h_model", android.os.Build.MODEL);//设备型号
            headerInfo.put("h_did", AppController.getInstance().deviceID());//设备ID
            headerInfo.put("h_nt", Util.getNetworkType(AppController.getInstance()));//网络类型
            headerInfo.put("h_m", AccountManager.getInstance().getId());//登陆用户的ID
            headerInfo.put("h_ch", Util.getPackageChannel(AppController.getInstance()));//分包渠道
            headerInfo.put("h_ts", System.currentTimeMillis());//header_info更新时间
            headerInfo.put("h_app","ixrizo");
            headerInfo.put("session", AccountManager.getInstance().getToken());
        } catch (JSONException e) {
        }

        // If a put failed, the text contains only the fields added before the failure.
        return headerInfo.toString();
    }

    /**
     * Returns a JSON object with only the session token, a smaller alternative to getHeadString.
     */
    public static String getPartHeadString(){
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = Util.getAppVersionName();
        }
        int osType = Build.VERSION.SDK_INT;
        JSONObject headerInfo = new JSONObject();
        try {

            headerInfo.put("session", AccountManager.getInstance().getToken());
        } catch (JSONException e) {
        }

        return headerInfo.toString();
    }

    /**
     * Plain web address with no header. The suffix is appended verbatim, so it must start with "/"
     * to separate it from the domain.
     */
    public static String getWebAddress(String urlSuffix) {
        return getSCHEME() + getDomain() + urlSuffix;
    }



    /**
     * Same address as getWebAddress, with the full header JSON added as a "header" query
     * parameter.
     */
    public static String getHeaderWebAddress(String urlSuffix) {

        String url = getSCHEME() + getDomain() + urlSuffix;
        // The JSON text is appended without URL encoding, and the "?" assumes urlSuffix carries no
        // query of its own.
        url += "?header=" + getHeadString();

        return url;
    }

    /**
     * Adds the header parameter to an address the caller has already built, e.g. a fixed web page
     * address, with no change to its host.
     */
    public static String getHeaderUrl(String fullUrl) {

        String url = fullUrl;
        // Always starts a query with "?", so the input is expected to have none yet.
        url += "?header=" + getHeadString();

        return url;
    }

    public static String getSCHEME() {
        return RELEASE_SCHEME;
    }

    /**
     * Cache of the resolved web domain. Once it holds a non-empty value, getDomain returns it
     * without any lookup, including a value assigned from outside this class.
     */
    public static String Intl_Web_Address;

    /**
     * Picks the web domain in order: the cached field, then the mirror host if HTTP DNS resolves
     * it, then the first entry of the stored "key_domain_web" list, then kReleaseWebServer. Only
     * the DNS branch writes the cache, so the fallback paths redo the lookup on every call.
     */
    private static String getDomain() {
        if (!TextUtils.isEmpty(Intl_Web_Address)) {
            return  Intl_Web_Address;
        }

        String address = HttpDnsUtil.getInstance().resolveIpByHost("cn-www.mirror.example");
        if (!TextUtils.isEmpty(address) && !TextUtils.equals("0.0.0.0", address)) {
            Intl_Web_Address = "cn-www.mirror.example";
            // The host name is cached and returned, not the resolved IP, so the URL keeps the name
            // while the lookup only confirms it is reachable.
            return Intl_Web_Address;
        }

        String defaultAddress = null;
        // The preference holds a JSON array of host strings. For example,
        // ["a.example","b.example"] yields "a.example", and further entries are ignored.
        String jsonArray = AppInstances.getCommonPreference().getString("key_domain_web", null);
        if (!TextUtils.isEmpty(jsonArray)) {
            List<String> urlList = JSON.parseArray(jsonArray, String.class);
            if (urlList != null && !urlList.isEmpty()) {
                defaultAddress = urlList.get(0);
                // An empty first entry, as in [""], falls back to the release web host.
                if (TextUtils.isEmpty(defaultAddress)) {
                    defaultAddress = kReleaseWebServer;
                }
            }
        }
        // Covers a missing preference and an empty array, which leave defaultAddress null.
        if (TextUtils.isEmpty(defaultAddress)) defaultAddress = kReleaseWebServer;
        return defaultAddress;
    }

    /**
     * Returns the API host for getUrlWithSuffix. It reads the stored "key_domain_api" JSON list on
     * every call and takes its first entry. No DNS check or caching is done here, unlike
     * getDomain.
     */
    public static String serverAddress() {
        String web = AppInstances.getCommonPreference().getString("key_domain_api", null);
        String defaultUrl = null;
        // A missing or empty preference goes straight to kReleaseApiServer.
        if (TextUtils.isEmpty(web)) {
            defaultUrl = kReleaseApiServer;
        } else {
            // For example, ["x.example"] gives "x.example", while [] and [""] both give
            // kReleaseApiServer, so the result is never empty.
            List<String> urlList = JSON.parseArray(web, String.class);
            if (urlList != null && !urlList.isEmpty()) {
                defaultUrl = urlList.get(0);
                if (TextUtils.isEmpty(defaultUrl)) {
                    defaultUrl = kReleaseApiServer;
                }
            } else {
                defaultUrl = kReleaseApiServer;
            }
        }
        return defaultUrl;
    }

    /**
     * Builds a new fastjson array on each call with these post type codes, so callers may modify
     * it without affecting other requests.
     */
    public static JSONArray getPostType() {
        JSONArray array = new JSONArray();
        array.add(1);
        array.add(2);
        array.add(3);
        array.add(4);
        array.add(10);
        array.add(20);
        return array;
    }

    /**
     * Single-element list of post type 4, which is also one of the codes returned by getPostType.
     */
    public static JSONArray getFlashType() {
        JSONArray array = new JSONArray();
        array.add(4);
        return array;
    }

    /**
     * Joins the scheme, the current API host from serverAddress and the suffix with no separators
     * added. The suffix must begin with "/", as every API path constant here does.
     */
    public static String getUrlWithSuffix(String suffix) {
        String address = ServerHelper.serverAddress();
        String protocol = ServerHelper.getSCHEME();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(protocol);
        urlBuilder.append(address);
        urlBuilder.append(suffix);
        return urlBuilder.toString();
    }

}
