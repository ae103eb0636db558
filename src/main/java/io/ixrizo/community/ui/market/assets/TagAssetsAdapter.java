/*
 * Adapter showing one row per held position under a tag, with a single view type and row layout.
 * Each row is inflated into a TagAssetsHolder, and binding fills its views from the list entry:
 * time, place, cost, daily and total change, current value and an optional remark. The holder
 * remembers the item and index it last showed, so tapping its edit image opens the position editor
 * for that entry along with the adapter's tag.
 */
package io.ixrizo.community.ui.market.assets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.assets.PositionItemJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.BHUtils;

public class TagAssetsAdapter extends HeaderAdapter<PositionItemJson> {

  private BaseTagJson mTag;

  public TagAssetsAdapter(Context context, BaseTagJson tag) {
    super(context);
    mTag = tag;
  }

  @Override
  public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
    // mDataList comes from HeaderAdapter. The position indexes it directly and is handed to the
    // holder so an edit click can report it back.
    holder.bind(mDataList.get(position), position);
  }

  @Override public int getViewType(int position) {
    return 0;
  }

  @Override public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_tag_assets, null);
    return new TagAssetsHolder(view);
  }

  class TagAssetsHolder extends BaseViewHolder<PositionItemJson> {

    @BindView(R.id.tv_time) TextView tv_time;
    @BindView(R.id.tv_title) TextView tv_title;
    @BindView(R.id.tv_position_num) TextView tv_position_num;
    @BindView(R.id.tv_day_unit) TextView tv_day_unit;
    @BindView(R.id.tv_day_price) TextView tv_day_price;
    @BindView(R.id.tv_day_change_value) TextView tv_day_change_value;
    @BindView(R.id.tv_cost_unit) TextView tv_cost_unit;
    @BindView(R.id.tv_cost) TextView tv_cost;
    @BindView(R.id.tv_position_unit) TextView tv_position_unit;
    @BindView(R.id.tv_position_price) TextView tv_position_price;
    @BindView(R.id.tv_position_change_value) TextView tv_position_change_value;
    @BindView(R.id.tv_position_value) TextView tv_position_value;
    @BindView(R.id.tv_value_proportion) TextView tv_value_proportion;
    @BindView(R.id.ll_remark) LinearLayout ll_remark;
    @BindView(R.id.tv_remark) TextView tv_remark;

    /**
     * Refreshed on every bind because holders are reused for other rows. onClick relies on them to
     * edit the entry currently shown.
     */
    private PositionItemJson curItem;
    private int curPosition;

    public TagAssetsHolder(View itemView) {
      super(itemView);
    }

    @Override public void bind(PositionItemJson item, int position) {
      curPosition = position;
      curItem = item;
      // The time is multiplied by 1000L before formatting, so it is treated as seconds and passed
      // on as milliseconds in long arithmetic.
      tv_time.setText(BHTimeUtils.getWithdrawHistoryTimeFormat(item.time * 1000L));
      // place type 3 is an exchange, anything else a wallet
      String title = item.place_ttype == 3 ? "交易所：" : "钱包：";
      if (item.place != null && !TextUtils.isEmpty(item.place.name)) {
        title += item.place.name;
      } else {
        title += "--";
      }
      tv_title.setText(title);
      final String cost_symbol = item.cost_symbol;

      if (!TextUtils.isEmpty(cost_symbol)) {
        tv_day_unit.setText("/" + cost_symbol);
      }
      tv_cost_unit.setText(cost_symbol);
      tv_position_unit.setText(cost_symbol);
      // Only USD and CNY get a sign prefixed to money amounts; any other or missing cost symbol
      // leaves amounts bare.
      String priceSymbol = "";
      if (TextUtils.equals(item.cost_symbol, "USD")) {
        priceSymbol = "$";
      } else if (TextUtils.equals(item.cost_symbol, "CNY")) {
        priceSymbol = "¥";
      }
      // For example, "USD" gives "/USD" on all three unit labels, and a null or empty symbol gives
      // an empty label.
      final String unitText = TextUtils.isEmpty(cost_symbol) ? "" : "/" + cost_symbol;
      tv_day_unit.setText(unitText);
      tv_cost_unit.setText(unitText);
      tv_position_unit.setText(unitText);
      tv_position_num.setText(BHUtils.getMarketMoney((float) item.balance));
      int dayColor = 0;
      String changepctStr = "";
      // The sign of the daily percentage picks one colour for both the daily amount and the
      // percentage. Positive uses the up colour and a leading "+", exactly zero uses CT_3 and a
      // fixed "0.00%", and negative uses the down colour.
      if (item.changepctday > 0) {
        dayColor = BHUtils.getUpTextColor(itemView.getContext());
        changepctStr = "+" + BHUtils.getPercent((float) item.changepctday) + "%";
      } else if (item.changepctday == 0) {
        dayColor = itemView.getContext().getResources().getColor(R.color.CT_3);
        changepctStr = "0.00%";
      } else {
        dayColor = BHUtils.getDownTextColor(mContext);
        changepctStr = BHUtils.getPercent(item.changepctday) + "%";
      }
      tv_day_price.setTextColor(dayColor);
      tv_day_change_value.setTextColor(dayColor);
      tv_day_price.setText(priceSymbol + BHUtils.getMarketMoney((float) item.changeday));
      tv_day_change_value.setText(changepctStr);

      int positionColor = 0;
      String changepctdayStr = "";

      // Same three-way choice as the daily block, driven by the whole-position percentage.
      if (item.changepct > 0) {
        positionColor = BHUtils.getUpTextColor(itemView.getContext());
        changepctdayStr = "+" + BHUtils.getPercent((float) item.changepct) + "%";
      } else if (item.changepct == 0) {
        positionColor = itemView.getContext().getResources().getColor(R.color.CT_3);
        changepctdayStr = "0.00%";
      } else {
        positionColor = BHUtils.getDownTextColor(mContext);
        changepctdayStr = BHUtils.getPercent(item.changepct) + "%";
      }
      tv_position_price.setTextColor(positionColor);
      tv_position_change_value.setTextColor(positionColor);
      tv_position_price.setText(priceSymbol + BHUtils.getMarketMoney((float) item.change));
      tv_position_change_value.setText(changepctdayStr);

      tv_cost.setText(priceSymbol + BHUtils.getMarketMoney((float) item.cost));
      // The value follows the app-wide market coin unit rather than this item's cost_symbol, so it
      // uses values.USD only for "USD" and values.CNY otherwise.
      if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")) {
        tv_position_value.setText(
            mContext.getResources().getString(R.string.money_usd, BHUtils.getMoney(item.values.USD))
        );
      } else {
        tv_position_value.setText(
            mContext.getResources().getString(R.string.money, BHUtils.getMoney(item.values.CNY))
        );
      }
      tv_value_proportion.setText(BHUtils.getPercentText(item.ratio));
      // A null or empty remark hides the remark row. The row is made visible again explicitly
      // because a reused holder may have hidden it.
      if (!TextUtils.isEmpty(item.remark)) {
        tv_remark.setText("备注：" + item.remark);
        ll_remark.setVisibility(View.VISIBLE);
      } else {
        ll_remark.setVisibility(View.GONE);
      }
    }

    @OnClick({
        R.id.img_edit
    }) public void onClick(View v) {
      switch (v.getId()) {
        case R.id.img_edit:
          CreatePositionActivity.open(mContext, mTag, curPosition, curItem);
          break;
      }
    }
  }
}
