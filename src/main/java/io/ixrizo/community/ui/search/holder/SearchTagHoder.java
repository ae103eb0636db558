/*
 * Binds one tag row in search results and keeps its join button in step with other rows through
 * EventBus. bind fills the cover, name, description and follower count, picks the join label from
 * favored and ttype, and wires taps to the detail pages and to the follow request. The holder is
 * subscribed only while attached to the window, and each TagFollowEvent whose tid matches the
 * bound tag flips the button and the tag's favored flag. A join tap sends the request and posts
 * the event at once, and a failure posts it again to undo the flip.
 */
package io.ixrizo.community.ui.search.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.WebImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SearchTagHoder extends BaseViewHolder<BaseTagJson> {
    @BindView(R.id.wiv_cover)
    public WebImageView wiv_cover;
    @BindView(R.id.tv_name)
    public TextView tv_name;
    @BindView(R.id.tv_count)
    public TextView tv_count;
    @BindView(R.id.tv_dcp)
    public TextView tv_dcp;
    @BindView(R.id.tv_follow)
    TextView tv_follow;
    @BindView(R.id.ll_price)
    View ll_price;
    @BindView(R.id.tv_price)
    TextView tv_price;
    @BindView(R.id.tv_percent)
    TextView tv_percent;
    @BindView(R.id.view_line)
    public View line;
    @BindView(R.id.ll_content)
    public View ll_content;
    /**
     * The item last passed to bind; updateFollowState matches its tid and writes favored back into
     * it, so the new state survives when the row is bound again.
     */
    private BaseTagJson tagJson;

    public SearchTagHoder(View itemView) {
        super(itemView);
    }

    public SearchTagHoder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // Registering here and unregistering on detach keep the calls paired, so holders off
        // screen receive no follow events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFollowState(TagFollowEvent event) {
        // Every attached holder with the same tid reacts, so several rows for one tag flip
        // together.
        if (TextUtils.equals(tagJson.tid, event.tid)) {
            // The new state is the opposite of what the button shows, not a value carried by the
            // event, so two posts restore the original state.
            if (!tv_follow.isSelected()) {
                tv_follow.setText(itemView.getResources().getString(R.string.tag_joined));
                tv_follow.setSelected(true);
                tagJson.favored = true;
                // Only joining is reported; leaving sends no report.
                ReportManager.getInstance().clickJoinTag(getRefer(), tagJson.tid);
            } else {
                // Coin tags (ttype 2) get their own join label when left, matching the label bind
                // gives them.
                if (tagJson.ttype == 2) {
                    tv_follow.setText(itemView.getResources().getString(R.string.tag_coin_join));
                } else {
                    tv_follow.setText(itemView.getResources().getString(R.string.tag_join));
                }
                tv_follow.setSelected(false);
                tagJson.favored = false;
            }
        }
    }

    public String getRefer() {
        return BHUtils.getSimpleName(itemView.getContext());
    }

    @Override
    public void bind(final BaseTagJson item, int position) {
        tagJson = item;
        wiv_cover.setImageURI(item.cover);
        tv_name.setText(item.name);
        tv_dcp.setText(item.desc);

        if (TextUtils.isEmpty(item.desc)) {
            tv_dcp.setVisibility(View.GONE);
        } else {
            tv_dcp.setVisibility(View.VISIBLE);
            // After trimming, line breaks are removed so the description reads as one run of text.
            String desc = item.desc.trim().replace("\n", "").replace("\r", "");
            tv_dcp.setText(desc);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type 2 tags are coins and open the coin detail page
                if (item.ttype == 2) {
                    CoinDetailActivity.open(itemView.getContext(), item, null, 0);
                } else {
                    TagDetailActivity.open(itemView.getContext(), item.tid);
                }
            }
        });
        // The selected state mirrors favored, and the follow click and updateFollowState both read
        // it as the current joined state.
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
        if (!TextUtils.isEmpty(item.desc)) {
            tv_dcp.setVisibility(View.VISIBLE);
        }
        tv_count.setText(itemView.getResources().getString(R.string.article_count, BHUtils.getNumStyle(item.favor_num)));
        tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowApi api = new FollowApi();
                // isSelected is read before the event below flips it, so the request gets the
                // joined state from before the tap.
                api.follow(tv_follow.isSelected(), false, item.tid)
                        .observeOn(AndroidSchedulers.mainThread())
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
                            public void onNext(EmptyJson emptyJson) {

                            }
                        });
                // Posted right away, without waiting for the request, so the label flips
                // immediately. A failed request shows a toast and posts it again to flip back.
                EventBus.getDefault().post(new TagFollowEvent(item.tid));
            }
        });
    }
}
