/*
 * Shows the row of avatars of users who liked a post, with a like count, under the post's
 * comments. bind stores a reference to the item's PostJson, and refresh draws from it. The holder
 * subscribes to the default EventBus only while attached to the window. updateLikeState edits that
 * same PostJson's liked-user list and count when the current user likes or unlikes the post, then
 * redraws. Because the stored object is the item's own, those edits also stay in the list's data.
 */
package io.ixrizo.community.ui.post.detail;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.member.LikesUserActivity;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.post.event.PostLikeEvent;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.avatar.ListAvatarView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentUserListHolder extends BaseViewHolder<CommentJson> {
    @BindView(R.id.fl_list)
    View fl_list;
    @BindView(R.id.ll_container)
    LinearLayout ll_container;
    @BindView(R.id.ll_count)
    LinearLayout ll_count;
    @BindView(R.id.tv_count)
    TextView tv_count;

    /**
     * This is the same object as the last bound item's postJson, and it is null until a bind with
     * a post.
     */
    private PostJson postJson;

    public CommentUserListHolder(View itemView) {
        super(itemView);
    }

    public CommentUserListHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // Registering on attach and unregistering on detach pairs each register with one
        // unregister and stops detached, recycled holders from receiving like events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLikeState(PostLikeEvent event) {
        // Events for other posts, and events that arrive before any post is bound, are ignored.
        if (postJson != null && postJson.pid.equals(event.postId)) {
            // action 1 means the current user liked the post
            if (event.action == 1) {
                if (postJson.crt_liked_users == null) {
                    postJson.crt_liked_users = new ArrayList<>();
                }
                // The current user is added at the front of the list so that the new avatar
                // appears first.
                MemberJson memberJson = new MemberJson();
                memberJson.vtype = AccountManager.getInstance().getAccount().getVtype();
                memberJson.uid = AccountManager.getInstance().getId();
                memberJson.avatar = AccountManager.getInstance().getAccount().getAvatar();
                postJson.crt_liked_users.add(0, memberJson);
                postJson.likes++;
            } else if (postJson.crt_liked_users != null) {
                // Only the first entry with the current user's id is removed, and the count drops
                // only when such an entry exists, so an unlike for a user who is not in the list
                // changes nothing.
                int index = -1;
                for (int i = 0; i < postJson.crt_liked_users.size(); i++) {
                    if (postJson.crt_liked_users.get(i) != null) {
                        if (TextUtils.equals(AccountManager.getInstance().getId(),
                                postJson.crt_liked_users.get(i).uid)) {
                            index = i;
                            break;
                        }
                    }
                }
                if (index != -1) {
                    postJson.likes--;
                    postJson.crt_liked_users.remove(index);
                }
            }
            refresh();
        }
    }

    @Override
    public void bind(CommentJson item, int position) {
        // With no post, the holder keeps the post and views from its previous bind.
        if (item.postJson != null) {
            postJson = item.postJson;
            refresh();
            ll_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LikesUserActivity.open(itemView.getContext(), postJson.pid);
                }
            });
        }
    }

    private void refresh() {
        if (postJson.crt_liked_users != null && !postJson.crt_liked_users.isEmpty()) {
            fl_list.setVisibility(View.VISIBLE);
            tv_count.setText(itemView.getResources().getString(R.string.like_count, postJson.likes));
            // The row is filled in a posted Runnable so that ll_count has been laid out and
            // getWidth returns its real width.
            ll_count.post(new Runnable() {
                @Override
                public void run() {
                    ll_container.removeAllViews();
                    // fit as many avatars as the row width left of the count allows
                    int maxWidth = UIUtils.getScreenWidth() - ll_count.getWidth() - UIUtils.dpToPx(15);
                    // Each avatar slot is taken as 40dp; for example, a 1080px screen at 3x
                    // density with a 300px count gives (1080 - 300 - 45) / 120 = 6 avatars.
                    int maxCount = maxWidth / UIUtils.dpToPx(40);
                    for (int i = 0; i < maxCount && i < postJson.crt_liked_users.size(); i++) {
                        final MemberJson memberJson = postJson.crt_liked_users.get(i);
                        // A null entry ends the row, so no avatar after it is drawn.
                        if (memberJson == null) {
                            break;
                        }
                        ListAvatarView avatarView = new ListAvatarView(itemView.getContext());
                        avatarView.setUser(memberJson);
                        avatarView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MemberDetailActivity.open(itemView.getContext(), memberJson.uid);
                            }
                        });
                        ll_container.addView(avatarView);
                    }
                }
            });
        } else {
            fl_list.setVisibility(View.GONE);
        }
    }
}
