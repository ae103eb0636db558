package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.ResultItem;

/**
 * Stand-in for Matisse's Filter: a rule the picker checks before an item may be selected.
 */
public abstract class Filter {

    /** Returns null when the item may be picked, else the message shown to the user. */
    public abstract String filter(Context context, ResultItem item);
}
