/*
 * The children are built in code: a horizontal LinearLayout, centred in the frame, holds the title
 * and then the crumb. Selection changes only the title's colour and typeface. onLeave and onEnter
 * do nothing, so the switch is immediate rather than faded during a scroll. The content getters
 * add up the offsets through the frame and the inner layout, which gives the title's edges in the
 * parent's coordinates.
 */
package io.ixrizo.community.widget.indicator;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.ixrizo.community.R;

/**
 * A tab title: the text, bold in the selected colour when its page is current and regular in the
 * normal colour otherwise, followed by a small crumb count when there is one.
 */
public class TagIndicatorTitleView extends FrameLayout implements IMeasurablePagerTitleView {
    private final LinearLayout mContent;
    private final TextView mTitle;
    private final TextView mCrumb;
    private int mSelectedColor;
    private int mNormalColor;

    public TagIndicatorTitleView(Context context) {
        super(context);
        mSelectedColor = context.getResources().getColor(R.color.CM);
        mNormalColor = context.getResources().getColor(R.color.CT_2);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.HORIZONTAL);
        mContent.setGravity(Gravity.CENTER_VERTICAL);
        mTitle = new TextView(context);
        mTitle.setSingleLine(true);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTitle.setTextColor(mNormalColor);
        mCrumb = new TextView(context);
        mCrumb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mCrumb.setTextColor(context.getResources().getColor(R.color.CT_3));
        // Leaves 3dp between the title and the crumb; at density 3 that is 9px.
        mCrumb.setPadding((int) (3 * getResources().getDisplayMetrics().density), 0, 0, 0);
        // Hidden until setCrumbCount receives a positive count.
        mCrumb.setVisibility(GONE);
        mContent.addView(mTitle);
        mContent.addView(mCrumb);
        // WRAP_CONTENT with CENTER gravity keeps the title and crumb centred in the tab, whatever
        // padding an adapter sets on the frame.
        addView(mContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setText(String text) {
        mTitle.setText(text);
    }

    /** Shown after the text; 0 or less hides it, above 99 shows "99+". */
    public void setCrumbCount(int crumbCount) {
        if (crumbCount <= 0) {
            mCrumb.setVisibility(GONE);
        } else {
            // For example, 150 shows "99+" and 7 shows "7".
            mCrumb.setText(crumbCount > 99 ? "99+" : String.valueOf(crumbCount));
            mCrumb.setVisibility(VISIBLE);
        }
    }

    /**
     * Only stores the colour; the text changes at the next onSelected call.
     */
    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    /**
     * Only stores the colour; the constructor already applied the old normal colour, so the text
     * changes only at the next onDeselected call.
     */
    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    /** For subclasses with another text size. */
    protected void setTitleTextSize(float sp) {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        mTitle.setTextColor(mSelectedColor);
        mTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        mTitle.setTextColor(mNormalColor);
        mTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    /** Bounds of the text (without the crumb) in the parent's coordinates. */
    @Override
    public int getContentLeft() {
        // With the tab at left 100, the inner layout at 20 inside it and the title at 0 inside
        // that, the result is 120.
        return getLeft() + mContent.getLeft() + mTitle.getLeft();
    }

    @Override
    public int getContentTop() {
        return getTop() + mContent.getTop() + mTitle.getTop();
    }

    @Override
    public int getContentRight() {
        // The base is getLeft rather than getRight because mTitle.getRight is measured from the
        // inner layout's left edge.
        return getLeft() + mContent.getLeft() + mTitle.getRight();
    }

    @Override
    public int getContentBottom() {
        return getTop() + mContent.getTop() + mTitle.getBottom();
    }
}
