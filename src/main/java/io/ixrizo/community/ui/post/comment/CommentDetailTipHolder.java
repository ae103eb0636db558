/*
 * Holder for the tip row the thread screen inserts after the root comment; bind does nothing, so
 * the row shows only its layout.
 */
package io.ixrizo.community.ui.post.comment;

import android.view.View;
import android.view.ViewGroup;

import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.ui.base.BaseViewHolder;

public class CommentDetailTipHolder extends BaseViewHolder<CommentJson> {

    public CommentDetailTipHolder(View itemView) {
        super(itemView);
    }

    public CommentDetailTipHolder(ViewGroup parent, int res) {
        super(parent, res);
    }

    @Override
    public void bind(CommentJson item, int position) {

    }
}
