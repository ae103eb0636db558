/*
 * Clips drawing to a rounded rectangle that is rebuilt from the current size on every onDraw, then
 * lets AppCompatImageView draw the image inside it. Views draw the background before onDraw, so
 * the background stays square.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import io.ixrizo.community.utils.UIUtils;

/**
 * An ImageView that shows its picture with rounded corners (4dp); used for covers drawn from
 * bitmaps (share cards).
 */
public class RoundImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final float radius = UIUtils.dpToPx(4);

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Restoring to the saved count removes the clip again, so anything drawn after onDraw is
        // not rounded.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
