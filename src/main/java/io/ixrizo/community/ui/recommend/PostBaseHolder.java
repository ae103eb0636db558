/*
 * Binds a PostJson into a shared post list item: the member header, the operate bar, a row of
 * tappable tag chips and the post text, each with tap and long-press handlers that open screens or
 * an options sheet. Subclasses supply the layout and an mType value. mType decides which options
 * the sheet offers, whether taps open the detail screen, and how the text is cleaned and laid out.
 * Each sheet action calls a backend API through RxJava and observes the reply on the main thread.
 * On error it shows the error message as a toast; on success it posts an EventBus event so other
 * lists and screens can update. The bound post is kept in mPost, which the handlers and actions
 * read, so they act on the most recently bound item.
 */
package io.ixrizo.community.ui.recommend;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.bartender.BartenderApi;
import io.ixrizo.community.api.collection.CollectApi;
import io.ixrizo.community.api.config.BaseApi;
import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.api.recommend.RecommendApi;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.home.RecommendDislikeEvent;
import io.ixrizo.community.ui.market.CoinDetailActivity;
import io.ixrizo.community.ui.member.MemberDetailPostRefreshEvent;
import io.ixrizo.community.ui.post.RetweetActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.ui.post.event.CancelCollectEvent;
import io.ixrizo.community.ui.post.event.DeletePostEvent;
import io.ixrizo.community.ui.tagdetail.RefreshStickTopEvent;
import io.ixrizo.community.ui.tagdetail.RemovePostFromTagEvent;
import io.ixrizo.community.ui.tagdetail.TagDetailActivity;
import io.ixrizo.community.ui.tagdetail.TagTopManageActivity;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ShareManager;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.BHBottomSheet;
import io.ixrizo.community.widget.BHReportSheet;
import io.ixrizo.community.widget.FlowLayout;
import io.ixrizo.community.widget.dialog.ShareActivity;
import io.ixrizo.community.widget.post.OnPostMemberClickListener;
import io.ixrizo.community.widget.post.PostContentTextView;
import io.ixrizo.community.widget.post.PostMemberView;
import io.ixrizo.community.widget.post.PostOperateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Every layout used with this holder needs views with the ids tvPostContent, operateView, ll_tags
 * and memberView, because bind and setContentText dereference these injected fields without
 * checks.
 */
public abstract class PostBaseHolder extends BaseViewHolder<PostJson> {


    @BindView(R.id.tvPostContent)
    PostContentTextView postContent;
    @BindView(R.id.operateView)
    PostOperateView operateView;

    @BindView(R.id.ll_tags)
    FlowLayout ll_tags;


    /**
     * Set only by the three-argument constructor. With the one-argument constructor it stays 0,
     * which matches none of the values tested below, so no mType-specific sheet option is added
     * and taps still open the detail screen.
     */
    public int mType;
    @BindView(R.id.memberView)
    PostMemberView memberView;

    /**
     * Replaced at the start of every bind and read later by the click handlers and sheet actions,
     * so a handler that fires after the holder is rebound works on the new post.
     */
    protected PostJson mPost;

    /**
     * -1 means the padding has not been captured yet. The first setContentText records ll_tags'
     * bottom padding from the layout before any setPadding call overwrites it, so a recycled
     * holder can restore it later.
     */
    private int mTagsBottomPadding = -1;

    /**
     * Leaves mType at 0.
     */
    public PostBaseHolder(View itemView) {
        super(itemView);
    }

    /**
     * Stores type in mType, which every later bind uses to choose behaviour.
     */
    public PostBaseHolder(ViewGroup parent, int layoutId, int type) {
        super(parent, layoutId);
        this.mType = type;
    }


