package com.jude.swipbackhelper;

import android.app.Activity;
import android.content.res.TypedArray;

import java.lang.reflect.Method;

/**
 * Stand-in for SwipeBackHelper 3.1.x (com.jude:swipebackhelper): switches an activity's window
 * between translucent and opaque through Activity's hidden methods.
 */
public class SwipeUtils {

    private SwipeUtils() {
    }

    /**
     * Makes an activity whose theme is translucent opaque. Returns whether its window stays
     * translucent (the theme is translucent and it could not be converted), in which case the
     * page need not turn translucent itself during a swipe.
     */
    public static boolean convertActivityFromTranslucent(Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean translucent = a.getBoolean(0, false);
        a.recycle();
        if (!translucent) {
            return false;
        }
        return !convertFromTranslucent(activity);
    }

    /** Makes the activity's window opaque again; returns whether that worked. */
    static boolean convertFromTranslucent(Activity activity) {
        try {
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Makes the activity's window translucent, so the screen beneath shows while it is swiped
     * away. Returns whether that worked.
     */
    static boolean convertActivityToTranslucent(Activity activity) {
        try {
            Class<?> listener = null;
            for (Class<?> c : Activity.class.getDeclaredClasses()) {
                if (c.getSimpleName().contains("TranslucentConversionListener")) {
                    listener = c;
                }
            }
            Method method;
            try {
                Class<?> options = Class.forName("android.app.ActivityOptions");
                method = Activity.class.getDeclaredMethod("convertToTranslucent", listener, options);
                method.setAccessible(true);
                Object result = method.invoke(activity, null, null);
                return !(result instanceof Boolean) || (Boolean) result;
            } catch (NoSuchMethodException e) {
                method = Activity.class.getDeclaredMethod("convertToTranslucent", listener);
                method.setAccessible(true);
                method.invoke(activity, new Object[]{null});
                return true;
            }
        } catch (Throwable t) {
            return false;
        }
    }
}
