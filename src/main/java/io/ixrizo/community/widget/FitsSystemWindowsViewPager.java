/*
 * A ViewPager that, when set to fit system windows on API 21 and later, keeps the latest window
 * insets and applies them to its pages during measurement. The insets listener stores the insets
 * and requests layout. onMeasure then either dispatches them to each visible page that fits system
 * windows or copies them into that page's margins. Nothing is applied while the pager does not fit
 * system windows or before any insets have arrived.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;

public class FitsSystemWindowsViewPager extends ViewPager {

    /**
     * Set only by the insets listener; null until the first dispatch, which keeps onMeasure from
     * applying anything.
     */
    private WindowInsetsCompat mLastInsets;

    public FitsSystemWindowsViewPager(final Context context) {
        this(context, null);
    }

    public FitsSystemWindowsViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                ViewCompat.getFitsSystemWindows(this)) {
            // Layout-fullscreen with stable layout lets content extend under the system bars, so
            // the insets have to be applied to the pages here.
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            ViewCompat.setOnApplyWindowInsetsListener(this, new android.support.v4.view.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(final View v,
                                                              final WindowInsetsCompat insets) {
                    // Store for later
                    mLastInsets = insets;

                    // Trigger a re-layout so we can intercept and apply the insets
                    requestLayout();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                        // Consuming the insets stops the default dispatch to children, so the
                        // pages only get insets through onMeasure.
                        return insets.consumeSystemWindowInsets();
                    } else {
                        return insets;
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The base measure runs first; insets are then applied to each child that is not GONE.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final boolean applyInsets = mLastInsets != null && ViewCompat.getFitsSystemWindows(this);
        if (applyInsets) {
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    WindowInsetsCompat wi = mLastInsets;
                    // A page that fits system windows gets the full stored insets dispatched to
                    // it. Any other page with margin params has its four margins replaced by the
                    // inset values, discarding the margins it had.
                    if (ViewCompat.getFitsSystemWindows(child)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                            ViewCompat.dispatchApplyWindowInsets(child, wi);
                        }
                    } else if (child.getLayoutParams() instanceof MarginLayoutParams) {
                        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                            lp.leftMargin = wi.getSystemWindowInsetLeft();
                            lp.topMargin = wi.getSystemWindowInsetTop();
                            lp.rightMargin = wi.getSystemWindowInsetRight();
                            lp.bottomMargin = wi.getSystemWindowInsetBottom();
                        }
                    }
                }
            }
        }
    }
}
