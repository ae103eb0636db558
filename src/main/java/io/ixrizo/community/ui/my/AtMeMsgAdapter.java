/*
 * Fills a list of messages where another user mentioned the current user, on top of HeaderAdapter
 * and BaseViewHolder. getViewType returns each item's type field, and onCreateAdapterViewHolder
 * uses it to build either a message row or a "more" row. onBindAdapterViewHolder hands the item at
 * that position to the holder's bind. A message row takes its content from item.post when otype is
 * 2 and from item.comment when otype is 4. Tapping the row opens PostDetailActivity, and tapping
 * the name or avatar opens MemberDetailActivity. The "more" row only posts a MsgMoreEvent on the
 * default EventBus.
 */
package io.ixrizo.community.ui.my;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.json.my.AtMeJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.my.event.MsgMoreEvent;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.widget.MsgTextView;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.avatar.AvatarView;
import io.ixrizo.community.widget.post.PostCommentSpanUtil;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

public class AtMeMsgAdapter extends HeaderAdapter<AtMeJson> {
    private List<PostCommentSpanUtil.SpanData> spanList = new ArrayList<>();
    /**
     * One instance is shared by every holder this adapter creates, and it converts raw post or
     * comment text into the CharSequence shown in tv_text.
     */
    private PostCommentSpanUtil postCommentSpanUtil = new PostCommentSpanUtil();


    public AtMeMsgAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        // Position indexes mDataList directly, so it must already be the data index that
        // HeaderAdapter computes.
        holder.bind(mDataList.get(position), position);
    }


    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Only 0 gives a mention row. Any other value the item's type field returns, such as 1,
        // falls through to the "more" row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_like_msg, parent, false);
            holder = new AtMeMsgHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_more, parent, false);
            holder = new AtMeMsgMoreHolder(view);
        }
        return holder;
    }

    @Override
    public int getViewType(int position) {
        return mDataList.get(position).type;
    }

    class AtMeMsgHolder extends BaseViewHolder<AtMeJson> {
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

        public AtMeMsgHolder(View itemView) {
            super(itemView);
        }

        public AtMeMsgHolder(ViewGroup viewGroup, int itemId) {
            super(viewGroup, itemId);
        }

        @Override
        public void bind(final AtMeJson item, int position) {
            // Holders are recycled, so every view and the row click listener are reset before
            // filling. An item that matches neither otype branch shows as an empty row that does
            // nothing when tapped.
            iv_praise.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
            avatarView.setVisibility(View.INVISIBLE);
            tv_nick.setMsgText("", "");
            tv_time.setText("");
            wiv_cover.setVisibility(View.GONE);
            tv_text.setVisibility(View.VISIBLE);
            tv_text.setText("");
            // The divider is hidden only above the first item.
            if (position == 0) {
                line.setVisibility(View.INVISIBLE);
            } else {
                line.setVisibility(View.VISIBLE);
            }

            if (item.otype == 2) {
                if (item.post != null) {
                    avatarView.setVisibility(View.VISIBLE);
                    avatarView.setUser(item.post.user);
                    // ct is multiplied into milliseconds, and the 1000L literal keeps the product
                    // in long arithmetic. For example, 1500000000 becomes 1500000000000L.
                    tv_time.setText(BHTimeUtils.getTimeFormat(item.post.ct * 1000L));
                    tv_nick.setMsgText(item.post.user.nick + " ", "在帖子里@了你");

                    // For post types 1 and 3, or a post with no images, the card's first image is
                    // used if it has one, otherwise the text. Any other type with images shows
                    // imgs.get(0), so a type 2 post with two images shows the first thumbnail and
                    // hides the text. item.post.card is read with no null check on this path, and
                    // imgs is read whenever type is not 1 or 3.
                    if (item.post.type == 1 || item.post.type == 3 || item.post.imgs.isEmpty()) {
                        if (item.post.card.img_infos != null && !item.post.card.img_infos.isEmpty()) {
                            wiv_cover.setVisibility(View.VISIBLE);
                            tv_text.setVisibility(View.GONE);
                            wiv_cover.setImageURI(item.post.card.img_infos.get(0).thumb_url);
                            tv_text.setText(postCommentSpanUtil.changeText(itemView.getContext(), item.post.card.title, null));
                        } else {
                            wiv_cover.setVisibility(View.GONE);
                            tv_text.setVisibility(View.VISIBLE);
                            tv_text.setText(postCommentSpanUtil.changeText(itemView.getContext(), item.post.text, null));
                            // Type 10 posts show the first feed comment's text in place of the
                            // post text, but only when that list is non-empty.
                            if(item.post.type == 10) {
                                if(item.post.feed_comments != null && !item.post.feed_comments.isEmpty())
                                    tv_text.setText(postCommentSpanUtil.changeText(itemView.getContext(), item.post.feed_comments.get(0).text, null));
                            }
                        }
                    } else {
                        wiv_cover.setVisibility(View.VISIBLE);
                        tv_text.setVisibility(View.GONE);
                        wiv_cover.setImageURI(item.post.imgs.get(0).thumb_url);
                    }

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // item is final so this listener sees the item bound at the time, not
                            // a later one.
                            PostDetailActivity.open(itemView.getContext(), item.post.pid, false);
                        }
                    });
                }
            } else if (item.otype == 4
                    && item.comment != null
                    && !TextUtils.isEmpty(item.comment.cid)) {
                // Only reached when item.comment exists with a non-empty cid, which
                // openFromComment needs together with the comment's pid.
                avatarView.setVisibility(View.VISIBLE);
                avatarView.setUser(item.comment.user);
                tv_time.setText(BHTimeUtils.getTimeFormat(item.comment.ct * 1000L));
                tv_nick.setMsgText(item.comment.user.nick + " ", "在评论里@了你");

                wiv_cover.setVisibility(View.GONE);
                tv_text.setVisibility(View.VISIBLE);
                tv_text.setText(postCommentSpanUtil.changeText(itemView.getContext(), item.comment.text, null));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PostDetailActivity.openFromComment(itemView.getContext(), item.comment.pid, item.comment.cid);
                    }
                });
            }
            // The name and avatar listeners are set for every item. open() decides whether
            // anything happens.
            tv_nick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(item);
                }
            });
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(item);
                }
            });
        }

        /**
         * The user id is chosen the same way bind picks its branch: the post author for otype 2
         * and the comment author for otype 4. Any other case leaves an empty id. For example,
         * otype 4 with comment.user null gives "", so no member screen opens.
         */
        private void open(AtMeJson item) {
            String uid = "";
            if (item != null && item.otype == 2
                    && item.post != null && item.post.user != null) {
                uid = item.post.user.uid;
            } else if (item != null && item.otype == 4
                    && item.comment != null && item.comment.user != null) {
                uid = item.comment.user.uid;
            }
            if(!TextUtils.isEmpty(uid))
                MemberDetailActivity.open(itemView.getContext(), uid);
        }
    }

    /**
     * The row for view types other than 0. It shows only its inflated layout.
     */
    class AtMeMsgMoreHolder extends BaseViewHolder<AtMeJson> {
        public AtMeMsgMoreHolder(View itemView) {
            super(itemView);
        }

        public AtMeMsgMoreHolder(ViewGroup viewGroup, int itemId) {
            super(viewGroup, itemId);
        }

        @Override
        public void bind(AtMeJson item, int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loading more is not done here. Whatever subscriber is registered for
                    // MsgMoreEvent on the default bus handles it.
                    EventBus.getDefault().post(new MsgMoreEvent());
                }
            });
        }
    }
}
