/*
 * Binds one comment record to a list row and wires the row's taps and long presses. The row shows
 * the author, time, mining status, images, up to two nested replies, like and dislike state, and
 * medals. bind stores the record in mItem, and the click handlers, the bottom sheet, delete and
 * report all read it later, so they act on whichever record was bound last. While the row is
 * attached, it listens on the default EventBus for reply-count updates and redraws the
 * nested-reply block. Like and dislike change the record and the row at once, then call the server
 * and roll back on error.
 */
package io.ixrizo.community.ui.post.detail;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.comment.CommentApi;
import io.ixrizo.community.api.config.BaseApi;
import io.ixrizo.community.event.UpdateCommentSonCount;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.MedalJson;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.auth.LoginSuccessCallback;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.mediabrowse.MediaBrowseActivity;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.post.comment.CommentDetailActivity;
import io.ixrizo.community.ui.post.event.DeleteCommentEvent;
import io.ixrizo.community.ui.post.event.PostCommentEvent;
import io.ixrizo.community.ui.post.event.ReplyCommentEvent;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.TBUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.BHBottomSheet;
import io.ixrizo.community.widget.BHReportSheet;
import io.ixrizo.community.widget.CommentReplyTextView;
import io.ixrizo.community.widget.ReplyTextView;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.avatar.AvatarView;
import io.ixrizo.community.widget.dialog.CommentShareActivity;
import io.ixrizo.community.widget.post.CommentMultiDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class CommentItemHolder extends BaseViewHolder<CommentJson> {

    @BindView(R.id.avatarView)
    AvatarView avatarView;
    @BindView(R.id.name)
    AppCompatTextView name;
    @BindView(R.id.view_line)
    View line;
    @BindView(R.id.tv_pvt)
    TextView tv_pvt;
    @BindView(R.id.review)
    ReplyTextView review;
    @BindView(R.id.multiImgView)
    CommentMultiDraweeView multiImgView;
    @BindView(R.id.time)
    AppCompatTextView time;
    @BindView(R.id.tv_owner)
    TextView tv_owner;
    @BindView(R.id.tv_ori_comment)
    CommentReplyTextView tv_ori_comment;
    @BindView(R.id.tv_ori_comment_two)
    CommentReplyTextView tv_ori_comment_two;
    @BindView(R.id.tv_more_comment)
    TextView tv_more_comment;
    @BindView(R.id.ll_ori_comment)
    LinearLayout ll_ori_comment;
    @BindView(R.id.tv_like)
    TextView tv_like;
    @BindView(R.id.tv_reply)
    TextView tv_reply;
    @BindView(R.id.iv_dislike)
    ImageView iv_dislike;
    @BindView(R.id.iv_like)
    ImageView iv_like;
    @BindView(R.id.iv_good)
    ImageView iv_good;
    @BindView(R.id.ll_medal)
    LinearLayout ll_medal;
    /**
     * Record from the last bind call. Every handler, the bottom sheet, delete and report read it,
     * and like compares against it to tell whether the row still shows the same record when a
     * server error arrives.
     */
    private CommentJson mItem;

    /**
     * Display mode from the three-argument constructor, otherwise 0. Mode 9 hides the nested-reply
     * block, skips the quoted-reply extras in bind, and tints rows past adapter position 0 with
     * CG.
     */
    private int mType;

    /**
     * Leaves mType at 0, so the row follows the normal layout rules rather than those of mode 9.
     */
    public CommentItemHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    public CommentItemHolder(ViewGroup parent, int layoutId, int type) {
        super(parent, layoutId);
        this.mType = type;
    }

    public CommentItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // Registering on attach and unregistering on detach means the holder receives
        // UpdateCommentSonCount only while it is on screen. The two calls must stay paired,
        // because EventBus rejects a second register of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // After a reattach, the block shows again only when setOriComment finds nested replies or
        // bind takes the quoted-reply path.
        ll_ori_comment.setVisibility(View.GONE);
    }

    /**
     * Runs on the main thread because it touches views. It matches by cid, so any attached row
     * with that cid takes the new count. The count only changes the "more" label; the visible
     * replies still come from son_cmts, and nothing changes when son_cmts is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSonCount(UpdateCommentSonCount event) {
        if (TextUtils.equals(mItem.cid, event.cid)) {
            mItem.son_cmt_num = event.count;
            setOriComment(mItem);
        }
    }

    @Override
    public void bind(final CommentJson item, int adapterPosition) {
        this.mItem = item;
        if (item.user != null) {
            //判断是否是自己
            if (TextUtils.equals(mItem.user.uid, AccountManager.getInstance().getId())) {
                tv_reply.setVisibility(View.GONE);
            } else {
                tv_reply.setVisibility(View.VISIBLE);
            }

            name.setText(TBUtils.nickFormat(item.user.nick));

            // ct is read as seconds and scaled to milliseconds; the L suffix keeps the product in
            // long arithmetic, e.g. 1600000000 becomes 1600000000000.
            String createTime = BHTimeUtils.getTimeFormat(item.ct * 1000L);
            time.setText(createTime);

            avatarView.setUser(item.user);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberDetailActivity.open(itemView.getContext(), item.user.uid);
                }
            });

            // The owner badge is decided only when the host context is PostDetailActivity. In any
            // other host, tv_owner keeps whatever visibility it already had. INVISIBLE rather than
            // GONE keeps the badge's space, so the row layout does not shift.
            if (itemView.getContext() instanceof PostDetailActivity) {
                PostDetailActivity activity = (PostDetailActivity) itemView.getContext();
                if (activity.getPost() != null && activity.getPost().user != null) {
                    if (item.user.uid.equals(activity.getPost().user.uid)) {
                        tv_owner.setVisibility(View.VISIBLE);
                    } else {
                        tv_owner.setVisibility(View.INVISIBLE);
                    }
                } else {
                    tv_owner.setVisibility(View.INVISIBLE);
                }
            }

            // The order of the checks matters. The ct threshold comes first, so an older comment
            // shows pvt_unopen whatever its mining_pvt_cent is. Otherwise -1 gives pvt_wait, any
            // value below -1 (e.g. -2) gives pvt_no_join, and 0 or more is formatted by
            // BHUtils.getPvtStyle in CR.
            if (item.ct < 1526313599L) {
                tv_pvt.setTextColor(itemView.getResources().getColor(R.color.CT_3));
                tv_pvt.setText(itemView.getResources().getString(R.string.pvt_unopen));
            } else if (item.mining_pvt_cent == -1) {
                tv_pvt.setTextColor(itemView.getResources().getColor(R.color.CT_3));
                tv_pvt.setText(itemView.getResources().getString(R.string.pvt_wait));
            } else if (item.mining_pvt_cent < -1) {
                tv_pvt.setTextColor(itemView.getResources().getColor(R.color.CT_3));
                tv_pvt.setText(itemView.getResources().getString(R.string.pvt_no_join));
            } else {
                tv_pvt.setTextColor(itemView.getResources().getColor(R.color.CR));
                tv_pvt.setText(BHUtils.getPvtStyle(item.mining_pvt_cent));
            }

            if (item.imgs == null || item.imgs.isEmpty()) {
                multiImgView.setVisibility(View.GONE);
            } else {
                multiImgView.setVisibility(View.VISIBLE);
                multiImgView.setImageUris(item.imgs);
                multiImgView.setOnItemClickListener(new CommentMultiDraweeView.OnItemClickListener() {
                    @Override
                    public void onPicClick(int index, Rect rect) {
                        // An index outside 0..size-1 is treated as a tap on the row itself. For
                        // example, index 3 with three images goes to clickItem.
                        if (index < item.imgs.size() && index >= 0) {
                            // The raw cast requires item.imgs to be an ArrayList at runtime.
                            MediaBrowseActivity.open(itemView.getContext(), (ArrayList) item.imgs, index);
                        } else {
                            clickItem();
                        }
                    }

                    @Override
                    public void onLongClick() {
                        showBottom();
                    }
                });
            }

            // Runs before the quoted-reply branch further down, which may then override
            // ll_ori_comment and tv_more_comment for a reply that quotes another user.
            setOriComment(item);

            // Only mode 9 makes the background depend on position: position 0 keeps CB and later
            // rows get CG. Other modes always use CB.
            if (mType == 9 && getAdapterPosition() != 0) {
                itemView.setBackgroundColor(itemView.getResources().getColor(R.color.CG));
            } else {
                itemView.setBackgroundColor(itemView.getResources().getColor(R.color.CB));
            }

            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberDetailActivity.open(itemView.getContext(), item.user.uid);
                }
            });

            refreshLikeState(item);
            iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guests are sent to login first. The callback reads the selected state when
                    // login succeeds, so the state at that moment decides between like and cancel.
                    // A selected icon means the comment is already liked, so a second tap cancels.
                    if (AccountManager.getInstance().getAccount().isGuest()) {
                        LoginActivity.open(itemView.getContext(), 3, new LoginSuccessCallback() {
                            @Override
                            public void loginSuccess() {
                                if (iv_like.isSelected()) {
                                    like(item, 2);
                                } else {
                                    like(item, 1);
                                }
                            }
                        });
                    } else {
                        if (iv_like.isSelected()) {
                            like(item, 2);
                        } else {
                            like(item, 1);
                        }
                    }
                }
            });

            // Same flow for dislike, using actions 3 and 4 and the selected state of iv_dislike.
            iv_dislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AccountManager.getInstance().getAccount().isGuest()) {
                        LoginActivity.open(itemView.getContext(), 3, new LoginSuccessCallback() {
                            @Override
                            public void loginSuccess() {
                                if (iv_dislike.isSelected()) {
                                    like(item, 4);
                                } else {
                                    like(item, 3);
                                }
                            }
                        });
                    } else {
                        if (iv_dislike.isSelected()) {
                            like(item, 4);
                        } else {
                            like(item, 3);
                        }
                    }
                }
            });

            // Status 20 shows the good badge; any other value keeps the badge's space through
            // INVISIBLE.
            if (item.status == 20) {
                iv_good.setVisibility(View.VISIBLE);
            } else {
                iv_good.setVisibility(View.INVISIBLE);
            }

            // The review is hidden when there is neither text nor images. With images but no text
            // and no org_user, the inner branch hides it again. With an org_user it stays visible
            // even when the text is empty, so the quoted nickname still appears.
            if (TextUtils.isEmpty(item.text) && (item.imgs == null || item.imgs.isEmpty())) {
                review.setVisibility(View.GONE);
            } else {
                review.setVisibility(View.VISIBLE);
                if (item.org_user != null) {
                    review.setNewText(item.text, TBUtils.nickFormat(item.org_user.nick));
                    // Outside mode 9, a reply that quotes another user shows the block with only
                    // the "more" label, at zero top margin. This overrides what setOriComment set
                    // just above. The label keeps whatever text setOriComment or the layout last
                    // gave it.
                    if (mType != 9) {
                        ll_ori_comment.setVisibility(View.VISIBLE);
                        tv_ori_comment.setVisibility(View.GONE);
                        tv_ori_comment_two.setVisibility(View.GONE);
                        LinearLayout.LayoutParams lp =
                                (LinearLayout.LayoutParams) tv_more_comment.getLayoutParams();
                        lp.setMargins(0, 0, 0, 0);
                        tv_more_comment.setLayoutParams(lp);
                        tv_more_comment.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (TextUtils.isEmpty(item.text)) {
                        review.setVisibility(View.GONE);
                    } else {
                        review.setNewText(item.text, null);
                    }
                }

                review.setOnMemberClickListener(new ReplyTextView.OnMemberClickListener() {
                    @Override
                    public void onClick(boolean member) {
                        // The member flag tells a tap on the quoted nickname from a tap on the
                        // text. A text tap behaves like a tap on the row.
                        if (member) {
                            if (item.org_user != null) {
                                MemberDetailActivity.open(itemView.getContext(), item.org_user.uid);
                            }
                        } else {
                            clickItem();
                        }
                    }

                    @Override
                    public void onLongClick() {
                        showBottom();
                    }
                });
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickItem();
                }
            });

            // Returning true consumes the long press, so no click follows it.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showBottom();
                    return true;
                }
            });

            setMedal();
        }
    }

    /**
     * Shows up to two nested replies from son_cmts and a "more" label driven by son_cmt_num, the
     * total count stored on the record. When son_cmts is null or empty nothing is touched, so the
     * block keeps its previous state.
     */
    private void setOriComment(CommentJson item) {
        if (mType == 9) {
            ll_ori_comment.setVisibility(View.GONE);
        } else {
            if (item.son_cmts != null && !item.son_cmts.isEmpty()) {
                final int num = item.son_cmts.size();
                ll_ori_comment.setVisibility(View.VISIBLE);

                final CommentJson comment0 = item.son_cmts.get(0);
                // num is at least 1 inside this branch, so the first line is always made visible.
                tv_ori_comment.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
                // Each nested reply must carry a non-null user, because its nick and uid are read
                // directly.
                tv_ori_comment.setNewText(comment0.text, comment0.user.nick, null);
                tv_ori_comment.setOnMemberClickListener(new CommentReplyTextView.OnMemberClickListener() {
                    @Override
                    public void onClick(int type) {
                        if (type == 1) {
                            MemberDetailActivity.open(itemView.getContext(), comment0.user.uid);
                        }
                    }

                    @Override
                    public void onLongClick() {
                        showBottom();
                    }
                });

                // With a single reply the second line is hidden and its old text and listener are
                // left as they were.
                tv_ori_comment_two.setVisibility(num > 1 ? View.VISIBLE : View.GONE);

                if (num > 1) {
                    final CommentJson comment1 = item.son_cmts.get(1);
                    tv_ori_comment_two.setNewText(comment1.text, comment1.user.nick, null);
                    tv_ori_comment_two.setOnMemberClickListener(new CommentReplyTextView.OnMemberClickListener() {
                        @Override
                        public void onClick(int type) {
                            if (type == 1) {
                                MemberDetailActivity.open(itemView.getContext(), comment1.user.uid);
                            }
                        }

                        @Override
                        public void onLongClick() {
                            showBottom();
                        }
                    });
                }

                // For example, son_cmt_num 2 hides the label. A value of 5 formats
                // comment_more_count with 5 and adds a 4dp top margin, which the quoted-reply path
                // in bind resets to 0.
                if (item.son_cmt_num < 3) {
                    tv_more_comment.setVisibility(View.GONE);
                } else {
                    tv_more_comment.setText(itemView.getContext().getResources().getString(R.string.comment_more_count, item.son_cmt_num));
                    LinearLayout.LayoutParams lp =
                            (LinearLayout.LayoutParams) tv_more_comment.getLayoutParams();
                    lp.setMargins(0, UIUtils.dpToPx(4), 0, 0);
                    tv_more_comment.setLayoutParams(lp);
                    tv_more_comment.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Butter Knife routes clicks on these view ids here, and the switch dispatches by id. Both pvt
     * views open the same fixed post id.
     */
    @OnClick({R.id.iv_pvt, R.id.tv_pvt, R.id.ll_ori_comment, R.id.tv_ori_comment,
            R.id.tv_ori_comment_two, R.id.tv_share, R.id.tv_reply})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pvt:
            case R.id.tv_pvt:
                PostDetailActivity.open(itemView.getContext(), "5b029966c30bc01c274bdcdf", false);
                break;
            case R.id.ll_ori_comment:
            case R.id.tv_ori_comment:
            case R.id.tv_ori_comment_two:
                // Taps on the block or either nested reply open the thread screen for the record's
                // post and root_cid.
                CommentDetailActivity.open(itemView.getContext(), mItem.post, mItem.root_cid);
                break;
            case R.id.tv_share:
                // The share button and the sheet's share option both open CommentShareActivity
                // with the bound record.
                CommentShareActivity.open(itemView.getContext(), mItem);
                break;
            case R.id.tv_reply:
                clickItem();
                break;
        }
    }

    /**
     * Rebuilds the medal icons on each bind. removeAllViews runs first so a reused row does not
     * pile up icons. Each icon is 13dp square with a 2dp right gap; three medals take 3*13 + 3*2 =
     * 45dp.
     */
    private void setMedal() {
        if (mItem.user != null && mItem.user.medals != null && !mItem.user.medals.isEmpty()) {
            ll_medal.setVisibility(View.VISIBLE);
            ll_medal.removeAllViews();
            for (MedalJson medalJson : mItem.user.medals) {
                WebImageView img = new WebImageView(itemView.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIUtils.dpToPx(13), UIUtils.dpToPx(13));
                img.setImageURI(medalJson.url);
                lp.setMargins(0, 0, UIUtils.dpToPx(2), 0);
                img.setLayoutParams(lp);
                ll_medal.addView(img);
            }

            ll_medal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The medal row opens a fixed post id, whichever medal was tapped.
                    PostDetailActivity.open(itemView.getContext(), "5b20df5f4bf25d7591f016f0", false);
                }
            });
        } else {
            ll_medal.setVisibility(View.GONE);
        }
    }

    /**
     * Own comment opens the action sheet; anyone else's posts a ReplyCommentEvent for a subscriber
     * to start a reply. mItem.user is read without a check, so bind must have run with a user.
     */
    private void clickItem() {
        if (mItem.user.uid.equals(AccountManager.getInstance().getId())) {
            showBottom();
        } else {
            EventBus.getDefault().post(new ReplyCommentEvent(mItem));
        }
    }

    /**
     * liked wins over disliked if both are set. The count color is CR when liked, CM when disliked
     * and CT_3 when neither. A participate_num of 0 shows the like_dislike text instead of a
     * number; other values, negative included, are shown as numbers.
     */
    private void refreshLikeState(CommentJson item) {
        if (item.liked) {
            iv_like.setSelected(true);
            iv_dislike.setSelected(false);
            tv_like.setTextColor(itemView.getResources().getColor(R.color.CR));
        } else if (item.disliked) {
            iv_like.setSelected(false);
            iv_dislike.setSelected(true);
            tv_like.setTextColor(itemView.getResources().getColor(R.color.CM));
        } else {
            iv_like.setSelected(false);
            iv_dislike.setSelected(false);
            tv_like.setTextColor(itemView.getResources().getColor(R.color.CT_3));
        }

        if (item.participate_num != 0) {
            tv_like.setText(String.valueOf(item.participate_num));
        } else {
            tv_like.setText(itemView.getResources().getString(R.string.like_dislike));
        }
    }

    /**
     * Updates the row before the server answers. It snapshots the three fields, applies the action
     * locally, redraws, then calls commentLike. participate_num works as a net score, so switching
     * sides moves it by 2: liking a disliked comment at -1 gives 1, and disliking a liked comment
     * at 3 gives 1.
     */
    private void like(CommentJson item, int action) {// 1 like, 2 cancel like, 3 dislike, 4 cancel dislike
        final CommentApi commentApi = new CommentApi();
        final boolean oldLiked = item.liked;
        final boolean oldDisliked = item.disliked;
        final int oldNum = item.participate_num;

        switch (action) {
            case 1:
                item.liked = true;
                if (item.disliked) {
                    item.disliked = false;
                    item.participate_num = item.participate_num + 2;
                } else {
                    item.participate_num = item.participate_num + 1;
                }
                break;
            case 2:
                item.liked = false;
                item.participate_num = item.participate_num - 1;
                break;
            case 3:
                //点踩
                item.disliked = true;
                if (item.liked) {
                    item.liked = false;
                    item.participate_num = item.participate_num - 2;
                } else {
                    item.participate_num = item.participate_num - 1;
                }
                break;
            case 4:
                //取消点踩
                item.disliked = false;
                item.participate_num = item.participate_num + 1;
                break;
        }

        refreshLikeState(item);
        // observeOn delivers the callbacks on the main thread so they can touch views. Which
        // thread runs the request is decided inside CommentApi.
        commentApi.commentLike(item.pid, item.cid, item.user.uid, action)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Restores the snapshot, but redraws only when this holder still shows the
                        // same record object, because the holder may have been rebound to another
                        // comment in the meantime.
                        item.liked = oldLiked;
                        item.disliked = oldDisliked;
                        item.participate_num = oldNum;
                        if (mItem == item) {
                            refreshLikeState(item);
                        }
                    }

                    @Override
                    public void onNext(EmptyJson empty) {
                        // Only new likes and dislikes are reported to ReportManager; cancellations
                        // are not.
                        if (action == 1 || action == 3) {
                            ReportManager.getInstance().clickFavorComment(BHUtils.getSimpleName(itemView.getContext()), item.cid, action);
                        }
                    }
                });
    }

    /**
     * Own comments get copy (tag 10, only when the text is non-empty) and delete (11); other
     * comments get report (12) and reply (15); share (16) is added in both cases. The context is
     * cast to Activity, so the row must be hosted directly in an Activity.
     */
    public void showBottom() {
        final List<BHBottomSheet.OptionItem> items = new ArrayList<>();
        if (mItem.user.uid.equals(AccountManager.getInstance().getId())) {
            if (!TextUtils.isEmpty(mItem.text)) {
                BHBottomSheet.OptionItem copyItem = new BHBottomSheet.OptionItem("复制", 10);
                items.add(copyItem);
            }
            BHBottomSheet.OptionItem deleteItem = new BHBottomSheet.OptionItem("删除", 11);
            items.add(deleteItem);
        } else {
            BHBottomSheet.OptionItem reportItem = new BHBottomSheet.OptionItem("举报", 12);
            items.add(reportItem);
            BHBottomSheet.OptionItem replyItem = new BHBottomSheet.OptionItem("回复", 15);
            items.add(replyItem);
        }

        BHBottomSheet.OptionItem shareItem = new BHBottomSheet.OptionItem("分享", 16);
        items.add(shareItem);

        BHBottomSheet bhBottomSheet = new BHBottomSheet((Activity) itemView.getContext(), new BHBottomSheet.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClicked(int tag) {
                switch (tag) {
                    case 10:
                        // shareUrl stays empty when the post or its share link is missing. It is
                        // passed with the text to BHUtils.copyCommentHasInviteCode.
                        String shareUrl = "";
                        if (mItem.post != null && !TextUtils.isEmpty(mItem.post.share)) {
                            shareUrl = mItem.post.share;
                        }
                        BHUtils.copyCommentHasInviteCode(mItem.text, shareUrl);
                        ToastUtil.showLENGTH_SHORT("复制成功");
                        break;
                    case 11:
                        delete();
                        break;
                    case 12:
                        report();
                        break;
                    case 15:
                        EventBus.getDefault().post(new ReplyCommentEvent(mItem));
                        break;
                    case 16:
                        CommentShareActivity.open(itemView.getContext(), mItem);
                        break;
                }
            }
        });
        bhBottomSheet.addItems(items);
        bhBottomSheet.showOption();
    }

    /**
     * The request is sent only after the user confirms; cancel has a null listener and just closes
     * the dialog.
     */
    private void delete() {
        new BHAlertDialog.Builder(itemView.getContext())
                .setMessage("确认删除评论么？")
                .setCancel("取消", null)
                .setConfirm("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentApi commentApi = new CommentApi();
                        final int position = getAdapterPosition();
                        final CommentJson comment = mItem;
                        commentApi.commentDelete(mItem.cid)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<EmptyJson>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // On failure the exception message is shown and no event
                                        // is posted, so the list keeps the comment.
                                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                                    }

                                    @Override
                                    public void onNext(EmptyJson empty) {
                                        ToastUtil.showLENGTH_SHORT("删除成功");
                                        // The position and item are read when the delete was
                                        // asked for, not when it succeeds. The delete event goes
                                        // first, then the post comment event with false.
                                        EventBus.getDefault().post(new DeleteCommentEvent(position, comment));
                                        EventBus.getDefault().post(new PostCommentEvent(comment.pid, false));
                                    }
                                });
                    }
                })
                .show();
    }

    /**
     * The type picked in the sheet is sent with the bound cid and the constant 3. Success and
     * failure are both reported only through a toast.
     */
    private void report() {
        BHReportSheet reportSheet = new BHReportSheet((Activity) itemView.getContext(), new BHReportSheet.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClicked(String type) {
                BaseApi baseApi = new BaseApi();
                baseApi.report(mItem.cid, 3, type)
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
                            public void onNext(EmptyJson empty) {
                                ToastUtil.showLENGTH_SHORT("举报成功");

                            }
                        });
            }
        });

        // showComment opens the report sheet; the request starts only after an item in the sheet
        // is picked.
        reportSheet.showComment();
    }
}
