/*
 * Turns a list of MemberJson into rows showing avatar, nick, an optional sign, medals and a follow
 * toggle whose label follows favored and fans_to_viewer. The adapter forwards RecyclerView's
 * attach and detach callbacks to each FunsHoler, and the holder is registered with EventBus only
 * while attached. Tapping the toggle sends a FollowApi request and posts a UserFollowEvent. Every
 * attached row with that uid handles the event by flipping its label and its MemberJson's favored
 * flag. Tapping a row opens that member's detail screen, except on the account's own row.
 */
package io.ixrizo.community.ui.member.funs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.MedalJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.follow.FollowChooseGroupDialog;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.post.event.UserFollowEvent;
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

public class FunsAdapter extends HeaderAdapter<MemberJson> {
    /**
     * A single FollowApi serves the follow requests of all rows.
     */
    private FollowApi followApi = new FollowApi();

    public FunsAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_funs, parent, false);

        return new FunsHoler(v);
    }

    @Override
    public int getViewType(int position) {
        // All rows share one layout, so every position reports view type 0.
        return 0;
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        // The position is passed on so the holder can hide the divider on the first row.
        holder.bind(mDataList.get(position), position);
    }


    /**
     * Forwarding attach and detach is what registers and unregisters each holder with EventBus.
     * Without it, follow events would never reach any row.
     */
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


    /**
     * One follower row. While attached it listens for UserFollowEvent, so every visible row for
     * the same uid shows the same follow state; public, as EventBus invokes it by reflection.
     */
    public class FunsHoler extends BaseViewHolder<MemberJson> {
        @BindView(R.id.tv_follow)
        TextView tv_follow;
        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.avatarView)
        AvatarView avatarView;
        @BindView(R.id.view_line)
        View line;
        @BindView(R.id.tv_dcp)
        TextView tv_dcp;
        @BindView(R.id.ll_medal)
        LinearLayout ll_medal;

        private MemberJson memberJson;

        public FunsHoler(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        public FunsHoler(View itemView) {
            super(itemView);
        }

        /**
         * The event flips the state instead of setting it, using tv_follow's selected flag as the
         * current state. Rows whose uid differs ignore the event. Going from unselected to
         * selected shows the followed label, or the fans_to_viewer label when that flag is set,
         * and records a report. Going the other way restores follow_text and clears favored.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void updateFollowState(UserFollowEvent event) {
            if (memberJson.uid.equals(event.uid)) {
                if (!tv_follow.isSelected()) {
                    tv_follow.setText("已关注");
                    tv_follow.setSelected(true);
                    memberJson.favored = true;
                    if (memberJson.fans_to_viewer) {
                        tv_follow.setText("互相关注");
                    }
                    ReportManager.getInstance().clickFollowUser(BHUtils.getSimpleName(itemView.getContext()), memberJson.uid);
                } else {
                    tv_follow.setText(itemView.getResources().getString(R.string.follow_text));
                    tv_follow.setSelected(false);
                    memberJson.favored = false;
                }

            }
        }

        @Override
        public void onViewAttachedToWindow() {
            super.onViewAttachedToWindow();
            // Registration lasts only while the row is attached, so rows scrolled off screen or
            // recycled receive no follow events.
            EventBus.getDefault().register(this);
        }

        @Override
        public void onViewDetachedFromWindow() {
            super.onViewDetachedFromWindow();
            EventBus.getDefault().unregister(this);
        }

        @Override
        public void bind(MemberJson item, int position) {
            // The item is kept in memberJson because updateFollowState and setMedal read it after
            // bind returns.
            this.memberJson = item;

            // The divider is INVISIBLE rather than GONE on position 0, so the first row keeps the
            // same height as the others.
            if (position == 0) {
                line.setVisibility(View.INVISIBLE);
            } else {
                line.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(item.sign)) {
                tv_dcp.setVisibility(View.GONE);
            } else {
                tv_dcp.setVisibility(View.VISIBLE);
                tv_dcp.setText(item.sign);
            }
            avatarView.setUser(memberJson);
            tv_name.setText(item.nick);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the account's own row does nothing. Any other uid opens
                    // MemberDetailActivity.
                    if (!item.uid.equals(AccountManager.getInstance().getAccount().getUserId())) {
                        MemberDetailActivity.open(itemView.getContext(), item.uid);
                    }
                }
            });

            // On the account's own row the toggle is hidden but still takes its space, so the
            // layout does not shift.
            if (item.uid.equals(AccountManager.getInstance().getAccount().getUserId())) {
                tv_follow.setVisibility(View.INVISIBLE);
            } else {
                tv_follow.setVisibility(View.VISIBLE);
            }
            // The selected state mirrors favored, and the click handler reads it back. Three
            // labels follow: favored with fans_to_viewer, favored alone, or neither (follow_text).
            tv_follow.setSelected(item.favored);

            if (item.favored && item.fans_to_viewer) {
                tv_follow.setText("互相关注");
            } else if (item.favored && !item.fans_to_viewer) {
                tv_follow.setText("已关注");
            } else {
                tv_follow.setText(itemView.getContext().getString(R.string.follow_text));
            }
            tv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group dialog opens only when the toggle is not yet selected. follow()
                    // receives the selected state as it stands before the post below flips it.
                    if (!tv_follow.isSelected()) {
                        FollowChooseGroupDialog followChooseGroupDialog = new FollowChooseGroupDialog();
                        followChooseGroupDialog.chooseGroup(itemView.getContext(), item.uid);
                    }
                    followApi.follow(tv_follow.isSelected(), true, item.uid)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<EmptyJson>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtil.showLENGTH_SHORT(e.getMessage());
                                    // The failure event has the same uid, so every matching row
                                    // flips back to the label it showed before the tap.
                                    EventBus.getDefault().post(new UserFollowEvent(item.uid));
                                }

                                @Override
                                public void onNext(EmptyJson emptyJson) {

                                }
                            });
                    // The label flips at once on every visible row with this uid, without waiting
                    // for the request. A failed request shows a toast and posts it again to flip
                    // back.
                    EventBus.getDefault().post(new UserFollowEvent(item.uid));
                }
            });
            // Medals are rebuilt on every bind, because the holder may be reused for another
            // member.
            setMedal();
        }


        /**
         * The container is hidden when there is no item or medal list, or the list is empty.
         * Otherwise old children are removed first, since the holder is reused, and one 15dp
         * square image with a 2dp right margin is added per medal. For example, 3 medals give 3
         * images spanning 51dp.
         */
        private void setMedal() {
            if (memberJson == null || memberJson.medals == null || memberJson.medals.isEmpty()) {
                ll_medal.setVisibility(View.GONE);
                return;
            }
            ll_medal.setVisibility(View.VISIBLE);
            ll_medal.removeAllViews();
            for (MedalJson medalJson : memberJson.medals) {
                WebImageView imageView = new WebImageView(itemView.getContext());
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(UIUtils.dpToPx(15.0F), UIUtils.dpToPx(15.0F));
                imageView.setImageURI(medalJson.url);
                layoutParams.setMargins(0, 0, UIUtils.dpToPx(2.0F), 0);
                imageView.setLayoutParams(layoutParams);

                ll_medal.addView(imageView);

            }

        }


    }
}
