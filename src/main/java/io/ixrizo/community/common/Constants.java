/*
 * Holds only public static final values, grouped by prefix: HOST_ command names, fixed PID_ ids,
 * MARKET_ sort options, KEY_ lookup strings, REFER_ codes, the numeric POST_TYPE_, REPORT_,
 * POST_CREATE_, FROM_TYPE_ and kTag codes, Chinese kText labels, and one refresh interval. It has
 * no state and no methods. Because these are compile-time constants, Java copies their values into
 * each class that uses them, so a changed value reaches a user class only after that class is
 * recompiled too.
 */
package io.ixrizo.community.common;

public class Constants {


    /**
     * Neither of these two values appears in JSCheck.SUPPORT, unlike every HOST_ name from
     * HOST_BROWSE down.
     */
    public static final String HOST_BASE = "community.example";
    public static final String SCHEME_IXRIZO = "pivochain";
    /**
     * The 24 names from here through HOST_OPEN_BINDING_WALLET make up JSCheck.SUPPORT. The first
     * 16 are referenced there directly; the last 8 appear only as equal string literals. Adding a
     * name here does not add it there, and each value must stay distinct for a lookup by name to
     * tell them apart.
     */
    public static final String HOST_BROWSE = "browseImages";
    public static final String HOST_OPEN_TAG = "openTag";
    public static final String HOST_OPEN_POST = "openPost";
    public static final String HOST_OPEN_USER = "openUser";
    public static final String HOST_OPEN_SHARE = "openShare";
    public static final String HOST_SHARE_INVITE_CODE = "shareInviteCode";
    public static final String HOST_COPY = "addToClipboard";
    public static final String HOST_TOAST = "toast";
    public static final String HOST_OPEN_CREATE_POST = "openCreatePost";
    public static final String HOST_OPEN_WINDOW = "openWindow";
    public static final String HOST_CLOSE_WINDOW = "closeWindow";
    public static final String HOST_GET_DIVICEINFO = "getDeviceInfo";
    public static final String HOST_SEARCH = "openSearch";
    public static final String HOST_GLOBAL = "globalShare";
    public static final String HOST_CHECK = "checkHandler";
    public static final String HOST_UPDATE = "showUpgrade";
    /**
     * From here down, JSCheck.SUPPORT holds copies of these values as literals, not references, so
     * an edit here leaves that list unchanged.
     */
    public static final String HOST_OPEN_QUOTE = "openQuote";
    public static final String HOST_OPEN_CERTIFICATION = "openCertification";
    public static final String HOST_OPEN_AIRDROP= "openAirDrop";
    public static final String HOST_OPEN_WALLET= "openWallet";
    public static final String HOST_OPEN_PVT_WALLET = "openPVTWallet";
    public static final String HOST_OPEN_ALL_PROJECT = "openAllProject";
    public static final String HOST_OPEN_ALL_MEDIA = "openAllMedia";
    public static final String HOST_OPEN_BINDING_WALLET = "openBindingWallet";

    /**
     * Fixed id strings used as given; nothing in this class derives or checks them.
     */
    public static final String PID_CREATE_HELP = "5b0bbe8ac30bc03be9109fba";
    public static final String PID_MEDAL = "5b20df5f4bf25d7591f016f0";
    public static final String PID_PVT = "5b029966c30bc01c274bdcdf";
    public static final String PID_YE = "5aab461a4bf25d040705a303";
    public static final String PID_V = "5b20df34c30bc05301201441";
    public static final String PID_ORI = "5b125d98c30bc03cf20c95a6";

    /**
     * An int count of 50; it is the only numeric value in the MARKET_ group.
     */
    public static final int MARKET_PRICE_COUNT = 50;
    /**
     * The first four sort values are lowercase words. The five from MARKET_SORT_CNY on are
     * uppercase code strings.
     */
    public static final String MARKET_SORT_PRICE = "price";
    public static final String MARKET_SORT_MKTCAP = "mktcap";
    public static final String MARKET_SORT_TOTALVOLUME24HTO = "totalvolume24hto";
    public static final String MARKET_SORT_CHANGEPCT24HOUR = "changepct24hour";
    public static final String MARKET_SORT_CNY = "CNY";
    public static final String MARKET_SORT_BTC = "BTC";
    public static final String MARKET_SORT_ETH = "ETH";
    public static final String MARKET_SORT_USDT = "USDT";
    public static final String MARKET_SORT_USD = "USD";

