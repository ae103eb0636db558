/*
 * A popup menu with three sort choices (all, up, down) that is placed against an anchor view and
 * reports the chosen code to a callback. show stores the callback, takes a position from
 * calculatePopWindowPos, shifts it to line up with the anchor's right edge and lifts it slightly.
 * The same item views are reused across shows, so the highlight persists between them; it starts
 * on the all item.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;

/**
 * 排序
 */

public class FlashSortPopupWindow extends BasePopupWindow {

    @BindView(R.id.tv_up)
    TextView tv_up;
    @BindView(R.id.tv_down)
    TextView tv_down;
    @BindView(R.id.tv_all)
    TextView tv_all;

    /**
     * Replaced on every show; while it is null, a click only dismisses the popup.
     */
    private OnFlashSortSelectCallback mOnFlashSortSelectCallback;
    private Context mContext;

    public FlashSortPopupWindow(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init() {
        // Inflated without a parent, so the root's layout params are not applied; the window size
        // is set explicitly below.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_flash_sort, null);

        ButterKnife.bind(this, mContentView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(null);

        setOutsideTouchable(true);
        setFocusable(true);

        setContentView(mContentView);

        tv_all.setSelected(true);
    }

    @Override
    public int[] calculatePopWindowPos(View anchorView, View contentView) {
        // Returns screen coordinates for the popup's top-left corner. The popup opens below the
        // anchor unless the space under it is smaller than the popup's measured height. Example: a
        // screen height of 1920 with the anchor at top 1700 and height 100 leaves 120 px below, so
        // a 200 px popup opens upward at y = 1500. In both cases x is the screen width minus 100
        // dp.
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];

        // 获取锚点的位置和高度
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();

        // 获取屏幕的高、宽
        final int screenHeight = UIUtils.getScreenHeight();
        final int screenWidth = UIUtils.getScreenWidth();

        // 计算contentView的大小
        contentView.measure(0, 0);
        // The preceding measure(0, 0) passes UNSPECIFIED specs, so this is the content's natural
        // height.
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = UIUtils.dpToPx(100);

        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);

        if (isNeedShowUp) {
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] - windowHeight;

            // Background and padding are swapped between the two directions: the larger gap sits
            // at the bottom when the popup opens upward and at the top when it opens downward.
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

    @OnClick({R.id.tv_up, R.id.tv_down, R.id.tv_all})
    public void onClick(View view) {
        // Any click dismisses the popup, even without a callback; the highlight only moves when a
        // callback is set.
        dismiss();

        if (null != mOnFlashSortSelectCallback) {
            resetSelect();
            switch (view.getId()) {
                case R.id.tv_up:
                    mOnFlashSortSelectCallback.onSelect(2);
                    tv_up.setSelected(true);
                    break;
                case R.id.tv_down:
                    mOnFlashSortSelectCallback.onSelect(3);
                    tv_down.setSelected(true);
                    break;
                case R.id.tv_all:
                    mOnFlashSortSelectCallback.onSelect(1);
                    tv_all.setSelected(true);
                    break;
            }
        }
    }

    private void resetSelect() {
        tv_all.setSelected(false);
        tv_up.setSelected(false);
        tv_down.setSelected(false);
    }

    public void show(View anchor, OnFlashSortSelectCallback callback) {
        mOnFlashSortSelectCallback = callback;

        int[] windowPos = calculatePopWindowPos(anchor, mContentView);
        // Moves x left by the gap between the screen width and the anchor's getRight(), then
        // raises y by 10 dp. Example: if dpToPx(100) gives 300 on a 1080 px screen and getRight()
        // is 1000, then i is 80 and x becomes 1080 - 300 - 80 = 700.
        int i = UIUtils.getScreenWidth() - anchor.getRight();
        windowPos[0] = windowPos[0] - i;
        windowPos[1] -= UIUtils.dpToPx(10);
        showAtLocation(anchor, Gravity.START | Gravity.TOP, windowPos[0], windowPos[1]);
    }

    public interface OnFlashSortSelectCallback {
        /**
         * @param sortValue 1 全部，2 tv_up，3 tv_down
         */
        void onSelect(int sortValue);
    }
}
