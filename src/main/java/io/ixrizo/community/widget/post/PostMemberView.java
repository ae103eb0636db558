/*
 * Renders the author header of a post card: avatar, nickname, time, medals, badges and follow
 * buttons. setData picks what is visible from the post, the current account and an integer type
 * the caller supplies. A follow tap calls FollowApi and also posts a UserFollowEvent at once. Each
 * registered PostMemberView showing the same uid, this one included, then flips its follow state
 * in updateFollowState, and a failed request posts a second event that flips it back. Views only
 * receive those events between calls to onViewAttachedToWindow and onViewDetachedFromWindow, which
 * the host must make itself.
 */
package io.ixrizo.community.widget.post;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.ixrizo.community.ConfigManager;
import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.MedalJson;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.follow.FollowChooseGroupDialog;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.ui.post.event.UserFollowEvent;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.DataUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.avatar.MiddleAvatarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class PostMemberView extends FrameLayout {

    @BindView(R.id.avatarView)
    MiddleAvatarView avatarView;

    @BindView(R.id.tv_nick)
    TextView tv_nick;

    @BindView(R.id.ll_nick)
    View ll_nick;

    @BindView(R.id.tv_time)
    TextView tv_time;

    @BindView(R.id.iv_hot)
    ImageView iv_hot;

    @BindView(R.id.tv_follow)
    TextView tv_follow;

    @BindView(R.id.tv_left_follow)
    TextView tv_left_follow;

    @BindView(R.id.fl_original)
    View fl_original;

    @BindView(R.id.iv_option)
    ImageView iv_option;

    @BindView(R.id.ll_medal)
    LinearLayout ll_medal;

    private PostJson mPostJson;
    /**
     * Caller-supplied display mode. Types 1, 2, 4, 6, 7, 10 and 11 change what setData shows, and
     * type 1 also makes follow changes be saved through DataUtils.saveCache.
     */
    private int mType;

    private OnPostMemberClickListener listener;

    /**
     * Created on the first follow tap and reused after that.
     */
    private FollowApi followApi;

    private CommentJson mCommentJson;

    public PostMemberView(Context context) {
        super(context);
        initMemberView();
    }

    public PostMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMemberView();
    }

    public PostMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMemberView();
    }

    Drawable tagDrawable;
    Drawable userDrawable;

    /**
     * Inflates the layout into this frame and binds the annotated views. Every constructor runs
     * it, so the bound fields are set before setData is called.
     */
    private void initMemberView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_member, this);
        ButterKnife.bind(this);
        tagDrawable = getResources().getDrawable(R.drawable.ic_follow_tag);
        userDrawable = getResources().getDrawable(R.drawable.ic_follow_user);
    }

    /**
     * Binds a post; onClick returns early until this has run, because mPostJson is still null.
     * Later steps override earlier ones, so their order matters: the ownership checks may show the
     * left follow button, but it is hidden again for types 6 and 11, for an author already
     * followed, and for type 4.
     */
    public void setData(PostJson postJson, int type, OnPostMemberClickListener listener) {
        this.mPostJson = postJson;
        this.mType = type;
        this.listener = listener;
        avatarView.setUser(postJson.user);
        tv_nick.setText(postJson.user.nick);
        // Times are in seconds and are scaled to milliseconds, so an rt of 1600 becomes 1600000.
        // Type 1 prefers rt and falls back to ct when rt is 0.
        if (postJson.rt != 0 && type == 1) {
            tv_time.setText(BHTimeUtils.getTimeFormat(postJson.rt * 1000L));
        } else {
            tv_time.setText(BHTimeUtils.getTimeFormat(postJson.ct * 1000L));
        }
        // The viewer's own post never gets a follow button; the option icon is hidden only when
        // the type is 2.
        if (postJson.user.uid.equals(AccountManager.getInstance().getAccount().getUserId())) {
            tv_follow.setVisibility(GONE);
            tv_left_follow.setVisibility(GONE);
            if (type == 2)
                iv_option.setVisibility(GONE);
        } else {
            // Type 2 uses the right-hand follow button and has no option icon, while other types
            // use the left button and show the option icon. In both cases isHiderFaver hides both
            // buttons for that uid.
            if (type == 2) {
                if (ConfigManager.instance().isHiderFaver(postJson.user.uid)) {
                    tv_follow.setVisibility(GONE);
                    tv_left_follow.setVisibility(GONE);
                } else {
                    tv_follow.setVisibility(VISIBLE);
                    tv_left_follow.setVisibility(GONE);
                }
                iv_option.setVisibility(GONE);
            } else {
                if (ConfigManager.instance().isHiderFaver(postJson.user.uid)) {
                    tv_follow.setVisibility(GONE);
                    tv_left_follow.setVisibility(GONE);
                } else {
                    tv_follow.setVisibility(GONE);
                    tv_left_follow.setVisibility(VISIBLE);
                }
                iv_option.setVisibility(VISIBLE);
            }
        }

        if (postJson.is_org) {
            fl_original.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the row.
            fl_original.setVisibility(INVISIBLE);
        }
        if (type == 6 || type == 11)
            tv_left_follow.setVisibility(GONE);

        // The hot icon applies only to status 30 in type 1. Types 7 and 10 then replace it with
        // the top icon or hide it, depending on is_top.
        if (postJson.status == 30 && type == 1) {
            iv_hot.setImageResource(R.drawable.ic_hot);
            iv_hot.setVisibility(VISIBLE);
        } else {
            iv_hot.setVisibility(INVISIBLE);
        }
        if (type == 7 && postJson.is_top) {
            iv_hot.setImageResource(R.drawable.ic_top);
            iv_hot.setVisibility(VISIBLE);
        }else if(type == 7){
            iv_hot.setVisibility(INVISIBLE);

        }
        if (type == 10 && postJson.is_top) {
            iv_hot.setImageResource(R.drawable.ic_top);
            iv_hot.setVisibility(VISIBLE);
        }else if(type == 10){
            iv_hot.setVisibility(INVISIBLE);

        }


        // The selected state mirrors favored, and onClick and updateFollowState read tv_follow's
        // selection as the current follow state.
        tv_follow.setSelected(postJson.user.favored);
        tv_left_follow.setSelected(postJson.user.favored);
        if (postJson.user.favored) {
            tv_follow.setText("已关注");
            tv_left_follow.setText("已关注");
            tv_left_follow.setVisibility(GONE);
        } else {
            tv_follow.setText(getContext().getString(R.string.follow_text));
            tv_left_follow.setText(getContext().getString(R.string.follow_text));
        }
        if (type == 4)
            tv_left_follow.setVisibility(GONE);

        setMedal();
    }

    private void setMedal() {
        // Old icons are cleared first, so binding a reused view again does not pile up medals.
        // Each medal becomes a 15dp square with a 2dp right margin.
        if (mPostJson.user != null && mPostJson.user.medals != null && !mPostJson.user.medals.isEmpty()) {
            ll_medal.setVisibility(VISIBLE);
            ll_medal.removeAllViews();
            for (MedalJson item : mPostJson.user.medals) {
                WebImageView webImageView = new WebImageView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtils.dpToPx(15), UIUtils.dpToPx(15));
                webImageView.setImageURI(item.url);
                layoutParams.setMargins(0, 0, UIUtils.dpToPx(2), 0);
                webImageView.setLayoutParams(layoutParams);
                ll_medal.addView(webImageView);
            }
            // Tapping anywhere on the medal row opens one fixed post.
            ll_medal.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostDetailActivity.open(getContext(), "5b20df5f4bf25d7591f016f0",false);
                }
            });
        } else {
            ll_medal.setVisibility(GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFollowState(UserFollowEvent event) {
        if (mPostJson.user.uid.equals(event.uid)) {
            if (tv_follow.isSelected()) {
                tv_follow.setSelected(false);
                tv_left_follow.setSelected(false);
                mPostJson.user.favored = false;
                tv_follow.setText(getContext().getString(R.string.follow_text));
                tv_left_follow.setText(getContext().getString(R.string.follow_text));

            } else {
                tv_follow.setSelected(true);
                tv_left_follow.setSelected(true);
                mPostJson.user.favored = true;
                tv_follow.setText("已关注");
                tv_left_follow.setText("已关注");
                ReportManager.getInstance().clickFollowUser(BHUtils.getSimpleName(getContext()), mPostJson.user.uid);

            }
            // Only type 1 writes the changed post back to the cache.
            if (mType == 1)
                DataUtils.saveCache(mPostJson);
        }

    }


    /**
     * This is not the View lifecycle callback, so the host must call it and its partner in pairs;
     * EventBus rejects registering the same subscriber twice.
     */
    public void onViewAttachedToWindow() {
        EventBus.getDefault().register(this);
    }

    public void onViewDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.ll_nick, R.id.tv_left_follow, R.id.wiv_avatar, R.id.tv_nick, R.id.tv_follow, R.id.iv_option,R.id.fl_original})
    public void onClick(View view) {
        // Taps before setData has bound a post do nothing.
        if (mPostJson == null)
            return;
        switch (view.getId()) {
            case R.id.fl_original:
                PostDetailActivity.open(getContext(), "5b125d98c30bc03cf20c95a6",false);
                break;
            case R.id.ll_nick:
            case R.id.wiv_avatar:
            case R.id.tv_nick:
                MemberDetailActivity.open(view.getContext(), mPostJson.user.uid);
                break;
            case R.id.tv_follow:
            case R.id.tv_left_follow:
                if (followApi == null)
                    followApi = new FollowApi();
                // The group chooser opens only when the tapped button is unselected, that is, when
                // the tap is a follow and not an unfollow.
                if (!tv_follow.isSelected() && view.getId() == R.id.tv_follow || !tv_left_follow.isSelected() && view.getId() == R.id.tv_left_follow)
                    new FollowChooseGroupDialog().chooseGroup(getContext(), mPostJson.user.uid);
                final String uid = mPostJson.user.uid;
                // The selection is read before anything toggles it, so the request carries the
                // state from before the tap.
                followApi.follow(tv_follow.isSelected(), true, uid)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<EmptyJson>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.showLENGTH_SHORT(e.getMessage());
                                // Posting the uid again toggles each matching view back, undoing
                                // the immediate change made below.
                                EventBus.getDefault().post(new UserFollowEvent(uid));
                            }

                            @Override
                            public void onNext(EmptyJson json) {

                            }
                        });
                // Runs right after subscribing, without waiting for the response, so the buttons
                // change at once.
                EventBus.getDefault().post(new UserFollowEvent(mPostJson.user.uid));
                break;
            case R.id.iv_option:
                // The listener is the one given to setData.
                listener.onOptionClick();
                break;
            default:
                break;
        }
    }
}
