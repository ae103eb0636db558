package io.ixrizo.community.ui.my;

import android.content.Context;
import android.view.ViewGroup;

import io.ixrizo.community.R;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;

/**
 * List of one user's comments (my comments, and the comments tab of a profile), one
 * MyCommentHolder row per comment with the post it was written on.
 */
public class MyCommentAdapter extends HeaderAdapter<CommentJson> {

    public MyCommentAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        return new MyCommentHolder(parent, R.layout.item_my_comment);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }
}
