/*
 * Shows a horizontal strip of recommended users and tags inside a feed item and lets the user swap
 * it for a new batch. bind() builds the horizontal list and its adapter from the post's rec_items.
 * The change button fetches a fresh card and replaces both the stored post and the adapter data.
 * While attached, the holder listens for UpdateInterestEvent to remove one entry at a time, and it
 * posts DeleteAllInterestEvent when none are left. Attach and detach calls are passed on to the
 * visible child holders, and the inner adapter does the same for children that scroll in or out.
 */
package io.ixrizo.community.ui.recommend;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.api.recommend.RecommendApi;
import io.ixrizo.community.json.RecListJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.json.post.RecommendCardJson;
import io.ixrizo.community.ui.base.BaseAdapter;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.recommend.event.DeleteAllInterestEvent;
import io.ixrizo.community.ui.recommend.event.UpdateInterestEvent;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHHorItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RecListHolder extends BaseViewHolder<PostJson> {
    @BindView(R.id.recycler_view)
    RecyclerView recycler_view;

    /**
     * Holds the card currently shown. The change button replaces it, and event positions index
     * into its rec_items.
     */
    private PostJson postJson;

    public RecListHolder(View itemView) {
        super(itemView);
    }

    public RecListHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    @Override
    public void bind(PostJson item, int position) {
        postJson = item;
        // A new horizontal layout manager is set on each bind, so recycled holders always lay out
        // left to right.
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_view.setLayoutManager(layoutManager);
        // The RecyclerView survives rebinding, so the decoration is added only once. Otherwise the
        // spacing would grow with each bind.
        if (recycler_view.getItemDecorationCount() == 0)
            recycler_view.addItemDecoration(new BHHorItemDecoration());
        // A fresh adapter is created per bind. If rec_items is null, it is attached with no data.
        adapter = new RecListAdapter(itemView.getContext());
        if (item.rec_items != null)
            adapter.setData(item.rec_items);
        recycler_view.setAdapter(adapter);
    }

    @OnClick(R.id.btn_change)
    public void onClick(View view) {
        (new RecommendApi()).recommendGetCard(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RecommendCardJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(RecommendCardJson recommendCardJson) {
                        // A missing card or an empty list reports a change of 0 items and shows a
                        // toast, and the current strip stays as it was.
                        if (recommendCardJson.rec_card == null || recommendCardJson.rec_card.rec_items == null || recommendCardJson.rec_card.rec_items.size() <= 0) {
                            ReportManager.getInstance().recFollowListChange(0);
                            ToastUtil.showLENGTH_SHORT("暂无更多推荐");
                            return;
                        }
                        // The stored post is replaced along with the adapter data, so later
                        // removal events index into the new list.
                        postJson = recommendCardJson.rec_card;
                        adapter.setData(recommendCardJson.rec_card.rec_items);
                        ReportManager.getInstance().recFollowListChange(recommendCardJson.rec_card.rec_items.size());
                    }
                });
    }

    /**
     * Assigned in bind(). Until the first bind it is null, which updateInterestEvent checks for.
     */
    RecListAdapter adapter;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateInterestEvent(UpdateInterestEvent event) {
        if (event == null || adapter == null) {
            return;
        }
        // Out-of-range positions are ignored. With 3 items, removing position 1 leaves 2, and a
        // later event for position 2 is then dropped because 2 >= 2.
        if (postJson == null || postJson.rec_items == null || event.position >= postJson.rec_items.size())
            return;
        // The adapter and the backing list are trimmed at the same index so the two stay aligned.
        adapter.removeFix(event.position);
        postJson.rec_items.remove(event.position);
        // Removing the last entry tells listeners that the whole strip is now empty.
        if (postJson.rec_items.size() == 0){
            EventBus.getDefault().post(new DeleteAllInterestEvent());
        }
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // The holder subscribes to events only while it is on screen. The matching unregister is
        // in onViewDetachedFromWindow.
        EventBus.getDefault().register(this);
        if (postJson == null || postJson.rec_items == null || postJson.rec_items.size() <= 0 || recycler_view == null) {
            return;
        }
        // Only positions that currently have a laid-out child holder are notified; other positions
        // return null and are skipped.
        for (int i = 0; i < postJson.rec_items.size(); i++) {
            BaseViewHolder holder = (BaseViewHolder) recycler_view.findViewHolderForAdapterPosition(i);
            if (holder != null)
                holder.onViewAttachedToWindow();
        }
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        if (postJson == null || postJson.rec_items == null || postJson.rec_items.size() <= 0 || recycler_view == null) {
            return;
        }
        for (int i = 0; i < postJson.rec_items.size(); i++) {
            BaseViewHolder holder = (BaseViewHolder) recycler_view.findViewHolderForAdapterPosition(i);
            if (holder != null)
                holder.onViewDetachedFromWindow();
        }
    }

    /**
     * Adapter for the inner strip. content_type decides which card layout is inflated, and attach
     * and detach are passed on to each child holder.
     */
    class RecListAdapter extends BaseAdapter<RecListJson> {
        public RecListAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View renderView;
            BaseViewHolder<RecListJson> holder = null;
            // Type 1 inflates a user card and type 3 a tag card.
            switch (viewType) {
                case 1:
                    renderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rec_user, parent, false);
                    holder = new RecUserHolder(renderView);
                    break;
                case 3:
                    renderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rec_tag, parent, false);
                    holder = new RecTagHolder(renderView);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            holder.bind(mDataList.get(position), position);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes straight from each entry's content_type, so the switch in
            // onCreateViewHolder must cover every value the data can hold.
            return mDataList.get(position).content_type;
        }

        @Override
        public void onViewAttachedToWindow(BaseViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Passes the RecyclerView callback on to the holder's own hook, so child holders also
            // see attach events while scrolling within the strip.
            holder.onViewAttachedToWindow();
        }

        @Override
        public void onViewDetachedFromWindow(BaseViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            holder.onViewDetachedFromWindow();
        }
    }
}
