/*
 * Lists the post layout resource ids as an int annotation, so lint can flag Post-annotated values
 * outside this set; SOURCE retention means nothing of it survives compilation.
 */
package io.ixrizo.community.ui.recommend;

import android.support.annotation.IntDef;

import io.ixrizo.community.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({Post.POST_COMMON, Post.POST_POST_ARTICLE, Post.POST_RETWEET, Post.POST_VOTE, Post.POST_REC_LIST, Post.POST_TYPE_FROM_WEB})
@Retention(RetentionPolicy.SOURCE)
public @interface Post {
    // Each constant is a layout id itself, not a small type code.
    int POST_COMMON = R.layout.item_post_common;
    int POST_POST_ARTICLE = R.layout.item_post_article;
    int POST_RETWEET = R.layout.item_post_retweet;
    int POST_VOTE = R.layout.item_post_vote;
    int POST_REC_LIST = R.layout.item_rec_list;
    int POST_TYPE_FROM_WEB = R.layout.item_post_web;
}
