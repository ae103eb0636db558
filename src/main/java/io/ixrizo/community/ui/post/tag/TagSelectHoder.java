/*
 * Binds one tag to a list row that works in one of two modes chosen by type. In the picking mode,
 * the row and its button post a TagSelectEvent. In mode 2, the button joins or leaves the tag
 * through FollowApi and flips its state through TagFollowEvent. The holder is registered on the
 * default EventBus only while attached to the window, so updateFollowState reaches every attached
 * mode-2 row showing the same tid. bind must run before any event arrives, because the handler
 * reads the tagJson that bind stores.
 */
package io.ixrizo.community.ui.post.tag;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.market.CoinDetailActivity;
import io.ixrizo.community.ui.post.event.TagFollowEvent;
import io.ixrizo.community.ui.tagdetail.TagDetailActivity;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.WebImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class TagSelectHoder extends BaseViewHolder<BaseTagJson> {

    @BindView(R.id.wiv_cover)
    WebImageView wiv_cover;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_dcp)
    TextView tv_dcp;
    @BindView(R.id.tv_follow)
    TextView tv_follow;
    @BindView(R.id.view_line)
    View line;
    @BindView(R.id.tv_count)
    TextView tv_count;
    @BindView(R.id.ll_price)
    View ll_price;
    @BindView(R.id.tv_percent)
    TextView tv_percent;
    @BindView(R.id.tv_price)
    TextView tv_price;
    @BindView(R.id.ll_content)
    View ll_content;
    /**
     * Item last passed to bind; updateFollowState compares its tid with the event's and writes
     * favored back into it so the model matches the button.
     */
    private BaseTagJson tagJson;
    private int type;// 1: select a tag, 2: join or leave a tag

    public TagSelectHoder(View itemView, int type) {
        super(itemView);
        this.type = type;
    }

    /**
     * This constructor leaves type at 0, so bind takes its non-2 branch: the button shows the
     * selection label, and a row tap opens the detail page instead of posting a selection.
     */
    public TagSelectHoder(ViewGroup parent, int layoutResId) {
        super(parent, layoutResId);
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // Registering here and unregistering on detach keeps recycled rows that are off screen
        // from reacting to follow events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFollowState(TagFollowEvent event) {
        if (type == 2 && TextUtils.equals(tagJson.tid, event.tid)) {
            if (!tv_follow.isSelected()) {
                tv_follow.setText(itemView.getResources().getString(R.string.tag_joined));
                tv_follow.setSelected(true);
                tagJson.favored = true;
                // Only the join direction is reported; leaving sends no analytics call.
                ReportManager.getInstance().clickJoinTag(BHUtils.getSimpleName(itemView.getContext()), tagJson.tid);
            } else {
                // Tags with ttype 2 get their own join label, the same split bind uses when it
                // first draws the button.
                if (tagJson.ttype == 2) {// coin tag
                    tv_follow.setText(itemView.getResources().getString(R.string.tag_coin_join));
                } else {
                    tv_follow.setText(itemView.getResources().getString(R.string.tag_join));
                }
                tv_follow.setSelected(false);
                tagJson.favored = false;
            }
        }
    }

    @Override
    public void bind(final BaseTagJson item, int position) {
        tagJson = item;
        wiv_cover.setImageURI(item.cover);
        tv_name.setText(item.name);
        if (TextUtils.isEmpty(item.desc)) {
            tv_dcp.setVisibility(View.GONE);
        } else {
            tv_dcp.setVisibility(View.VISIBLE);
            // Trimmed and stripped of line breaks so a multi-line description shows as one run of
            // text; an empty or null desc hides the view instead.
            String desc = item.desc.trim().replace("\n", "").replace("\r", "");
            tv_dcp.setText(desc);
        }
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 1, tapping anywhere on the row selects the tag, the same as tapping the
                // button.
                if (type == 1) {
                    EventBus.getDefault().post(new TagSelectEvent(item));
                } else {
                    if (item.ttype == 2){
                        CoinDetailActivity.open(itemView.getContext(),item.tid,null,0);
                    } else{
                        TagDetailActivity.open(itemView.getContext(), item.tid);
                    }


                }
            }
        });
        ll_price.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(item.desc)) {
            tv_dcp.setVisibility(View.VISIBLE);
        }
        // favor_num is formatted by BHUtils.getNumStyle before it goes into the article_count
        // string.
        tv_count.setText(itemView.getResources().getString(R.string.article_count, BHUtils.getNumStyle(item.favor_num)));
        // 关注操作
        if (type == 2) {
            // The initial button state comes straight from the model; later changes go only
            // through updateFollowState.
            tv_follow.setSelected(item.favored);
            if (item.favored) {
                tv_follow.setText(itemView.getResources().getString(R.string.tag_joined));
            } else {
                if (item.ttype == 2) {
                    tv_follow.setText(itemView.getResources().getString(R.string.tag_coin_join));
                } else {
                    tv_follow.setText(itemView.getResources().getString(R.string.tag_join));
                }
            }
            tv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FollowApi followApi = new FollowApi();
                    // The selected flag is read before the event below flips it, so the request
                    // carries the state the user saw when tapping.
                    followApi.follow(tv_follow.isSelected(), false, item.tid).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<EmptyJson>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtil.showLENGTH_SHORT(e.getMessage());
                                    EventBus.getDefault().post(new TagFollowEvent(item.tid));
                                }

                                @Override
                                public void onNext(EmptyJson result) {
                                }
                            });


                    // The UI flips right away through this event. onNext does nothing with the
                    // server result, and onError shows a toast and posts the event again to flip back.
                    EventBus.getDefault().post(new TagFollowEvent(item.tid));
                }
            });
        } else {
            // Any type other than 2 lands here and the row changes layout. The name gets the L6
            // text size, the description line shows the article count, the separate count view is
            // hidden, and the content and description margins are set in dp.
            tv_follow.setSelected(false);
            tv_follow.setText("选择");
            tv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new TagSelectEvent(item));
                }
            });
            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimension(R.dimen.L6_text));
            tv_dcp.setVisibility(View.VISIBLE);
            tv_dcp.setText(itemView.getResources().getString(R.string.article_count, BHUtils.getNumStyle(item.favor_num)));
            tv_count.setVisibility(View.GONE);
            // These casts require ll_content to sit in a FrameLayout and tv_dcp in a LinearLayout;
            // any other parent type throws ClassCastException.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll_content.getLayoutParams();
            lp.topMargin = UIUtils.dpToPx(10);
            lp.bottomMargin = UIUtils.dpToPx(10);
            ll_content.setLayoutParams(lp);
            LinearLayout.LayoutParams lpdcp = (LinearLayout.LayoutParams) tv_dcp.getLayoutParams();
            lpdcp.topMargin = UIUtils.dpToPx(8);
            tv_dcp.setLayoutParams(lpdcp);
        }

    }
}
