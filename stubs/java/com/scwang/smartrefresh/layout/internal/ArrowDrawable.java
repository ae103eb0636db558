/*
 * Draws a stroked down arrow scaled to the smaller side of its bounds, with a stroke a tenth of
 * that side and at least 1 px wide.
 */
package com.scwang.smartrefresh.layout.internal;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for SmartRefreshLayout 1.0.x: a downward arrow drawn with lines, for the classic
 * header and footer (they rotate its view to point it up).
 */
public class ArrowDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public ArrowDrawable() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(0xff666666);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        int size = Math.min(b.width(), b.height());
        if (size <= 0) {
            return;
        }
        float cx = b.exactCenterX();
        float top = b.exactCenterY() - size / 2f;
        float stroke = Math.max(1f, size / 10f);
        mPaint.setStrokeWidth(stroke);
        mPath.reset();
        // shaft
        mPath.moveTo(cx, top + stroke);
        mPath.lineTo(cx, top + size - stroke);
        // head
        mPath.moveTo(cx - size * 0.3f, top + size * 0.65f);
        mPath.lineTo(cx, top + size - stroke);
        mPath.lineTo(cx + size * 0.3f, top + size * 0.65f);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
