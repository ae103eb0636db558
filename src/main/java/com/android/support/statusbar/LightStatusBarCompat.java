package com.android.support.statusbar;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Light status bar (dark icons, for a light bar colour) on or off: the platform flag from
 * Android 6.0, and the MIUI and Flyme window flags on those systems before it.
 */
public class LightStatusBarCompat {

    private LightStatusBarCompat() {
    }

    /** {@code lightStatusBar} true: dark status bar icons; false: light (white) ones. */
    public static void setLightStatusBar(Window window, boolean lightStatusBar) {
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (lightStatusBar) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        } else if (!setMiuiLightStatusBar(window, lightStatusBar)) {
            setFlymeLightStatusBar(window, lightStatusBar);
        }
    }

    /** MIUI 6 to 8: Window.setExtraFlags with MiuiWindowManager's dark-mode flag. */
    private static boolean setMiuiLightStatusBar(Window window, boolean light) {
        try {
            Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkMode = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, light ? darkMode : 0, darkMode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Flyme: the private dark-icon bit of WindowManager.LayoutParams.meizuFlags. */
    private static boolean setFlymeLightStatusBar(Window window, boolean light) {
        try {
            WindowManager.LayoutParams attributes = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(attributes);
            meizuFlags.setInt(attributes, light ? value | bit : value & ~bit);
            window.setAttributes(attributes);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
