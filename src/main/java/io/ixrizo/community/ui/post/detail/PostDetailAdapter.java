/*
 * Lists a post's comments for a RecyclerView and adds newly written comments in place. Each
 * CommentJson carries its own type, a layout resource id, which serves as the view type and is
 * passed to CommentHolderFactory to build the matching holder. insertComment treats a comment
 * without org_user or org_cid as top-level and inserts it before the first item_comment entry,
 * appending it if none qualifies. Otherwise it nests the comment as the newest reply of the
 * comment whose cid equals its org_cid. Attach and detach events are forwarded to the holders.
 */
package io.ixrizo.community.ui.post.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import io.ixrizo.community.R;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;

import java.util.ArrayList;

public class PostDetailAdapter extends HeaderAdapter<CommentJson> {


    public PostDetailAdapter(Context context) {
        super(context);
    }


    /**
     * Example: for a list [header entry, comment A, comment B], firstComment is 1 and the new
     * comment lands between the header and A. Only an index above 0 is used for insertion; with no
     * item_comment entry, or one at index 0, the comment goes through addData instead.
     */
    public void insertComment(CommentJson commentJson) {
        if (commentJson.org_user == null || TextUtils.isEmpty(commentJson.org_cid)) {
            int firstComment = -1;
            for (int i = 0; i < mDataList.size(); i++) {
                CommentJson comme = mDataList.get(i);
                if (comme.type == R.layout.item_comment) {
                    firstComment = i;
                    break;
                }
            }
            if (firstComment > 0) {
                mDataList.add(firstComment, commentJson);
                notifyDataSetChanged();
            } else {
                ArrayList<CommentJson> datas = new ArrayList<>();
                datas.add(commentJson);
                addData(datas);
            }

        } else {
            // Only the first entry whose cid matches gets the reply; if none matches the reply is
            // dropped and nothing is refreshed.
            for (int i = 0; i < mDataList.size(); i++) {
                CommentJson comme = mDataList.get(i);
                if (TextUtils.equals(comme.cid,commentJson.org_cid)) {
                    if (comme.son_cmts==null) {
                        comme.son_cmts = new ArrayList<>();
                    }
                    // Index 0 shows the new reply first. son_cmt_num is raised along with it so
                    // the shown count stays in step with the list.
                    comme.son_cmts.add(0,commentJson);
                    comme.son_cmt_num++;
                    notifyDataSetChanged();
                    break;
                }
            }

        }

    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }


    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        return CommentHolderFactory.generateViewHolder(parent, viewType);
    }

    @Override
    public int getViewType(int position) {
        // The type is a layout id, so list items and holders are matched by layout.
        return mDataList.get(position).type;
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetachedFromWindow();
    }


}
