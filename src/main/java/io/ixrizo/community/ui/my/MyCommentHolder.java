/*
 * Fills one list row for a comment written by a user and opens the actions it offers: the user's
 * profile, the parent post, the comment's images, and a sheet to copy, delete or report. bind
 * stores the item in mItem and then sets every view from it, so setMedal and the long-press sheet
 * read the same comment that was last bound. Choosing an action on the sheet leads to a network
 * call through CommentApi or BaseApi. Those results come back on the Android main thread, show a
 * toast, and after a delete post a DeleteCommentEvent so that whoever owns the list can remove the
 * row.
 */
package io.ixrizo.community.ui.my;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.comment.CommentApi;
import io.ixrizo.community.api.config.BaseApi;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.MedalJson;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.mediabrowse.MediaBrowseActivity;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.ui.post.event.DeleteCommentEvent;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.TBUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.BHBottomSheet;
import io.ixrizo.community.widget.BHReportSheet;
import io.ixrizo.community.widget.ReplyTextView;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.avatar.AvatarView;
import io.ixrizo.community.widget.post.CommentMultiDraweeView;
import io.ixrizo.community.widget.post.PostCommentSpanUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A recycled view holder: bind can run many times on the same instance, so each branch sets
 * visibility both ways rather than only in one case.
 */
public class MyCommentHolder extends BaseViewHolder<CommentJson> {

