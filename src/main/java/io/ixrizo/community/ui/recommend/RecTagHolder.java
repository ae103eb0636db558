/*
 * Shows one recommended tag in a list row and lets the user follow it or remove it from the
 * recommendations. bind stores the tag in tagJson and wires the click handlers. A follow click
 * sends the request and also posts a TagFollowEvent, and updateFollowState, not the server reply,
 * flips the button. The holder receives events only between onViewAttachedToWindow and
 * onViewDetachedFromWindow, so a detached row keeps whatever state it last showed.
 */
package io.ixrizo.community.ui.recommend;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.api.config.BaseApi;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.RecListJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.post.event.TagFollowEvent;
import io.ixrizo.community.ui.recommend.event.UpdateInterestEvent;
import io.ixrizo.community.ui.tagdetail.TagDetailActivity;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.WebImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RecTagHolder extends BaseViewHolder<RecListJson> {

    @BindView(R.id.wiv_cover)
    WebImageView wiv_cover;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_dcp)
    TextView tv_dcp;
    @BindView(R.id.tv_follow)
    TextView tv_follow;
    @BindView(R.id.iv_delete)
    ImageView iv_delete;


    public RecTagHolder(View itemView) {
        super(itemView);
    }

    public RecTagHolder(ViewGroup parent, int layoutRes) {
        super(parent, layoutRes);
    }

    /**
     * The tag most recently bound with a non-null tag; updateFollowState compares its tid with
     * each event and writes favored back into it, so the model matches the button when the row is
     * rebound.
     */
    private BaseTagJson tagJson;

    /**
     * The event carries only a tid, not a target state, so every attached row with that tid
     * toggles whatever it currently shows. Posting the same event twice therefore cancels out,
     * which the error path relies on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFollowState(final TagFollowEvent event) {

        if ((tagJson != null) && TextUtils.equals(tagJson.tid, event.tid)) {
            // The button's selected flag is the source of truth for the toggle: selected means
            // joined, so this branch unjoins.
            if (tv_follow.isSelected()) {
                tv_follow.setSelected(false);
                tagJson.favored = false;
                // Tags with ttype 2 get a different join label, both here and in bind, so the two
                // places must stay in step.
                if (tagJson.ttype == 2) {
                    tv_follow.setText(itemView.getResources().getString(R.string.tag_coin_join));
                } else {
                    tv_follow.setText(itemView.getResources().getString(R.string.tag_join));
                }
            } else {
                tv_follow.setSelected(true);
                tagJson.favored = true;
                tv_follow.setText(itemView.getResources().getString(R.string.tag_joined));
                // Only the join direction is reported; unjoining sends no analytics.
                ReportManager.getInstance().clickJoinTag("RecFollowList", tagJson.tid);
            }

        }

    }

    @Override
    public void bind(final RecListJson item, int position) {
        // A row whose item has no tag is left untouched: no views, listeners or tagJson are
        // updated.
        if (item.tag != null) {
            tagJson = item.tag;
            wiv_cover.setImageURI(item.tag.cover);
            tv_name.setText(item.tag.name);
            tv_dcp.setText(item.tag.desc);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TagDetailActivity.open(itemView.getContext(), item.tag, false, "RecFollowList");
                }
            });

            // The selected flag is set from favored before any click, because the follow handler
            // reads it to choose the request and updateFollowState reads it to choose the
            // direction.
            tv_follow.setSelected(item.tag.favored);
            if (item.tag.favored) {
                tv_follow.setText(itemView.getResources().getString(R.string.tag_joined));
            } else {
                if (item.tag.ttype == 2) {
                    tv_follow.setText(itemView.getResources().getString(R.string.tag_coin_join));
                } else {
                    tv_follow.setText(itemView.getResources().getString(R.string.tag_join));
                }
            }

            // The request is built with isSelected() read before the event below flips it. For
            // example, an unselected button sends follow(false, false, tid), then the event makes
            // it selected with the joined label; if the request fails, a second event flips it
            // back to the join label.
            tv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the follow state in the UI is toggled through the event, not the response
                    new FollowApi().follow(tv_follow.isSelected(), false, item.tag.tid)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<EmptyJson>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failure shows a toast and posts the event again to flip
                                    // the state back.
                                    ToastUtil.showLENGTH_SHORT(e.getMessage());
                                    EventBus.getDefault().post(new TagFollowEvent(item.tag.tid));
                                }

                                @Override
                                public void onNext(EmptyJson emptyJson) {

                                }
                            });

                    EventBus.getDefault().post(new TagFollowEvent(item.tag.tid));

                }
            });

            // Removing a recommendation waits for the server; the row is dropped only through
            // UpdateInterestEvent on success, and a failure just shows the error message.
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportManager.getInstance().recFollowListDelete();
                    new BaseApi().updateInterest(false, item.tag.tid)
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
                                    // The position is read when the reply arrives, not when the
                                    // button was tapped, so it reflects the row's current place in
                                    // the adapter.
                                    EventBus.getDefault().post(new UpdateInterestEvent(getAdapterPosition()));

                                }
                            });
                }
            });

        }


    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // Pairs with the unregister below; registering on attach and unregistering on detach keeps
        // each holder registered at most once while it is on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
