package io.ixrizo.community.widget.klineview.bean;

import android.graphics.Paint;

/**
 * One time-axis label of a K-line chart: its text, where it is drawn (content coordinates, the
 * vertical grid line goes through x) and how it is aligned on x.
 */
public class Tagging {
    private final String text;
    private final float x;
    private final float y;
    private final Paint.Align align;

    public Tagging(String text, float x, float y, Paint.Align align) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.align = align;
    }

    public String getText() {
        return text;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Paint.Align getAlign() {
        return align;
    }
}