    /**
     * mPost is assigned first because the listeners installed below read it when they fire.
     */
    @Override
    public void bind(final PostJson item, int position) {
        mPost = item;


        memberView.setData(item, mType, new OnPostMemberClickListener() {
            @Override
            public void onOptionClick() {
                // A type 4 post with an empty or null share_image opens ShareActivity directly
                // instead of the sheet. Every other post falls through to showBottom.
                if (mPost.type == 4) {
                    if (TextUtils.isEmpty(mPost.share_image)) {
                        ShareActivity.open(itemView.getContext(), mPost, true);
                        return;
                    }
                }
                showBottom(true);
            }
        });

        // The operate bar gets the same mType, so its own rendering can vary with the list kind
        // too.
        operateView.setData(item, mType);


        // Null or empty tags hide the whole row. The else branch re-shows it, because a recycled
        // holder may have hidden it for a previous post.
        if (item.tags == null || item.tags.isEmpty()) {
            ll_tags.setVisibility(View.GONE);
        } else {
            ll_tags.setVisibility(View.VISIBLE);
            // Chips from the previously bound post are cleared first; without this, a recycled
            // holder would keep adding chips to the old ones.
            ll_tags.removeAllViews();

            for (final BaseTagJson tagJson : item.tags) {
                // Nameless tags get no chip. If every tag is nameless, the row stays visible but
                // empty.
                if (TextUtils.isEmpty(tagJson.name)) {
                    continue;
                }
                // The chip is inflated without a parent, so its layout params are set by hand:
                // wrap-content width, 26dp height, and 6dp top and right margins for spacing in
                // the flow layout.
                TextView textView = (TextView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.view_tag, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dpToPx(26));
                lp.setMargins(0, UIUtils.dpToPx(6), UIUtils.dpToPx(6), 0);
                textView.setLayoutParams(lp);
                textView.setText(tagJson.name);
                // Only ttype 3 and ttype 2 get a leading icon; chips with any other ttype show
                // just the name.
                if (tagJson.ttype == 3) {
                    Drawable drawable = itemView.getResources().getDrawable(R.drawable.ic_trade_blue);
                    drawable.setBounds(0, UIUtils.dpToPx(3), 0, 0);
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                } else if (tagJson.ttype == 2) {
                    Drawable drawable = itemView.getResources().getDrawable(R.drawable.ic_coin_blue);
                    drawable.setBounds(0, UIUtils.dpToPx(3), 0, 0);
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                }

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ttype 2 chips open CoinDetailActivity with the tag id. Every other
                        // ttype, 3 included, opens TagDetailActivity.
                        if (tagJson.ttype == 2) {
                            CoinDetailActivity.open(itemView.getContext(), tagJson.tid,null,0);
                        } else {
                            TagDetailActivity.open(itemView.getContext(), tagJson.tid);
                        }
                    }
                });

