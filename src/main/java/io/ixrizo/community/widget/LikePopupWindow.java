/*
 * Shows a small like/dislike popup for one post, styled from the post's liked, disliked and
 * participate_num fields when it is built. init inflates and measures the layout, binds the views
 * and stores the measured size, which show uses to place the popup above its anchor. A tap on
 * either icon picks an action code from that icon's current selection and passes it to like. like
 * posts a PostLikeEvent at once and then sends the request through PostApi. Guests are sent to
 * login first, and the action runs only from the login callback.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.auth.LoginSuccessCallback;
import io.ixrizo.community.ui.post.event.PostLikeEvent;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 点赞
 */
public class LikePopupWindow extends PopupWindow {
    @BindView(R.id.iv_like)
    ImageView iv_like;
    @BindView(R.id.iv_dislike)
    ImageView iv_dislike;
    @BindView(R.id.tv_like)
    TextView tv_like;

    private Context mContext;
    private PostJson mPost;
    private int popupWidth, popupHeight;

    public LikePopupWindow(Context context, PostJson post) {
        super(context);
        mContext = context;
        mPost = post;
        init();
    }

    private void init() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_like, null);
        ButterKnife.bind(this, v);

        // liked is checked before disliked, so if both are true the like icon wins and the dislike
        // icon stays unselected.
        if (mPost.liked) {
            iv_like.setSelected(true);
            iv_dislike.setSelected(false);
            tv_like.setTextColor(mContext.getResources().getColor(R.color.CR));
        } else if (mPost.disliked) {
            iv_like.setSelected(false);
            iv_dislike.setSelected(true);
            tv_like.setTextColor(mContext.getResources().getColor(R.color.CM));
        } else {
            iv_like.setSelected(false);
            iv_dislike.setSelected(false);
            tv_like.setTextColor(mContext.getResources().getColor(R.color.CT_1));
        }
        // A zero count shows the like_dislike label instead of a number, so 0 shows the label and
        // 5 shows "5".
        if (mPost.participate_num != 0) {
            tv_like.setText(String.valueOf(mPost.participate_num));
        } else {
            tv_like.setText(mContext.getResources().getString(R.string.like_dislike));
        }

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
        setOutsideTouchable(true);
        setFocusable(true);
        // Measuring before the popup is shown gives the sizes read at the end of init; without it
        // the measured width and height would stay 0.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setContentView(v);
        iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a guest, both the action and the dismiss wait for a successful login, and
                // the icon's selection is read inside the callback rather than at tap time.
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(mContext, 3, new LoginSuccessCallback() {
                        @Override
                        public void loginSuccess() {
                            if (iv_like.isSelected()) {
                                like(mPost, 2);
                            } else {
                                like(mPost, 1);
                            }
                            dismiss();
                        }
                    });
                } else {
                    // A selected like icon sends 2 and an unselected one sends 1; the dislike
                    // listener below sends 4 and 3 on the same rule.
                    if (iv_like.isSelected()) {
                        like(mPost, 2);
                    } else {
                        like(mPost, 1);
                    }
                    dismiss();
                }

            }
        });
        iv_dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(mContext, 3, new LoginSuccessCallback() {
                        @Override
                        public void loginSuccess() {
                            if (iv_dislike.isSelected()) {
                                like(mPost, 4);
                            } else {
                                like(mPost, 3);
                            }
                            dismiss();
                        }
                    });
                } else {
                    if (iv_dislike.isSelected()) {
                        like(mPost, 4);
                    } else {
                        like(mPost, 3);
                    }
                    dismiss();
                }

            }
        });
        popupHeight = v.getMeasuredHeight();
        popupWidth = v.getMeasuredWidth();
    }

    /**
     * The event is posted before the request, so subscribers see it even if the request later
     * fails; an error only shows its message as a toast.
     */
    private void like(final PostJson postJson, final int action) {
        EventBus.getDefault().post(new PostLikeEvent(mPost.pid, action));
        PostApi api = new PostApi();
        api.postLike(postJson.pid, postJson.user.uid, action)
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
                    public void onNext(EmptyJson result) {
                        // Only actions 1 and 3, which are sent from an unselected icon, are
                        // reported, and only after the request succeeds.
                        if (action == 1 || action == 3) {
                            ReportManager.getInstance().clickFavorPost(BHUtils.getSimpleName(mContext), mPost.pid, action);
                        }
                    }
                });

    }

    public void show(View v) {
        // The popup's bottom is set 12 dp below the anchor's top. With 3 px per dp, an anchor 60
        // high and a popup 150 high, y is -60 - 150 + 36 = -174, so the bottom lands 36 px below
        // the anchor's top.
        int left = UIUtils.getScreenWidth() - popupWidth - UIUtils.dpToPx(10);
        int top = -v.getHeight() - popupHeight + UIUtils.dpToPx(12);
        showAsDropDown(v, left, top);
    }
}