    @BindView(R.id.avatarView)
    AvatarView avatarView;
    @BindView(R.id.tv_nick)
    TextView tv_nick;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_text)
    TextView tv_text;
    @BindView(R.id.wiv_cover)
    WebImageView wiv_cover;
    @BindView(R.id.tv_tags)
    TextView tv_tags;
    @BindView(R.id.review)
    ReplyTextView review;
    @BindView(R.id.multiImgView)
    CommentMultiDraweeView multiImgView;
    @BindView(R.id.ll_medal)
    LinearLayout ll_medal;
    @BindView(R.id.tv_pvt)
    TextView tv_pvt;
    @BindView(R.id.iv_fine)
    ImageView iv_fine;
    @BindView(R.id.iv_option)
    ImageView iv_option;
    /**
     * The comment last passed to bind; setMedal, showBottom, delete and report all read it, so it
     * must be set before any of them run.
     */
    private CommentJson mItem;

    private List<PostCommentSpanUtil.SpanData> spanList = new ArrayList<>();
    /**
     * One span converter shared by every changeText call in this holder, for the post title, the
     * card text and a type-10 post's first feed comment.
     */
    private PostCommentSpanUtil postCommentSpan = new PostCommentSpanUtil();

    /**
     * Inflates the given layout into parent through the base class; the fields above are bound by
     * their view ids.
     */
    public MyCommentHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    public MyCommentHolder(View itemView) {
        super(itemView);
    }

    /**
     * Sets the views only when the comment has a user. Otherwise no view is changed and the row
     * keeps whatever the last bind left.
     */
    @Override
    public void bind(final CommentJson item, int position) {
        mItem = item;
        if (item.user != null) {
            avatarView.setUser(item.user);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberDetailActivity.open(itemView.getContext(), item.user.uid);
                }
            });
            tv_nick.setText(item.user.nick);
            // ct is multiplied by 1000 as a long before it is formatted, so an int ct cannot
            // overflow in the product.
            tv_time.setText(BHTimeUtils.getTimeFormat(item.ct * 1000L));
            // Collects the post's tag names; it stays empty when there is no post or the post is
            // type 10.
            String tagStr = "";
            if (item.post != null) {
                // The comment's own images go in multiImgView, apart from the post cover wiv_cover
                // shown below.
                if (item.imgs != null && !item.imgs.isEmpty()) {
                    multiImgView.setVisibility(View.VISIBLE);
                    multiImgView.setImageUris(item.imgs);
                    multiImgView.setOnItemClickListener(new CommentMultiDraweeView.OnItemClickListener() {
                        @Override
                        public void onPicClick(int position, Rect rect) {
                            // A tap index that is inside the image list opens the media browser at
                            // that index. Any other index, such as 3 on a list of 3, opens the
                            // post scrolled to this comment, but only if the post has a pid.
                            if (position < item.imgs.size() && position >= 0) {
                                MediaBrowseActivity.open(itemView.getContext(), (ArrayList) item.imgs, position);
                            } else if (item.post != null && !TextUtils.isEmpty(item.post.pid)) {
                                PostDetailActivity.openFromComment(itemView.getContext(), item.post.pid, item.cid);
                            }
                        }

                        @Override
                        public void onLongClick() {
                            showBottom();
                        }
                    });
                } else {
                    multiImgView.setVisibility(View.GONE);
                }
                // For a type-10 post the title is the text of its first feed comment, and the
                // cover and tags are hidden. tv_tags uses INVISIBLE, not GONE, so it keeps its
                // space in the layout.
                if (item.post.type == 10) {
                    if (item.post.feed_comments != null && !item.post.feed_comments.isEmpty()) {
                        tv_title.setText(postCommentSpan.changeText(itemView.getContext(), item.post.feed_comments.get(0).text, null));
                    }
                    wiv_cover.setVisibility(View.GONE);
                    tv_tags.setVisibility(View.INVISIBLE);
                } else {
                    PostJson post = item.post;
                    if (!item.post.tags.isEmpty()) {
                        tv_tags.setVisibility(View.VISIBLE);
                        // Joins the names with the 、 separator between items but not after the
                        // last, so tags A, B, C give "A、B、C" and one tag gives just its name.
                        for (int i = 0; i < item.post.tags.size(); i++) {
                            if (i != item.post.tags.size() - 1) {
                                tagStr += item.post.tags.get(i).name + "、";
                            } else {
                                tagStr += item.post.tags.get(i).name;
                            }
                        }
                        tv_tags.setText(tagStr);
                    } else {
                        tv_tags.setVisibility(View.INVISIBLE);
                    }
                    // Types 1 and 3 take their cover and title from post.card. The cover is the
                    // thumb of the first img_infos entry, or hidden when that list is null or
                    // empty.
                    if (post.type == 1 || post.type == 3) {
                        if (post.card.img_infos != null && !post.card.img_infos.isEmpty()) {
                            wiv_cover.setVisibility(View.VISIBLE);
                            wiv_cover.setImageURI(post.card.img_infos.get(0).thumb_url);
                        } else {
                            wiv_cover.setVisibility(View.GONE);
                        }
                        tv_title.setText(post.card.title);
                    } else {
                        // Other post types take their cover from the first of the post's own
                        // images.
                        if (item.post.imgs.isEmpty()) {
                            wiv_cover.setVisibility(View.GONE);
                        } else {
                            wiv_cover.setVisibility(View.VISIBLE);
                            wiv_cover.setImageURI(item.post.imgs.get(0).thumb_url);
                        }
                        // Falls back from text to title. If both are empty the title shows a fixed
                        // placeholder string instead of a blank line.
                        String text = post.text;
                        if (TextUtils.isEmpty(text)) {
                            text = post.title;
                        }
                        if (TextUtils.isEmpty(text)) {
                            tv_title.setText("[图片]");
                        } else {
                            tv_title.setText(postCommentSpan.changeText(itemView.getContext(), text, null));
                        }
                    }
                    // Only type 1 shows the card's text under the title, and only when that text
                    // is not empty.
                    if (item.post.type == 1 && !TextUtils.isEmpty(item.post.card.text)) {
                        tv_text.setVisibility(View.VISIBLE);
                        tv_text.setText(postCommentSpan.changeText(itemView.getContext(), item.post.card.text, null));
                    } else {
                        tv_text.setVisibility(View.GONE);
                    }
                }
                // A tap anywhere on the row opens the post with this comment's cid, so the detail
                // screen can point at the comment.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PostDetailActivity.openFromComment(itemView.getContext(), item.post.pid, item.cid);
                    }
                });
            } else {
                // With no post, every post-related view is cleared and the row's click listener is
                // removed, so a recycled row cannot open the previous item's post.
                multiImgView.setVisibility(View.GONE);
                wiv_cover.setVisibility(View.GONE);
                tv_tags.setVisibility(View.INVISIBLE);
                tv_text.setVisibility(View.GONE);
                tv_title.setText("");
                itemView.setOnClickListener(null);
            }
            // The tests run in order and the first match wins. A ct below this threshold shows the
            // pvt_unopen string whatever mining_pvt_cent holds.
            if (item.ct < 1526313599) {
                tv_pvt.setTextColor(itemView.getResources().getColor(R.color.CT_3));
                tv_pvt.setText(itemView.getResources().getString(R.string.pvt_unopen));
            } else if (item.mining_pvt_cent==-1) {
                tv_pvt.setTextColor(itemView.getResources().getColor(R.color.CT_3));
                tv_pvt.setText(itemView.getResources().getString(R.string.pvt_wait));
            } else if (item.mining_pvt_cent<-1) {
                tv_pvt.setTextColor(itemView.getResources().getColor(R.color.CT_3));
                tv_pvt.setText(itemView.getResources().getString(R.string.pvt_no_join));
            } else {
                tv_pvt.setTextColor(itemView.getResources().getColor(R.color.CR));
                tv_pvt.setText(BHUtils.getPvtStyle(item.mining_pvt_cent));
            }
            // An empty comment text hides the reply view, and no member or long-click listener is
            // set on it in that case.
            if (TextUtils.isEmpty(item.text)) {
                review.setVisibility(View.GONE);
            } else {
                review.setVisibility(View.VISIBLE);
                // When the comment answers another user, that user's formatted nick is passed
                // along with the text; without org_user the second argument is null.
                if (item.org_user != null) {
                    review.setNewText(item.text, TBUtils.nickFormat(item.org_user.nick));
                } else {
                    review.setNewText(item.text, null);
                }
                review.setOnMemberClickListener(new ReplyTextView.OnMemberClickListener() {
                    @Override
                    public void onClick(boolean isMember) {
                        // isMember picks the target: true opens the replied-to user's profile if
                        // org_user exists, false opens the post if there is one.
                        if (isMember) {
                            if (item.org_user != null) {
                                MemberDetailActivity.open(itemView.getContext(), item.org_user.uid);
                            }
                        } else if (item.post != null) {
                            PostDetailActivity.openFromComment(itemView.getContext(), item.post.pid, item.cid);
                        }
                    }

                    @Override
                    public void onLongClick() {
                        showBottom();
                    }
                });
            }
            // Returning true consumes the long press, so it does not also count as a click that
            // opens the post.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showBottom();
                    return true;
                }
            });
            iv_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBottom();
                }
            });
            // Must run after mItem is set, since setMedal reads the user from mItem rather than
            // from item.
            setMedal();
            // The iv_fine badge shows only when status is 20, and is hidden for every other
            // status.
            iv_fine.setVisibility(item.status==20?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Draws one small icon per medal of the comment's user, or hides the row when the user has
     * none.
     */
    private void setMedal() {
        if (mItem.user == null || mItem.user.medals == null || mItem.user.medals.isEmpty()) {
            ll_medal.setVisibility(View.GONE);
        } else {
            ll_medal.setVisibility(View.VISIBLE);
            // Removes the icons from an earlier bind first. Without this a recycled row would add
            // each new item's medals after the old ones.
            ll_medal.removeAllViews();
            for (MedalJson medalJson : mItem.user.medals) {
                WebImageView webImageView = new WebImageView(itemView.getContext());
                // Each icon is a fixed 15 dp square with a 2 dp right margin, so the icons sit in
                // a tight horizontal strip.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtils.dpToPx(15), UIUtils.dpToPx(15));
                webImageView.setImageURI(medalJson.url);
                layoutParams.setMargins(0, 0, UIUtils.dpToPx(2), 0);
                webImageView.setLayoutParams(layoutParams);
                ll_medal.addView(webImageView);
            }
            // A tap on the medal row opens one fixed post, whichever medals are shown.
            ll_medal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostDetailActivity.open(itemView.getContext(), "5b20df5f4bf25d7591f016f0",false);
                }
            });
        }
    }


    /**
     * Builds the option sheet from mItem, tagging each option with an int. The listener's switch
     * below matches on those same tags, so the two must change together.
     */
    public void showBottom() {
        BHBottomSheet.OptionItem optionItem;
        List<BHBottomSheet.OptionItem> list = new ArrayList<>();

        // For the current account's own comment it offers copy (tag 10, only when there is text)
        // and delete (tag 11); for anyone else's it offers only report (tag 12).
        if(mItem.user.uid.equals(AccountManager.getInstance().getId())){
            if (!TextUtils.isEmpty(mItem.text)) {
                optionItem = new BHBottomSheet.OptionItem(
                        "复制",
                        10
                );
                list.add(optionItem);
            }
            optionItem = new BHBottomSheet.OptionItem(
                    "删除",
                    11
            );
            list.add(optionItem);
        } else {
            optionItem = new BHBottomSheet.OptionItem(
                    "举报",
                    12
            );
            list.add(optionItem);
        }

        // The holder's context is cast to Activity, so this row must be shown inside an Activity.
        BHBottomSheet bhBottomSheet = new BHBottomSheet(
                (Activity) itemView.getContext(),
                new BHBottomSheet.OnSheetItemClickListener() {
                    @Override
                    public void onSheetItemClicked(int tag) {
                        switch (tag) {
                            case 11:
                                delete();
                                break;
                            case 10:
                                String share = "";
                                // The post's share string goes into the copy when it is present;
                                // otherwise an empty string is passed.
                                if (mItem.post != null && !TextUtils.isEmpty(mItem.post.share)) {
                                    share = mItem.post.share;
                                }
                                BHUtils.copyCommentHasInviteCode(mItem.text,share);
                                ToastUtil.showLENGTH_SHORT("复制成功");
                                break;
                            case 12:
                                report();
                                break;
                        }
                    }
                }
        );
        bhBottomSheet.addItems(list);
        bhBottomSheet.showOption();
    }

    /**
     * Asks for confirmation before deleting. Only the confirm button starts the network call.
     */
    private void delete() {
        final CommentJson item = mItem;
        final int position = getAdapterPosition();
        new BHAlertDialog.Builder(itemView.getContext())
                .setMessage("确认删除评论么？")
                .setCancel("取消", null)
                .setConfirm("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentApi commentApi = new CommentApi();
                        // Errors only show the exception message as a toast. The delete event is
                        // posted from onNext alone, so a failed delete leaves the row in the list.
                        commentApi.commentDelete(item.cid)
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
                                        // getAdapterPosition is read when the dialog was opened,
                                        // not when the delete response arrives.
                                        EventBus.getDefault().post(new DeleteCommentEvent(position, item));
                                    }
                                });
                    }
                }).show();
    }

    private void report() {
        // The report sheet passes the chosen reason as a string tag, which is sent unchanged as
        // the report's reason.
        BHReportSheet reportSheet = new BHReportSheet((Activity) itemView.getContext(), new BHReportSheet.OnSheetItemClickListener() {

            @Override
            public void onSheetItemClicked(String tag) {
                BaseApi baseApi = new BaseApi();
                // 3: report target type for comments
                baseApi.report(mItem.cid, 3, tag)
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
                            public void onNext(EmptyJson emptyDate) {
                                ToastUtil.showLENGTH_SHORT("举报成功");
                            }
                        });
            }
        });
        // Shows the sheet in its comment form; the report request is sent only after a reason is
        // picked.
        reportSheet.showComment();
    }
}
