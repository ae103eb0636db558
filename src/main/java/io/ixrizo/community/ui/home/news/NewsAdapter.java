/*
 * Fills a list of news posts and handles the user's actions on each one. The adapter inflates one
 * layout per item and hands each PostJson to a NewsHolder. The holder draws the date header,
 * content, comment count and the good/bad press bar from bull_num and bear_num. It also wires
 * clicks for pressing, sharing, opening details and a long-press menu. Holders are registered on
 * the default EventBus only while attached to the window, so press and comment events reach every
 * visible holder showing the same post. The collect, delete and report actions call their APIs and
 * show the outcome as a toast.
 */
package io.ixrizo.community.ui.home.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.collection.CollectApi;
import io.ixrizo.community.api.config.BaseApi;
import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.auth.LoginSuccessCallback;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.ui.post.event.FlashBBEvent;
import io.ixrizo.community.ui.post.event.PostCommentEvent;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ShareManager;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.BHBottomSheet;
import io.ixrizo.community.widget.BHReportSheet;
import io.ixrizo.community.widget.NewsTextView;
import io.ixrizo.community.widget.dialog.ShareActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * One PostApi and the four drawables below are shared by every holder this adapter creates.
 */
public class NewsAdapter extends HeaderAdapter<PostJson> {
    private PostApi postApi;
    public NewsAdapter(Context mContext) {
        super(mContext);
        postApi = new PostApi();
    }

    // 列表项吸顶标题的类型标记
    public static final int FIRST_STICKY_VIEW = 1;
    /**
     * bind stores one of these three values as the item view's tag: FIRST for position 0, HAS when
     * the day differs from the previous item, NONE when it matches.
     */
    public static final int HAS_STICKY_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;
    /**
     * Field initializers run after the superclass constructor returns, so mContext must already be
     * set by super(mContext). The drawables are loaded once and reused by every holder's
     * refreshState.
     */
    private Drawable good_select = mContext.getResources().getDrawable(R.drawable.good_select);
    private Drawable good_unselect = mContext.getResources().getDrawable(R.drawable.good_unselect);
    private Drawable bad_select = mContext.getResources().getDrawable(R.drawable.bad_select);
    private Drawable bad_unselect = mContext.getResources().getDrawable(R.drawable.bad_unselect);

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
       // The position is passed along because bind compares this item's day with the item just
       // before it.
       holder.bind(mDataList.get(position),position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent but attachToRoot false applies the parent's layout params while
        // leaving the list to add the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
        return new NewsHolder(view);
    }

    /**
     * Non-static so it can read the adapter's mContext, mDataList, postApi and drawables. mItem is
     * replaced on every bind and is the post that the event handlers, share and the menu act on.
     */
    public class NewsHolder extends BaseViewHolder<PostJson> {

        @BindView(R.id.tv_sticky_header_view)
        public TextView tvStickyHeader; //时间戳标题
        @BindView(R.id.tv_time)
        TextView tv_time;
        @BindView(R.id.news_content)
        NewsTextView news_content;
        @BindView(R.id.tv_good)
        TextView tv_good;
        @BindView(R.id.tv_bad)
        TextView tv_bad;
        @BindView(R.id.tv_share)
        TextView tv_share;
        @BindView(R.id.tv_action)
        TextView tv_action;
        @BindView(R.id.ll_bottom)
        View ll_bottom;
        @BindView(R.id.fl_flash_tip)
        View fl_flash_tip;
        @BindView(R.id.tv_comment)
        TextView tv_comment;
        @BindView(R.id.pb_good)
        ProgressBar pb_good;
        @BindView(R.id.tv_good_count)
        TextView tv_good_count;
        @BindView(R.id.tv_bad_count)
        TextView tv_bad_count;
        @BindView(R.id.tv_tip)
        TextView tv_tip;

        private PostJson mItem;

        public NewsHolder(View itemView) {
            super(itemView);
        }

