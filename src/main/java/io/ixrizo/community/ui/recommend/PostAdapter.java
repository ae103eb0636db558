/*
 * Maps each PostJson to a row layout. getViewType derives a view type from the post's type and its
 * web and phone flags, and onCreateAdapterViewHolder turns that type into a layout id for
 * PostHolderFactory. mType is passed unchanged with every holder request. Attach and detach calls
 * are forwarded to the holders so each can start and stop its per-row work.
 */
package io.ixrizo.community.ui.recommend;

import android.content.Context;
import android.view.ViewGroup;

import io.ixrizo.community.R;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;

public class PostAdapter extends HeaderAdapter<PostJson> {
    /**
     * Stays 0 when the one-argument constructor is used; it is passed as the type argument of
     * PostHolderFactory.generateViewHolder for every row.
     */
    private int mType = 0;

    public PostAdapter(Context context) {
        super(context);
    }

    public PostAdapter(Context context, int type) {
        super(context);
        mType = type;
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            // Types 1 and 3 share the article layout, and any type not listed, such as 5, falls
            // back to the common layout.
            case 2:
                holder = PostHolderFactory.generateViewHolder(parent, R.layout.item_post_common, mType);
                break;
            case 1:
            case 3:
                holder = PostHolderFactory.generateViewHolder(parent, R.layout.item_post_article, mType);
                break;
            case 10:
                holder = PostHolderFactory.generateViewHolder(parent, R.layout.item_post_retweet, mType);
                break;
            case 20:
                holder = PostHolderFactory.generateViewHolder(parent, R.layout.item_post_vote, mType);
                break;
            case 1000:
                holder = PostHolderFactory.generateViewHolder(parent, R.layout.item_rec_list, mType);
                break;
            // 1993 is produced only by getViewType, for web or phone posts of type 1 or 3.
            case 1993:
                holder = PostHolderFactory.generateViewHolder(parent, R.layout.item_post_web, mType);
                break;
            default:
                holder = PostHolderFactory.generateViewHolder(parent, R.layout.item_post_common, mType);
        }
        return holder;
    }

    @Override
    public int getViewType(int position) {
        // articles from web or phone use the web layout (1993)
        int viewType = (mDataList.get(position).is_web || mDataList.get(position).is_phone) ?
                (mDataList.get(position).type == 1 || mDataList.get(position).type == 3 ? 1993 : mDataList.get(position).type)
                : mDataList.get(position).type;
        return viewType;
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Forwarding after the adapter's own handling lets each holder run its
        // onViewAttachedToWindow hook.
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetachedFromWindow();
    }
}
