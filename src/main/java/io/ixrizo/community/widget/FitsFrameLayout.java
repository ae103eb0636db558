/*
 * Frame layout that records system window insets and passes them to descendants as padding. On API
 * 20 and later the inset listener stores the insets, pads each child through setChildPadding and
 * hands on only the bottom inset; on older versions the listener consumes all of them. On API 19
 * fitSystemWindows does the same storing and padding instead. addView pads each new child with the
 * last stored insets.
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

import skin.support.widget.SkinCompatFrameLayout;

public class FitsFrameLayout extends SkinCompatFrameLayout implements FitsLayout {

    /**
     * All zero until insets arrive; updated in place, and getWindowInsets returns this same
     * object, so holders see later updates.
     */
    private Rect mInsets = new Rect();


    public FitsFrameLayout(Context context) {
        super(context);
        init();
    }

    public FitsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FitsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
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
                    // Views further down the dispatch see left, top and right as 0 and only the
                    // bottom inset.
                    return windowInsetsCompat.replaceSystemWindowInsets(0, 0, 0, mInsets.bottom);
                } else {
                    return windowInsetsCompat.consumeSystemWindowInsets();
                }
            }
        });
    }

    public Rect getWindowInsets() {
        return mInsets;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Before any inset pass mInsets is all zero, so a child added early gets zero padding
        // until insets arrive.
        setChildPadding(child, mInsets);
    }

    /**
     * Non-ViewGroups are skipped; a ViewGroup with fitsSystemWindows gets padding, with a Toolbar
     * getting no bottom; other ViewGroups are searched recursively, stopping on each branch at the
     * first match.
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
                child.setPadding(insets.left, insets.top, insets.right, 0);
            } else {
                child.setPadding(insets.left, insets.top, insets.right, insets.bottom);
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
        // The API 19 path stores and applies the insets here, since the listener branch above runs
        // only on API 20 and later.
        if (Build.VERSION.SDK_INT == 19) {
            mInsets.set(insets);
            int z = getChildCount();
            for (int i = 0; i < z; i++) {
                View view = getChildAt(i);
                setChildPadding(view, mInsets);
            }
            // Only the passed Rect is zeroed; mInsets keeps its top, so later setChildPadding
            // calls still use it.
            insets.top = 0;
            return super.fitSystemWindows(insets);
        } else {
            return super.fitSystemWindows(insets);
        }
    }

}
