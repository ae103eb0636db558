package io.ixrizo.community.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;

import java.util.List;

/**
 * Drop-down list of named filters (e.g. the exchange ranking's sort: hot / volume) under an
 * anchor. The checked entry is shown in the main colour; tapping an entry checks it and reports
 * its index through OnMarketFilterCheckCallback.
 */
public class MarketFilterNewsWindow extends BasePopupWindow {
    private final Context mContext;
    private final List<NameFilterJson> mList;
    private final LinearLayout mContainer;
    private OnMarketFilterCheckCallback mCallback;

    /** One entry: an id the caller maps to its own meaning, a label and the checked state. */
    public static class NameFilterJson {
        public int id;
        public String name;
        public boolean isCheck;

        public NameFilterJson(int id, String name, boolean isCheck) {
            this.id = id;
            this.name = name;
            this.isCheck = isCheck;
        }
    }

    public interface OnMarketFilterCheckCallback {
        /** position is the index into the list given to the constructor. */
        void checkItem(int position);
    }

    public MarketFilterNewsWindow(Context context, List<NameFilterJson> list) {
        super(context);
        mContext = context;
        mList = list;
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContentView = mContainer;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
        setOutsideTouchable(true);
        setFocusable(true);
        setContentView(mContainer);
        buildRows();
    }

    public void setOnMarketFilterCheckCallback(OnMarketFilterCheckCallback callback) {
        mCallback = callback;
    }

    private void buildRows() {
        mContainer.removeAllViews();
        for (int i = 0; i < mList.size(); i++) {
            final int position = i;
            NameFilterJson item = mList.get(i);
            TextView row = new TextView(mContext);
            row.setLayoutParams(new LinearLayout.LayoutParams(UIUtils.dpToPx(100), UIUtils.dpToPx(40)));
            row.setGravity(Gravity.CENTER);
            row.setTextSize(14);
            row.setText(item.name);
            row.setTextColor(ContextCompat.getColor(mContext, item.isCheck ? R.color.CM : R.color.CT_2));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < mList.size(); j++) {
                        mList.get(j).isCheck = j == position;
                    }
                    buildRows();
                    if (mCallback != null) {
                        mCallback.checkItem(position);
                    } else {
                        dismiss();
                    }
                }
            });
            mContainer.addView(row);
        }
    }

    /** Shows the list under the anchor (above it when there is no room), right edges aligned. */
    public void showPopupwindow(View anchor) {
        int[] windowPos = calculatePopWindowPos(anchor, mContentView);
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);
        int x = anchorLoc[0] + anchor.getWidth() - mContentView.getMeasuredWidth();
        showAtLocation(anchor, Gravity.START | Gravity.TOP, Math.max(0, x), windowPos[1]);
    }
}