                ll_tags.addView(textView);
            }
        }
        // Runs after the tag row is built, so the item and text listeners are reinstalled for the
        // current post on each bind.
        setListener(item);
        setContentText(item);


        //长按弹出操作菜单
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the item's click handler does not
                // also fire.
                showBottom(false);
                return true;
            }
        });

    }

    /**
     * A tap on the item opens the detail screen unless mType is 2. The last argument is true only
     * when mType is 1.
     */
    private void setListener(PostJson item) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mType != 2) {
                    PostDetailActivity.open(itemView.getContext(), item, false, mType == 1);
                }
            }
        });
    }

    /**
     * Lays out the post text for the current mType. It also adjusts the operate bar and tag
     * padding for mType 2, and installs the text view's own handlers.
     */
    public void setContentText(PostJson item) {
        String text = item.text;
        // Captured once per holder, on the first call, while the padding still holds the layout
        // value.
        if (mTagsBottomPadding < 0) {
            mTagsBottomPadding = ll_tags.getPaddingBottom();
        }
        // In mType 2, a non-type-4 post shows all its lines, hides the operate bar and gets a 15dp
        // tag bottom padding. A type 4 post re-shows the bar and restores the saved padding. Both
        // branches are needed because a recycled holder may carry the other state. Other mType
        // values leave the bar visibility and padding as they are.
        if (mType == 2 && item.type != 4) {
            postContent.setMaxLines(Integer.MAX_VALUE);
            operateView.setVisibility(View.GONE);
            ll_tags.setPadding(0, 0, 0, UIUtils.dpToPx(15));
        } else if (mType == 2) {
            operateView.setVisibility(View.VISIBLE);
            ll_tags.setPadding(0, 0, 0, mTagsBottomPadding);
        }
        // Outside mType 2, the text is trimmed and every CR and LF is removed, so lines join with
        // no space. For example, " a\r\nb " trims to "a\r\nb", becomes "a\rb" after the LF pass,
        // and "ab" after the CR pass.
        if (mType != 2) {
            text = item.text.trim()
                    .replace("\n", "")
                    .replace("\r", "");
        }
        // setBreakStrategy exists only from API level 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            postContent.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }
        // The emptiness test runs on the cleaned text. In a list that is not mType 2, text "\n\n"
        // becomes "" and the view is hidden; in mType 2 the same text is kept and shown.
        if (TextUtils.isEmpty(text)) {
            postContent.setVisibility(View.GONE);
        } else {
            postContent.setVisibility(View.VISIBLE);
            postContent.setPostText(text);
        }
        // The text view gets its own long-press and click handlers that mirror the item's, so
        // presses on the text act like presses on the rest of the item.
        postContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showBottom(false);
                return true;
            }
        });

        postContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType != 2) {
                    PostDetailActivity.open(itemView.getContext(), item, false, mType == 1);
                }
            }
        });

    }

    /**
     * Builds the option list in a fixed order, each option with an integer tag. The sheet's click
     * callback dispatches on that tag, so the tags here must match the switch cases below.
     */
    public void showBottom(boolean isAll) {
        boolean showAll = true;
        List<BHBottomSheet.OptionItem> items = new ArrayList<>();
        // The copy option, tag 10, is offered only when the post has text.
        if (!TextUtils.isEmpty(mPost.text)) {
            BHBottomSheet.OptionItem copy = new BHBottomSheet.OptionItem("复制", 10);
            items.add(copy);
        }


        BHBottomSheet.OptionItem optionItem;
        // Tag 13 is always added, and only its label follows the collected flag. The collect
        // method checks the same flag to pick the direction.
        if (mPost.collected) {
            optionItem = new BHBottomSheet.OptionItem("取消收藏", 13);
        } else {
            optionItem = new BHBottomSheet.OptionItem("收藏", 13);
        }
        items.add(optionItem);


        // The post author, matched by uid against the signed-in account id, gets delete (tag 11).
        // Anyone else gets report (tag 12).
        if (mPost.user.uid.equals(AccountManager.getInstance().getId())) {
            BHBottomSheet.OptionItem delete = new BHBottomSheet.OptionItem("删除", 11);
            items.add(delete);
        } else {
            BHBottomSheet.OptionItem report = new BHBottomSheet.OptionItem("举报", 12);
            items.add(report);
        }

        // Tag 14 needs both the account's getRec() flag and mType 8.
        if (AccountManager.getInstance().getAccount().getRec() && mType == 8) {
             optionItem = new BHBottomSheet.OptionItem("很有价值", 14);
            items.add(optionItem);
        }

        // Tag 18, which calls dislike, is offered only when mType is 1.
        if (mType == 1) {
            BHBottomSheet.OptionItem dislike = new BHBottomSheet.OptionItem("不感兴趣", 18);
            items.add(dislike);
        }

        // Tag 17 appears only in mType 10 and only for the author's own post. Its label follows
        // is_top, matching the direction chosen in case 17.
        if (mType == 10 && mPost.user.uid.equals(AccountManager.getInstance().getId())) {
            if (mPost.is_top) {
                BHBottomSheet.OptionItem dislike = new BHBottomSheet.OptionItem("取消置顶", 17);
                items.add(dislike);
            } else {
                BHBottomSheet.OptionItem dislike = new BHBottomSheet.OptionItem("置顶", 17);
                items.add(dislike);
            }
        }



        // Tag 20 needs mType 7 or 11 plus isBartender. In mType 11 it gets the unstick label;
        // otherwise it gets the stick label.
        if ((mType == 7 || mType == 11) && isBartender(itemView)) {
            BHBottomSheet.OptionItem delete = new BHBottomSheet.OptionItem(mType == 11 ? "取消置顶" : "置顶", 20);
            items.add(delete);
        }

        // Tag 21 uses TagDetailActivity's static check directly, whichever activity hosts the
        // list.
        if (mType == 7 && TagDetailActivity.isCurrentUserBartender()) {
            BHBottomSheet.OptionItem delete = new BHBottomSheet.OptionItem("移出话题", 21);
            items.add(delete);
        }

        // The holder's context is cast to Activity, so it must be attached to an Activity context.
        BHBottomSheet sheet = new BHBottomSheet((Activity) itemView.getContext(), new BHBottomSheet.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClicked(int tag) {
                switch (tag) {
                    case 106://转发
                    {
                        RetweetActivity.open(itemView.getContext(), mPost);

                    }
                    break;

                    case 10: {
                        BHUtils.copyPostTxtHasInviteCode(mPost.text, mPost.share);
                        ToastUtil.showLENGTH_SHORT("复制成功");
                    }
                    break;
                    // Guests are sent to LoginActivity with argument 5 instead of changing the
                    // collect state.
                    case 13:
                        if (AccountManager.getInstance().getAccount().isGuest()) {
                            LoginActivity.open(itemView.getContext(), 5);
                        } else {
                            PostBaseHolder.this.collect();
                        }

                        break;

                    case 11: {
                        PostBaseHolder.this.delete();
                    }
                    break;

                    case 14: {
                        PostBaseHolder.this.rec();
                    }
                    break;

                    case 12: {
                        PostBaseHolder.this.report();
                    }
                    break;
                    // When the post is already on top, its pid goes in the second argument to
                    // updateTop; otherwise it goes in the first and the second is empty.
                    case 17:
                        if (mPost.is_top) {
                            updateTop("", mPost.pid);
                        } else {
                            PostBaseHolder.this.updateTop(mPost.pid, "");
                        }
                        break;

                    case 18:

                        PostBaseHolder.this.dislike(mPost.pid);
                        break;
                    case 20:
                        doTopStickOrNot(itemView);
                        break;

                    case 21:
                        removeFromTag(itemView);
                        break;

                    // Any tag without its own case is passed to ShareManager.shareAction together
                    // with the post.
                    default:
                        ShareManager manager = new ShareManager(itemView.getContext());
                        manager.shareAction(mPost, tag);
                        break;

                }
            }
        });
        sheet.addItems(items);
        if (showAll) {
            sheet.showALL(false);
        } else {
            sheet.showOption();
        }
    }

    /**
     * Resolves moderator rights from the hosting activity. TagTopManageActivity always grants
     * them, TagDetailActivity uses its static check, and CoinDetailActivity checks its own tag's
     * bartenders list. Any other host, or a coin screen without a tag, yields false.
     */
    private boolean isBartender(View view) {
        boolean res = false;
        Activity activity = UIUtils.getActivity(view);
        if(activity instanceof TagTopManageActivity) {
            res = true;
        } else if(activity instanceof TagDetailActivity) {
            res = TagDetailActivity.isCurrentUserBartender();
        } else if(activity instanceof CoinDetailActivity) {
            BaseTagJson tag = ((CoinDetailActivity)activity).mTag;
            if(tag!=null) {
                res = TagDetailActivity.isCurrentUserBartender(tag.bartenders);
            }
        }
        return res;
    }

    /**
     * Finds the tag id from the host activity: the static TagDetailActivity.mTag, or the coin
     * screen's own mTag when it is set. With no id the method does nothing.
     */
    private void removeFromTag(View view) {
        String tid = null;
        Activity activity = UIUtils.getActivity(view);
        if(activity instanceof TagDetailActivity) {
            tid = TagDetailActivity.mTag.tid;
        } else if(activity instanceof CoinDetailActivity && ((CoinDetailActivity)activity).mTag!=null) {
            tid = ((CoinDetailActivity)activity).mTag.tid;
        }

        if(!TextUtils.isEmpty(tid)) {
            // tid is assigned more than once, so it is not effectively final and cannot be
            // captured by the subscriber; i is the capturable copy. pid is read now, so the event
            // names the post the request was sent for.
            final String i = tid;
            final String pid = mPost.pid;
            BartenderApi api = new BartenderApi();
            api.doTag(tid, pid)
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

                            // Only a successful reply posts RemovePostFromTagEvent, carrying the
                            // tag id and post id for listeners to drop the post.
                            EventBus.getDefault().post(new RemovePostFromTagEvent(i, pid));
                        }
                    });
        }
    }

    /**
     * Picks the tag id and the direction from the host activity. TagTopManageActivity requests
     * top=false, while tag and coin detail screens request top=true. A missing activity, tag or id
     * sends nothing.
     */
    private void doTopStickOrNot(View view) {
        Activity activity = UIUtils.getActivity(view);
        if(activity!=null) {

            if(activity instanceof TagTopManageActivity) {
                String tid = ((TagTopManageActivity)activity).getTid();
                if(!TextUtils.isEmpty(tid)) {
                    postTopStickOrNot(tid, false);
                }
            } else if(activity instanceof TagDetailActivity && TagDetailActivity.mTag!=null) {
                postTopStickOrNot(TagDetailActivity.mTag.tid, true);
            } else if(activity instanceof CoinDetailActivity && ((CoinDetailActivity)activity).mTag!=null) {
                postTopStickOrNot(((CoinDetailActivity)activity).mTag.tid, true);
            }
        }
    }

    /**
     * The boolean is sent to doTop as 1 for true and 2 for false. The same boolean and the pid
     * captured here travel in RefreshStickTopEvent after success.
     */
    private  void postTopStickOrNot(String tid, final boolean top) {
        BartenderApi api = new BartenderApi();
        final String pid = mPost.pid;
        api.doTop(tid, pid, top ? 1 : 2)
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

                        EventBus.getDefault().post(new RefreshStickTopEvent(pid, top));
                    }
                });
    }

    /**
     * Snapshots mPost and the adapter position before the request, so the reply updates the post
     * it was sent for even if the holder is rebound meanwhile. The collect flag is flipped only
     * after the server confirms.
     */
    private void collect() {
        CollectApi collectApi = new CollectApi();
        final PostJson post = mPost;
        final int position = getAdapterPosition();
        // Passing true to collect requests removal; false requests adding.
        if (mPost.collected) {// 取消收藏
            collectApi.collect(true, mPost.pid)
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
                            post.collected = false;
                            // Both directions post CancelCollectEvent after the flag is updated,
                            // so listeners read the new state. The adapter position is read when
                            // the request is sent.
                            EventBus.getDefault().post(new CancelCollectEvent(position, post));
                            ToastUtil.showLENGTH_SHORT(itemView.getResources().getString(R.string.collect_cancel));
                        }
                    });

        } else {
            collectApi.collect(false, mPost.pid)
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
                            // The add direction also reports the collect click to analytics, with
                            // the host's simple name and the post id.
                            post.collected = true;
                            EventBus.getDefault().post(new CancelCollectEvent(position, post));

                            ToastUtil.showLENGTH_SHORT(itemView.getContext().getResources().getString(R.string.collect));
                            ReportManager.getInstance().clickCollectPost(BHUtils.getSimpleName(itemView.getContext()), post.pid);
                        }
                    });


        }
    }

    /**
     * Snapshots the post and adapter position, then shows a confirm dialog. The delete request is
     * sent only from the confirm button, and cancel just closes.
     */
    private void delete() {
        final PostJson post = mPost;
        final int position = getAdapterPosition();
        new BHAlertDialog.Builder(itemView.getContext())
                .setMessage("确认删除帖子么？")
                .setCancel("取消", null)
                .setConfirm("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PostApi postApi = new PostApi();
                        postApi.postDelete(post.pid)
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
                                        ToastUtil.showLENGTH_SHORT("删除成功");
                                        // DeletePostEvent is posted before the finish call. If the
                                        // item lives in PostDetailActivity, that screen then
                                        // closes, since its post is gone.
                                        EventBus.getDefault().post(new DeletePostEvent(position, post));
                                        Activity activity = (Activity) itemView.getContext();
                                        if (activity instanceof PostDetailActivity) {
                                            activity.finish();
                                        }
                                    }
                                });
                    }
                })
                .show();
    }

    /**
     * Sends the current post id to postPartnerRec. Success only shows a toast and changes no local
     * state.
     */
    private void rec() {
        PostApi postApi = new PostApi();
        postApi.postPartnerRec(mPost.pid)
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
                        ToastUtil.showLENGTH_SHORT("有眼光~");
                    }
                });
    }

    /**
     * Opens the report sheet for the post. The reason string the user picks is sent with the post
     * id and the constant 2. Success only shows a toast.
     */
    private void report() {
        BHReportSheet reportSheet = new BHReportSheet((Activity) itemView.getContext(), new BHReportSheet.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClicked(String tag) {
                BaseApi baseApi = new BaseApi();
                baseApi.report(mPost.pid, 2, tag)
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
                                ToastUtil.showLENGTH_SHORT("举报成功");
                            }
                        });
            }
        });
        reportSheet.showPost(mPost);
    }

    /**
     * On success posts RecommendDislikeEvent with the pid, leaving removal of the item to whoever
     * listens.
     */
    private void dislike(final String pid) {

        RecommendApi recommendApi = new RecommendApi();
        recommendApi.postRecommendDislike(pid)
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
                        EventBus.getDefault().post(new RecommendDislikeEvent(pid));
                    }
                });
    }

    /**
     * A refresh event follows success only when mType is 10. In any other list, mPost.is_top stays
     * as it was until the data is reloaded elsewhere.
     */
    private void updateTop(String new_pid, String del_pid) {
        PostApi postApi = new PostApi();
        postApi.postUpdateTop(new_pid, del_pid)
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
                        if(mType==10) {
                            EventBus.getDefault().post(new MemberDetailPostRefreshEvent());
                        }
                    }
                });
    }

    /**
     * Forwards attach to the member header and operate bar after the base class handles it.
     */
    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        memberView.onViewAttachedToWindow();
        operateView.onViewAttachedToWindow();
    }

    /**
     * Mirrors onViewAttachedToWindow, forwarding detach to the same two child views.
     */
    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        memberView.onViewDetachedFromWindow();
        operateView.onViewDetachedFromWindow();
    }
}
