/*
 * Binds each LikeMsgJson either to a LikeMsgHolder (type 0) or to the shared MsgMoreHolder (any
 * other type), using the item's type as the view type. A like row takes one of two paths, chosen
 * by whether a comment with an id is attached: the comment path shows the comment's own text, the
 * post path uses MsgPostPreview. Each path sets its own row click listener, and both share the
 * same profile listener on avatar and nickname.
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
import io.ixrizo.community.json.my.LikeMsgJson;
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
 * "Liked me" messages: who liked which of my posts or comments. An item of type 1 is the "more"
 * row that MyLikeMsgActivity appends after the new messages; tapping it posts MsgMoreEvent.
 */
public class MyLikeMsgAdapter extends HeaderAdapter<LikeMsgJson> {
    private PostCommentSpanUtil postCommentSpanUtil = new PostCommentSpanUtil();

    public MyLikeMsgAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        // No check on the value: 0 means a like, every other value the "more" row.
        return mDataList.get(position).type;
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new LikeMsgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_like_msg, parent, false));
        }
        return new MsgMoreHolder<LikeMsgJson>(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_more, parent, false));
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    class LikeMsgHolder extends BaseViewHolder<LikeMsgJson> {
        @BindView(R.id.avatarView)
        AvatarView avatarView;
        @BindView(R.id.tv_nick)
        MsgTextView tv_nick;
        @BindView(R.id.tv_time)
        TextView tv_time;
        @BindView(R.id.wiv_cover)
        WebImageView wiv_cover;
        @BindView(R.id.tv_text)
        TextView tv_text;
        @BindView(R.id.view_line)
        View line;
        @BindView(R.id.iv_praise)
        View iv_praise;

        LikeMsgHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final LikeMsgJson item, int position) {
            // Set on each bind so the praise mark is visible whatever state a reused view was left
            // in.
            iv_praise.setVisibility(View.VISIBLE);
            // The first row keeps its divider's space but does not draw it.
            line.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            final MemberJson user = item.user;
            avatarView.setUser(user);
            String nick = user == null || user.nick == null ? "" : user.nick;
            // ct is seconds; 1000L turns it into milliseconds as a long.
            tv_time.setText(BHTimeUtils.getTimeFormat(item.ct * 1000L));

            // A cmt without a cid counts as a post like and falls to the else branch.
            if (item.cmt != null && !TextUtils.isEmpty(item.cmt.cid)) {
                // A liked comment shows its own text and opens the post at that comment.
                tv_nick.setMsgText(nick + " ", "赞了你的评论");
                // The cover is hidden here because a comment like shows text only, and a reused
                // row may still show a picture.
                wiv_cover.setVisibility(View.GONE);
                tv_text.setVisibility(View.VISIBLE);
                tv_text.setText(postCommentSpanUtil.changeText(itemView.getContext(), item.cmt.text, null));
                // The comment's own pid is preferred; the liked post's pid is the fallback, and
                // with neither the tap does nothing.
                final String pid = !TextUtils.isEmpty(item.cmt.pid) ? item.cmt.pid : item.post == null ? null : item.post.pid;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(pid)) {
                            PostDetailActivity.openFromComment(itemView.getContext(), pid, item.cmt.cid);
                        }
                    }
                });
            } else {
                tv_nick.setMsgText(nick + " ", "赞了你的帖子");
                // Sets cover and text visibility itself, so this branch needs no reset of its own.
                MsgPostPreview.show(item.post, wiv_cover, tv_text, postCommentSpanUtil);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A like with no post or no pid leaves the row inert.
                        if (item.post != null && !TextUtils.isEmpty(item.post.pid)) {
                            PostDetailActivity.open(itemView.getContext(), item.post.pid, false);
                        }
                    }
                });
            }

            // Opens the liker's profile only when a uid is present; bound to both avatar and
            // nickname.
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
