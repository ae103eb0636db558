package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshInternal;

/**
 * Stand-in for SmartRefreshLayout 1.0.x: the views shared by the classic header and footer, a
 * centred title with an arrow, or a spinner while working, on its left.
 */
public abstract class InternalClassics extends RelativeLayout implements RefreshInternal {

    protected TextView mTitleText;
    protected ImageView mArrowView;
    protected ImageView mProgressView;
    protected ArrowDrawable mArrowDrawable;
    protected ProgressDrawable mProgressDrawable;
    /** How long (ms) the finished text stays before the layout slides back. */
    protected int mFinishDuration = 500;

    public InternalClassics(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMinimumHeight(dp(60));

        mTitleText = new TextView(context);
        mTitleText.setId(View.generateViewId());
        mTitleText.setTextColor(0xff666666);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(mTitleText, titleParams);

        mArrowDrawable = new ArrowDrawable();
        mArrowView = new ImageView(context);
        mArrowView.setImageDrawable(mArrowDrawable);
        addView(mArrowView, iconParams());

        mProgressDrawable = new ProgressDrawable();
        mProgressView = new ImageView(context);
        mProgressView.setImageDrawable(mProgressDrawable);
        mProgressView.setVisibility(GONE);
        addView(mProgressView, iconParams());
    }

    private LayoutParams iconParams() {
        LayoutParams params = new LayoutParams(dp(20), dp(20));
        params.addRule(CENTER_VERTICAL);
        params.addRule(LEFT_OF, mTitleText.getId());
        params.rightMargin = dp(20);
        return params;
    }

    protected int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView() {
        return this;
    }

    /** Shows the arrow, turned to the given angle, in place of the spinner. */
    protected void showArrow(float rotation) {
        mProgressDrawable.stop();
        mProgressView.setVisibility(GONE);
        mArrowView.setVisibility(VISIBLE);
        mArrowView.animate().rotation(rotation).setDuration(150);
    }

    /** Shows the running spinner in place of the arrow. */
    protected void showProgress() {
        mArrowView.setVisibility(GONE);
        mProgressView.setVisibility(VISIBLE);
        mProgressDrawable.start();
    }

    /** Hides both the arrow and the spinner. */
    protected void hideIcons() {
        mProgressDrawable.stop();
        mProgressView.setVisibility(GONE);
        mArrowView.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        mProgressDrawable.stop();
        super.onDetachedFromWindow();
    }
}
