/*
 * Renders the action bar beneath a post: share, a comment count, a like/dislike control, a pvt
 * value, the first fine comment, and, for type 4 posts, a good/bad vote block with a progress bar.
 * setData binds a PostJson and a display type, wires the click listeners and draws the initial
 * state. User actions call like or press, which first post an EventBus event and then send the
 * request through PostApi. Every registered instance gets those events in its @Subscribe handlers,
 * which change counters on the shared mPost, redraw and, for type 1, write the post to cache.
 * setData must run before events arrive, and the host must pair onViewAttachedToWindow with
 * onViewDetachedFromWindow.
 */
package io.ixrizo.community.widget.post;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.event.FlashShowKeyEvent;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.auth.LoginSuccessCallback;
import io.ixrizo.community.ui.mediabrowse.MediaBrowseActivity;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.ui.post.event.FlashBBEvent;
import io.ixrizo.community.ui.post.event.PostCommentEvent;
import io.ixrizo.community.ui.post.event.PostLikeEvent;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.DataUtils;
import io.ixrizo.community.utils.ShareManager;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.CommentTextView;
import io.ixrizo.community.widget.dialog.ShareActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The bound views exist only after initOperateView has inflated the layout and ButterKnife.bind
 * has run, and every setter below relies on them.
 */
public class PostOperateView extends FrameLayout {
    @BindView(R.id.ll_comment)
    View ll_comment;
    @BindView(R.id.tv_fine_comment)
    CommentTextView tv_fine_comment;
    @BindView(R.id.fl_share)
    View fl_share;
    @BindView(R.id.fl_comment)
    View fl_comment;
    @BindView(R.id.fl_like)
    View fl_like;
    @BindView(R.id.fl_flash_tip)
    View fl_flash_tip;
    @BindView(R.id.fl_pvt)
    View fl_pvt;
    @BindView(R.id.tv_share)
    TextView tv_share;
    @BindView(R.id.tv_comment)
    TextView tv_comment;
    @BindView(R.id.tv_pvt)
    TextView tv_pvt;
    @BindView(R.id.iv_like)
    ImageView iv_like;
    @BindView(R.id.tv_like)
    TextView tv_like;
    @BindView(R.id.iv_dislike)
    ImageView iv_dislike;
    @BindView(R.id.multiImgView)
    CommentMultiDraweeView multiImgView;
    @BindView(R.id.view_line)
    View view_line;
    @BindView(R.id.tv_tip)
    TextView tv_tip;
    @BindView(R.id.ll_operate)
    View ll_operate;

    @BindView(R.id.ll_flash_content)
    View ll_flash_content;

    @BindView(R.id.tv_fine_count)
    TextView tv_fine_count;
    @BindView(R.id.tv_good_count)
    TextView tv_good_count;
    @BindView(R.id.tv_bad_count)
    TextView tv_bad_count;
    @BindView(R.id.pb_good)
    ProgressBar pb_good;
    @BindView(R.id.tv_bad)
    TextView tv_bad;
    @BindView(R.id.tv_good)
    TextView tv_good;
    private PostApi postApi = new PostApi();
    /**
     * Holds the subscribers of in-flight like and press requests so that onViewDetachedFromWindow
     * can drop them all at once; clear() unsubscribes them but leaves the composite usable for
     * later requests.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    public PostOperateView(@NonNull Context context) {
        super(context);
        initOperateView();
    }

    public PostOperateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initOperateView();
    }

    public PostOperateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOperateView();
    }

    private void initOperateView() {
        // Inflating with this as root attaches the layout's children straight to the FrameLayout,
        // and bind must come after, because it finds the annotated views by id in that inflated
        // tree.
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_operate, this);
        ButterKnife.bind(this);
        // The four vote icons are loaded once here, so refreshState can swap them on every redraw
        // without loading them again.
        good_select = getResources().getDrawable(R.drawable.good_select);
        good_unselect = getResources().getDrawable(R.drawable.good_unselect);
        bad_select = getResources().getDrawable(R.drawable.bad_select);
        bad_unselect = getResources().getDrawable(R.drawable.bad_unselect);
    }

    /**
     * The same object the caller passed to setData: the event handlers change its counters in
     * place, so the caller's model keeps the new counts.
     */
    private PostJson mPost;
    /**
     * A value of 1 saves each change to cache. A value of 2 hides share, comment and the fine
     * comment, ignores like and comment events, and posts a FlashShowKeyEvent after a good or bad
     * press.
     */
    private int mType;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFlashState(FlashBBEvent event) {
        // mPost must already be set by setData, and events for other posts are ignored.
        if(!TextUtils.equals(event.pid, mPost.pid)) return;
        int action = event.action;
        if(event.action == 1) {
            if(tv_bad.isSelected()) {
                mPost.bear_num--;
            }
            mPost.bull_num++;
        } else if(action == -1) {
            if(tv_good.isSelected()) {
                mPost.bull_num--;
            }
            mPost.bear_num++;
        } else {
            if(mPost.press_type == 1) {
                mPost.bull_num--;
            }
            if(mPost.press_type == -1) {
                mPost.bear_num--;
            }
        }
        // This assignment must come after the count changes, because the clearing branch reads the
        // previous press_type to know which counter to lower.
        mPost.press_type = action;
        refreshState(mPost);
        // Only type 1 writes the updated post to cache; the other types change the model in memory
        // only.
        if(mType == 1) {
            DataUtils.saveCache(mPost);
        }
    }

