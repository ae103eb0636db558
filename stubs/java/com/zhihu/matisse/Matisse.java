package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Matisse fork's entry point: Matisse.from(activity).choose(...)...forResult(code)
 * opens the picker (com.zhihu.matisse.ui.MatisseActivity), and obtainResult reads what it returned.
 */
public final class Matisse {

    /** Result extra: ArrayList of the chosen ResultItems, in the order they were picked. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    private final WeakReference<Activity> mActivity;

    private Matisse(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** The chosen items of a picker result; an empty list when there are none. */
    public static List<ResultItem> obtainResult(Intent data) {
        List<ResultItem> items = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        return items == null ? new ArrayList<ResultItem>() : items;
    }

    /**
     * Starts a picker for these types. With mediaTypeExclusive images and videos cannot be picked
     * together.
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes, mediaTypeExclusive);
    }

    Activity getActivity() {
        return mActivity.get();
    }
}
