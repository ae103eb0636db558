/*
 * A popup with two ordering choices, by hot or by new, that is positioned against an anchor view
 * and reports the choice to a callback. show stores the callback, places the popup through
 * calculatePopWindowPos with a shift to the anchor's right edge and a small lift, and then
 * highlights the item named by the type argument. A click dismisses the popup, moves the highlight
 * and passes a string resource's text to the callback.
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

public class HotNewSortWindow extends BasePopupWindow{
    /**
     * Keys read by show to choose the highlighted item; the callback receives resource strings
     * instead.
     */
    public final static String TYPE_HOT = "hot";
    public final static String TYPE_NEW = "new";

    @BindView(R.id.tv_by_hot)
    TextView tv_by_hot;

    @BindView(R.id.tv_by_new)
    TextView tv_by_new;

    /**
     * Replaced on every show; while it is null, a click only dismisses the popup.
     */
    private OnHotNewSortSelectCallback mOnHotNewSortSelectCallback;
    private Context mContext;

    public HotNewSortWindow(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init() {
        // Inflated without a parent, so the width and height are set explicitly below.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_hot_new_sort, null);

        ButterKnife.bind(this, mContentView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(null);

        setOutsideTouchable(true);
        setFocusable(true);

        setContentView(mContentView);
    }

    @OnClick({R.id.tv_by_hot, R.id.tv_by_new})
    public void onClick(View view) {
        dismiss();

        if (null != mOnHotNewSortSelectCallback) {
            resetSelect();
            switch (view.getId()) {
                case R.id.tv_by_hot:
                    // The value passed is a string resource's text, which can differ per locale
                    // and does not equal TYPE_HOT or TYPE_NEW.
                    mOnHotNewSortSelectCallback.onSelect(mContext.getResources().getString(R.string.comment_by_hot));
                    tv_by_hot.setSelected(true);
                    break;
                case R.id.tv_by_new:
                    mOnHotNewSortSelectCallback.onSelect(mContext.getResources().getString(R.string.comment_by_new));
                    tv_by_new.setSelected(true);
                    break;
            }
        }
    }

    private void resetSelect() {
        tv_by_new.setSelected(false);
        tv_by_hot.setSelected(false);
    }

    @Override
    public int[] calculatePopWindowPos(View anchorView, View contentView) {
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
        // The preceding measure(0, 0) uses UNSPECIFIED specs, so this is the content's natural
        // height.
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = UIUtils.dpToPx(100);

        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);

        if (isNeedShowUp) {
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] - windowHeight;

            // Each direction has its own background, and the larger padding sits on the side
            // facing away from the anchor.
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

    public void show(View anchor, String type, OnHotNewSortSelectCallback callback) {
        mOnHotNewSortSelectCallback = callback;

        int[] windowPos = calculatePopWindowPos(anchor, mContentView);
        // Subtracts the gap between the screen width and the anchor's getRight() so the popup
        // lines up with the anchor's right side, then raises it by 10 dp.
        int i = UIUtils.getScreenWidth() - anchor.getRight();
        windowPos[0] = windowPos[0] - i;
        windowPos[1] -= UIUtils.dpToPx(10);
        showAtLocation(anchor, Gravity.START | Gravity.TOP, windowPos[0], windowPos[1]);

        // The highlight is cleared after showing; a type that matches neither constant, including
        // null, leaves nothing highlighted.
        resetSelect();
        if (TextUtils.equals(TYPE_NEW, type)) {
            tv_by_new.setSelected(true);
        } else if (TextUtils.equals(TYPE_HOT, type)){
            tv_by_hot.setSelected(true);
        }
    }

    public interface OnHotNewSortSelectCallback {
        void onSelect(String type);
    }
}
