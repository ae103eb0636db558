/*
 * Shows a post's quote card: cover image, coin name, price, 24-hour change colored by sign, the
 * tick time range and a PostMarketView chart with a circle at the post's time. setPost fills these
 * views from a PostJson and hides the card when there are no price ticks; a tap on the card or on
 * the chart opens CoinDetailActivity for the quote's tag. Every constructor inflates and binds the
 * layout in init, so the bound views exist before setPost runs.
 */
package io.ixrizo.community.widget.chart;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.ixrizo.community.R;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.json.quote.PriceJson;
import io.ixrizo.community.ui.market.CoinDetailActivity;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.widget.WebImageView;

import java.util.List;

public class FlashMarketView extends FrameLayout {
    @BindView(R.id.wiv_cover)
    WebImageView wiv_cover;
    @BindView(R.id.postMarketView)
    PostMarketView postMarketView;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_price)
    TextView tv_price;
    @BindView(R.id.tv_change)
    TextView tv_change;
    @BindView(R.id.tv_time_start)
    TextView tv_time_start;
    @BindView(R.id.tv_time_end)
    TextView tv_time_end;

    private PostJson mPostJson;

    public FlashMarketView(@NonNull Context context) {
        super(context);
        init();
    }

    public FlashMarketView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlashMarketView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_flash_market, this);
        ButterKnife.bind(this);
    }

    /**
     * Returns early, leaving the previous content, when quote or price_ticks is missing. The name
     * and cover come from the last tag whose tid equals the quote's tid; without one the name
     * falls back to fromsymbol and the image URL stays empty.
     */
    public void setPost(final PostJson post){
        mPostJson = post;
        String name = null;
        String imgUrl = "";
        if (mPostJson.quote == null || mPostJson.price_ticks == null) {
            return;
        }
        if (mPostJson.tags != null) {
            for (BaseTagJson tagJson : mPostJson.tags) {
                if (TextUtils.equals(mPostJson.quote.tid, tagJson.tid)) {
                    name = tagJson.name;
                    imgUrl = tagJson.cover;
                }
            }
        }
        if (TextUtils.isEmpty(name)){
            name = mPostJson.quote.fromsymbol;
        }
        wiv_cover.setImageURI(imgUrl);
        tv_name.setText(name);
        tv_price.setText(BHUtils.getFormatUSDCNY(getContext(), BHUtils.getPrice(mPostJson.quote.price)));
        // Zero counts as a rise, so it shows as "+0" style text in the CR color.
        if (mPostJson.quote.changepct24hour < 0) {
            tv_change.setTextColor(getResources().getColor(R.color.CT_4));
            tv_change.setText(BHUtils.getPercent(mPostJson.quote.changepct24hour) + "%");
        } else {
            tv_change.setTextColor(getResources().getColor(R.color.CR));
            tv_change.setText("+" + BHUtils.getPercent(mPostJson.quote.changepct24hour) + "%");
        }
        // Tick timestamps are seconds and are scaled to milliseconds.
        tv_time_start.setText(BHTimeUtils.getMarketTimeFormat(mPostJson.price_ticks.from_ts * 1000L));
        tv_time_end.setText(BHTimeUtils.getMarketTimeFormat(mPostJson.price_ticks.to_ts * 1000L));
        // An empty tick list hides the card and returns before the click listeners are set.
        if (post.price_ticks.getPriceList() != null && post.price_ticks.getPriceList().size() != 0) {
            setVisibility(VISIBLE);
            setData(post.price_ticks.getPriceList());
        } else {
            setVisibility(GONE);
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTagJson tagJson = new BaseTagJson();
                tagJson.tid = mPostJson.quote.tid;
                CoinDetailActivity.open(getContext(), tagJson, post.pid, 0);
            }
        });
        postMarketView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTagJson tagJson = new BaseTagJson();
                tagJson.tid = mPostJson.quote.tid;
                CoinDetailActivity.open(getContext(), tagJson, post.pid, 0);
            }
        });
    }


    /**
     * The circle marks the first tick strictly later than the post time ct, or the last tick if
     * none is. Example: ticks at 100, 200, 300 with ct 150 give index 1; ct 400 gives index 2.
     */
    private void setData(List<PriceJson> data) {
        int curIndex = -1;
        if (data == null || data.size() == 0){return;}
        for (int i = 0; i < data.size(); i++){
            if (data.get(i).time > mPostJson.ct){
                curIndex = i;
                break;
            }
        }
        if (curIndex == -1){
            curIndex = data.size() - 1;
        }
        postMarketView.setCircleIndex(curIndex);
        postMarketView.setData(data);
    }
}
