/*
 * Shows a popup below an anchor view for choosing one of four ranking ranges for the market list:
 * top 100, 200, 500 or all. The constructor inflates and binds the layout and highlights top 200.
 * show stores the caller's callback, places the window using calculatePopWindowPos plus two extra
 * offsets, and then resets the highlight from the saved preference. A tap dismisses the window,
 * highlights the tapped item and passes its localized label to the callback. The window never
 * writes the preference that show reads.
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
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.UIUtils;

public class MarketTopSortWindow extends BasePopupWindow {
    @BindView(R.id.tv_top_100)
    TextView tv_top_100;
    @BindView(R.id.tv_top_200)
    TextView tv_top_200;
    @BindView(R.id.tv_top_500)
    TextView tv_top_500;
    @BindView(R.id.tv_all)
    TextView tv_all;
    private Context mContext;

    public MarketTopSortWindow(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init() {
        // mContentView is inherited and must be set here before calculatePopWindowPos, which
        // restyles it.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_market_sort, null);
        ButterKnife.bind(this, mContentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
        setOutsideTouchable(true);
        setFocusable(true);

        setContentView(mContentView);

        // Starting highlight only; show replaces it from the preference each time.
        tv_top_200.setSelected(true);
    }

    @OnClick({R.id.tv_top_100, R.id.tv_top_200, R.id.tv_top_500, R.id.tv_all})
    public void onClick(View view) {
        // The window is dismissed even when no callback is set; in that case the highlight stays
        // as it was.
        dismiss();
        if (mOnMarketSortSelectCallback != null) {
            resetSelect();
            switch (view.getId()) {
                case R.id.tv_top_100:
                    mOnMarketSortSelectCallback.onSelect(mContext.getResources().getString(R.string.market_top_100));
                    tv_top_100.setSelected(true);
                    break;
                case R.id.tv_top_200:
                    mOnMarketSortSelectCallback.onSelect(mContext.getResources().getString(R.string.market_top_200));
                    tv_top_200.setSelected(true);
                    break;
                case R.id.tv_top_500:
                    mOnMarketSortSelectCallback.onSelect(mContext.getResources().getString(R.string.market_top_500));
                    tv_top_500.setSelected(true);
                    break;
                case R.id.tv_all:
                    mOnMarketSortSelectCallback.onSelect(mContext.getResources().getString(R.string.market_all));
                    tv_all.setSelected(true);
                    break;
            }
        }
    }

    /**
     * Returns the popup's top-left corner in screen coordinates: x places a 100dp-wide window
     * flush with the right screen edge, and y is just below the anchor. If dpToPx(100) is 300 on a
     * 1080px screen, x = 780; an anchor whose top is at 200 with height 120 gives y = 320. It also
     * sets the background and padding.
     */
    @Override
    public int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        final int[] windowPos = new int[2];
        final int[] anchorLoc = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = UIUtils.getScreenHeight();
        final int screenWidth = UIUtils.getScreenWidth();
        // measure(0, 0) passes UNSPECIFIED specs so the content reports its natural height; the
        // measured width is not used.
        contentView.measure(0, 0);
        // 计算contentView的高宽
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = UIUtils.dpToPx(100);
        windowPos[0] = screenWidth - windowWidth; //左上角X轴坐标
        windowPos[1] = anchorLoc[1] + anchorHeight;
        // Setting a background can reset padding, so the padding call has to come after it.
        mContentView.setBackgroundResource(R.drawable.ic_sort_bg);
        mContentView.setPadding(0, UIUtils.dpToPx(12), 0, UIUtils.dpToPx(8));

        return windowPos;
    }

    /**
     * 取消选中
     */
    private void resetSelect() {
        tv_top_100.setSelected(false);
        tv_top_200.setSelected(false);
        tv_top_500.setSelected(false);
        tv_all.setSelected(false);
    }

    /**
     * 显示popupWindow
     *
     * @param anchorView 目标view
     */
    public void show(View anchorView, OnMarketSortSelectCallback callback) {
        mOnMarketSortSelectCallback = callback;

        int[] windowPos = calculatePopWindowPos(anchorView, mContentView);

        // Moves the window left by the gap between the anchor's right edge and the screen's right
        // edge, lining up their right edges. With a screen width of 1080 and getRight 1040, x
        // drops from 780 to 740. getRight is relative to the anchor's parent, so this lines up
        // only when that parent starts at the screen's left.
        int xOff = UIUtils.getScreenWidth() - anchorView.getRight();
        windowPos[0] -= xOff;
        // Lifts the window 10dp so it overlaps the bottom of the anchor.
        windowPos[1] -= UIUtils.dpToPx(10);

        this.showAtLocation(anchorView, Gravity.START | Gravity.TOP, windowPos[0], windowPos[1]);

        //初始化选中
        int curRank = AppInstances.getCommonPreference().getInt("key_top_select", 200);
        resetSelect();
        switch (curRank) {
            case 100:
                tv_top_100.setSelected(true);
                break;
            case 200:
                tv_top_200.setSelected(true);
                break;
            case 500:
                tv_top_500.setSelected(true);
                break;
            case Integer.MAX_VALUE:
                tv_all.setSelected(true);
                break;
        }
    }

    /**
     * Replaced on every show call and null until the first one.
     */
    private OnMarketSortSelectCallback mOnMarketSortSelectCallback;

    /**
     * 排序选择回调
     */
    public interface OnMarketSortSelectCallback {

        void onSelect(String name);
    }
}
