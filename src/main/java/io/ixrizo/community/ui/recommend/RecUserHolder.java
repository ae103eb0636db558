/*
 * Shows one recommended user in a list row and lets the viewer follow them or remove them from the
 * recommendations. bind keeps the user in memberJson, sets the label, and wires click handlers. A
 * follow click sends the request and posts a UserFollowEvent at once, and updateFollowState,
 * listening only while the row is attached, toggles the button and the model's favored flag. A
 * failed request posts the event again to undo the toggle.
 */
package io.ixrizo.community.ui.recommend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.api.config.BaseApi;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.RecListJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.post.event.UserFollowEvent;
import io.ixrizo.community.ui.recommend.event.UpdateInterestEvent;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.avatar.AvatarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RecUserHolder extends BaseViewHolder<RecListJson> {


    @BindView(R.id.avatarView)
    AvatarView avatarView;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_dcp)
    TextView tv_dcp;
    @BindView(R.id.tv_follow)
    TextView tv_follow;
    @BindView(R.id.iv_delete)
    ImageView iv_delete;

    public RecUserHolder(View itemView) {
        super(itemView);
    }

    public RecUserHolder(ViewGroup parent, int layoutRes) {
        super(parent, layoutRes);
    }

    /**
     * The user most recently bound with a non-null user; the event handler matches its uid and
     * keeps its favored flag in step with the button.
     */
    private MemberJson memberJson;

    /**
     * The event has no target state, so each matching row flips from whatever it shows, and two
     * events for the same uid cancel out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFollowState(UserFollowEvent event) {

        if (memberJson != null) {
            // The comparison calls equals on the bound uid, so memberJson.uid is expected to be
            // non-null for any bound row.
            if (memberJson.uid.equals(event.uid)) {
                if (!tv_follow.isSelected()) {
                    tv_follow.setText("已关注");
                    tv_follow.setSelected(true);
                    memberJson.favored = true;

                    // When the user also follows the viewer, this label replaces the one set just
                    // above, matching the first case in bind.
                    if (memberJson.fans_to_viewer) {
                        tv_follow.setText("互相关注");
                    }

                    // Only the follow direction is reported to analytics; unfollowing reports
                    // nothing.
                    ReportManager.getInstance().clickFollowUser("RecFollowList", memberJson.uid);

                } else {
                    tv_follow.setText(itemView.getResources().getString(R.string.follow_text));
                    tv_follow.setSelected(false);
                    memberJson.favored = false;
                }
            }
        }
    }

    @Override
    public void bind(final RecListJson item, int position) {
        // The avatar is set before the null check, so it is updated even when the item has no
        // user; the other views and listeners are not.
        avatarView.setUser(item.user);
        if (item.user != null) {
            memberJson = item.user;
            tv_name.setText(item.user.nick);
            tv_dcp.setText(item.user.sign);

            tv_follow.setSelected(item.user.favored);

            // Three labels from two flags: favored and fans_to_viewer gives one fixed label,
            // favored alone gives the other, and not favored uses follow_text whatever
            // fans_to_viewer is.
            if (item.user.favored && item.user.fans_to_viewer) {
                tv_follow.setText("互相关注");
            } else if (item.user.favored && !item.user.fans_to_viewer) {
                tv_follow.setText("已关注");
            } else {
                tv_follow.setText(itemView.getContext().getString(R.string.follow_text));
            }

            // The second argument to follow is true here and false in the tag row. The selected
            // flag is read before the event below flips it, so the request uses the state shown
            // before the tap.
            tv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // the follow state in the UI is toggled through the event, not the response
                    new FollowApi().follow(tv_follow.isSelected(), true, item.user.uid)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<EmptyJson>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtil.showLENGTH_SHORT(e.getMessage());
                                    // Reposting the same event undoes the optimistic toggle made
                                    // when the button was tapped.
                                    EventBus.getDefault().post(new UserFollowEvent(item.user.uid));
                                }

                                @Override
                                public void onNext(EmptyJson emptyJson) {

                                }
                            });

                    EventBus.getDefault().post(new UserFollowEvent(item.user.uid));

                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberDetailActivity.open(itemView.getContext(), item.user.uid, "RecFollowList");
                }
            });

            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportManager.getInstance().recFollowListDelete();
                    // The first argument is true here but false in the tag row. The row is removed
                    // only after success, through UpdateInterestEvent with the holder's position
                    // at reply time.
                    new BaseApi().updateInterest(true, item.user.uid)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<EmptyJson>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtil.showLENGTH_SHORT(e.getMessage());
                                }

                                @Override
                                public void onNext(EmptyJson emptyJson) {
                                    EventBus.getDefault().post(new UpdateInterestEvent(getAdapterPosition()));

                                }
                            });
                }
            });


        }
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // Registration follows attachment, so events posted while the row is off screen are not
        // seen and the row shows its bound state when rebound.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
