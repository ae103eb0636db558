/*
 * Maps a comment-list view type, which is itself a layout id from Comment, to the holder class
 * that binds that layout. The id is passed on so the holder inflates it. Types without a case fall
 * back to the plain comment holder.
 */
package io.ixrizo.community.ui.post.detail;

import android.view.ViewGroup;

import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.recommend.CommentPostHolder;
import io.ixrizo.community.ui.recommend.PostRetweetHolder;
import io.ixrizo.community.ui.recommend.PostVoteHolder;

public class CommentHolderFactory {

    /**
     * Returns a new holder on each call, inflated into parent.
     */
    public static BaseViewHolder generateViewHolder(ViewGroup parent, @Comment int viewType) {
        BaseViewHolder viewHolder;
        switch (viewType) {
            case Comment.COMMENT_TIP:
                viewHolder = new CommentTipHolder(parent, viewType);
                break;
            case Comment.COMMENT_POST:
                viewHolder = new CommentPostHolder(parent, viewType, 2);
                break;
            case Comment.COMMENT_POST_RETWEET:
                viewHolder = new PostRetweetHolder(parent, viewType, 2);
                break;
            case Comment.COMMENT_POST_VOTE:
                viewHolder = new PostVoteHolder(parent, viewType, 2);
                break;
            case Comment.COMMENT_POST_WEB:
                viewHolder = new PostWebHolder(parent, viewType, 2);
                break;
            case Comment.COMMENT_USER_LIST:
                viewHolder = new CommentUserListHolder(parent, viewType);
                break;
            case Comment.COMMENT_ITEM:
                viewHolder = new CommentItemHolder(parent, viewType);
                break;
            case Comment.COMMENT_EMPTY:
                viewHolder = new CommentEmptyHolder(parent, viewType);
                break;
            case Comment.COMMENT_FLASH_USER_LIST:
                viewHolder = new CommentFlashUserListHolder(parent, viewType);
                break;
            // An unknown type still yields a CommentItemHolder that inflates whatever layout the
            // id names. If that layout lacks the views CommentItemHolder binds, the required view
            // lookups throw.
            default:
                viewHolder = new CommentItemHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }
}
