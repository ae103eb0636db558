/*
 * Turns each CommentMsgJson into one row. getViewType passes the item's own type through
 * unchanged, so type 0 builds a CommentMsgHolder and any other value a MsgMoreHolder, and
 * onBindAdapterViewHolder hands the item at that position to whichever holder was made. One
 * PostCommentSpanUtil formats both the comment texts and the post preview for every row. Each bind
 * sets every view and listener again, because holders are reused from one position to another.
 */
package io.ixrizo.community.ui.my;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.my.CommentMsgJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.widget.MsgTextView;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.avatar.AvatarView;
import io.ixrizo.community.widget.post.PostCommentSpanUtil;

/**
 * "Commented on me" messages: comments on my posts and replies to my comments, each with the
 * reply, my comment it answers (if any) and a preview of the post. An item of type 1 is the "more"
 * row that MyCommentMsgActivity appends after the new messages; tapping it posts MsgMoreEvent.
 */
public class MyCommentMsgAdapter extends HeaderAdapter<CommentMsgJson> {
    /**
     * Shared by commentText and MsgPostPreview.show for all rows, so it is created once per
     * adapter rather than per bind.
     */
    private PostCommentSpanUtil postCommentSpanUtil = new PostCommentSpanUtil();

    public MyCommentMsgAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        // The data's type field is the view type as it stands; onCreateAdapterViewHolder treats 0
        // as a message and anything else as the "more" row.
        return mDataList.get(position).type;
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new CommentMsgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_msg, parent, false));
        }
        return new MsgMoreHolder<CommentMsgJson>(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_more, parent, false));
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    /**
     * A comment's text for a row; a comment with images only reads "[图片]".
     */
    private CharSequence commentText(Context context, CommentJson comment) {
        // A missing comment, such as no from_cmt, gives an empty line instead of failing.
        if (comment == null) {
            return "";
        }
        // Example: empty text with two images gives "[图片]"; empty text and no images gives "".
        if (TextUtils.isEmpty(comment.text)) {
            return comment.imgs != null && !comment.imgs.isEmpty() ? "[图片]" : "";
        }
        return postCommentSpanUtil.changeText(context, comment.text, null);
    }

    class CommentMsgHolder extends BaseViewHolder<CommentMsgJson> {
        @BindView(R.id.avatarView)
        AvatarView avatarView;
        @BindView(R.id.tv_nick)
        MsgTextView tv_nick;
        @BindView(R.id.tv_time)
        TextView tv_time;
        @BindView(R.id.tv_reply)
        TextView tv_reply;
        @BindView(R.id.tv_comment)
        TextView tv_comment;
        @BindView(R.id.wiv_cover)
        WebImageView wiv_cover;
        @BindView(R.id.tv_text)
        TextView tv_text;
        @BindView(R.id.view_line)
        View line;

        CommentMsgHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final CommentMsgJson item, int position) {
            // The top row hides its divider but keeps the space it takes (INVISIBLE, not GONE), so
            // rows stay the same height.
            line.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            final MemberJson user = item.user;
            avatarView.setUser(user);
            String nick = user == null || user.nick == null ? "" : user.nick;
            // Whether the reply answers one of my comments (to_cmt set) decides the verb: a reply
            // to my comment, or a comment on my post.
            tv_nick.setMsgText(nick + " ", item.to_cmt != null ? "回复了你的评论" : "评论了你的帖子");
            // ct is in seconds; multiplying by 1000L makes the product a long before it reaches
            // the formatter, e.g. 1500000000 becomes 1500000000000 ms without int overflow.
            tv_time.setText(BHTimeUtils.getTimeFormat(item.ct * 1000L));
            tv_reply.setText(commentText(itemView.getContext(), item.from_cmt));
            // The "我的评论" line shows only for replies; for a plain comment on the post it is hidden
            // so a reused row does not keep an old quote.
            if (item.to_cmt != null) {
                tv_comment.setVisibility(View.VISIBLE);
                tv_comment.setText(TextUtils.concat("我的评论：", commentText(itemView.getContext(), item.to_cmt)));
            } else {
                tv_comment.setVisibility(View.GONE);
            }
            MsgPostPreview.show(item.to_post, wiv_cover, tv_text, postCommentSpanUtil);

            // The row opens the post at the reply.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post id comes from the preview post first, else from the reply itself;
                    // with neither, the tap does nothing.
                    String pid = item.to_post != null ? item.to_post.pid : item.from_cmt != null ? item.from_cmt.pid : null;
                    if (TextUtils.isEmpty(pid)) {
                        return;
                    }
                    // With a reply id the post opens at that reply; otherwise only the post opens.
                    if (item.from_cmt != null && !TextUtils.isEmpty(item.from_cmt.cid)) {
                        PostDetailActivity.openFromComment(itemView.getContext(), pid, item.from_cmt.cid);
                    } else {
                        PostDetailActivity.open(itemView.getContext(), pid, false);
                    }
                }
            });
            // Avatar and nickname share one listener, which opens the profile only when the sender
            // has a uid.
            View.OnClickListener openUser = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user != null && !TextUtils.isEmpty(user.uid)) {
                        MemberDetailActivity.open(itemView.getContext(), user.uid);
                    }
                }
            };
            tv_nick.setOnClickListener(openUser);
            avatarView.setOnClickListener(openUser);
        }
    }
}
