/*
 * Collects the view types of the post detail comment list, each equal to a layout resource id, so
 * one int both picks the holder and names the layout it inflates. Kept only in source, the
 * annotation marks int parameters such as the factory's view type.
 */
package io.ixrizo.community.ui.post.detail;

import io.ixrizo.community.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Comment {
    int COMMENT_EMPTY = R.layout.item_empty;

    int COMMENT_ITEM = R.layout.item_comment;
    /**
     * "查看全部评论"
     */
    int COMMENT_TIP = R.layout.item_comment_tip;

    /**
     * 文章类型的评论 普通类型
     */
    int COMMENT_POST = R.layout.item_comment_post;

    /**
     * 文章类型的评论 计票类型
     */
    int COMMENT_POST_VOTE = R.layout.item_post_vote;

    /**
     * 文章类型的评论 正常中直接访问访问
     */
    int COMMENT_POST_WEB = R.layout.item_comment_post_web;

    /**
     * 文章类型的评论 转发文章
     */
    int COMMENT_POST_RETWEET = R.layout.item_post_retweet;

    int COMMENT_USER_LIST = R.layout.item_comment_user_list;

    int COMMENT_FLASH_USER_LIST = R.layout.item_comment_flash_user_list;
}
