/*
 * A skinnable RelativeLayout that receives system window insets and passes them on to its children
 * as padding. Insets arrive through an insets listener on API 20 and later, or through
 * fitSystemWindows on API 19. Both paths store the insets in mInsets and then walk the children
 * with setChildPadding. addView repeats that walk for each child added later, using whatever
 * mInsets holds at that moment. setChildPadding descends through plain ViewGroups until it reaches
 * one that fits system windows, which gets padded, or one that implements FitsLayout.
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

import skin.support.widget.SkinCompatRelativeLayout;

public class FitsRelativeLayout extends SkinCompatRelativeLayout implements FitsLayout {
    /**
     * Latest insets, written in place by both inset paths and read by addView; all zero until
     * insets first arrive.
     */
    private Rect mInsets = new Rect();

    public FitsRelativeLayout(final Context context, final AttributeSet attrs,
                              final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FitsRelativeLayout(final Context context) {
        this(context, null);
    }

    public FitsRelativeLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        ViewCompat.setOnApplyWindowInsetsListener(this, new android.support.v4.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(final View v,
                                                          final WindowInsetsCompat insets) {
                WindowInsetsCompat compat;
                // On API 20+ the returned insets keep only the bottom value, so views further
                // along the dispatch see left, top and right as already handled; e.g. insets (0,
                // 72, 0, 126) pass on as (0, 0, 0, 126).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    mInsets.left = insets.getSystemWindowInsetLeft();
                    mInsets.top = insets.getSystemWindowInsetTop();
                    mInsets.right = insets.getSystemWindowInsetRight();
                    mInsets.bottom = insets.getSystemWindowInsetBottom();

                    final int z = getChildCount();
                    for (int i = 0; i < z; ++i) {
                        View view = getChildAt(i);
                        setChildPadding(view, mInsets);
                    }
                    compat = insets.replaceSystemWindowInsets(0, 0, 0, mInsets.bottom);
                } else {
                    // Below API 20 all system window insets are consumed without padding any
                    // child.
                    compat = insets.consumeSystemWindowInsets();
                }
                return compat;
            }
        });
    }

    /**
     * Returns the live field, not a copy: later insets overwrite it, and changes a caller makes
     * reach children padded afterwards.
     */
    public Rect getWindowInsets() {
        return mInsets;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Pads the new child with the stored insets so children added after insets arrived match
        // the rest; before that, the values applied are zeros.
        setChildPadding(child, mInsets);
    }

    /**
     * Only ViewGroups are handled; a plain View passed here is left untouched. The descent stops
     * at the first group that implements FitsLayout or fits system windows, so groups nested below
     * it are not visited.
     */
    protected void setChildPadding(View view, Rect insets) {
        if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            if (vg instanceof FitsLayout) {
                // For a FitsLayout child, this layout's own fitSystemWindows runs on API 20+,
                // while older versions go straight to the parent class implementation.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    fitSystemWindows(insets);
                } else {
                    super.fitSystemWindows(insets);
                }
            } else if (ViewCompat.getFitsSystemWindows(vg)) {
                // A group that fits system windows has its padding replaced outright, discarding
                // any padding it had before.
                if (view instanceof Toolbar) {
                    // the toolbar doesn't take the bottom inset
                    vg.setPadding(insets.left, insets.top, insets.right, 0);
                } else {
                    vg.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                }
            } else {
                // Neither case applies, so the search continues through this group's children.
                final int z = vg.getChildCount();
                for (int i = 0; i < z; ++i) {
                    setChildPadding(vg.getChildAt(i), insets);
                }
            }
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // On API 19 the insets come through this call: they are copied, the children are padded,
        // and top is zeroed in the caller's Rect before the parent class sees it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            mInsets.set(insets);
            final int z = getChildCount();
            for (int i = 0; i < z; ++i) {
                View view = getChildAt(i);
                setChildPadding(view, mInsets);
            }

            insets.top = 0;
            return super.fitSystemWindows(insets);
        } else {
            return super.fitSystemWindows(insets);
        }

    }
}