    //KEY
    public static final String KEY_USER_DATA = "key_user_data";
    /**
     * Each KEY_ value is a plain string used as a lookup key. Changing one changes the key itself,
     * so anything stored or passed under the old string no longer matches. Many values are the
     * constant name in lowercase, but not all; for example, KEY_IS_SHOWED_UPDATE holds
     * key_show_update.
     */
    public static final String KEY_POST_DRAFT = "key_post_draft";
    public static final String KEY_FEATURE_DETAIL_VERSION = "key_feature_detail_version";
    public static final String KEY_IS_SHOWED_UPDATE = "key_show_update";
    public static final String KEY_IS_GUIDE_FOLLOW = "key_is_guide_follow";
    public static final String KEY_UPDATE_DATA = "key_update_data";
    public static final String KEY_TAG_HISTORY = "key_tag_history";
    public static final String KEY_SEARCH_HISTORY = "key_search_history";
    public static final String KEY_SHARE_TID = "key_share_tid";
    public static final String KEY_TOP_SELECT = "key_top_select";
    public static final String KEY_IS_USE_FINGER = "key_is_use_finger";
    /**
     * The value is just "key", unlike the key_-prefixed values around it.
     */
    public static final String KEY_ACTIVITY = "key";//Activity ServiceIntent通用Key
    public static final String KEY_MINI_ID = "key_mini_id";
    public static final String KEY_COMMUNITY = "key_community";
    public static final String KEY_SHARE_REFER = "key_share_refer";
    public static final String KEY_AIRDROP = "key_airdrop";
    public static final String KEY_GEETEST = "key_geetest";
    public static final String KEY_AIRDROP_GEETEST = "key_airdrop_geetest";
    public static final String KEY_FLASH_SHARE = "key_flash_share";//快讯分享
    public static final String KEY_TAG_SHARE = "key_tag_share";//话题分享
    public static final String KEY_COMMENT_SHARE = "key_comment_share";
    public static final String KEY_NEVER_FAVOR_DATA = "key_never_favor_data";
    public static final String KEY_INVITE_URL = "key_invite_url";
    public static final String KEY_LAST_FLASH = "key_last_flash";
    public static final String KEY_LAST_POST = "key_last_post";
    public static final String KEY_SETTING_COIN_UNIT = "key_setting_coin_unit";
    public static final String KEY_GROUP_TAG_JSON = "key_group_tag_json";
    public static final String KEY_HAS_NOTIFICATION = "key_has_notification";
    public static final String KEY_HOME_DISCOVER = "key_home_discover";
    public static final String KEY_HOME_FOLLOW = "key_home_follow";//首页关注
    public static final String KEY_HOME_NEWS = "key_home_news";//首页快讯
    /**
     * The 10 and 20 suffixes are part of the key strings themselves, which keeps the two keys
     * distinct.
     */
    public static final String KEY_HOME_PROJECT_10 = "key_home_project_10";
    public static final String KEY_HOME_PROJECT_20 = "key_home_project_20";
    public static final String KEY_MARKET_SORT = "key_market_sort";//全量币种的排序方式
    public static final String KEY_MARKET_INDEX= "key_market_index";//tab position
    /**
     * Unlike the other KEY_ values, this one is a file-name-style string with a .dat ending rather
     * than a key_-prefixed string.
     */
    public static final String KEY_RECOMMEND_CACHE_TALE = "post_recommend_list_tale.dat";
    public static final String KEY_ME_COUNT = "key_me_count";
    public static final String KEY_HOME_RECOMMEND = "key_home_recommend";//推荐Cache
    public static final String KEY_HOME_INDEX = "key_home_index";
    public static final String KEY_REPORT_POST = "key_report_post";//举报Post
    public static final String KEY_REPORT_USER = "key_report_user";//举报User
    public static final String KEY_REPORT_COMMENT = "key_report_comment";//举报Comment
    public static final String KEY_TAG_INDEX = "key_tag_index";
    public static final String KEY_TAB_INDEX = "key_tab_index";
    public static final String KEY_ALREADY_SHOW_NOTIFICATION = "key_already_show_notification";
    public static final String KEY_IS_SHOW_FEATURED = "key_is_show_featured";
    public static final String KEY_WITHDRAW_PWD = "key_withdraw_pwd";
    /**
     * The REFRESH_TIME and REFRESH_LAST_TIME keys come in pairs: one pair for flash here and one
     * for rec below.
     */
    public static final String KEY_FLASH_REFRESH_TIME = "key_flash_refresh_time";
    public static final String KEY_FLASH_REFRESH_LAST_TIME = "key_flash_refresh_last_time";
    public static final String KEY_REC_REFRESH_TIME = "key_rec_refresh_time";
    public static final String KEY_REC_REFRESH_LAST_TIME = "key_rec_refresh_last_time";
    public static final String KEY_MISSION_ID = "key_mission_id";//任务Id
    public static final String KEY_IS_TEST = "key_is_test";//是否是测试模式
    public static final String KEY_DOMAIN_API = "key_domain_api";// 正式||Debug API
    public static final String KEY_DOMAIN_WEB = "key_domain_web";// 正式||Debug Web
    public static final String KEY_SENSORS_REPORT_URL = "key_sensors_data_report_url";//神策数据上报地址;
    public static final String KEY_OPEN_AD = "key_open_ad";//开屏广告
    /**
     * Shares its inline comment with KEY_OPEN_AD but holds a different string, key_open_ad_size.
     */
    public static final String KEY_OPEN_AD_SIZE = "key_open_ad_size";//开屏广告
    public static final String KEY_LINK_DATA = "key_link_data";

