/*
 * Source-only int annotation whose constants are the row view types of the combined search list
 * and the SearchMoreEvent types. Most reuse layout ids; USER_TITLE and USER_MORE are plain
 * numbers.
 */
package io.ixrizo.community.ui.search;

import io.ixrizo.community.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 搜索首页 选项
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SearchAll {

    int TAG_TIEM = R.layout.item_search_tag;

    int USER_ITEM = R.layout.item_search_user;

    int POST_ITEM_COMMON = R.layout.item_post_common;

    int POST_ITEM_RETWEET = R.layout.item_post_retweet;

    int POST_ITEM_ARTICLE = R.layout.item_post_article;

    int POST_TITLE = R.layout.item_search_post_title;

    int TAG_TITLE = R.layout.item_search_title;

    int USER_TITLE = 101;

    int TAG_MORE = R.layout.item_search_more;

    int USER_MORE = 102;
}
