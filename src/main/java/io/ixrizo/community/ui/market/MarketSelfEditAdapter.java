/*
 * Backs a list in which the user edits their self-selected trading pairs: each row shows the
 * pair's exchange, coins and cover image, and offers toggling portfolio membership, moving the
 * pair to the top, and dragging it. Pressing a row's drag handle records that row's item in mItem
 * and asks the StartDragListener to start a drag. The item-touch callback then calls onItemMove
 * for each step and onItemDragFinish at the end, which sends the recorded item's new position
 * through QuoteApi. Each server call here changes the list locally first, observes its result on
 * the main thread and reports only failures, as a short toast.
 */
package io.ixrizo.community.ui.market;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.quote.QuotePairJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.base.ItemTouchHelperAdapter;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.WebImageView;

import java.util.Collections;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 自选行情编辑
 */
public class MarketSelfEditAdapter extends HeaderAdapter<QuotePairJson>
        implements ItemTouchHelperAdapter {

    /**
     * Set by the owning screen; the drag handle's touch listener calls it, so it must be set
     * before any row is touched.
     */
    private StartDragListener startDragListener;
    private QuoteApi quoteApi = new QuoteApi();

    /**
     * Item whose drag handle was last pressed; onItemDragFinish reads it to know which pair moved,
     * so every drag must begin through that handle.
     */
    private QuotePairJson mItem;

    public MarketSelfEditAdapter(Context context) {
        super(context);
    }

    public void setStartDragListener(StartDragListener startDragListener) {
        this.startDragListener = startDragListener;
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_self_edit, parent, false);
        // Only view type 0, taken from the item's type field, gets a MarketSelfEditHolder.
        return viewType == 0 ? new MarketSelfEditHolder(view) : null;
    }


    @Override
    public int getViewType(int position) {
        return mDataList.get(position).type;
    }


    /**
     * Sends only the final position to the server; the intermediate swaps made by onItemMove are
     * never reported one by one.
     */
    @Override
    public void onItemDragFinish(int toPosition) {
        //拖动完成后,调用网络接口更新pair的position
        updatePosition(mItem.xch_pair_id, toPosition);
    }

    /**
     * Keeps the data list in step with the screen: each call exchanges two entries, e.g. from 2 to
     * 3 swaps entries 2 and 3, and notifyItemMoved animates the row without rebinding it.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        //拖动过程中，会一直执行这个(ItemTouchHelperCallback)，直到拖动结束
        Collections.swap(mDataList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDelete(int position) {
        remove(position);
    }

    /**
     * 更新position
     *
     * @param xch_pair_id  item id
     * @param new_position 新的position
     */
    private void updatePosition(String xch_pair_id, int new_position) {
        // The third argument is passed as false on every call here. A failure only shows the
        // exception message; the local order is not rolled back.
        quoteApi.portfolioUpdatePair(xch_pair_id, new_position, false)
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
                    }
                });
    }


    class MarketSelfEditHolder extends BaseViewHolder<QuotePairJson> {
        @BindView(R.id.ll_root)
        View ll_root;
        @BindView(R.id.fl_add_remove_self)
        View fl_add_remove_self;
        @BindView(R.id.iv_add_remove_self)
        ImageView iv_add_remove_self;
        @BindView(R.id.wiv_cover)
        WebImageView wiv_cover;
        @BindView(R.id.tv_from_coin)
        TextView tv_from_coin;
        @BindView(R.id.tv_to_coin)
        TextView tv_to_coin;
        @BindView(R.id.tv_exchange_name)
        TextView tv_exchange_name;
        @BindView(R.id.tv_from_coin_ch_name)
        TextView tv_from_coin_ch_name;
        @BindView(R.id.fl_self_place_top)
        View fl_self_place_top;
        @BindView(R.id.fl_self_drag)
        FrameLayout fl_self_drag;

        public MarketSelfEditHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(QuotePairJson item, int position) {
            //交易所名称
            if (item.exchange != null) {
                tv_exchange_name.setText(item.exchange.name);
            } else {
                // Clears the text so a recycled row does not keep a previous pair's exchange name.
                tv_exchange_name.setText("");
            }
            //from_coin
            if (item.from_coin != null) {
                tv_from_coin.setText(item.from_coin.symbol);
                tv_from_coin_ch_name.setText(item.from_coin.ch_name);
                wiv_cover.setImageURI(item.from_coin.cover);
            }
            //to_coin
            String to_coin = "";
            if (item.to_coin != null) {
                if (!TextUtils.isEmpty(item.to_coin.symbol)) {
                    to_coin += "/" + item.to_coin.symbol;
                }
            }
            tv_to_coin.setText(to_coin);

            //自选状态
            iv_add_remove_self.setSelected(!item.in_portfolio);
            fl_add_remove_self.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trace: in_portfolio false makes the icon selected; a tap calls add, sets
                    // in_portfolio true and unselects the icon. Both the flag and the icon flip
                    // before the server answers, so a failed call leaves them flipped and only
                    // shows a toast.
                    if (iv_add_remove_self.isSelected()) {
                        addPortfolioPair(item.xch_pair_id);
                        item.in_portfolio = true;
                    } else {
                        removePortfolioPair(item.xch_pair_id);
                        item.in_portfolio = false;
                    }

                    iv_add_remove_self.setSelected(!MarketSelfEditHolder.this.iv_add_remove_self.isSelected());
                }
            });

            //置顶
            final MarketSelfEditHolder holder = this;
            fl_self_place_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    // Position 0 is skipped because it is already at the top; -1 (no position) and
                    // positions past the list end are ignored.
                    if (adapterPosition > 0 && adapterPosition < mDataList.size()) {
                        // The server is told position 0, then the item is moved locally. It is
                        // removed at its current adapter position and reinserted right after any
                        // header views, e.g. from 3 to index getHeadViewCount().
                        updatePosition(item.xch_pair_id, 0);
                        mDataList.remove(holder.getAdapterPosition());
                        notifyItemRemoved(holder.getAdapterPosition());

                        mDataList.add(getHeadViewCount(), item);
                        notifyItemInserted(getHeadViewCount());
                    }
                }
            });

            //拖动
            fl_self_drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //记录拖动的item,拖动结束时用于更新position
                            mItem = item;
                            startDragListener.startDragItem(holder);
                            break;

                    }
                    // Returning false leaves the event unconsumed, so the view's other touch
                    // handling still runs.
                    return false;
                }
            });
        }

        /**
         * 自选
         */
        private void addPortfolioPair(String xch_pair_id) {
            // Same pattern as updatePosition: the result is observed on the main thread, errors
            // become a toast, and success is ignored.
            quoteApi.portfolioAddPair(xch_pair_id)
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
                        public void onNext(EmptyJson v) {
                        }
                    });
        }

        /**
         * 去除自选
         */
        private void removePortfolioPair(String xch_pair_id) {
            // Counterpart of addPortfolioPair; the click handler has already marked the item as
            // out of the portfolio before this runs.
            quoteApi.portfolioRemovePair(xch_pair_id)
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
                        public void onNext(EmptyJson v) {
                        }
                    });
        }
    }

}
