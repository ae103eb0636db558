package io.ixrizo.community.widget.klineview.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Text measuring and drawing for the charts. Sizes are in pixels; y is the text baseline.
 */
public class DrawTextUtils {
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static Paint paint(float textSize) {
        PAINT.setTextSize(textSize);
        return PAINT;
    }

    /** Height of the text's bounds at this size, 0 for null or empty text. */
    public static float getTextHeight(String text, float textSize) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        Rect bounds = new Rect();
        paint(textSize).getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /** Advance width of the text at this size, 0 for null text. */
    public static float getTextWidth(String text, float textSize) {
        if (text == null) {
            return 0;
        }
        return paint(textSize).measureText(text);
    }

    /** Draws the text with its baseline at y, aligned on x. Null text draws nothing. */
    public static void setText(String text, float x, float y, Canvas canvas, Paint.Align align,
                               int color, float textSize) {
        if (text == null) {
            return;
        }
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(textSize);
        p.setColor(color);
        p.setTextAlign(align);
        canvas.drawText(text, x, y, p);
    }

    /**
     * Draws like setText and returns the x where the text ends on the right, so the next label can
     * follow it: x + width for LEFT, x + width / 2 for CENTER, x for RIGHT.
     */
    public static float setTextR(String text, float x, float y, Canvas canvas, Paint.Align align,
                                 int color, float textSize) {
        setText(text, x, y, canvas, align, color, textSize);
        float width = getTextWidth(text, textSize);
        if (align == Paint.Align.LEFT) {
            return x + width;
        } else if (align == Paint.Align.CENTER) {
            return x + width / 2;
        }
        return x;
    }
}
