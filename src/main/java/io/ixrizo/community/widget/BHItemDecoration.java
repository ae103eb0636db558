/*
 * Reserves a 1px bottom offset for every row but the last and paints a divider into that space.
 * getItemOffsets and onDraw apply the same position test, so painted lines match the reserved
 * space.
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
 * A thin divider line (1px, colour CL) under every row of a vertical list except the last, inset
 * 15dp from both sides.
 */
public class BHItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int inset = UIUtils.dpToPx(15);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Example: with 5 items, positions 0 to 3 get 1px and position 4 gets 0. A view with no
        // adapter position (-1), such as one being removed, gets nothing.
        outRect.set(0, 0, 0, position >= 0 && position < state.getItemCount() - 1 ? 1 : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        paint.setColor(ContextCompat.getColor(parent.getContext(), R.color.CL));
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight() - inset;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Uses the same rule as getItemOffsets, so no line is drawn for the last row or a
            // detached view, neither of which has space reserved.
            if (position < 0 || position >= state.getItemCount() - 1) {
                continue;
            }
            // translationY keeps the line on its row during item animations.
            int top = child.getBottom() + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + 1, paint);
        }
    }
}
