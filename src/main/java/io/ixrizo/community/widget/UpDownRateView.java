/*
 * Draws a horizontal bar split into two slanted parallelograms: the left one fills the share
 * upRate of the width inside the padding in upColor, and the right one fills the rest in
 * downColor. Colours the caller has not set follow SettingManager's getUpRed flag; initColor()
 * applies it at construction and again on every setUpRate(), so the constructor's literal colours
 * are overwritten at once. onDraw() rebuilds both paths on each pass.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import io.ixrizo.community.utils.SettingManager;

public class UpDownRateView extends View {
    // 上涨占比
    private float upRate = 0.9f;
    private Paint upPaint;
    private Paint downPaint;
    /**
     * Horizontal slant in pixels: each shape's top edge is shifted 10 px right of its bottom edge,
     * which leaves a 10 px gap along the seam between the two shapes.
     */
    private static final int CORNER_OFFSET = 10;
    private Path upPath;
    private Path downPath;
    // 上涨颜色
    private int upColor;
    // 下跌颜色
    private int downColor;
    // 是否由调用方设置了颜色
    private boolean customUpColor;
    private boolean customDownColor;

    public UpDownRateView(Context context) {
        this(context, null);
    }

    public UpDownRateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        upColor = 0xFFFE6D39;
        downColor = 0xFF00C087;
        init();
    }

    /**
     * Re-reads the colour setting, so colours the caller has not set pick up a changed getUpRed
     * value on the next draw.
     */
    public void setUpRate(float rate) {
        upRate = rate;
        initColor();
        invalidate();
    }

    /**
     * The custom flag stops initColor() from overwriting this colour later.
     */
    public void setUpColor(int color) {
        upColor = color;
        customUpColor = true;
        invalidate();
    }

    public void setDownColor(int color) {
        downColor = color;
        customDownColor = true;
        invalidate();
    }

    private void init() {
        upPaint = new Paint();
        downPaint = new Paint();
        upPaint.setAntiAlias(true);
        downPaint.setAntiAlias(true);
        upPaint.setStyle(Paint.Style.FILL);
        downPaint.setStyle(Paint.Style.FILL);
        upPath = new Path();
        downPath = new Path();

        initColor();
    }

    private void initColor() {
        // Colours not set by the caller follow SettingManager's getUpRed flag, and the default
        // downColor is whichever colour the default upColor is not.
        if (!customUpColor) {
            upColor = SettingManager.getInstance().getUpRed() ? 0xFFFE6D39 : 0xFF00C087;
        }
        if (!customDownColor) {
            downColor = !SettingManager.getInstance().getUpRed() ? 0xFFFE6D39 : 0xFF00C087;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // For example, width 200 with no padding and upRate 0.9 gives upWidth 180 (the cast
        // truncates) and downWidth 20.
        int upWidth = (int) ((width - getPaddingLeft() - getPaddingRight()) * upRate);
        int downWidth = width - getPaddingLeft() - getPaddingRight() - upWidth;

        // 上涨Path
        upPaint.setColor(upColor);
        upPath.reset();
        upPath.moveTo(getPaddingLeft() + CORNER_OFFSET, getPaddingTop());
        upPath.lineTo(getPaddingLeft(), height - getPaddingBottom());
        upPath.lineTo(upWidth - CORNER_OFFSET + getPaddingLeft(), height - getPaddingBottom());
        upPath.lineTo(getPaddingLeft() + upWidth, getPaddingTop());
        upPath.close();
        canvas.drawPath(upPath, upPaint);

        // 下跌Path
        if (downWidth > CORNER_OFFSET) {
            downPaint.setColor(downColor);
            downPath.reset();
            // Starts 10 px right of the left shape's top-right corner, and its bottom-left corner
            // meets the left shape's top-right x, so the seam is an even 10 px gap.
            downPath.moveTo(getPaddingLeft() + upWidth + CORNER_OFFSET, getPaddingTop());
            downPath.lineTo(getPaddingLeft() + upWidth, height - getPaddingBottom());
            downPath.lineTo(width - CORNER_OFFSET - getPaddingRight(), height - getPaddingBottom());
            downPath.lineTo(width - getPaddingRight(), getPaddingTop());
            downPath.close();
            canvas.drawPath(downPath, downPaint);
        }
    }
}
