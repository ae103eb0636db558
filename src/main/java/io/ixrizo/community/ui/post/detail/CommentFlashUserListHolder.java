/*
 * Shows a row of user avatars and a count for a post, and keeps that row in step with events on
 * the default EventBus. bind stores the item's PostJson and draws it. While attached to a window,
 * the holder receives FlashBBEvent on the main thread, edits the post's crt_bb_users list in place
 * and redraws it. The list belongs to the bound PostJson, so anyone else holding that object also
 * sees these edits.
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
import io.ixrizo.community.ui.member.FlashBBActivity;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.post.event.FlashBBEvent;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.avatar.ListAvatarView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentFlashUserListHolder extends BaseViewHolder<CommentJson> {

    @BindView(R.id.ll_container)
    LinearLayout ll_container;
    @BindView(R.id.ll_count)
    LinearLayout ll_count;
    @BindView(R.id.fl_list)
    View fl_list;
    @BindView(R.id.tv_count)
    TextView tv_count;

    /**
     * Reference to the bound item's post. It is null until a bind with a non-null postJson and
     * then keeps the last one, and events are matched against it.
     */
    private PostJson postJson;

    public CommentFlashUserListHolder(View itemView) {
        super(itemView);
    }

    public CommentFlashUserListHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    /**
     * Registration is tied to attach and detach so that only holders on screen react to events.
     * Register and unregister must stay paired, because EventBus rejects registering the same
     * subscriber twice.
     */
    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Ignores events for other posts, and all events before any bind. Action 1 or -1 moves the
     * current account to the front of the list, first removing an earlier entry so it is never
     * listed twice; any other action only removes it. Example: [A, me, B] with action 1 becomes
     * [me, A, B].
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFlashState(FlashBBEvent event) {
        if (postJson == null || !postJson.pid.equals(event.pid)) {
            return;
        }
        if (event.action == 1 || event.action == -1) {
            if (postJson.crt_bb_users == null) {
                postJson.crt_bb_users = new ArrayList<>();
            }
            // Built from the logged-in account; only uid, vtype and avatar are set.
            MemberJson memberJson = new MemberJson();
            memberJson.vtype = AccountManager.getInstance().getAccount().getVtype();
            memberJson.uid = AccountManager.getInstance().getId();
            memberJson.avatar = AccountManager.getInstance().getAccount().getAvatar();
            removeMe();
            postJson.crt_bb_users.add(0, memberJson);
        } else {
            removeMe();
        }
        refresh();
    }

    /**
     * Removes only the first entry whose uid equals the account id. Null entries are skipped, and
     * a null list is left as it is.
     */
    private void removeMe() {
        if (postJson.crt_bb_users != null) {
            int index = -1;
            for (int i = 0; i < postJson.crt_bb_users.size(); i++) {
                if (postJson.crt_bb_users.get(i) != null &&
                        TextUtils.equals(AccountManager.getInstance().getId(), postJson.crt_bb_users.get(i).uid)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                postJson.crt_bb_users.remove(index);
            }
        }
    }

    /**
     * When item.postJson is null, the holder keeps its previous post and views unchanged. Tapping
     * the count opens the list screen for the pid read at click time.
     */
    @Override
    public void bind(CommentJson item, int position) {
        if (item.postJson != null) {
            postJson = item.postJson;
            refresh();
            ll_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlashBBActivity.open(itemView.getContext(), postJson.pid);
                }
            });
        }
    }

    /**
     * A null or empty list hides fl_list, and ll_container keeps its old avatars, hidden along
     * with it.
     */
    private void refresh() {
        if (postJson.crt_bb_users != null && !postJson.crt_bb_users.isEmpty()) {
            fl_list.setVisibility(View.VISIBLE);
            // The count shows bull_num plus bear_num, not the size of crt_bb_users.
            tv_count.setText(itemView.getResources().getString(R.string.flash_bb_count,
                    postJson.bull_num + postJson.bear_num));
            // Posted so that ll_count has been laid out and its width is known when the row is
            // filled. Each run clears the row and rebuilds the avatars.
            ll_count.post(new Runnable() {
                @Override
                public void run() {
                    ll_container.removeAllViews();
                    // Avatars fill the screen width minus the count block and 15dp, at 40dp each.
                    // Example at 3x density: 1080 - 300 - 45 = 735 px, and 735 / 120 = 6 avatars,
                    // even if the list is longer.
                    int width = UIUtils.getScreenWidth() - ll_count.getWidth() - UIUtils.dpToPx(15);
                    final int maxCount = width / UIUtils.dpToPx(40);
                    for (int i = 0; i < maxCount; i++) {
                        if (i >= postJson.crt_bb_users.size()) {
                            break;
                        }
                        final MemberJson memberJson = postJson.crt_bb_users.get(i);
                        // A null entry ends the row, so users after it are not shown.
                        if (memberJson == null) {
                            break;
                        }
                        ListAvatarView avatarView = new ListAvatarView(itemView.getContext());
                        avatarView.setUser(memberJson);
                        // Each avatar opens that member's detail screen.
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
