/*
 * Contract for applying a color to a window's navigation bar.
 */
package com.android.support.navigationbar;

import android.view.Window;

interface INavigationBar {
    void setNavigationBarColor(Window window, int color);
}