    /**
     * Binds a post and a display type, draws every section and installs the listeners. The
     * listeners capture postJson, which is the same object as mPost, so later event updates are
     * visible to them.
     */
    public void setData(PostJson postJson, int type) {
        mPost = postJson;
        mType = type;
        // A type 4 post with no share_image opens ShareActivity with the true flag; every other
        // post shares through ShareManager.
        tv_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPost.type == 4 && TextUtils.isEmpty(mPost.share_image)) {
                    ShareActivity.open(getContext(), mPost, true);
                } else {
                    shareUM();
                }
            }
        });
        // setLayoutParam reads mPost.type, so it must stay after the assignment of mPost above.
        setLayoutParam();
        // A comment count of zero or less shows the fixed label instead of a number.
        if(postJson.cmts <= 0) {
            tv_comment.setText("评论");
        } else {
            tv_comment.setText(String.valueOf(postJson.cmts));
        }
        // With type 2, tapping the comment count does nothing.
        tv_comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mType != 2) {
                    PostDetailActivity.open(getContext(), postJson, true);
                }
            }
        });

        // posts created before this timestamp take no part in PVT mining
        if(postJson.ct < 1526313599L) {
            tv_pvt.setTextColor(getResources().getColor(R.color.CT_3));
            tv_pvt.setText(getResources().getString(R.string.pvt_unopen));
        } else if(postJson.mining_pvt_cent == -1L) {
            tv_pvt.setTextColor(getResources().getColor(R.color.CT_3));
            tv_pvt.setText(getResources().getString(R.string.pvt_wait));
        } else if(postJson.mining_pvt_cent < -1L) {
            tv_pvt.setTextColor(getResources().getColor(R.color.CT_3));
            tv_pvt.setText(getResources().getString(R.string.pvt_no_join));
        } else {
            tv_pvt.setTextColor(getResources().getColor(R.color.CR));
            tv_pvt.setText(BHUtils.getPvtStyle(postJson.mining_pvt_cent));
        }

        setGoodComment();
        refreshLikeState(postJson);

        // Action 1 likes and 2 withdraws a like, chosen from the icon's selected state. A guest
        // first goes through LoginActivity with code 3, and the callback makes the same choice,
        // reading the selection at the moment login succeeds.
        iv_like.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(getContext(), 3, new LoginSuccessCallback() {
                        @Override
                        public void loginSuccess() {
                            if(iv_like.isSelected()) {
                                like(postJson, 2);
                            } else {
                                like(postJson, 1);
                            }
                        }
                    });
                } else {
                    if(iv_like.isSelected()) {
                        like(postJson, 2);
                    } else {
                        like(postJson, 1);
                    }
                }
            }
        });
        // Mirrors the like icon with action 3 to dislike and 4 to withdraw a dislike, with the
        // same guest login detour.
        iv_dislike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(getContext(), 3, new LoginSuccessCallback() {
                        @Override
                        public void loginSuccess() {
                            if(iv_dislike.isSelected()) {
                                like(postJson, 4);
                            } else {
                                like(postJson, 3);
                            }
                        }
                    });
                } else {
                    if(iv_dislike.isSelected()) {
                        like(postJson, 4);
                    } else {
                        like(postJson, 3);
                    }
                }
            }
        });
        // Type 4 posts swap the like block for the flash content, the tip and the progress bar;
        // all other types show the reverse.
        if(postJson.type == 4) {
            fl_like.setVisibility(GONE);
            ll_flash_content.setVisibility(VISIBLE);
            fl_flash_tip.setVisibility(VISIBLE);
            pb_good.setVisibility(VISIBLE);
        } else {
            fl_like.setVisibility(VISIBLE);
            ll_flash_content.setVisibility(GONE);
            fl_flash_tip.setVisibility(GONE);
            pb_good.setVisibility(GONE);
        }
        // Type 2 hides share and comment and gives the tip a 2dp top padding while keeping its
        // other paddings.
        if(mType == 2) {
            tv_share.setVisibility(GONE);
            tv_comment.setVisibility(GONE);
            fl_flash_tip.setPadding(fl_flash_tip.getPaddingLeft(),
                    UIUtils.dpToPx(2), fl_flash_tip.getPaddingRight(), fl_flash_tip.getPaddingBottom());
        }
        if(postJson.type == 4) {
            view_line.setVisibility(GONE);
        } else {
            view_line.setVisibility(VISIBLE);
        }
        refreshState(postJson);
        // Once press_type is non-zero, any tap only shows the flash_bb_tip toast, so a vote is
        // cast at most once from here. Otherwise this sends action 1, after a login detour for
        // guests, and type 2 also posts FlashShowKeyEvent(1).
        tv_good.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(postJson.press_type != 0) {
                    ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.flash_bb_tip));
                } else if(AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(getContext(), 3, new LoginSuccessCallback() {
                        @Override
                        public void loginSuccess() {
                            if(tv_good.isSelected()) {
                                press(postJson, 0);
                            } else {
                                press(postJson, 1);
                                if(mType == 2) {
                                    EventBus.getDefault().post(new FlashShowKeyEvent(1));
                                }
                            }
                        }
                    });
                } else {
                    if(tv_good.isSelected()) {
                        press(postJson, 0);
                    } else {
                        press(postJson, 1);
                        if(mType == 2) {
                            EventBus.getDefault().post(new FlashShowKeyEvent(1));
                        }
                    }
                }
            }
        });

        // The bad counterpart of tv_good: it sends action -1 and, for type 2, posts
        // FlashShowKeyEvent(-1).
        tv_bad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(postJson.press_type != 0) {
                    ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.flash_bb_tip));
                } else if(AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(getContext(), 3, new LoginSuccessCallback() {
                        @Override
                        public void loginSuccess() {
                            if(tv_bad.isSelected()) {
                                press(postJson, 0);
                            } else {
                                press(postJson, -1);
                                if(mType == 2) {
                                    EventBus.getDefault().post(new FlashShowKeyEvent(-1));
                                }
                            }
                        }
                    });
                } else {
                    if(tv_bad.isSelected()) {
                        press(postJson, 0);
                    } else {
                        press(postJson, -1);
                        if(mType == 2) {
                            EventBus.getDefault().post(new FlashShowKeyEvent(-1));
                        }
                    }
                }
            }
        });
        // Type 4 posts get a 5dp bottom padding on the operate row; all other types get none.
        if(mPost.type == 4) {
            ll_operate.setPadding(0, 0, 0, UIUtils.dpToPx(5));
        } else {
            ll_operate.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Shows only the first entry of fine_comments. The block is hidden when the list is null or
     * empty, or when the type is 2.
     */
    private void setGoodComment() {
        if(mPost.fine_comments == null || mPost.fine_comments.isEmpty() || mType == 2) {
            ll_comment.setVisibility(GONE);
        } else {
            final CommentJson commentJson = mPost.fine_comments.get(0);
            ll_comment.setVisibility(VISIBLE);
            tv_fine_count.setText(getResources().getString(R.string.like_count, commentJson.likes));
            // Without an org_user no reply target is passed, so the text shows only the author's
            // nick.
            if(commentJson.org_user == null) {
                tv_fine_comment.setNewText(commentJson.text, commentJson.user.nick, null);
            } else {
                tv_fine_comment.setNewText(commentJson.text, commentJson.user.nick, commentJson.org_user.nick);
            }
            // Action 1 opens the author and action 2 opens org_user when present. Any other
            // action, including 2 without an org_user, opens the post detail.
            tv_fine_comment.setOnMemberClickListener(new CommentTextView.OnMemberClickListener() {
                @Override
                public void onClick(int action) {
                    if(action == 1) {
                        MemberDetailActivity.open(getContext(), commentJson.user.uid);
                    } else if(action == 2 && commentJson.org_user != null) {
                        MemberDetailActivity.open(getContext(), commentJson.org_user.uid);
                    } else {
                        PostDetailActivity.open(getContext(), mPost, true);
                    }
                }

                @Override
                public void onLongClick() {

                }
            });

            if(commentJson.imgs != null && !commentJson.imgs.isEmpty()) {
                multiImgView.setVisibility(VISIBLE);
                multiImgView.setImageUris(commentJson.imgs);
                multiImgView.setOnItemClickListener(new CommentMultiDraweeView.OnItemClickListener() {
                    @Override
                    public void onPicClick(int picIndex, Rect itemRect) {
                        // An index outside the image list falls back to opening the post detail
                        // instead of the media browser.
                        if(picIndex >= commentJson.imgs.size() || picIndex < 0) {
                            PostDetailActivity.open(getContext(), mPost, true);
                        } else {
                            // The raw cast requires imgs to actually be an ArrayList at runtime,
                            // otherwise it throws ClassCastException.
                            MediaBrowseActivity.open(getContext(), (ArrayList) commentJson.imgs, picIndex);
                        }
                    }

                    @Override
                    public void onLongClick() {

                    }
                });
            } else {
                multiImgView.setVisibility(GONE);
            }
        }
    }

    /**
     * Other types give share, comment and like width 0 with weight 1, so each takes a third of the
     * row. Type 4 makes them wrap content with a 20dp right margin after share and comment. The
     * casts require the parent of these views to be a LinearLayout.
     */
    private void setLayoutParam() {
        LinearLayout.LayoutParams fl_shareLayoutParams = (LinearLayout.LayoutParams)fl_share.getLayoutParams();
        LinearLayout.LayoutParams fl_commentLayoutParams = (LinearLayout.LayoutParams)fl_comment.getLayoutParams();
        LinearLayout.LayoutParams fl_likeLayoutParams = (LinearLayout.LayoutParams)fl_like.getLayoutParams();
        if(mPost.type != 4) {
            fl_shareLayoutParams.width = 0;
            fl_commentLayoutParams.width = 0;
            fl_likeLayoutParams.width = 0;
            fl_shareLayoutParams.weight = 1;
            fl_commentLayoutParams.weight = 1;
            fl_likeLayoutParams.weight = 1;
            fl_shareLayoutParams.setMargins(0, 0, 0, 0);
            fl_commentLayoutParams.setMargins(0, 0, 0, 0);
        } else {
            fl_shareLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            fl_commentLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            fl_likeLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            fl_shareLayoutParams.weight = 0;
            fl_commentLayoutParams.weight = 0;
            fl_likeLayoutParams.weight = 0;
            fl_shareLayoutParams.setMargins(0, 0, UIUtils.dpToPx(20), 0);
            fl_commentLayoutParams.setMargins(0, 0, UIUtils.dpToPx(20), 0);
        }
        // Setting the params back triggers a new layout pass with the changed widths and margins.
        fl_share.setLayoutParams(fl_shareLayoutParams);
        fl_comment.setLayoutParams(fl_commentLayoutParams);
        fl_like.setLayoutParams(fl_likeLayoutParams);
    }
    @OnClick({R.id.tv_pvt, R.id.ll_comment})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_pvt:
                PostDetailActivity.open(getContext(), "5b029966c30bc01c274bdcdf", false);
                break;
            case R.id.ll_comment:
                PostDetailActivity.open(getContext(), mPost, true);
                break;
        }
    }

    /**
     * liked wins over disliked when both are set. The count text turns CR for liked, CM for
     * disliked and CT_1 for neither.
     */
    private void refreshLikeState(PostJson item) {
        if(item.liked) {
            iv_like.setSelected(true);
            iv_dislike.setSelected(false);
            tv_like.setTextColor(getResources().getColor(R.color.CR));
        } else if(item.disliked) {
            iv_like.setSelected(false);
            iv_dislike.setSelected(true);
            tv_like.setTextColor(getResources().getColor(R.color.CM));
        } else {
            iv_like.setSelected(false);
            iv_dislike.setSelected(false);
            tv_like.setTextColor(getResources().getColor(R.color.CT_1));
        }
        // Only exactly zero shows the like_dislike label; any other value, negative ones included,
        // is shown as a number.
        if(item.participate_num != 0) {
            tv_like.setText(String.valueOf(item.participate_num));
        } else {
            tv_like.setText(getResources().getString(R.string.like_dislike));
        }
    }
    private Drawable bad_select;
    private Drawable bad_unselect;
    private Drawable good_select;
    private Drawable good_unselect;

    /**
     * Posts FlashBBEvent before the request, so every registered view updates its counts at once.
     * If the request fails, onError only shows the message in a toast. A successful good or bad
     * vote is reported, and a clear (0) is not.
     */
    private void press(PostJson item, final int action) {
        EventBus.getDefault().post(new FlashBBEvent(item.pid, action));
        Subscriber<EmptyJson> subscriber = new Subscriber<EmptyJson>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showLENGTH_SHORT(e.getMessage());
            }

            @Override
            public void onNext(EmptyJson emptyJson) {
                if(action == 1 || action == -1) {
                    ReportManager.getInstance().clickBB(action, item.pid);
                }
            }
        };
        compositeSubscription.add(subscriber);
        // observeOn moves the callbacks to the main thread, because they show toasts.
        postApi.postFlashPress(item.pid, action)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The vote type comes from item while the counts come from mPost; every caller here passes
     * mPost itself, so the two agree. A press_type of 0 uses the init progress drawable, 1 the
     * good one, and any other value the bad one.
     */
    private void refreshState(PostJson item) {
        tv_good.setText(getResources().getString(R.string.flash_good_text));
        tv_bad.setText(getResources().getString(R.string.flash_bad_text));
        if(item.press_type == 0) {
            tv_good_count.setVisibility(VISIBLE);
            tv_bad_count.setVisibility(VISIBLE);
            tv_tip.setVisibility(INVISIBLE);
            pb_good.setProgressDrawable(getResources().getDrawable(R.drawable.flash_progress_init));
            tv_good.setSelected(false);
            tv_bad.setSelected(false);
            tv_good.setCompoundDrawablesWithIntrinsicBounds(good_unselect, null, null, null);
            tv_bad.setCompoundDrawablesWithIntrinsicBounds(bad_unselect, null, null, null);
        } else if(item.press_type == 1) {
            tv_good_count.setVisibility(VISIBLE);
            tv_bad_count.setVisibility(VISIBLE);
            tv_tip.setVisibility(INVISIBLE);
            pb_good.setProgressDrawable(getResources().getDrawable(R.drawable.flash_progress_good));
        } else {
            tv_good_count.setVisibility(VISIBLE);
            tv_bad_count.setVisibility(VISIBLE);
            tv_tip.setVisibility(INVISIBLE);
            pb_good.setProgressDrawable(getResources().getDrawable(R.drawable.flash_progress_bad));
        }
        tv_good_count.setText(String.valueOf(mPost.bull_num));
        tv_bad_count.setText(String.valueOf(mPost.bear_num));
        int total = mPost.bull_num + mPost.bear_num;
        // With no votes the bar is drawn half full (max 2, progress 1). Otherwise it shows the
        // bull share: bull 3 and bear 1 give max 4 and progress 3, which is 75%.
        if(total == 0) {
            pb_good.setMax(2);
            pb_good.setProgress(1);
        } else {
            pb_good.setMax(mPost.bull_num + mPost.bear_num);
            pb_good.setProgress(mPost.bull_num);
        }

        // Sets the selected state and icons that the click listeners and updateFlashState read. A
        // press_type other than -1, 0 or 1 leaves the previous selection in place.
        switch (item.press_type) {
            case 0:
                tv_good.setSelected(false);
                tv_bad.setSelected(false);
                tv_good.setCompoundDrawablesWithIntrinsicBounds(good_unselect, null, null, null);
                tv_bad.setCompoundDrawablesWithIntrinsicBounds(bad_unselect, null, null, null);
                break;
            case -1:
                tv_good.setSelected(false);
                tv_bad.setSelected(true);
                tv_good.setCompoundDrawablesWithIntrinsicBounds(good_unselect, null, null, null);
                tv_bad.setCompoundDrawablesWithIntrinsicBounds(bad_select, null, null, null);
                break;
            case 1:
                tv_good.setSelected(true);
                tv_bad.setSelected(false);
                tv_good.setCompoundDrawablesWithIntrinsicBounds(good_select, null, null, null);
                tv_bad.setCompoundDrawablesWithIntrinsicBounds(bad_unselect, null, null, null);
                break;
        }
    }

    private void shareUM() {
        ShareManager shareManager = new ShareManager(getContext());
        shareManager.share(mPost);
    }

    /**
     * Posts PostLikeEvent before the request so that updateLikeState changes the counts at once.
     * Only a new like (1) or dislike (3) is reported on success, tagged with BHUtils.getSimpleName
     * of the context.
     */
    private void like(PostJson postJson, final int action) {
        EventBus.getDefault().post(new PostLikeEvent(mPost.pid, action));
        Subscriber<EmptyJson> subscriber = new Subscriber<EmptyJson>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showLENGTH_SHORT(e.getMessage());
            }

            @Override
            public void onNext(EmptyJson emptyJson) {
                if(action == 1 || action == 3) {
                    ReportManager.getInstance().clickFavorPost(BHUtils.getSimpleName(getContext()), mPost.pid, action);
                }
            }
        };
        compositeSubscription.add(subscriber);
        // The request needs the post's author, so postJson.user must be non-null.
        postApi.postLike(postJson.pid, postJson.user.uid, action)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLikeState(PostLikeEvent event) {
        // Type 2 views ignore like events, and mPost must be set before any event arrives.
        if(mType == 2) return;
        if(!mPost.pid.equals(event.postId)) return;
        switch (event.action) {
            case 1:
                mPost.liked = true;
                if(mPost.disliked) {
                    mPost.disliked = false;
                    mPost.participate_num += 2;
                } else {
                    mPost.participate_num++;
                }
                break;
            case 2:
                mPost.liked = false;
                mPost.participate_num--;
                break;
            case 3:
                mPost.disliked = true;
                if(mPost.liked) {
                    mPost.liked = false;
                    mPost.participate_num -= 2;
                } else {
                    mPost.participate_num--;
                }
                break;
            case 4:
                mPost.disliked = false;
                mPost.participate_num++;
                break;
            default:
                break;
        }
        refreshLikeState(mPost);
        if(mType == 1) {
            DataUtils.saveCache(mPost);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCommentState(PostCommentEvent event) {
        if(mType == 2) return;
        if(!mPost.pid.equals(event.postId)) return;
        if(event.isAdd) {
            mPost.cmts++;
        } else {
            mPost.cmts--;
        }
        if(mPost.cmts <= 0) {
            tv_comment.setText("评论");
        } else {
            tv_comment.setText(String.valueOf(mPost.cmts));
        }
        if(mType == 1) {
            DataUtils.saveCache(mPost);
        }
    }

    /**
     * This is a plain method, not a View callback, so the host must call it, and calling it twice
     * without detaching makes EventBus throw for a second registration.
     */
    public void onViewAttachedToWindow() {
        EventBus.getDefault().register(this);
    }

    public void onViewDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        // Clearing unsubscribes pending like and press requests, so their callbacks do not run
        // after detach.
        compositeSubscription.clear();
    }
}