        public NewsHolder(ViewGroup parent,int layout) {
            super(parent,layout);
        }

        // 更新快讯利好利空状态
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void updateFlashState(FlashBBEvent event) {
            // Only the holder showing the event's post reacts. Because press posts the event
            // before sending the request, the pressing holder also updates through this path.
            // Example: with bull 5, bear 3 and bad selected, action 1 gives bear 2 and bull 6.
            if (TextUtils.equals(event.pid,mItem.pid)){
                int action = event.action;
                if (event.action == 1){
                    //利好
                    if (tv_bad.isSelected()){
                        mItem.bear_num--;
                    }
                    mItem.bull_num++;
                }else if (action == -1){
                    //利空
                    if (tv_good.isSelected()){
                        mItem.bull_num--;
                    }
                    mItem.bear_num++;
                }else {
                    // Action 0 withdraws a press: the count of the side recorded in press_type
                    // drops by one.
                    if (mItem.press_type == 1){
                        mItem.bull_num--;
                    }
                    if (mItem.press_type == -1){
                        mItem.bear_num--;
                    }
                }
                // press_type is stored before refreshState, which reads it to pick the bar
                // drawable and selected icons.
                mItem.press_type = action;
                refreshState(mItem);
            }
        }

        // 更新评论数
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void updateCommentState(PostCommentEvent event) {
            // mItem is null until the first bind, so this check keeps the handler from acting
            // before then.
            if (mItem != null && mItem.pid.equals(event.postId)) {
                if (event.isAdd) {
                    mItem.cmts++;
                } else {
                    mItem.cmts--;
                }

                // A count of zero or less shows the 评论 label instead of a number, the same rule
                // bind uses.
                if (mItem.cmts <= 0) {
                    tv_comment.setText("评论");
                } else {
                    tv_comment.setText(String.valueOf(mItem.cmts));
                }
            }
        }

        /**
         * Redraws only the time text. The null checks let it run on a holder that has not been
         * bound yet. ct is multiplied by 1000L, so the seconds-to-milliseconds product is computed
         * in long arithmetic.
         */
        public void refreshTime() {
            if (tv_time != null && mItem!=null) {
                tv_time.setText(BHTimeUtils.getInDayTimeFormat(mItem.ct * 1000L));
            }
        }

        @Override
        public void onViewAttachedToWindow() {
            super.onViewAttachedToWindow();
            // Registering here and unregistering on detach means only holders currently on screen
            // receive FlashBBEvent and PostCommentEvent.
            EventBus.getDefault().register(this);
        }

        @Override
        public void onViewDetachedFromWindow() {
            super.onViewDetachedFromWindow();
            EventBus.getDefault().unregister(this);
        }

