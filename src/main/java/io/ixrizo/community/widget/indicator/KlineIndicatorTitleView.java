package io.ixrizo.community.widget.indicator;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.ixrizo.community.R;

/**
 * A time or indicator tab above the K-line chart. Its text comes from android:text in the layout
 * or setText; selected it is drawn in the main colour. The "news" variant (KlineIndicatorTitleNewsView)
 * inflates a layout with a small triangle that turns while its menu is open.
 */
public class KlineIndicatorTitleView extends FrameLayout {
    private TextView mTitle;
    private View mTriangle;
    /** Current angle of the triangle: 0 (pointing down) or 180. */
    private float mRotation;

    public KlineIndicatorTitleView(Context context) {
        this(context, null);
    }

    public KlineIndicatorTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
        mTitle = (TextView) findViewById(R.id.title);
        mTriangle = findViewById(R.id.iv_follow_down_triangle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = a.getText(0);
            a.recycle();
            if (text != null) {
                setText(text.toString());
            }
        }
        onDeselected();
    }

    /** Inflates the tab's content into this view; it must hold a TextView with id title. */
    public void inflateView(Context context) {
        inflate(context, R.layout.view_indicator_ktime_title, this);
    }

    public void setText(String text) {
        if (mTitle != null) {
            mTitle.setText(text);
        }
    }

    public void onSelected() {
        setSelected(true);
        if (mTitle != null) {
            mTitle.setTextColor(getResources().getColor(R.color.CM));
        }
    }

    public void onDeselected() {
        setSelected(false);
        if (mTitle != null) {
            mTitle.setTextColor(getResources().getColor(R.color.CT_2));
        }
    }

    /** Turns the triangle to point up (menu open) at once. */
    public void triangleDown() {
        rotateTriangle(180, 1);
    }

    /** Turns the triangle half a turn from where it is. */
    public void triangleMarkRotate() {
        rotateTriangle(mRotation == 0 ? 180 : 0, 200);
    }

    private void rotateTriangle(float to, long duration) {
        if (mTriangle == null) {
            mRotation = to;
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(mTriangle, "rotation", mRotation, to);
        animator.setDuration(duration);
        animator.start();
        mRotation = to;
    }
}
