package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SwipeBackHelper 3.1.x (com.jude:swipebackhelper): keeps one SwipeBackPage per
 * live activity, in the order they were created, so a page knows the one beneath it.
 */
public class SwipeBackHelper {

    private static final List<SwipeBackPage> sPages = new ArrayList<>();

    private SwipeBackHelper() {
    }

    /** Call from Activity.onCreate: makes the activity's page. */
    public static void onCreate(Activity activity) {
        if (findPage(activity) == null) {
            sPages.add(new SwipeBackPage(activity));
        }
    }

    /** Call from Activity.onPostCreate: puts the swipe layout around the activity's content. */
    public static void onPostCreate(Activity activity) {
        SwipeBackPage page = findPage(activity);
        if (page != null) {
            page.onPostCreate();
        }
    }

    /** Call from Activity.onDestroy: forgets the activity's page. */
    public static void onDestroy(Activity activity) {
        SwipeBackPage page = findPage(activity);
        if (page != null) {
            page.onDestroy();
            sPages.remove(page);
        }
    }

    /** The activity's page, or null when onCreate was not called for it. */
    public static SwipeBackPage getCurrentPage(Activity activity) {
        return findPage(activity);
    }

    /** The page created just before the given one (the screen beneath it), or null. */
    static SwipeBackPage getPrePage(SwipeBackPage page) {
        int index = sPages.indexOf(page);
        return index > 0 ? sPages.get(index - 1) : null;
    }

    private static SwipeBackPage findPage(Activity activity) {
        for (SwipeBackPage page : sPages) {
            if (page.mActivity == activity) {
                return page;
            }
        }
        return null;
    }
}
