/*
 * Paints a grey band below each row. getItemOffsets reserves the gap under every child, and onDraw
 * fills that reserved space before the children are drawn.
 */
package io.ixrizo.community.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;

/**
 * A full-width grey gap (8dp, colour CG) under every row of a vertical list, separating cards.
 */
public class BHBottomItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    /**
     * Converted once, when the decoration is created, using the display metrics UIUtils reads.
     */
    private final int gap = UIUtils.dpToPx(8);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, gap);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The colour is resolved on every draw from the list's own context.
        paint.setColor(ContextCompat.getColor(parent.getContext(), R.color.CG));
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Adding translationY keeps the band attached to a row while it animates.
            int top = child.getBottom() + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + gap, paint);
        }
    }
}
