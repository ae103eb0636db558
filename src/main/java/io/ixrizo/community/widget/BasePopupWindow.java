/*
 * Works out where a popup opens next to an anchor view. calculatePopWindowPos measures the content
 * and opens the popup below or above the anchor. It restyles the public mContentView to match and
 * returns the screen coordinates for the caller to show at.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;

public class BasePopupWindow extends PopupWindow {

    /**
     * Must be assigned before calculatePopWindowPos runs, because that method sets its background
     * and padding.
     */
    public View mContentView;

    public BasePopupWindow(Context context) {
        super(context);
    }

    public int[] calculatePopWindowPos(View anchorView, View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = UIUtils.getScreenHeight();
        final int screenWidth = UIUtils.getScreenWidth();
        // 计算contentView的高宽
        contentView.measure(0, 0);
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            // In both branches, x right-aligns the popup to the screen edge.
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] - windowHeight;
            mContentView.setBackgroundResource(R.drawable.ic_flash_sort_bg_top);
            mContentView.setPadding(0, UIUtils.dpToPx(8), 0, UIUtils.dpToPx(12));
        } else {
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] + anchorHeight;
            mContentView.setBackgroundResource(R.drawable.ic_sort_bg);
            mContentView.setPadding(0, UIUtils.dpToPx(12), 0, UIUtils.dpToPx(8));
        }
        return windowPos;
    }

}
