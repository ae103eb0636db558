/*
 * Turns quote pairs into simple rows. View type 0 gives a quote row, and any other type gives an
 * add/edit row whose buttons open the watchlist editor or the search screen. In self mode, each
 * quote row is told whether it is the last quote row, because the list's final entry is the
 * add/edit row.
 */
package io.ixrizo.community.ui.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.json.quote.QuotePairJson;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.search.SearchActivity;

import java.util.ArrayList;

public class MarketSimpleAdapter extends HeaderAdapter<QuotePairJson> {

    /**
     * Self mode treats the list as quotes followed by a trailing add/edit entry, and it is also
     * passed to each quote row.
     */
    private boolean isSelf;

    public MarketSimpleAdapter(Context context) {
        super(context);
    }

    public MarketSimpleAdapter(Context context, boolean isSelf) {
        super(context);
        this.isSelf = isSelf;
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
        if (isSelf && holder instanceof MarketSimpleHolder) {
            boolean isLast = false;
            // With 6 entries, position 4 is the last quote row and position 5 is the add/edit row,
            // so only position 4 gets isLast true.
            if (position == mDataList.size() - 2) {
                isLast = true;
            }
            ((MarketSimpleHolder) holder).handlePosition(isLast);
        }
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates a quote row. Every other type inflates the add/edit row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_market_simple, parent, false);
            return new MarketSimpleHolder(view, isSelf);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_market_add_tag, parent, false);

        return new AddTagHolder(view);
    }

    @Override
    public int getViewType(int position) {
        return mDataList.get(position).type;
    }

    class AddTagHolder extends BaseViewHolder<QuotePairJson> {

        @BindView(R.id.fl_edit)
        View fl_edit;
        @BindView(R.id.fl_add)
        View fl_add;

        public AddTagHolder(View itemView) {
            super(itemView);
        }

        public AddTagHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void bind(QuotePairJson item, int position) {

            fl_edit.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if (AccountManager.getInstance().getAccount().isGuest()){
                        // Guests are sent to login with request code 100 instead of the editor.
                        LoginActivity.open(itemView.getContext(), 100);
                    } else {
                        // the last entry is this add/edit row itself
                        if (mDataList != null && mDataList.size() > 1) {
                            // The editor receives a copy of every entry except the final add/edit
                            // row, so 4 entries pass 3 quotes. The size check above requires at
                            // least one quote.
                            ArrayList<QuotePairJson> items = new ArrayList<QuotePairJson>();
                            items.addAll(mDataList.subList(0, mDataList.size() - 1));
                            MarketSelfEditActivity.open(itemView.getContext(), items);
                        }
                    }
                }
            });
            fl_add.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    SearchActivity.open(itemView.getContext(), true, 3);
                }
            });
        }
    }
}
