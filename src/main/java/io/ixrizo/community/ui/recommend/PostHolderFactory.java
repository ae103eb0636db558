/*
 * Picks the view holder class for a post row from its view type, which is the row's layout
 * resource id, so each holder is built with the layout it expects.
 */
package io.ixrizo.community.ui.recommend;

import android.view.ViewGroup;

import io.ixrizo.community.R;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.base.BaseViewHolder;

public class PostHolderFactory {

    public static BaseViewHolder generateViewHolder(ViewGroup parent, int viewType, int type) {
        BaseViewHolder<PostJson> holder;
        // viewType doubles as the layout handed to each holder, and type is passed on unchanged to
        // every holder except RecListHolder, which takes none.
        switch (viewType) {
            case R.layout.item_post_retweet:
                holder = new PostRetweetHolder(parent, viewType, type);
                break;
            case R.layout.item_post_web:
                holder = new PostFromWebHolder(parent, viewType, type);
                break;
            case R.layout.item_post_article:
                holder = new PostArticleHolder(parent, viewType, type);
                break;
            case R.layout.item_post_vote:
                holder = new PostVoteHolder(parent, viewType, type);
                break;
            case R.layout.item_post_common:
                holder = new PostCommonHolder(parent, viewType, type);
                break;
            case R.layout.item_rec_list:
                holder = new RecListHolder(parent, viewType);
                break;
            // An unknown view type falls back to the common post holder, which receives that
            // unknown id as its layout.
            default:
                holder = new PostCommonHolder(parent, viewType, type);
                break;
        }
        return holder;
    }
}
