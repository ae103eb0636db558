package com.android.support.statusbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Status bar colour and icon shade: Window.setStatusBarColor from Android 5.0; on 4.4 a
 * translucent status bar with a coloured view of its height behind it.
 */
public class StatusBarCompat {

    /** Tag of the coloured view put behind the translucent status bar on Android 4.4. */
    private static final String TAG_STATUS_BAR_VIEW = "StatusBarCompat.statusBarView";

    private StatusBarCompat() {
    }

    /** Paints the activity's status bar {@code color} (an ARGB colour int). */
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decor = (ViewGroup) window.getDecorView();
            View statusBarView = decor.findViewWithTag(TAG_STATUS_BAR_VIEW);
            if (statusBarView == null) {
                statusBarView = new View(activity);
                statusBarView.setTag(TAG_STATUS_BAR_VIEW);
                decor.addView(statusBarView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight(activity)));
            }
            statusBarView.setBackgroundColor(color);
            // The content keeps clear of the bar that now lies over it.
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            View root = content == null ? null : content.getChildAt(0);
            if (root != null) {
                root.setFitsSystemWindows(true);
            }
        }
    }

    /** Same as {@link LightStatusBarCompat#setLightStatusBar(Window, boolean)}. */
    public static void setLightStatusBar(Window window, boolean lightStatusBar) {
        LightStatusBarCompat.setLightStatusBar(window, lightStatusBar);
    }

    private static int statusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
