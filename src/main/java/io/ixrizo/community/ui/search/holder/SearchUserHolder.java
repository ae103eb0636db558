/*
 * Binds one member into a search result row, showing avatar, nickname, signature, medal icons, fan
 * count and an action button whose role depends on the constructor flags. In choose mode the
 * button posts a ChooseUserEvent carrying the member and closes the hosting screen. Otherwise it
 * shows a follow state, starts a follow request and posts a UserFollowEvent. Every attached
 * holder, this one included, receives that event and flips its button and fan count when the uid
 * matches. The holder listens only between attach and detach, and it reads the item stored by
 * bind.
 */
package io.ixrizo.community.ui.search.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.ConfigManager;
import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.MedalJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.follow.FollowChooseGroupDialog;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.ui.post.event.UserFollowEvent;
import io.ixrizo.community.ui.search.ChooseUserEvent;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.avatar.AvatarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 搜索用户holder
 */

public class SearchUserHolder extends BaseViewHolder<MemberJson> {

    @BindView(R.id.tv_name)
    public TextView tv_name;
    @BindView(R.id.tv_dcp)
    public TextView tv_dcp;
    @BindView(R.id.tv_count)
    public TextView tv_count;
    @BindView(R.id.avatarView)
    public AvatarView avatarView;
    @BindView(R.id.view_line)
    public View line;
    @BindView(R.id.ll_content)
    public View ll_content;
    @BindView(R.id.tv_follow)
    TextView tv_follow;

    @BindView(R.id.ll_medal)
    LinearLayout ll_medal;

    /**
     * The item from the latest bind; updateFollowState changes its favored and fans_num in place
     * so a rebind shows the toggled values.
     */
    private MemberJson memberJson;
    /**
     * When true the button reads "选择" and picks the user instead of following; chooseTime and
     * forContent are only passed on in the ChooseUserEvent.
     */
    private boolean isChoose;
    private long chooseTime;
    private boolean forContent;

    public SearchUserHolder(View itemView) {
        super(itemView);
    }

    public SearchUserHolder(View itemView, boolean isChoose, long chooseTime) {
        super(itemView);
        this.isChoose = isChoose;
        this.chooseTime = chooseTime;
    }