    /**
     * The value repeats the constant name exactly, with no key_ prefix.
     */
    public static final String kExpandTxtTipCount = "kExpandTxtTipCount";

    //Value
    public static final String PID_RECOMMEND_REC_LIST = "recommend_rec_list";

    /**
     * Four of the five REFER_ values are two-letter codes; REFER_REC_LIST holds the longer string
     * RecFollowList.
     */
    public static final String REFER_WECHAT = "WS";//微信
    public static final String REFER_WECHAT_CIRCLE = "WT";//朋友圈
    public static final String REFER_QQ = "QQ";
    public static final String REFER_REC_LIST = "RecFollowList";
    public static final String REFER_OTHER = "OT";

    /**
     * POST_TYPE_ values are not contiguous: 1 to 4, then 10, 20 and 1993. POST_TYPE_FORWARD (1)
     * and POST_TYPE_RETWEET (10) carry the same inline comment but are different numbers, so a
     * test against one never matches the other.
     */
    public static final int POST_TYPE_FORWARD = 1;//转发
    public static final int POST_TYPE_COMMON = 2;//普通
    public static final int POST_TYPE_ARTICLE = 3;
    public static final int POST_TYPE_FLASH = 4;//快讯
    public static final int POST_TYPE_FROM_WEB = 1993;//来自于web
    public static final int POST_TYPE_RETWEET = 10;//转发
    public static final int POST_TYPE_VOTE = 20;

    /**
     * Report targets are numbered 1 to 4 in the order tag, post, comment, user.
     */
    public static final int REPORT_TAG = 1;
    public static final int REPORT_POST = 2;
    public static final int REPORT_COMMENT = 3;
    public static final int REPORT_USER = 4;

    /**
     * Create modes are numbered 1 to 5 without gaps: image, link, text, video, vote.
     */
    public static final int POST_CREATE_IMG = 1;
    public static final int POST_CREATE_LINK = 2;
    public static final int POST_CREATE_TEXT = 3;
    public static final int POST_CREATE_VIDEO = 4;
    public static final int POST_CREATE_VOTE = 5;

