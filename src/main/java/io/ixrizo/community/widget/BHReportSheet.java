/*
 * Shows a bottom sheet of text options over the activity's content view, with a dimmed backdrop,
 * and passes the tapped option's label to a listener. Each show method attaches and animates the
 * sheet only if none is attached yet, gathers labels from stored JSON arrays, string resources or
 * the caller, and appends one row per label. A row tap, the cancel button, an outside touch and
 * the static back-press helper all end in dismiss, which plays the exit animation and then
 * detaches the view. Two shared flags keep taps and touches during the exit from starting a second
 * dismissal.
 */
package io.ixrizo.community.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import skin.support.SkinCompat;

/**
 * The sheet covers the whole content area, so it also swallows touches meant for the screen behind
 * it until it is removed.
 */
public class BHReportSheet extends FrameLayout implements View.OnClickListener {

    /**
     * Receives the tapped row's tag, which is the same text the row displays, not a code.
     */
    public interface OnSheetItemClickListener {
        void onSheetItemClicked(String string);
    }

    // Join points reported to the analytics click aspect
    private static final JoinPoint.StaticPart ON_CLICK_JOIN_POINT;
    private static final JoinPoint.StaticPart CANCEL_CLICK_JOIN_POINT;

    static {
        // Both parts are built once. Each click handler makes a join point from one of them and
        // gives it to the analytics aspect in a finally block, so the click is reported even if
        // the handler throws.
        Factory factory = new Factory("BHReportSheet.java", BHReportSheet.class);
        ON_CLICK_JOIN_POINT = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "io.ixrizo.community.widget.BHReportSheet", "android.view.View", "v", "", "void"), 290);
        CANCEL_CLICK_JOIN_POINT = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "io.ixrizo.community.widget.BHReportSheet$1", "android.view.View", "v", "", "void"), 73);
    }

    /**
     * May be null. onClick checks it before calling, so rows still dismiss the sheet without it.
     */
    private OnSheetItemClickListener mClickListener;
    private Activity mActivity;
    private View mDimView;
    private View mSheetDialog;
    /**
     * Rows are only ever appended here. Nothing in this class clears it, so a second show on an
     * attached sheet adds rows below the existing ones.
     */
    private LinearLayout option_container;
    private TextView tv_cancel;

    /**
     * Set by a row tap and cleared when that tap's exit animation ends. While it is set, further
     * row taps and plain dismisses are ignored.
     */
    private boolean isDismissing;

    /**
     * True only while the exit animation runs, from its start callback to its end callback.
     * onTouchEvent declines touches during that time.
     */
    private boolean animationPerforming = false;

    /**
     * An empty result still attaches the sheet, and then it shows only the cancel button.
     */
    public void showPost() {
        final BHReportSheet reportSheet = getSheetView(mActivity);
        if (reportSheet == null) {
            addThisToRootView();
            mDimView.startAnimation(mAlphaInAnimation);
            mSheetDialog.startAnimation(mBottomInAnimation);
        }
        List<String> datas = new ArrayList<>();
        // The preference holds a JSON array of strings. For example, ["Spam","Abuse"] gives two
        // rows in that order. A missing or empty value leaves the list empty.
        String offlineReport = AppInstances.getCommonPreference().getString("key_report_post", null);
        if (!TextUtils.isEmpty(offlineReport)) {
            datas = JSON.parseArray(offlineReport, String.class);
        }
        addItems(datas);
    }

    /**
     * Same as showPost(), but when the post's is_org flag is set it also appends one resource
     * label after the stored ones.
     */
    public void showPost(PostJson postJson) {
        final BHReportSheet reportSheet = getSheetView(mActivity);
        if (reportSheet == null) {
            addThisToRootView();
            mDimView.startAnimation(mAlphaInAnimation);
            mSheetDialog.startAnimation(mBottomInAnimation);
        }
        List<String> datas = new ArrayList<>();
        String offlineReport = AppInstances.getCommonPreference().getString("key_report_post", null);
        if (!TextUtils.isEmpty(offlineReport)) {
            datas = JSON.parseArray(offlineReport, String.class);
        }
        // The extra label is added last, so it appears as the bottom row.
        if (postJson.is_org) {
            Resources resources = mActivity.getResources();
            datas.add(resources.getString(R.string.no_ori));
        }
        addItems(datas);
    }

    /**
     * Reads its labels from the user-report preference key instead of the post one.
     */
    public void showUser() {
        final BHReportSheet reportSheet = getSheetView(mActivity);
        if (reportSheet == null) {
            addThisToRootView();
            mDimView.startAnimation(mAlphaInAnimation);
            mSheetDialog.startAnimation(mBottomInAnimation);
        }
        List<String> datas = new ArrayList<>();
        String offlineReport = AppInstances.getCommonPreference().getString("key_report_user", null);
        if (!TextUtils.isEmpty(offlineReport)) {
            datas = JSON.parseArray(offlineReport, String.class);
        }
        addItems(datas);
    }

    /**
     * Always shows exactly one row, the delete label from resources, with no preference lookup.
     */
    public void showDelete() {
        final BHReportSheet reportSheet = getSheetView(mActivity);
        if (reportSheet == null) {
            addThisToRootView();
            mDimView.startAnimation(mAlphaInAnimation);
            mSheetDialog.startAnimation(mBottomInAnimation);
        }
        List<String> datas = new ArrayList<>();
        Resources resources = mActivity.getResources();
        datas.add(resources.getString(R.string.assets_delete));
        addItems(datas);
    }

    /**
     * Reads its labels from the comment-report preference key.
     */
    public void showComment() {
        final BHReportSheet reportSheet = getSheetView(mActivity);
        if (reportSheet == null) {
            addThisToRootView();
            mDimView.startAnimation(mAlphaInAnimation);
            mSheetDialog.startAnimation(mBottomInAnimation);
        }
        List<String> datas = new ArrayList<>();
        String offlineCommentReport = AppInstances.getCommonPreference().getString("key_report_comment", null);
        if (!TextUtils.isEmpty(offlineCommentReport)) {
            datas = JSON.parseArray(offlineCommentReport, String.class);
        }
        addItems(datas);
    }

    /**
     * Offers the two currency labels and highlights the one matching the app's current market
     * unit.
     */
    public void showCoinUnits() {
        final BHReportSheet reportSheet = getSheetView(mActivity);
        if (reportSheet == null) {
            addThisToRootView();
            mDimView.startAnimation(mAlphaInAnimation);
            mSheetDialog.startAnimation(mBottomInAnimation);
        }

        // Compared against the map's codes, not the labels. The labels come from resources and can
        // differ by locale.
        String unit = AppController.getInstance().getMarketCoinUnit();
        String CNY = mActivity.getResources().getString(R.string.market_cny);
        String USD = mActivity.getResources().getString(R.string.market_usd);
        List<String> datas = new ArrayList<>();
        datas.add(CNY);
        datas.add(USD);
        // Maps each displayed label to its code. For example, if unit is "USD", the USD label's
        // row gets the R.color.CM text color. The listener still receives the label, not the code.
        Map<String, String> map = new HashMap<>();
        map.put(CNY, "CNY");
        map.put(USD, "USD");
        addItems(datas, map, unit);
    }

    public void showPlaceTop(List<String> datas) {
        // Null or empty input returns before anything is attached, so no empty sheet appears.
        if (datas == null || datas.isEmpty()) return;
        final BHReportSheet reportSheet = getSheetView(mActivity);
        if (reportSheet == null) {
            addThisToRootView();
            mDimView.startAnimation(mAlphaInAnimation);
            mSheetDialog.startAnimation(mBottomInAnimation);
        }
        addItems(datas);
    }

    /**
     * Reflects visibility only. Dismissal removes the view rather than hiding it, so a removed
     * sheet is simply not found by getSheetView.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true when it started a dismissal, which tells the caller the back press was
     * consumed.
     */
    public static boolean onBackPressed(Activity activity) {
        final BHReportSheet reportSheet = getSheetView(activity);
        if (reportSheet != null && reportSheet.isShowing()) {
            reportSheet.dismiss(true, null);
            return true;
        }
        return false;
    }

    public BHReportSheet(Activity activity, OnSheetItemClickListener listener) {
        super(activity);
        mActivity = activity;
        mClickListener = listener;
        // Inflated with this as the parent, so the layout's views become children of the sheet and
        // can be found right after.
        LayoutInflater.from(activity).inflate(R.layout.dialog_report_bottom, this);
        mDimView = findViewById(R.id.dim_view);
        mSheetDialog = findViewById(R.id.layout_sheet_dialog);
        option_container = (LinearLayout) findViewById(R.id.option_container);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        // This id is what getSheetView searches for, so it must be set before the sheet is
        // attached.
        setId(R.id.bottom_report_sheet);
        mBottomInAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_in);
        mBottomOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_out);
        mAlphaInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in);
        mAlphaOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);

        // Cancel goes through the plain dismiss. It is ignored while a row tap's dismissal is
        // already running.
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinPoint point = Factory.makeJP(CANCEL_CLICK_JOIN_POINT, this, this, v);
                try {
                    dismiss(true, null);
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            }
        });
    }


    /**
     * Each call replaces the listener on the shared out-animation. The view is removed first, then
     * the caller's onAnimationEnd runs, so by then the sheet is already detached. A plain dismiss
     * while an option's dismiss runs is ignored, so that option still reaches the caller.
     */
    private void dismiss(boolean withAnimation, final Animation.AnimationListener listener) {
        // A row tap passes a listener and so is never blocked here. Only null-listener calls, such
        // as cancel, an outside touch or back, are dropped during it.
        if (isDismissing && listener == null) {
            return;
        }
        if (withAnimation) {
            mBottomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The flag is set when the animation actually starts, not when dismiss is
                    // called.
                    animationPerforming = true;
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The flag is cleared before removal so that a later reuse of this instance
                    // does not start out blocking touches.
                    animationPerforming = false;
                    performDismiss();
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (listener != null) {
                        listener.onAnimationRepeat(animation);
                    }
                }
            });
            // Dim and sheet animate together, but only the sheet animation's end triggers removal.
            mDimView.startAnimation(mAlphaOutAnimation);
            mSheetDialog.startAnimation(mBottomOutAnimation);
        } else {
            // Removes the view at once and touches neither flag, so no callback runs.
            performDismiss();
        }
    }

    private void performDismiss() {
        // Uses the same root activity as addThisToRootView, so it removes the view from the
        // container it was added to.
        getRootView(UIUtils.getRootActivity(mActivity)).removeView(BHReportSheet.this);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event is examined. Returning true for it makes the sheet own the whole
        // gesture, so views underneath get nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (animationPerforming) {
                // Returning false on down means this view declines the gesture, so it receives
                // none of that gesture's later events.
                return false;
            }
            Rect rect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            // The rect covers the option panel only. A down outside it, on the dimmed area,
            // dismisses the sheet, while a down inside it does nothing here.
            mSheetDialog.getGlobalVisibleRect(rect);
            if (!rect.contains(x, y)) {
                dismiss(true, null);
            }
        }
        return true;
    }

    /**
     * Appends one row per label. Each row is tagged with its label and routed to this class's
     * onClick, which reads the tag back.
     */
    public void addItems(List<String> items) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // Inflated without a parent, so the row's layout params are supplied explicitly
                // when it is added.
                LinearLayout passenger_item = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_option_view, null);
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView tvName = (TextView) passenger_item.findViewById(R.id.tvName);
                tvName.setText(items.get(i));
                passenger_item.setTag(items.get(i));
                passenger_item.setOnClickListener(this);
                option_container.addView(passenger_item, para);
            }
        }
    }

    /**
     * Same row building as the single-list addItems, plus coloring. map must be non-null. A label
     * missing from map yields null, which matches text only if text is also null.
     */
    public void addItems(List<String> items, Map<String, String> map, String text) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                LinearLayout passenger_item = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_option_view, null);
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView tvName = (TextView) passenger_item.findViewById(R.id.tvName);
                tvName.setText(items.get(i));
                passenger_item.setTag(items.get(i));
                passenger_item.setOnClickListener(this);
                option_container.addView(passenger_item, para);
                // Rows are added first and recolored afterwards, so the highlight does not depend
                // on the order of the items.
                if (TextUtils.equals(map.get(items.get(i)), text))
                    tvName.setTextColor(mActivity.getResources().getColor(R.color.CM));
            }
        }
    }


    /**
     * Loaded once in the constructor and reused on every show and dismiss. The out-animation's
     * listener is replaced on each dismiss.
     */
    private Animation mBottomInAnimation;
    private Animation mBottomOutAnimation;
    private Animation mAlphaInAnimation;
    private Animation mAlphaOutAnimation;

    /**
     * Using aspectJ to add onclick callback method
     */
    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(ON_CLICK_JOIN_POINT, this, this, v);
        try {
            // The first row tap wins. Later taps are ignored until the exit animation ends and
            // clears the flag.
            if (!isDismissing) {
                isDismissing = true;
                // The tag is read now, because the callback runs later and only needs this
                // captured String.
                final String tag = (String) v.getTag();
                dismiss(true, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isDismissing = false;
                        if (mClickListener != null) {
                            mClickListener.onSheetItemClicked(tag);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        }
    }


    /**
     * Returns whichever view in the content container has the sheet id, or null if the activity
     * has no content view. The view found need not be this instance.
     */
    private static BHReportSheet getSheetView(Activity activity) {
        ViewGroup rootView = getRootView(activity);
        if (rootView == null) {
            return null;
        } else {
            BHReportSheet reportSheetView = (BHReportSheet) rootView.findViewById(R.id.bottom_report_sheet);
            return reportSheetView;
        }
    }

    /**
     * Attaches the sheet to the root activity's content view, sized to fill it.
     */
    private void addThisToRootView() {
        Activity activity = UIUtils.getRootActivity(mActivity);
        ViewGroup rootView = getRootView(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // With a translucent navigation bar, bottom padding equal to the bar's height keeps the
        // options above it. Otherwise no padding is added.
        boolean hasTransBar = SkinCompat.isTranslucentNavigation(activity.getWindow());
        setPadding(0, 0, 0, hasTransBar ? SkinCompat.getVirtualBarHeigh(activity) : 0);
        setLayoutParams(lp);
        rootView.addView(this);
    }

    private static ViewGroup getRootView(Activity context) {     //获取根部局
        return (ViewGroup) context.findViewById(android.R.id.content);
    }

}
