/*
 * Popup offering "all" and "fine" sort choices, placed at the right edge of the screen next to an
 * anchor view. show stores the callback, gets a position from calculatePopWindowPos, shifts it,
 * displays the popup and marks the option that matches the sort argument. Tapping an option
 * dismisses the popup and, if a callback is set, reports that option's display string and moves
 * the selection mark to it. mContentView is inherited from BasePopupWindow and is built once in
 * init.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.text.TextUtils;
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

public class FineAndAllSortWindow extends BasePopupWindow {

    /**
     * Values accepted by show's sort argument; any other value, including null, leaves both
     * options unmarked.
     */
    public static final String TYPE_ALL = "all";
    public static final String TYPE_FINE = "fine";

    @BindView(R.id.tv_all)
    TextView tv_all;
    @BindView(R.id.tv_fine)
    TextView tv_fine;

    private Context mContext;

    private OnFineAllSortSelectCallback mOnFineAllSortSelectCallback;

    public FineAndAllSortWindow(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        // Inflated without a parent; the popup wraps its content and is focusable and touchable
        // outside.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_fine_all_sort, null);
        ButterKnife.bind(this, mContentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
        setOutsideTouchable(true);
        setFocusable(true);

        setContentView(mContentView);
    }

    @OnClick({R.id.tv_all, R.id.tv_fine})
    public void onClick(View view) {
        // Dismisses first; with no callback set, the selection marks are left unchanged.
        dismiss();
        if (mOnFineAllSortSelectCallback != null) {
            resetSelect();
            switch (view.getId()) {
                case R.id.tv_all:
                    // The callback receives the localized display string, not TYPE_ALL or
                    // TYPE_FINE.
                    mOnFineAllSortSelectCallback.onSelect(mContext.getResources().getString(R.string.comment_all));
                    tv_all.setSelected(true);
                    break;
                case R.id.tv_fine:
                    mOnFineAllSortSelectCallback.onSelect(mContext.getResources().getString(R.string.comment_fine));
                    tv_fine.setSelected(true);
                    break;
            }
        }
    }

    private void resetSelect() {
        tv_all.setSelected(false);
        tv_fine.setSelected(false);
    }

    @Override
    public int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = UIUtils.getScreenHeight();
        final int screenWidth = UIUtils.getScreenWidth();
        // measure(0, 0) passes UNSPECIFIED specs so the popup's natural size is known before it is
        // shown.
        contentView.measure(0, 0);
        // 获取弹窗的高宽值
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            // In both cases x puts the popup's right edge on the screen's right edge; only y,
            // background and padding change with direction.
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] - windowHeight;
            mContentView.setBackgroundResource(R.drawable.ic_flash_sort_bg_top);
            mContentView.setPadding(0, UIUtils.dpToPx(8), 0, UIUtils.dpToPx(12));

        } else {
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] + anchorHeight;
            mContentView.setBackgroundResource(R.drawable.ic_flash_sort_bg);
            mContentView.setPadding(0, UIUtils.dpToPx(12), 0, UIUtils.dpToPx(8));
        }
        return windowPos;
    }


    public void show(View view, final String sort, OnFineAllSortSelectCallback callback) {
        mOnFineAllSortSelectCallback = callback;
        int[] pos = calculatePopWindowPos(view, mContentView);
        // 根据点击的view的pos和view的右侧和屏幕右侧相差多大，来向左转换弹窗的x值
        int diff = UIUtils.getScreenWidth() - view.getRight();
        pos[0] -= diff;
        // Raised 5dp from the computed position.
        pos[1] -= UIUtils.dpToPx(5);
        showAtLocation(view, Gravity.START | Gravity.TOP, pos[0], pos[1]);
        // Clears both marks before marking the current sort, so at most one option is shown as
        // selected.
        resetSelect();
        if (TextUtils.equals(TYPE_ALL, sort)) {
            tv_all.setSelected(true);
        } else if (TextUtils.equals(TYPE_FINE, sort)) {
            tv_fine.setSelected(true);
        }
    }

    public interface OnFineAllSortSelectCallback {
        void onSelect(String sort);
    }
}
