/*
 * Shows a single post in a plain FrameLayout without a RecyclerView. It chooses a holder from the
 * post's type, binds it, adds its view and reports attach and detach to the holder by hand. Types
 * 1 and 3 get the link/web holder, 10 the retweet holder, 20 the vote holder, and any other value
 * the default post holder; each is built in mode 2. refresh rebinds the same holder, so the holder
 * kind chosen at construction stays even if the new post's type differs.
 */
package io.ixrizo.community.ui.post.detail;

import android.content.Context;
import android.widget.FrameLayout;

import io.ixrizo.community.R;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.recommend.CommentPostHolder;
import io.ixrizo.community.ui.recommend.PostRetweetHolder;
import io.ixrizo.community.ui.recommend.PostVoteHolder;

public class PostDetailController {

    private Context mContext;
    BaseViewHolder baseViewHolder;

    private FrameLayout container;
    private PostJson mPost;

    public PostDetailController(FrameLayout layout, PostJson post) {
        container = layout;
        mPost = post;
        mContext = container.getContext();
        init();
    }

    private void init() {
        switch (mPost.type) {

            case 1:
            case 3:
                baseViewHolder = new PostWebHolder(container, R.layout.item_comment_post_web, 2);
                break;
            case 10:
                baseViewHolder = new PostRetweetHolder(container, R.layout.item_post_retweet, 2);
                break;
            case 20:
                baseViewHolder = new PostVoteHolder(container, R.layout.item_post_vote, 2);
                break;
            default:
                baseViewHolder = new CommentPostHolder(container, R.layout.item_comment_post, 2);
                break;

        }
        baseViewHolder.bind(mPost, 0);
        container.addView(baseViewHolder.itemView);
        // Called by hand because no adapter is present to deliver attach events to the holder.
        baseViewHolder.onViewAttachedToWindow();
    }

    public void refresh(PostJson postJson) {
        mPost = postJson;
        // For a PostWebHolder, rebinding does not reload the page, since its content view is
        // created and loaded only on the first bind.
        baseViewHolder.bind(mPost, 0);

    }

    /**
     * Detaches the holder and, for a web holder, destroys its WebView content; exceptions from the
     * destroy call are ignored.
     */
    public void onDestory() {
        if (baseViewHolder!=null) {
            baseViewHolder.onViewDetachedFromWindow();
            if (baseViewHolder instanceof PostWebHolder) {
                try {
                ((PostWebHolder)baseViewHolder).destory();
                }catch (Exception e){}
            }
        }
    }
}