        @Override
        public void bind(final PostJson item,int position) {
            // mItem must be set first, because refreshState compares against it and the listeners,
            // event handlers and menu read it.
            mItem = item;

            if (position == 0) {
                // 第一条消息
                tvStickyHeader.setVisibility(View.VISIBLE);
                itemView.setTag(FIRST_STICKY_VIEW);
                tvStickyHeader.setText(BHTimeUtils.getNewsTimeFormat(item.ct*1000L));
            } else if (BHTimeUtils.isSameDay(mDataList.get(position - 1).ct *1000L, item.ct*1000L)) {
                tvStickyHeader.setText(BHTimeUtils.getNewsTimeFormat(item.ct*1000L));
                tvStickyHeader.setVisibility(View.GONE);
                itemView.setTag(NONE_STICKY_VIEW);
            } else {
                tvStickyHeader.setVisibility(View.VISIBLE);
                itemView.setTag(HAS_STICKY_VIEW);
                tvStickyHeader.setText(BHTimeUtils.getNewsTimeFormat(item.ct*1000L));
            }

            // flash_type 2 takes colour CR and every other value takes CT_1. Both branches set a
            // colour because holders are reused for other posts.
            if (item.flash_type == 2){
                news_content.setTextColor(mContext.getResources().getColor(R.color.CR));
            }else {
                news_content.setTextColor(mContext.getResources().getColor(R.color.CT_1));
            }
            if (item.cmts <= 0){
                tv_comment.setText("评论");
            }else {
                tv_comment.setText(String.valueOf(item.cmts));
            }
            // Listeners are replaced on every bind, and each anonymous class captures this bind's
            // item. A recycled holder therefore acts on its current post, not its former one.
            tv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostDetailActivity.open(mContext,item,true);

                }
            });

            refreshState(item);
            tv_time.setText(BHTimeUtils.getInDayTimeFormat(item.ct * 1000L));

            // setBreakStrategy exists only from API 23, so older devices skip the call.
            if (Build.VERSION.SDK_INT >= 23) {
                news_content.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            }

            // The cast requires the tip view's layout params to be MarginLayoutParams. Margins are
            // reset to 15dp sides, 10dp top and 0 bottom on each bind.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fl_flash_tip.getLayoutParams();
            layoutParams.setMargins(UIUtils.dpToPx(15), UIUtils.dpToPx(10),UIUtils.dpToPx(15),0);
            fl_flash_tip.setLayoutParams(layoutParams);

            news_content.setNewText(item.text);
            tv_good.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any non-zero press_type means the post was already pressed, so only the tip
                    // toast is shown. Guests log in first, and the press runs in the login
                    // callback. The selected state then chooses action 0; otherwise the action is
                    // 1.
                    if (item.press_type != 0){
                        ToastUtil.showLENGTH_SHORT(mContext.getResources().getString(R.string.flash_bb_tip));
                        return;
                    }else if (AccountManager.getInstance().getAccount().isGuest()){
                        LoginActivity.open(mContext, 3, new LoginSuccessCallback() {
                            @Override
                            public void loginSuccess() {
                                if (tv_good.isSelected()) {
                                    press(item, 0);
                                } else {
                                    press(item, 1);
                                }
                            }
                        });
                    }else {
                        if (tv_good.isSelected()) {
                            press(item, 0);
                        } else {
                            press(item, 1);
                        }
                    }
                }
            });

            tv_bad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the good button, using action -1 in place of 1.
                    if (item.press_type != 0){
                        ToastUtil.showLENGTH_SHORT(mContext.getResources().getString(R.string.flash_bb_tip));
                        return;
                    }else if (AccountManager.getInstance().getAccount().isGuest()){
                        LoginActivity.open(mContext, 3, new LoginSuccessCallback() {
                            @Override
                            public void loginSuccess() {
                                if (tv_bad.isSelected()) {
                                    press(item, 0);
                                } else {
                                    press(item, -1);
                                }
                            }
                        });
                    }else {
                        if (tv_bad.isSelected()) {
                            press(item, 0);
                        } else {
                            press(item, -1);
                        }
                    }
                }
            });

            tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开详情
                    PostDetailActivity.open(mContext,item,false);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showBottom();
                    return true;
                }
            });
        }

        private void share() {
            // A post with a share_image goes straight to ShareManager.
            if (!TextUtils.isEmpty(mItem.share_image)) {
                ShareManager shareManager = new ShareManager(mContext);
                shareManager.share(mItem);
            } else {
                //否则打开分享面板
                ShareActivity.open(mContext, mItem);
            }
        }

        // 快讯利好利空点击
        private void press(final PostJson item, final int action) {
            // Posting the event before the request updates every visible holder of this post at
            // once, this one included, through updateFlashState. onError only shows the message.
            EventBus.getDefault().post(new FlashBBEvent(item.pid, action));

            postApi.postFlashPress(item.pid, action)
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
                            // Only a real press (1 or -1) is reported to analytics; a withdrawal
                            // with 0 is not.
                            if (action == 1 || action == -1) {
                                ReportManager.getInstance().clickBB(action, item.pid);
                            }
                        }
                    });
        }

        // 更新快讯利好利空状态
        private void refreshState(PostJson item) {
            // Skips when the given item is not the one currently bound here.
            if (!item.pid.equals(mItem.pid)) return;
            tv_good.setText(mContext.getResources().getString(R.string.flash_good_text));
            tv_bad.setText(mContext.getResources().getString(R.string.flash_bad_text));
            // press_type picks the bar drawable: init for 0, good for 1, bad for any other value.
            if (item.press_type == 0){
                tv_good_count.setVisibility(View.VISIBLE);
                tv_bad_count.setVisibility(View.VISIBLE);
                tv_good.setSelected(false);
                tv_bad.setSelected(false);
                tv_good.setCompoundDrawablesWithIntrinsicBounds(good_unselect,null,null,null);
                tv_bad.setCompoundDrawablesWithIntrinsicBounds(bad_unselect,null,null,null);
                pb_good.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.flash_progress_init));
                tv_tip.setVisibility(View.INVISIBLE);
            }else if (item.press_type == 1){
                tv_good_count.setVisibility(View.VISIBLE);
                tv_bad_count.setVisibility(View.VISIBLE);
                tv_tip.setVisibility(View.INVISIBLE);
                pb_good.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.flash_progress_good));
            }else {
                tv_good_count.setVisibility(View.VISIBLE);
                tv_bad_count.setVisibility(View.VISIBLE);
                tv_tip.setVisibility(View.INVISIBLE);
                pb_good.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.flash_progress_bad));
            }

            tv_good_count.setText(String.valueOf(item.bull_num));
            tv_bad_count.setText(String.valueOf(item.bear_num));

            // 此处加入百分比显示，如果bullNum和bearNum都为0则设置为半格
            int total = item.bull_num + item.bear_num;
            if (total == 0){
                pb_good.setMax(2);
                pb_good.setProgress(1);
            }else{
                pb_good.setMax(item.bull_num + item.bear_num);
                pb_good.setProgress(item.bull_num);
            }

            // The selected state set here is what the click handlers and updateFlashState read
            // back.
            switch (item.press_type) {
                case -1:
                    tv_good.setSelected(false);
                    tv_bad.setSelected(true);
                    tv_good.setCompoundDrawablesWithIntrinsicBounds(good_unselect,null,null,null);
                    tv_bad.setCompoundDrawablesWithIntrinsicBounds(bad_select,null,null,null);
                    break;
                case 0:
                    tv_good.setSelected(false);
                    tv_bad.setSelected(false);
                    tv_good.setCompoundDrawablesWithIntrinsicBounds(good_unselect,null,null,null);
                    tv_bad.setCompoundDrawablesWithIntrinsicBounds(bad_unselect,null,null,null);
                    break;
                case 1:
                    tv_good.setSelected(true);
                    tv_bad.setSelected(false);
                    tv_good.setCompoundDrawablesWithIntrinsicBounds(good_select,null,null,null);
                    tv_bad.setCompoundDrawablesWithIntrinsicBounds(bad_unselect,null,null,null);
                    break;
            }
        }

        public void showBottom() {
            List<BHBottomSheet.OptionItem> itemList = new ArrayList<>();
            // Copy (tag 10) appears only when the post has text, and collect or uncollect (13)
            // always appears. Delete (11) is offered for the current account's own post and report
            // (12) otherwise. The listener below switches on the same tags.
            if (!TextUtils.isEmpty(mItem.text)) {
                BHBottomSheet.OptionItem optionItemCopy = new BHBottomSheet.OptionItem("复制", 10);
                itemList.add(optionItemCopy);
            }

            BHBottomSheet.OptionItem optionItemCollect;
            if (mItem.collected) {
                optionItemCollect = new BHBottomSheet.OptionItem("取消收藏", 13);
            } else {
                optionItemCollect = new BHBottomSheet.OptionItem("收藏", 13);
            }
            itemList.add(optionItemCollect);

            if (mItem.user.uid.equals(AccountManager.getInstance().getId())) {
                BHBottomSheet.OptionItem optionItemDelete = new BHBottomSheet.OptionItem("删除", 11);
                itemList.add(optionItemDelete);
            } else {
                BHBottomSheet.OptionItem optionItemReport = new BHBottomSheet.OptionItem("举报", 12);
                itemList.add(optionItemReport);
            }
            // The item view's context is cast to Activity, so the list must be hosted in one.
            BHBottomSheet bhBottomSheet = new BHBottomSheet((Activity) itemView.getContext(), new BHBottomSheet.OnSheetItemClickListener() {
                @Override
                public void onSheetItemClicked(int tag) {
                    switch (tag) {
                        case 10://复制
                            BHUtils.copyPostTxtHasInviteCode(mItem.text,mItem.share);
                            ToastUtil.show("复制成功");
                            break;
                        case 11://删除
                            delete();
                            break;
                        case 12://举报
                            report();
                            break;
                        case 13://收藏
                            // Guests are sent to login, and no collect request is made.
                            if (AccountManager.getInstance().getAccount().isGuest()){
                                LoginActivity.open(mContext, 5);
                                return;
                            }else {
                                collect();
                            }
                            break;
                    }
                }
            });
            bhBottomSheet.addItems(itemList);
            bhBottomSheet.showOption();
        }

        private void collect() {
            CollectApi collectApi = new CollectApi();
            // The current collected flag is passed as the first argument, and onNext flips the
            // flag. Only a new collect is reported to analytics.
            if (mItem.collected) {
                collectApi.collect(true,mItem.pid)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<EmptyJson>(){

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.showLENGTH_SHORT(e.getMessage());
                            }

                            @Override
                            public void onNext(EmptyJson emptyJson) {
                                mItem.collected = false;
                                ToastUtil.showLENGTH_SHORT(mContext.getResources().getString(R.string.collect_cancel));
                            }
                        });
            } else {
                collectApi.collect(false,mItem.pid)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<EmptyJson>(){

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.showLENGTH_SHORT(e.getMessage());
                            }

                            @Override
                            public void onNext(EmptyJson emptyJson) {
                                mItem.collected = true;
                                ToastUtil.showLENGTH_SHORT(mContext.getResources().getString(R.string.collect));
                                ReportManager.getInstance().clickCollectPost(BHUtils.getSimpleName(itemView.getContext()),mItem.pid);
                            }
                        });
            }
        }

        private void delete() {
            // The post and position are captured when the dialog opens. After the server confirms
            // deletion, remove(position) drops that row from the adapter.
            final PostJson post = mItem;
            final int position = getAdapterPosition();
            new BHAlertDialog.Builder(itemView.getContext())
                    .setMessage("确认删除帖子么？")
                    .setCancel("取消", null)
                    .setConfirm("删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
                                            remove(position);
                                        }
                                    });
                        }
                    })
                    .show();
        }

        private void report() {
            // The string tag chosen in the report sheet is sent along with the post id, and the
            // result is only shown as a toast.
            BHReportSheet reportSheet = new BHReportSheet((Activity) itemView.getContext(), new BHReportSheet.OnSheetItemClickListener() {
                @Override
                public void onSheetItemClicked(String tag) {
                    BaseApi baseApi = new BaseApi();
                    baseApi.report(mItem.pid, 2, tag)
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

            reportSheet.showPost();
        }


    }

    @Override
    public int getViewType(int position) {
        // Every item uses the same layout, so a single view type is returned.
        return 0;
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Forwarding to the holder is what drives its EventBus registration. Detach unregisters it
        // the same way.
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetachedFromWindow();
    }

    public void clearMemory() {
        // Nulls the context that bind, refreshState and the click handlers read through the
        // adapter.
        mContext = null;
    }
}
