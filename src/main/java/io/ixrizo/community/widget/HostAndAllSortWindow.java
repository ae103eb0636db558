/*
 * A popup with two choices, the only-see-host view or all comments, that is positioned against an
 * anchor view and reports the choice to a callback. show stores the callback, computes the
 * position with calculatePopWindowPos, shifts it to the anchor's right edge and raises it. It then
 * highlights the item that matches the type passed in. A click dismisses the popup, moves the
 * highlight and hands the callback a string resource's text.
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

public class HostAndAllSortWindow extends BasePopupWindow{
    /**
     * Keys accepted by show to choose the highlighted item; these are not the values passed to the
     * callback.
     */
    public final static String TYPE_ALL = "all";
    public final static String TYPE_HOST = "host";


    @BindView(R.id.tv_only_see_host)
    TextView tv_only_see_host;

    @BindView(R.id.tv_all)
    TextView tv_all;

    /**
     * Replaced on every show; while it is null, a click only dismisses the popup.
     */
    private OnHostAllSortSelectCallback mOnHostAllSortSelectCallback;
    private Context mContext;

    public HostAndAllSortWindow(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init() {
        // Inflated without a parent, so the window's width and height are set explicitly below.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_host_all_sort, null);

        ButterKnife.bind(this, mContentView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(null);

        setOutsideTouchable(true);
        setFocusable(true);

        setContentView(mContentView);
    }

    @OnClick({R.id.tv_only_see_host, R.id.tv_all})
    public void onClick(View view) {
        dismiss();

        if (null != mOnHostAllSortSelectCallback) {
            resetSelect();
            switch (view.getId()) {
                case R.id.tv_only_see_host:
                    // The callback receives the text of a string resource, so the value depends on
                    // the app's resources and locale rather than on TYPE_ALL or TYPE_HOST.
                    mOnHostAllSortSelectCallback.onSelect(mContext.getResources().getString(R.string.comment_only_see_host));
                    tv_only_see_host.setSelected(true);
                    break;
                case R.id.tv_all:
                    mOnHostAllSortSelectCallback.onSelect(mContext.getResources().getString(R.string.comment_all));
                    tv_all.setSelected(true);
                    break;
            }
        }
    }

    private void resetSelect() {
        tv_all.setSelected(false);
        tv_only_see_host.setSelected(false);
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

            // The upward and downward directions use different backgrounds and swap the larger
            // padding between bottom and top.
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

    public void show(View anchor, String type, OnHostAllSortSelectCallback callback) {
        mOnHostAllSortSelectCallback = callback;

        int[] windowPos = calculatePopWindowPos(anchor, mContentView);
        // Aligns the popup with the anchor's right side. Example: if dpToPx(100) is 300, the
        // screen is 1080 px and getRight() is 900, x becomes 1080 - 300 - 180 = 600; y then rises
        // by 10 dp.
        int i = UIUtils.getScreenWidth() - anchor.getRight();
        windowPos[0] = windowPos[0] - i;
        windowPos[1] -= UIUtils.dpToPx(10);
        showAtLocation(anchor, Gravity.START | Gravity.TOP, windowPos[0], windowPos[1]);

        // The highlight is reset after the popup is shown. A type that matches neither constant,
        // including null, leaves both items unhighlighted.
        resetSelect();
        if (TextUtils.equals(TYPE_ALL, type)) {
            tv_all.setSelected(true);
        } else if (TextUtils.equals(TYPE_HOST, type)){
            tv_only_see_host.setSelected(true);
        }
    }

    public interface OnHostAllSortSelectCallback {
        void onSelect(String type);
    }
}
