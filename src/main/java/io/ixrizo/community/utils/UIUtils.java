package io.ixrizo.community.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import io.ixrizo.community.AppController;

/**
 * Screen and view helpers: unit conversion, screen and bar sizes, the Activity behind a view,
 * showing and hiding the soft keyboard, and cutting text to a number of lines.
 */
public class UIUtils {

    private static Resources resources() {
        Context context = AppController.getAppContext();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    private static DisplayMetrics metrics() {
        return resources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int spToPx(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics()));
    }

    public static int spToPx(int sp) {
        return spToPx((float) sp);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * The Activity a view lives in, found through its context's wrappers; null if there is none.
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The top-most parent of an embedded (child) activity, or the activity itself.
     */
    public static Activity getRootActivity(Activity activity) {
        Activity root = activity;
        while (root != null && root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    /**
     * Status bar height as the window's visible frame shows it; the system dimen when the frame
     * is not laid out yet.
     */
    public static int getStatusHeightByDecor(Activity activity) {
        int height = 0;
        if (activity != null && activity.getWindow() != null) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            height = frame.top;
        }
        if (height <= 0) {
            int id = resources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                height = resources().getDimensionPixelSize(id);
            }
        }
        return height;
    }

    /**
     * Height of the on-screen navigation bar the activity's display shows (the part of the real
     * display below the usable area); 0 when there is none.
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return 0;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }

    public static void showSoftInput(EditText editText, Context context) {
        if (editText == null || context == null) {
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null && activity.getWindow() != null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Lays text out at the given width. If it takes more than maxLines lines, returns (true, the
     * longest start of the text that, followed by tail, still fits in maxLines lines, plus tail);
     * otherwise (false, text). A width or line limit of 0 or less means no limit.
     */
    public static Pair<Boolean, String> truncateText(String text, TextPaint paint, int width, int maxLines,
                                                     String tail) {
        if (text == null) {
            text = "";
        }
        if (tail == null) {
            tail = "";
        }
        if (width <= 0 || maxLines <= 0 || maxLines == Integer.MAX_VALUE
                || lineCount(text, paint, width) <= maxLines) {
            return new Pair<>(false, text);
        }
        // Binary search for the longest prefix that fits together with the tail.
        int lo = 0;
        int hi = text.length();
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            if (lineCount(text.substring(0, mid) + tail, paint, width) <= maxLines) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        // Never split a surrogate pair, and drop line breaks and spaces right before the tail.
        if (lo > 0 && lo < text.length() && Character.isHighSurrogate(text.charAt(lo - 1))) {
            lo--;
        }
        String head = text.substring(0, lo);
        while (head.length() > 0 && Character.isWhitespace(head.charAt(head.length() - 1))) {
            head = head.substring(0, head.length() - 1);
        }
        return new Pair<>(true, head + tail);
    }

    private static int lineCount(String text, TextPaint paint, int width) {
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        return layout.getLineCount();
    }
}