    public SearchUserHolder(View itemView, boolean isChoose, long chooseTime ,boolean forContent) {
        super(itemView);
        this.isChoose = isChoose;
        this.chooseTime = chooseTime;
        this.forContent = forContent;
    }
    /**
     * isChoose stays false here, so rows built this way always act in follow mode.
     */
    public SearchUserHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // Registering only while attached limits follow-state updates to rows that are on screen;
        // the unregister on detach keeps this pairing balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFollowState(UserFollowEvent event) {
        // Any matching row toggles from its own selected state, because the event carries only the
        // uid and not the new state.
        if (memberJson.uid.equals(event.uid)) {
            if (!tv_follow.isSelected()) {//未关注用户
                tv_follow.setText(itemView.getResources().getString(R.string.followed_text));
                tv_follow.setSelected(true);
                memberJson.favored = true;
                // The count is adjusted locally with no refetch, e.g. 9 fans becomes 10 on follow
                // and drops back to 9 if the toggle is reversed.
                memberJson.fans_num++;
                ReportManager.getInstance().clickFollowUser(getRefer(), memberJson.uid);
            } else {//已关注用户
                tv_follow.setText(itemView.getResources().getString(R.string.follow_text));
                tv_follow.setSelected(false);
                memberJson.favored = false;
                memberJson.fans_num--;
            }
            tv_count.setText(itemView.getResources().getString(R.string.funs_count, BHUtils.getNumStyle(memberJson.fans_num)));
        }
    }

    /**
     * Report source name derived from the hosting context.
     */
    public String getRefer() {
        return BHUtils.getSimpleName(itemView.getContext());
    }

    @Override
    public void bind(final MemberJson item, int position) {
        memberJson = item;
        avatarView.setUser(memberJson);
        tv_name.setText(item.nick);
        // A tap anywhere on the row opens the member's profile, whatever the mode.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberDetailActivity.open(itemView.getContext(), item.uid);
            }
        });
        if (TextUtils.isEmpty(item.sign)) {
            tv_dcp.setVisibility(View.GONE);
        } else {
            tv_dcp.setVisibility(View.VISIBLE);
            tv_dcp.setText(item.sign);
        }
        // Must follow the assignment to memberJson above, since setMedal reads the field instead
        // of the parameter.
        setMedal();
        tv_count.setText(itemView.getResources().getString(R.string.funs_count, BHUtils.getNumStyle(item.fans_num)));
        if (isChoose) {
            tv_follow.setSelected(false);
            tv_follow.setText("选择");
        } else {
            // The button is hidden on the viewer's own entry; otherwise it is made visible again,
            // which matters for recycled rows.
            if (TextUtils.equals(AccountManager.getInstance().getAccount().getUserId(), item.uid)){
                tv_follow.setVisibility(View.INVISIBLE);
            }else {
                tv_follow.setVisibility(View.VISIBLE);
            }
            tv_follow.setSelected(item.favored);
            // A mutual follow is shown when both favored and fans_to_viewer are true; favored
            // alone shows the plain followed text.
            if (item.favored && item.fans_to_viewer) {
                tv_follow.setText("互相关注");
            } else if (item.favored && !item.fans_to_viewer) {
                tv_follow.setText(itemView.getResources().getString(R.string.followed_text));
            } else {
                tv_follow.setText(itemView.getContext().getString(R.string.follow_text));
            }
            // This check runs after the visibility reset, so it can still hide the button for a
            // member who is not the viewer.
            if (ConfigManager.instance().isHiderFaver(item.uid)){
                tv_follow.setVisibility(View.INVISIBLE);
            }
        }
        tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChoose) {
                    EventBus.getDefault().post(new ChooseUserEvent(chooseTime, item.uid, item.nick,forContent));
                    ((Activity) itemView.getContext()).finish();
                } else {
                    // Runs while the button still has its pre-click state, so the group dialog
                    // appears only when going from unfollowed to followed.
                    showDialog(item);
                    FollowApi followApi = new FollowApi();
                    // The first argument is the state before the click; the UI flip from the event
                    // posted below happens after this call has already read it.
                    followApi.follow(tv_follow.isSelected(), true, item.uid)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<EmptyJson>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtil.showLENGTH_SHORT(e.getMessage());
                                    // A second event on failure flips the button and count back,
                                    // undoing the toggle that was applied before the result
                                    // arrived.
                                    EventBus.getDefault().post(new UserFollowEvent(item.uid));
                                }

                                @Override
                                public void onNext(EmptyJson emptyJson) {

                                }
                            });
                    // Updates the UI before the server answers, so the row changes at once on tap.
                    EventBus.getDefault().post(new UserFollowEvent(item.uid));
                }
            }
        });
    }

    public void showDialog(MemberJson item) {
        // Unfollowing needs no group choice, so a selected button skips the dialog.
        if (!tv_follow.isSelected()) {//从关注变成未关注不需要弹窗
            FollowChooseGroupDialog dialog = new FollowChooseGroupDialog();
            dialog.chooseGroup(itemView.getContext(), item.uid);
        }
    }

    /**
     * 勋章数据填充
     */
    private void setMedal() {
        if (memberJson == null || memberJson.medals == null || memberJson.medals.isEmpty()) {
            ll_medal.setVisibility(View.GONE);
            return;
        }
        ll_medal.setVisibility(View.VISIBLE);
        // Recycled rows may still hold icons from an earlier member, so they are cleared before
        // the new ones are added.
        ll_medal.removeAllViews();
        for (final MedalJson medalJson : memberJson.medals) {
            WebImageView webImageView = new WebImageView(itemView.getContext());
            // Each medal is a 15dp square with 2dp on its right, in the order of the medals list.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtils.dpToPx(15), UIUtils.dpToPx(15));
            webImageView.setImageURI(medalJson.url);
            layoutParams.setMargins(0, 0, UIUtils.dpToPx(2), 0);
            webImageView.setLayoutParams(layoutParams);
            ll_medal.addView(webImageView);
        }
        ll_medal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any medal tap opens the same fixed post, not one tied to the tapped medal or
                // member.
                PostDetailActivity.open(itemView.getContext(), "5b20df5f4bf25d7591f016f0", false);
            }
        });
    }
}
