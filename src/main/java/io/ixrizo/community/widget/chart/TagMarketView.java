/*
 * Shows the portrait tag market view: refresh time, market cap, rank and 24-hour turnover for the
 * current tag. It also switches to landscape by adding a TagMarketLandscapeView over the activity
 * content. setTag fills the labels only when the tag has a quote and price ticks and a data
 * manager is set. onTime rewrites only the refresh-time label. setOrientation creates the
 * landscape view on first use, giving it this view's data manager and tag, and reuses it
 * afterwards.
 */
package io.ixrizo.community.widget.chart;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.AutoResizeTextView;

public class TagMarketView extends BaseTagMarketView {

    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_market_value)
    AutoResizeTextView tv_market;
    @BindView(R.id.tv_market_rank)
    AutoResizeTextView tv_market_rank;
    @BindView(R.id.tv_trade_count_24h)
    AutoResizeTextView tv_trade_count_24h;

    public TagMarketView(@NonNull Context context) {
        super(context);
    }

    public TagMarketView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TagMarketView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();
        isOrientationPortrait = true;
        // The three auto-resizing labels may shrink down to 8sp to fit long values.
        tv_trade_count_24h.setMinTextSize(UIUtils.spToPx(8));
        tv_market.setMinTextSize(UIUtils.spToPx(8));
        tv_market_rank.setMinTextSize(UIUtils.spToPx(8));
    }

    @Override
    public void inflateView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_tag_market, this);
    }

    @Override
    public void onTime() {
        // lastupdate is in seconds; multiplying by 1000L gives milliseconds as a long, so values
        // above about 2.1 million seconds do not overflow int.
        tv_time.setText(getResources().getString(R.string.tag_refresh_text, BHTimeUtils.getMarketRefreshFormat(mTag.quote.lastupdate * 1000L)));
    }

    @Override
    public void setTag(BaseTagJson tag) {
        super.setTag(tag);
        // mTag is kept even when the checks below return early, so onTime and a later landscape
        // switch use this tag.
        mTag = tag;
        if (mTag.quote == null) return;
        if (mTag.price_ticks == null) return;
        // If any of these is missing, the labels keep their previous text.
        if (dataManager == null) return;
        tv_time.setText(getResources().getString(R.string.tag_refresh_text, BHTimeUtils.getMarketRefreshFormat(mTag.quote.lastupdate * 1000L)));
        if (tag.quote != null)
            tv_trade_count_24h.setText(BHUtils.getPercent(mTag.quote.turnoverpct24hour) + "%");
        // A market cap of zero or less is shown as the unknown string instead of an amount.
        if (mTag.quote.mktcap > 0)
            tv_market.setText(BHUtils.getMoney(mTag.quote.mktcap));
        else
            tv_market.setText(R.string.tag_open_unknown);
        // The rank label is shown only for a positive rank and is removed from layout otherwise.
        if (mTag.quote.rank > 0) {
            tv_market_rank.setVisibility(VISIBLE);
            tv_market_rank.setText(String.format(getResources().getString(R.string.tag_open_rank), mTag.quote.rank));
        } else {
            tv_market_rank.setVisibility(GONE);
        }
    }

    public void onScroll() {

    }

    @Override
    public void setOrientation(View v) {
        try {
            Activity activity = getActivity();
            if (null != activity) {
                // Entering landscape also sets fullscreen; the landscape view's setOrientation
                // clears it on the way back.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
                // The landscape view is built once and reused, and it shares this view's data
                // manager.
                if (null == marketLandscapeView) {
                    marketLandscapeView = new TagMarketLandscapeView(v.getContext());
                    marketLandscapeView.setMarketMananer(dataManager);
                    // Setting a click listener makes the view clickable, so touches on it are
                    // consumed instead of reaching the views beneath.
                    marketLandscapeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    // This id lets TagMarketLandscapeView.setOrientation find and remove the view
                    // again.
                    marketLandscapeView.setId(R.id.view_market);
                    marketLandscapeView.setPadding(0, 0, 0, 0);
                    marketLandscapeView.setFitsSystemWindows(true);
                    // setTag is deferred through this view's message queue, so it runs after the
                    // landscape view has been added below.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            marketLandscapeView.setTag(mTag);
                        }
                    });
                } else {
                    // A reused view refreshes its cache instead of receiving the tag again.
                    marketLandscapeView.refreshCache();
                }
                viewGroup.addView(marketLandscapeView);
            }
        }catch (IllegalStateException e){
            ToastUtil.showLENGTH_SHORT("旋转屏幕出现异常，稍后再试");
        }
    }

    public TagMarketLandscapeView marketLandscapeView;
}
