/*
 * LinearLayout that records system window insets and passes them to descendants as padding, in the
 * same way as FitsFrameLayout. On API 20 and later the inset listener stores the insets, pads each
 * child and hands on only the bottom inset; on older versions the listener consumes them, and on
 * API 19 fitSystemWindows does the storing and padding. Unlike the frame version, a child with
 * fitsSystemWindows that is not a Toolbar gets no top padding.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import skin.support.widget.SkinCompatLinearLayout;

public class FitsLinearLayout extends SkinCompatLinearLayout implements FitsLayout {
    /**
     * All zero until insets arrive; updated in place and shared through getWindowInsets.
     */
    private Rect mInsets = new Rect();


    public FitsLinearLayout(Context context) {
        super(context);
        init();
    }

    public FitsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FitsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ViewCompat.setOnApplyWindowInsetsListener(this, new android.support.v4.view.OnApplyWindowInsetsListener() {
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
                if (Build.VERSION.SDK_INT >= 20) {
                    mInsets.left = windowInsetsCompat.getSystemWindowInsetLeft();
                    mInsets.top = windowInsetsCompat.getSystemWindowInsetTop();
                    mInsets.right = windowInsetsCompat.getSystemWindowInsetRight();
                    mInsets.bottom = windowInsetsCompat.getSystemWindowInsetBottom();
                    int z = getChildCount();
                    for (int i = 0; i < z; i++) {
                        View view2 = getChildAt(i);
                        setChildPadding(view2, mInsets);
                    }
                    // Only the bottom inset passes on; left, top and right are reported as 0.
                    return windowInsetsCompat.replaceSystemWindowInsets(0, 0, 0, mInsets.bottom);
                } else {
                    return windowInsetsCompat.consumeSystemWindowInsets();
                }
            }
        });
    }

    // returns the last recorded system window insets
    public Rect getWindowInsets() {
        return mInsets;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Pads the new child with the stored insets, all zero if none have arrived yet.
        setChildPadding(child, mInsets);
    }

    /**
     * Non-ViewGroups are skipped, matching groups are padded, and other ViewGroups are searched
     * recursively, stopping on each branch at the first match.
     */
    protected void setChildPadding(View view, Rect insets) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup child = (ViewGroup) view;
        if (child instanceof FitsLayout) {
            if (Build.VERSION.SDK_INT > 19) {
                fitSystemWindows(insets);
            } else {
                super.fitSystemWindows(insets);
            }
        } else if (ViewCompat.getFitsSystemWindows(child)) {
            if (view instanceof Toolbar) {
                // Example with insets left 0, top 72, right 0, bottom 96: a Toolbar gets top 72
                // and bottom 0, while any other matching group gets top 0 and bottom 96.
                child.setPadding(insets.left, insets.top, insets.right, 0);
            } else {
                child.setPadding(insets.left, 0, insets.right, insets.bottom);
            }
        } else {
            int z = child.getChildCount();
            for (int i = 0; i < z; i++) {
                setChildPadding(child.getChildAt(i), insets);
            }
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT == 19) {
            // Runs only on API 19, where the inset listener branch for API 20 and later does not
            // apply.
            mInsets.set(insets);
            int z = getChildCount();
            for (int i = 0; i < z; i++) {
                View view = getChildAt(i);
                setChildPadding(view, mInsets);
            }
            // Like FitsFrameLayout, this zeroes the caller's top rather than the stored Rect.
            // super does not see the top inset again, and views added later keep the stored top.
            insets.top = 0;
            return super.fitSystemWindows(insets);
        } else {
            return super.fitSystemWindows(insets);
        }
    }
}
