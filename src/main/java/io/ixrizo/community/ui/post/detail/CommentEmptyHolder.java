/*
 * Holder for the empty-comment row: it inflates its layout through the base holder and binds
 * nothing, so the row shows only the layout's own content whatever item is passed.
 */
package io.ixrizo.community.ui.post.detail;

import android.view.View;
import android.view.ViewGroup;

import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.ui.base.BaseViewHolder;

public class CommentEmptyHolder extends BaseViewHolder<CommentJson> {
    public CommentEmptyHolder(View itemView) {
        super(itemView);
    }

    public CommentEmptyHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    @Override
    public void bind(CommentJson item, int position) {

    }
}
