/*
 * The only drawn shape is mLineRect, which onDraw paints as it stands. onPageScrolled recomputes
 * the rect from the title positions last handed in through onPositionDataProvide. Until that list
 * arrives, or while it is empty, scroll events are ignored, so the rect stays empty and nothing is
 * drawn. The setters only store values; a new mode, size or colour shows at the next
 * onPageScrolled, not at once.
 */
package io.ixrizo.community.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A rounded line under the current title that slides to the next title as the pager scrolls.
 * Its width follows the mode: the whole title (MODE_MATCH_EDGE), the title's text
 * (MODE_WRAP_CONTENT) or a fixed lineWidth centred on the title (MODE_EXACTLY).
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private int mMode = MODE_MATCH_EDGE;
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    private List<Integer> mColors = new ArrayList<>();
    private List<PositionData> mPositionDataList;
    private final RectF mLineRect = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinePagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        // Defaults of 3dp high and 10dp wide are converted to pixels by the screen density; at
        // density 2 they become 6px and 20px.
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
        mLineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    public void setColors(Integer... colors) {
        // With no colours the list is empty, and onPageScrolled then leaves the paint at whatever
        // colour it already has.
        mColors = Arrays.asList(colors);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing while the rect is empty, as it is before the first scroll event or after a
        // zero-width computation.
        if (mLineRect.width() > 0 && mLineRect.height() > 0) {
            canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
        }
    }

    private float left(PositionData data) {
        switch (mMode) {
            case MODE_WRAP_CONTENT:
                return data.mContentLeft;
            case MODE_EXACTLY:
                // Centres mLineWidth on the title: for a title spanning 100 to 200 with lineWidth
                // 20, the centre is 150 and the line runs 140 to 160.
                return data.horizontalCenter() - mLineWidth / 2;
            default:
                return data.mLeft;
        }
    }

    private float right(PositionData data) {
        switch (mMode) {
            case MODE_WRAP_CONTENT:
                return data.mContentRight;
            case MODE_EXACTLY:
                return data.horizontalCenter() + mLineWidth / 2;
            default:
                return data.mRight;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPositionDataList == null || mPositionDataList.isEmpty()) {
            return;
        }
        int size = mPositionDataList.size();
        // Both indices are clamped into the list, so on the last page next equals current and the
        // line cannot move past the last title.
        PositionData current = mPositionDataList.get(Math.min(Math.max(position, 0), size - 1));
        PositionData next = mPositionDataList.get(Math.min(Math.max(position + 1, 0), size - 1));
        if (!mColors.isEmpty()) {
            // The colour cycles with the page index modulo the number of colours; Math.abs keeps a
            // negative position from giving a negative index.
            mPaint.setColor(mColors.get(Math.abs(position) % mColors.size()));
        }
        // Each edge is linear between the two titles: with positionOffset 0.25 and a left edge
        // moving from 0 to 100, the line's left is 25.
        float bottom = current.mBottom + (next.mBottom - current.mBottom) * positionOffset;
        mLineRect.left = left(current) + (left(next) - left(current)) * positionOffset;
        mLineRect.right = right(current) + (right(next) - right(current)) * positionOffset;
        // The line sits on the titles' bottom edge and extends upward by mLineHeight.
        mLineRect.top = bottom - mLineHeight;
        mLineRect.bottom = bottom;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositionDataList = dataList;
    }
}
