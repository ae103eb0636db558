package io.ixrizo.community.ui.airdrop;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.airdrop.CoinIntroJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.WebImageView;

/**
 * Coin list of MyWalletActivity (below its PVT header): one row per coin wallet with icon, name,
 * amount, value in CNY and a badge; tapping a row opens that wallet's MyWalletDetailActivity.
 */
public class MyWalletAdapter extends HeaderAdapter<CoinIntroJson> {

    public MyWalletAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_wallet, parent, false);
        return new MyWalletHolder(view);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    class MyWalletHolder extends BaseViewHolder<CoinIntroJson> {
        @BindView(R.id.wiv_img)
        WebImageView wiv_img;
        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.tv_count)
        TextView tv_count;
        @BindView(R.id.tv_price_rmb)
        TextView tv_price_rmb;
        @BindView(R.id.wallet_badge)
        View wallet_badge;

        MyWalletHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final CoinIntroJson item, int position) {
            if (!TextUtils.isEmpty(item.img)) {
                wiv_img.setImageURI(item.img);
            }
            tv_name.setText(item.cname);
            tv_count.setText(item.coin_num);
            // price_cny_cent is the price of one coin in cents, so the row's value is amount x
            // price / 100; it is left out when either is unknown.
            double value = -1;
            try {
                value = Double.parseDouble(item.coin_num) * item.price_cny_cent / 100.0;
            } catch (Exception e) {
                // coin_num null or not a number
            }
            if (item.price_cny_cent > 0 && value >= 0) {
                tv_price_rmb.setVisibility(View.VISIBLE);
                tv_price_rmb.setText(mContext.getResources().getString(R.string.air_drop_cny,
                        String.format("%.2f", value)));
            } else {
                tv_price_rmb.setVisibility(View.GONE);
            }
            wallet_badge.setVisibility(item.has_badge ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyWalletDetailActivity.open(mContext, item.wid);
                    ReportManager.getInstance().clickWallet(item.wid);
                }
            });
        }
    }
}
