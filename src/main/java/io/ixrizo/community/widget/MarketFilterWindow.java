/*
 * Lets the user pick one of six market sort orders from radio buttons in a popup that fills the
 * screen below an anchor view. Checking a button sets sort_key and sort_direction, dismisses the
 * window and hands the pair to the callback given to show. show stores the callback, then calls
 * calculatePopWindowPos, which also sets the window height, and then shows the window under the
 * anchor.
 */
package io.ixrizo.community.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;

public class MarketFilterWindow extends BasePopupWindow {
    @BindView(R.id.filter_default)
    RadioButton filter_default;
    @BindView(R.id.filter_price_desc)
    RadioButton filter_price_desc;
    @BindView(R.id.filter_price_asc)
    RadioButton filter_price_asc;
    @BindView(R.id.filter_ups_desc)
    RadioButton filter_ups_desc;
    @BindView(R.id.filter_ups_asc)
    RadioButton filter_ups_asc;
    @BindView(R.id.filter_24h_desc)
    RadioButton filter_24h_desc;
    private OnMarketFilterSelectCallback callback;
    private Context mContext;
    /**
     * These start with the same pair the default branch gives, volume24hour and -1.
     */
    private String sort_key = "volume24hour";
    private int sort_direction = -1;

    public interface OnMarketFilterSelectCallback {
        void onSelect(String sort_key, int sort_direction);
    }

    public MarketFilterWindow(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_market_filter, null);
        ButterKnife.bind(this, mContentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
        setOutsideTouchable(true);
        setFocusable(true);
        setContentView(mContentView);
        // The listeners are bound above, so if this changes the check state, onCheckedChanged runs
        // now; the callback is still null at this point, so nothing is reported.
        filter_default.setChecked(true);
    }

    @OnCheckedChanged({R.id.filter_default,
            R.id.filter_price_desc,
            R.id.filter_price_asc,
            R.id.filter_ups_desc,
            R.id.filter_ups_asc,
            R.id.filter_24h_desc})
    public void onCheckedChanged(CompoundButton button, boolean selected) {
        // Only the newly checked button is handled. The false call for the button being unchecked
        // is ignored, so each choice reports once.
        if (selected) {
            switch (button.getId()) {
                case R.id.filter_price_asc:
                    sort_key = "price";
                    sort_direction = 1;
                    break;
                case R.id.filter_price_desc:
                    sort_key = "price";
                    sort_direction = -1;
                    break;
                case R.id.filter_ups_asc:
                    sort_key = "changepct24hour";
                    sort_direction = 1;
                    break;
                case R.id.filter_ups_desc:
                    sort_key = "changepct24hour";
                    sort_direction = -1;
                    break;
                case R.id.filter_24h_desc:
                    sort_key = "volume24hour";
                    sort_direction = 1;
                    break;
                // Any id not listed above, filter_default included, ends here.
                default:
                    sort_key = "volume24hour";
                    sort_direction = -1;
            }
            // The window is dismissed before the callback runs, so the callback sees it already
            // closed.
            dismiss();
            if (null != callback) {
                callback.onSelect(sort_key, sort_direction);
            }
        }
    }

    /**
     * Tapping the out_window area closes the popup without changing the current sort.
     */
    @OnClick(R.id.out_window)
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        final int screenHeight = UIUtils.getScreenHeight();
        final int screenWidth = UIUtils.getScreenWidth();

        // mContext must be an Activity here, or the cast throws ClassCastException.
        final View decorView = ((Activity) mContext).getWindow().getDecorView();
        final int rootHeight = decorView.getHeight();


        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.EXACTLY);
        final int contentHeight = contentView.getMeasuredHeight();

        final int rightMargin = UIUtils.dpToPx(100);
        windowPos[0] = screenWidth;
        // The y position is the anchor's bottom edge in screen coordinates.
        windowPos[1] = anchorLoc[1] + anchorHeight;
        // The window runs from the anchor's bottom to the bottom of the decor view, so out_window
        // covers the rest of the screen. Example: root 1920, anchor top 200, height 120 gives y
        // 320 and height 1600.
        setHeight(rootHeight - windowPos[1]);
        return windowPos;
    }


    /**
     * The callback has to be stored before any choice can reach it. calculatePopWindowPos runs
     * before showAtLocation, so the height it sets is in force when the window first appears.
     */
    public void show(View view, String type, OnMarketFilterSelectCallback
            callback) {
        this.callback = callback;
        int[] local = calculatePopWindowPos(view, mContentView);
        int right = UIUtils.getScreenWidth() - view.getRight();
        // The window is placed at the left edge, with x 0 and y from the calculation, measured
        // from the top-left corner.
        showAtLocation(view, Gravity.TOP | Gravity.START, 0, local[1]);
    }

}
