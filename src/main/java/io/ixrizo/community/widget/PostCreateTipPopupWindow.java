/*
 * Tip bubble shown just above an anchor view, with an arrow near its right side. The constructor
 * inflates the layout, binds the arrow and hint views through ButterKnife, and sets up a
 * wrap-content window with no background that is not focusable and is dismissed by outside
 * touches. show optionally sets the hint, moves the arrow, remeasures and places the window.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;

public class PostCreateTipPopupWindow extends PopupWindow {

    private Context mContext;

    private int popupHeight;
    private int popupWidth;

    @BindView(R.id.iv_arrow)
    ImageView iv_arrow;
    @BindView(R.id.tip_hint)
    TextView tip_hint;


    public PostCreateTipPopupWindow(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_post_create, null);
        ButterKnife.bind(this, view);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(null);
        this.setOutsideTouchable(true);
        this.setFocusable(false);
        // measure(0, 0) passes UNSPECIFIED specs to get the natural size for placing it. show
        // measures again, so a longer hint set later updates popupWidth and popupHeight.
        view.measure(0, 0);
        this.setContentView(view);
        popupHeight = view.getMeasuredHeight();
        popupWidth = view.getMeasuredWidth();
    }

    public void show(View v, boolean isOri, String hint) {
        tip_hint.setText(hint);
        show(v, isOri);
    }

    public void show(View v, boolean isOri) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_arrow.getLayoutParams();
        if (isOri) {
            // The arrow's right margin is 90 dp when isOri is true and 10 dp otherwise, moving the
            // arrow away from the bubble's right edge.
            lp.setMargins(0, 0, UIUtils.dpToPx(90), 0);
        } else {
            lp.setMargins(0, 0, UIUtils.dpToPx(10), 0);
        }
        iv_arrow.setLayoutParams(lp);
        View content = getContentView();
        content.measure(0, 0);
        popupHeight = content.getMeasuredHeight();
        popupWidth = content.getMeasuredWidth();
        // showAsDropDown offsets from the anchor's bottom-left. A y offset of minus the anchor
        // height minus the popup height puts the bubble just above the anchor. The x offset puts
        // its right edge 17 dp from the screen's right when the anchor starts at x 0, for example
        // 1080 - 400 - 51 = 629 px at density 3.
        this.showAsDropDown(v, UIUtils.getScreenWidth() - popupWidth - UIUtils.dpToPx(17), -v.getHeight() - popupHeight);
    }
}
