/*
 * Popup menu of five currency units shown below an anchor view near the right edge of the screen.
 * show stores the callback, places the window and marks the current unit as selected. A tap
 * dismisses the window, reports the unit's code string and moves the mark to that unit. Only one
 * unit is marked at a time, because each marking step runs after resetSelect.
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

public class CreatePositionUnitWindow extends BasePopupWindow {

    @BindView(R.id.tv_CNY)
    TextView tv_CNY;
    @BindView(R.id.tv_USD)
    TextView tv_USD;
    @BindView(R.id.tv_BTC)
    TextView tv_BTC;
    @BindView(R.id.tv_ETH)
    TextView tv_ETH;
    @BindView(R.id.tv_USDT)
    TextView tv_USDT;
    private Context mContext;

    private OnSelectCallback mOnMarketSortSelectCallback;

    public CreatePositionUnitWindow(Context mContext) {
        super(mContext);
        this.mContext = mContext;

        init();
    }

    private void init() {
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_position_unit, null);
        ButterKnife.bind(this, mContentView);

        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(null);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setContentView(mContentView);
    }

    @OnClick({R.id.tv_CNY, R.id.tv_USD, R.id.tv_BTC, R.id.tv_ETH, R.id.tv_USDT})
    public void onClick(View view) {
        // The window closes even when no callback is set. The mark moves only when a callback
        // exists, and the callback runs before its item is marked.
        dismiss();

        if (mOnMarketSortSelectCallback != null) {
            resetSelect();
            switch (view.getId()) {
                case R.id.tv_CNY:
                    mOnMarketSortSelectCallback.onSelect("CNY");
                    tv_CNY.setSelected(true);
                    break;

                case R.id.tv_USD:
                    mOnMarketSortSelectCallback.onSelect("USD");
                    tv_USD.setSelected(true);
                    break;

                case R.id.tv_BTC:
                    mOnMarketSortSelectCallback.onSelect("BTC");
                    tv_BTC.setSelected(true);
                    break;

                case R.id.tv_ETH:
                    mOnMarketSortSelectCallback.onSelect("ETH");
                    tv_ETH.setSelected(true);
                    break;

                case R.id.tv_USDT:
                    mOnMarketSortSelectCallback.onSelect("USDT");
                    tv_USDT.setSelected(true);
                    break;
            }
        }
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
        final int screenWidth  = UIUtils.getScreenWidth();
        contentView.measure(0, 0);
        // 计算contentView的高宽
        final int windowHeight = contentView.getMeasuredHeight(); //实际是popwindow内容高度
        final int windowWidth  = UIUtils.dpToPx(100);              //实际是popwindow内容宽度

            mContentView.setBackgroundResource(R.drawable.ic_sort_bg);
            mContentView.setPadding(0, UIUtils.dpToPx(12), 0, UIUtils.dpToPx(8));

            // popWindow居右对齐
            windowPos[0] = (screenWidth) - windowWidth;
            windowPos[1] = anchorLoc[1] + anchorHeight;

        return windowPos;
    }

    private void resetSelect() {
        tv_CNY.setSelected(false);
        tv_USD.setSelected(false);
        tv_BTC.setSelected(false);
        tv_ETH.setSelected(false);
        tv_USDT.setSelected(false);
    }

    public void show(View view, OnSelectCallback callback, String curSymbol) {
        this.mOnMarketSortSelectCallback = callback;
        int[] location = calculatePopWindowPos(view, mContentView);
        // 需要比较列表item距离右边的margin
        int right = UIUtils.getScreenWidth() - view.getRight();
        location[0] -= right;
        location[1] -= UIUtils.dpToPx(10);

        this.showAtLocation(view, Gravity.START | Gravity.TOP, location[0], location[1]);
        resetSelect();
        // curSymbol must not be null, because a switch on a null String throws
        // NullPointerException. A code not in the list leaves no item marked.
        switch (curSymbol) {
            case "CNY":
                tv_CNY.setSelected(true);
                break;

            case "USD":
                tv_USD.setSelected(true);
                break;

            case "BTC":
                tv_BTC.setSelected(true);
                break;

            case "ETH":
                tv_ETH.setSelected(true);
                break;

            case "USDT":
                tv_USDT.setSelected(true);
                break;
        }
    }

    /**
     * Receives the chosen unit as one of the five code strings passed in onClick.
     */
    public interface OnSelectCallback {
        void onSelect(String symbol);
    }
}
