/*
 * Draws a filled circle in the CM_2 color with a pie wedge in the CM color on top. The wedge
 * starts at twelve o'clock and sweeps clockwise through ratio of a full turn, so the default 0.4
 * gives 144 degrees.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import io.ixrizo.community.R;

public class PieSmallView extends View {

    private Paint paint;
    private int colorBg;
    private int colorProgress;
    private float ratio = 0.4f;
    private RectF rectF;

    public PieSmallView(Context context) {
        super(context);
        init();
    }

    public PieSmallView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieSmallView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        colorBg = getResources().getColor(R.color.CM_2);
        colorProgress = getResources().getColor(R.color.CM);
        rectF = new RectF();
    }

    /**
     * Expected as a fraction from 0 to 1; the value is read on the next onDraw.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The origin moves to the center, so the oval runs from minus to plus half the size; a
        // width of 101 px gives -50 to 50 by integer division. A non-square view draws an ellipse
        // and wedge.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        rectF.left = -getWidth() / 2;
        rectF.top = -getHeight() / 2;
        rectF.right = getWidth() / 2;
        rectF.bottom = getHeight() / 2;
        paint.setColor(colorBg);
        canvas.drawArc(rectF, 0, 360, true, paint);

        paint.setColor(colorProgress);
        canvas.drawArc(rectF, -90, ratio * 360, true, paint);

    }
}