    /**
     * Origin codes run from 1 to 12 without gaps. They overlap the kTag numbers below, which form
     * a separate set.
     */
    public static final int FROM_TYPE_HOME = 1;
    public static final int FROM_TYPE_DETAIL = 2;
    public static final int FROM_TYPE_MY_COMMENT = 3;
    public static final int FROM_TYPE_MEMBER = 4;
    public static final int FROM_TYPE_SEARCH = 5;
    public static final int FROM_TYPE_FOLLOW = 6;
    public static final int FROM_TYPE_TAG = 7;
    public static final int FROM_TYPE_TOGETHER = 8;
    public static final int FROM_TYPE_COMMENT_DETAIL = 9;
    public static final int FROM_TYPE_MEMBER_DETAIL_POST = 10;
    public static final int FROM_TYPE_BARTENDER_TOP = 11;
    public static final int FROM_TYPE_BARTENDER_HISTORY_POST = 12;

    /**
     * With kTagCopy (10), kTagDelete (11) and kTagReport (12) further down, these fill 10 to 21
     * without gaps. Together with 30 to 36 and 101 to 106, no two kTag values in this class are
     * equal, so a switch over them has no clashing cases.
     */
    public static final int kTagCollect = 13;
    public static final int kTagRec = 14;
    public static final int kTagReply = 15;
    public static final int kTagShare = 16;
    public static final int kTagTop = 17;
    public static final int kTagDislike = 18;
    public static final int kTagJoin = 19;
    public static final int kTagTopStick = 20;
    public static final int kTagRemoveFromTag = 21;

    /**
     * Chinese labels for the kTag actions. kTextCancelTop and kTextTopCancel hold the same string,
     * and some labels, such as kTextCollectCancel, have no kTag of their own.
     */
    public static final String kTextCollect = "收藏";
    public static final String kTextCancelTop = "取消置顶";
    public static final String kTextCollectCancel = "取消收藏";
    public static final String kTextRec = "很有价值";
    public static final String kTextReply = "回复";
    public static final String kTextShare = "分享";
    public static final String kTextTop = "置顶";
    public static final String kTextTopCancel = "取消置顶";
    public static final String kTextDislike = "不感兴趣";
    public static final String kTextJoinCancel = "取消加入";
    public static final String kTextRemoveFromTag = "移出话题";


    public static final int kTagCopy = 10;
    public static final int kTagDelete = 11;
    public static final String kTextCopy = "复制";
    public static final String kTextDelete = "删除";

    public static final int kTagReport = 12;
    public static final String kTextReport = "举报";

    /**
     * These tags use 101 to 106, above every other kTag value in this class.
     */
    public static final int kTagWechat = 101;
    public static final int kTagCircle = 102;
    public static final int kTagQQ = 103;
    public static final int kTagSave = 104;
    public static final int kTagMore = 105;
    public static final int kTagRetweet = 106;

    /**
     * The create tags skip 33 and 34; the values are 30, 31, 32, 35 and 36.
     */
    public static final int kTagPostCreatePost = 30;
    public static final int kTagPostCreateLink = 31;
    public static final int kTagPostCreateText = 32;
    public static final int kTagPostCreateVideo = 35;
    public static final int kTagPostCreateVote = 36;
    public static final String kTextPostCreatePost = "发布图片";
    public static final String kTextPostCreateLink = "发布链接";
    public static final String kTextPostCreateText = "发布长文";
    /**
     * The only label in this group written in English rather than Chinese.
     */
    public static final String kTextPostCreateVideo = "Video";
    public static final String kTextPostCreateVote = "发布投票";//投票

    /**
     * The value is the k-prefixed string kRegionCode, not the constant name REGION_CODE.
     */
    public static final String REGION_CODE = "kRegionCode";

    /**
     * Milliseconds: 4 × 60 × 60 × 1000 = 14,400,000, which is four hours. Int arithmetic is
     * enough, since this is far below Integer.MAX_VALUE of about 2.1 billion.
     */
    public static final int REFRESH_TIME_INTERVAL = 4 * 60 * 60 * 1000;//4小时
}
