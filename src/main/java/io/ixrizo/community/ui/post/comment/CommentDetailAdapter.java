/*
 * Displays the rows of a comment thread, choosing the holder from each CommentJson's type: type 1
 * gets the tip holder and every other type a CommentItemHolder on item_comment with argument 9.
 */
package io.ixrizo.community.ui.post.comment;

import android.content.Context;
import android.view.ViewGroup;

import io.ixrizo.community.R;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.post.detail.CommentItemHolder;

public class CommentDetailAdapter extends HeaderAdapter<CommentJson> {

    public CommentDetailAdapter(Context context) {
        super(context);
    }


    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new CommentDetailTipHolder(parent, R.layout.item_comment_detail_tip);
                break;
            case R.layout.item_comment:
                holder = new CommentItemHolder(parent, R.layout.item_comment, 9);
                break;
            default:
                holder = new CommentItemHolder(parent, R.layout.item_comment, 9);
                break;
        }
        return holder;
    }

    @Override
    public int getViewType(int position) {
        return mDataList.get(position).type;
    }

}
