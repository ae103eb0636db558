/*
 * Binds a list of quote pairs to rows inflated from item_market_simple, with each row's view type
 * read from the item's own type field. Each row uses an inner holder that reuses
 * MarketSimpleHolder's binding and then reshapes the row. Before the shared binding it hides the
 * percent block and fixes the row height; after it, it adjusts the divider and widens the add
 * button. Its single-argument constructor leaves isSelf false, so the shared binding shows the add
 * button and long-press does nothing.
 */
package io.ixrizo.community.ui.market;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.ixrizo.community.R;
import io.ixrizo.community.json.quote.QuotePairJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.utils.UIUtils;

public class MarketSimpleEmptyAdapter extends HeaderAdapter<QuotePairJson> {

    public MarketSimpleEmptyAdapter(Context ctx) {
        super(ctx);
    }

    @Override

    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    @Override

    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_simple, parent, false);
        return new MarketSimpleEmptyHolder(v);
    }

    @Override
    public int getViewType(int position) {
        // The item's type value is returned unchanged as the RecyclerView view type.
        return mDataList.get(position).type;
    }
    class MarketSimpleEmptyHolder extends MarketSimpleHolder{

        public MarketSimpleEmptyHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(QuotePairJson item, int position) {
            ll_percent_parent.setVisibility(View.GONE);
            // The height is set before super.bind, and super.bind does not change the item height
            // or ll_percent_parent's visibility, so both settings stay in place.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.height = UIUtils.dpToPx(65)+1;//1为灰色线
            itemView.setLayoutParams(layoutParams);
            super.bind(item, position);
            LinearLayout.LayoutParams params_divider_line = (LinearLayout.LayoutParams) divider_line.getLayoutParams();
            params_divider_line.rightMargin = UIUtils.dpToPx(15);
            divider_line.setLayoutParams(params_divider_line);
            // Only the item whose position equals the last index of mDataList hides its divider.
            // For example, with 5 items, position 4 hides it and positions 0 to 3 show it.
            divider_line.setVisibility(position==mDataList.size()-1?View.GONE:View.VISIBLE);
            // This runs after super.bind, which sets only the add button's visibility and not its
            // width, so the 50dp width holds.
            LinearLayout.LayoutParams params_fl_add_self = (LinearLayout.LayoutParams) fl_add_self.getLayoutParams();
            params_fl_add_self.width = UIUtils.dpToPx(50);
            fl_add_self.setLayoutParams(params_fl_add_self);
        }


        @Override
        public String getRefer() {
            // This fixed tag replaces the context-based default, so this list's click and add
            // reports are sent under it.
            return "portfolio_rec";
        }
    }
}
