package io.ixrizo.community.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.ixrizo.community.utils.UIUtils;

/**
 * Spacing for a horizontal list of cards: 15dp before the first card and after every card, so
 * cards sit 15dp apart with 15dp at both ends.
 */
public class BHHorItemDecoration extends RecyclerView.ItemDecoration {
    private final int space = UIUtils.dpToPx(15);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(position == 0 ? space : 0, 0, space, 0);
    }
}
