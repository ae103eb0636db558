package skin.support;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for skin-support 3.x (com.ximsfei:skin-support): window helpers about the
 * navigation bar.
 */
public class SkinCompat {

    /** True when the window draws under a translucent navigation bar. */
    public static boolean isTranslucentNavigation(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        int flags = window.getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
    }

    /** Height of the on-screen (virtual) navigation bar: the real display less the usable one. */
    public static int getVirtualBarHeigh(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        DisplayMetrics real = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(real);
        } else {
            return 0;
        }
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }
}
