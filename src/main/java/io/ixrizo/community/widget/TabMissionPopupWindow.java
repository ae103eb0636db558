/*
 * Shows a bottom-centred popup with a tip and an airdrop entry. The layout is inflated and bound
 * once in the constructor, while show sets the tip text and click handlers on every call. Tapping
 * the tip or the background dismisses the popup. Tapping the airdrop entry also dismisses it, then
 * sends guests to login and other users to the activity's scheme URI or to the airdrop list.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.json.config.ActivityJson;
import io.ixrizo.community.ui.airdrop.AirDropListActivity;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.utils.OpenActivityUtils;
import io.ixrizo.community.utils.analytics.ReportManager;

import java.lang.reflect.Method;

public class TabMissionPopupWindow extends PopupWindow {

    private int popupWidth;
    private int popupHeight;
    private Context mContext;


    @BindView(R.id.view_airdrop)
    View view_airdrop;
    @BindView(R.id.tv_tip)
    TextView tv_tip;

    public TabMissionPopupWindow(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout
                .layout_pop_tab_mission, null);
        // Binding has to happen before show touches tv_tip or view_airdrop.
        ButterKnife.bind(this, contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
        setFocusable(true);
        // measure(0, 0) passes UNSPECIFIED for both sizes, giving the content's natural
        // wrap-content size.
        contentView.measure(0, 0);
        setContentView(contentView);
        popupHeight = contentView.getMeasuredHeight();
        popupWidth = contentView.getMeasuredWidth();
        try {
            // Uses reflection to call PopupWindow's hidden setTouchModal(false), so touches
            // outside the popup reach the window behind it; if the call fails the error is printed
            // and the popup still works.
            Method m = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            m.setAccessible(true);
            m.invoke(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(View parent, String text, final ActivityJson airdropJson) {
        tv_tip.setText(text);
        tv_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view_airdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Guests are sent to login and go no further.
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(mContext, 6);
                    return;
                }
                if (airdropJson != null) {
                    // An empty scheme opens the airdrop list with the activity title and reports
                    // the click; otherwise the scheme is parsed as a URI and handed to
                    // OpenActivityUtils.
                    if (TextUtils.isEmpty(airdropJson.scheme)) {
                        AirDropListActivity.open(mContext, airdropJson.title);
                        ReportManager.getInstance().clickAirDrop();
                    } else {
                        Uri uri = Uri.parse(airdropJson.scheme);
                        OpenActivityUtils.handleUri(mContext, uri, false);
                    }
                } else {
                    // With no activity data the plain airdrop list opens.
                    AirDropListActivity.open(mContext);
                }
            }
        });

        // Anchored to the bottom centre of the parent's window with zero offset.
        showAtLocation(parent, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
    }
}
