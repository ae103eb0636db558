/*
 * Feeds a list of holdings, one PositionJson per row, into the HeaderAdapter base. Every row
 * inflates item_assets and uses a single view type. AssetsHolder.bind fills the row from the item:
 * it picks the USD or the other money format from the app's market coin unit, picks red or green
 * from the up-is-red setting and the sign of the profit, and sizes a progress bar from cost and
 * profit. Tapping a row opens TagAssetsActivity for that item.
 */
package io.ixrizo.community.ui.market.assets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.json.assets.PositionJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.SettingManager;
import io.ixrizo.community.widget.PieSmallView;
import io.ixrizo.community.widget.WebImageView;

public class AssetsAdapter extends HeaderAdapter<PositionJson> {

    public AssetsAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_assets, parent, false);
        return new AssetsHolder(view);
    }

    @Override
    public int getViewType(int position) {
        // All rows share one type, so any recycled holder can take any position.
        return 0;
    }

    class AssetsHolder extends BaseViewHolder<PositionJson>{

        @BindView(R.id.tv_balance) TextView tv_balance;
        @BindView(R.id.tv_price) TextView tv_price;
        @BindView(R.id.tv_ratio) TextView tv_ratio;
        @BindView(R.id.tv_values) TextView tv_values;
        @BindView(R.id.wiv_cover) WebImageView wiv_cover;
        @BindView(R.id.tv_changepctday) TextView tv_changepctday;
        @BindView(R.id.pb_values) ProgressBar pb_values;
        @BindView(R.id.pie_view) PieSmallView pie_view;
        @BindView(R.id.tv_total_cost) TextView tv_total_cost;
        @BindView(R.id.tv_total_change) TextView tv_total_change;
        @BindView(R.id.view_circle) View view_circle;

        public AssetsHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final PositionJson item, int position) {
            // Without a tag or values, the views they fill are cleared, so a recycled row shows no
            // figures of the row before.
            if(null != item.tag){
                wiv_cover.setImageURI(item.tag.cover);
                tv_balance.setText(BHUtils.getPositionMoney(item.balance) + " " + item.tag.name);
            } else {
                wiv_cover.setImageURI((String) null);
                tv_balance.setText("");
            }
            if(null != item.values){
                if(TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")){
                    // The unit price is value divided by balance, and a zero balance shows 0
                    // rather than dividing by zero. For example, a USD value of 500 over a balance
                    // of 2 gives 250, shown after "× " in the money_usd format.
                    tv_price.setText("× " + mContext.getResources().getString(R.string.money_usd, String.valueOf(BHUtils.getMarketMoney(item.balance != 0 ? (float)(item.values.USD/item.balance) : 0.0F))));
                    tv_values.setText(mContext.getResources().getString(R.string.money_usd, String.valueOf(BHUtils.getMoney(item.values.USD))));
                } else {
                    tv_price.setText("× " + mContext.getResources().getString(R.string.money, String.valueOf(BHUtils.getMarketMoney(item.balance != 0 ? (float)(item.values.CNY / item.balance) : 0.0F))));
                    tv_values.setText(mContext.getResources().getString(R.string.money, String.valueOf(BHUtils.getMoney(item.values.CNY))));
                }
            } else {
                tv_price.setText("");
                tv_values.setText("");
            }

            tv_ratio.setText(String.valueOf(BHUtils.getPercentText(item.ratio)));
            pie_view.setRatio(item.ratio);
            // Only a day change above zero gets a plus sign and the up color; zero is shown
            // without a sign and in the down color. The suffix labels the figure as today's
            // change.
            tv_changepctday.setText(String.valueOf(item.changepctday > 0 ? "+" + BHUtils.getPercent(item.changepctday) : BHUtils.getPercent(item.changepctday)) + "%(今日)");
            tv_changepctday.setTextColor(item.changepctday > 0 ? BHUtils.getUpTextColor(mContext) : BHUtils.getDownTextColor(mContext) );
            // str holds a string resource id: the money format shared by the cost and profit lines
            // below.
            int str;
            if(TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")){
                str = R.string.money_usd;
            } else {
                str = R.string.money;
            }
            tv_total_cost.setText(mContext.getResources().getString(str, String.valueOf(BHUtils.getMoney(item.changeday))));
            tv_total_cost.setText("总成本：" + mContext.getResources().getString(str, String.valueOf(BHUtils.getMoney(item.cost))));
            // A plus sign is added to the percent only when changepct is above zero.
            tv_total_change.setText("总盈亏：" + mContext.getResources().getString(str, String.valueOf(BHUtils.getMoney(item.change))) + "(" + (item.changepct > 0 ? "+" : "" ) + BHUtils.getPercent(item.changepct) + "%)");
            // With up-is-red on, a gain gets the red bar and circle and a loss gets the green
            // ones; with it off, the colors swap. A profit of exactly zero counts as a gain here,
            // unlike the day change above.
            if (SettingManager.getInstance().getUpRed()){ //红涨
                if (item.change >= 0){ //涨
                    pb_values.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.asset_progress_blue_red));
                    view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.red2_circle_bg));
                } else { // 跌
                    pb_values.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.asset_progress_blue_green));
                    view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.green_circle_bg));
                }
            } else { // 绿涨
                if (item.change >= 0){ //涨
                    pb_values.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.asset_progress_blue_green));
                    view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.green_circle_bg));
                } else { // 跌
                    pb_values.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.asset_progress_blue_red));
                    view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.red2_circle_bg));
                }
            }
            // On a gain, the bar's full length is the current value (cost plus change) and the
            // filled part is the cost.
            if (item.change >= 0){ //盈利
                int max = 0;
                int values = 0;
                // scale down values that do not fit into an int
                if((item.cost + item.change) > Integer.MAX_VALUE){
                    // Both numbers are divided by the same r, which brings max to about
                    // Integer.MAX_VALUE/10. For example, a total of 2×MAX gives r = 20, max =
                    // 214748364 and values = cost/20.
                    double r = (item.cost + item.change)/Integer.MAX_VALUE*10;
                    max = (int) ((item.cost + item.change)/r);
                    values = (int) (item.cost/r);
                } else {
                    max = (int) (item.cost + item.change);
                    values = (int) item.cost;
                }
                pb_values.setMax(max);
                // A zero cost, or a cost under a fortieth of the total, falls back to 5 of 200
                // (2.5%) so a sliver still shows. values == 0 is tested first, so the integer
                // division never divides by zero. For example, cost 10 and change 990 give 1000/10
                // = 100, which is over 40, so the fallback applies.
                if(values == 0 || max / values > 40){
                    max = 200;
                    values = 5;
                }
                pb_values.setMax(max);
                pb_values.setProgress(values);
            } else { //亏损
                // On a loss, the full length is the cost and the filled part is what remains. For
                // example, cost 100 and change -30 give max 100 and values 70; 100/70 = 1, so the
                // bar fills to 70%.
                int max = 0;
                int values = 0;
                if(item.cost > Integer.MAX_VALUE){
                    double r = item.cost/Integer.MAX_VALUE*10;
                    max = (int)(item.cost/r);
                    values = (int) ((item.cost + item.change)/r);
                } else {
                    max = (int)item.cost;
                    values = (int) (item.cost + item.change);
                    // A remaining value of zero or less, or one under a fortieth of the cost,
                    // falls back to 5 of 200. The values > 0 test also keeps the division off
                    // zero.
                    if(values > 0 && max / values <=40){

                    } else {
                        max = 200;
                        values = 5;
                    }
                }

                pb_values.setMax(max);
                pb_values.setProgress(values);
            }
            // click
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TagAssetsActivity.open(mContext, item);
                }
            });
        }

    }
}
