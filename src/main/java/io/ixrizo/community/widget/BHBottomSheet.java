/*
 * Shows a bottom sheet of tappable options and share targets over the host activity, and reports
 * which item was picked. Each show method first looks for a view with the sheet's id in the root
 * activity's content view. Only when none is found does it attach this instance full-screen and
 * animate the dim layer and panel in. Item views carry integer tags, and clicking one runs the
 * slide-out animation, removes the sheet from the content view, and only then passes the tag to
 * the listener. Touches outside the panel and the static back-press helper dismiss it through the
 * same path.
 */
package io.ixrizo.community.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import skin.support.SkinCompat;

/**
 * A full-screen overlay that is added to and removed from the activity's content view rather than
 * shown as a dialog.
 */
public class BHBottomSheet extends FrameLayout implements View.OnClickListener {

    private Animation mAlphaOutAnimation;
    private Animation mAlphaInAnimation;
    private Animation mBottomOutAnimation;
    private Animation mBottomInAnimation;
    /**
     * The panel that slides in and out; its on-screen rectangle decides whether a touch dismisses
     * the sheet.
     */
    private View mSheetDialog;
    /**
     * Background layer that fades in and out with the alpha animations.
     */
    private View mDimView;
    private Activity mActivity;
    private OnSheetItemClickListener mClickListener;
    private TextView tv_cancel;
    /**
     * Holds the text-only rows built from OptionItem lists.
     */
    private LinearLayout option_container;
    /**
     * Holds the icon-and-label share targets built by the private addItems.
     */
    private LinearLayout share_container;

    private int[] drawablesPic = new int[]{R.drawable.ic_wechat, R.drawable.ic_circle, R.drawable.ic_qq
            , R.drawable.ic_save, R.drawable.ic_share_more};
    private int[] drawables = new int[]{R.drawable.ic_wechat, R.drawable.ic_circle, R.drawable.ic_qq
            , R.drawable.ic_share_more};
    private String[] titlesPic = new String[]{"微信好友", "朋友圈", "QQ", "保存图片", "更多"};
    private String[] titles = new String[]{"微信好友", "朋友圈", "QQ", "更多"};
    private int[] tags = new int[]{101, 102, 103, 105};
    private int[] tagsPic = new int[]{101, 102, 103, 104, 105};

    /**
     * A text row for the option list; tag is handed back to OnSheetItemClickListener when the row
     * is clicked.
     */
    public static class OptionItem {
        public OptionItem(String itemTxt, int tag) {
            this.itemTxt = itemTxt;
            this.tag = tag;
        }

        public String itemTxt;
        public int tag;
    }


    /**
     * The layout is inflated straight into this FrameLayout, and all four animations are loaded
     * once and reused for every show and dismiss.
     */
    public BHBottomSheet(Activity activity, OnSheetItemClickListener l) {
        super(activity);
        mActivity = activity;
        mClickListener = l;
        LayoutInflater.from(activity).inflate(R.layout.dialog_bottom, this);
        mDimView = findViewById(R.id.dim_view);
        mSheetDialog = findViewById(R.id.layout_sheet_dialog);
        option_container = (LinearLayout) findViewById(R.id.option_container);
        share_container = (LinearLayout) findViewById(R.id.share_container);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        // getSheetView finds an attached sheet by this id, so each show method can tell whether
        // one is already on screen.
        setId(R.id.bottom_sheet);
        mBottomInAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.bottom_in);
        mBottomOutAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.bottom_out);
        mAlphaInAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.alpha_in);
        mAlphaOutAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.alpha_out);

        // Cancel dismisses with animation but passes no listener, so the item listener is not
        // called.
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BHBottomSheet.this.dismiss(true, null);
            }
        });
    }

    /**
     * Shows only the option rows; the share row is hidden when this call is the one that attaches
     * the sheet.
     */
    public void showOption() {
        BHBottomSheet überview = BHBottomSheet.getSheetView(mActivity);
        if (überview == null) {
            addThisToRootView();
            share_container.setVisibility(View.GONE);
            mDimView.startAnimation(this.mAlphaInAnimation);
            mSheetDialog.startAnimation(this.mBottomInAnimation);
        }


    }

    /**
     * Same as the two-argument form with the retweet entry included.
     */
    public void showALL(boolean isHasPic){
        showALL(isHasPic,true);
    }

    /**
     * Shows both the option rows and the share row.
     */
    public void showALL(boolean isHasPic,boolean isHasRetweet) {
        BHBottomSheet überview = BHBottomSheet.getSheetView(mActivity);
        if (überview == null) {
            addThisToRootView();
            mDimView.startAnimation(this.mAlphaInAnimation);
            mSheetDialog.startAnimation(this.mBottomInAnimation);
        }
        addItems(isHasPic,isHasRetweet);
    }


    /**
     * Shows only the share row, hiding the option rows when this call attaches the sheet.
     */
    public void showShare(boolean isHasPic,boolean isHasRetweet) {
        BHBottomSheet überview = BHBottomSheet.getSheetView(mActivity);
        if (überview == null) {
            addThisToRootView();
            option_container.setVisibility(View.GONE);
            mDimView.startAnimation(this.mAlphaInAnimation);
            mSheetDialog.startAnimation(this.mBottomInAnimation);
        }
        addItems(isHasPic,isHasRetweet);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * For the activity's back handling: returns true when a visible sheet was found and its
     * dismissal started, so the caller should not handle back itself.
     */
    public static boolean onBackPressed(Activity activity) {
        BHBottomSheet überview = BHBottomSheet.getSheetView(activity);
        if (überview != null && überview.isShowing()) {
            überview.dismiss(true, null);
            return true;
        }
        return false;
    }

    /**
     * Removes the sheet either at once or after the panel slides out. With animate false, the
     * caller's listener is never called.
     */
    private void dismiss(boolean animate, final Animation.AnimationListener listener) {
        if (animate) {
            // A new wrapper replaces the listener on each call. Removal runs before the caller's
            // onAnimationEnd, so the item callback fires after the sheet has left the view tree.
            this.mBottomOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Set while the exit animation runs so onTouchEvent ignores further presses.
                    animationPerforming = true;
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (listener != null) {
                        listener.onAnimationRepeat(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationPerforming = false;
                    performDismiss();
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }

                }
            });
            this.mDimView.startAnimation(this.mAlphaOutAnimation);
            this.mSheetDialog.startAnimation(this.mBottomOutAnimation);
        } else {
            performDismiss();
        }
    }


    /**
     * Removes from the root activity's content view, the same parent addThisToRootView used.
     */
    private void performDismiss() {
        BHBottomSheet.getRootView(UIUtils.getRootActivity(mActivity))
                .removeView(this);
    }


    /**
     * Returns null when the activity has no content view or no view with the sheet's id is
     * attached.
     */
    private static BHBottomSheet getSheetView(Activity activity) {
        ViewGroup rootView = BHBottomSheet.getRootView(activity);
        if (rootView == null) {
            return null;
        }
        return (BHBottomSheet) rootView.findViewById(R.id.bottom_sheet);
    }

    /**
     * Attaches this view at full width and height to the root activity's content view.
     */
    private void addThisToRootView() {
        Activity rootActivity = UIUtils.getRootActivity(mActivity);
        ViewGroup rootView = getRootView(rootActivity);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        boolean translucentNavigation = SkinCompat.isTranslucentNavigation(rootActivity.getWindow());
        // With a translucent navigation bar, the bottom padding equals the value
        // getVirtualBarHeigh returns, so the panel sits above the bar; otherwise the padding is 0.
        int bottom = translucentNavigation ? SkinCompat.getVirtualBarHeigh(rootActivity) : 0;
        setPadding(0, 0, 0, bottom);
        setLayoutParams(params);
        rootView.addView(this);
    }

    private static ViewGroup getRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Only ACTION_DOWN is examined. A press outside the panel's global visible rectangle dismisses
     * the sheet.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (animationPerforming) {
                // While the exit animation runs, a press does nothing and is not consumed.
                return false;
            }
            Rect rect = new Rect();
            // Raw screen coordinates are used because getGlobalVisibleRect gives the panel's
            // rectangle in screen terms.
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            mSheetDialog.getGlobalVisibleRect(rect);
            if (!rect.contains(rawX, rawY)) {
                dismiss(true, null);
            }
        }
        // Consuming every other event keeps touches from reaching the views under the overlay.
        return true;
    }

    /**
     * Appends one text row per item to the option container in list order, each with the shared
     * click handler.
     */
    public void addItems(List<OptionItem> optionStrings) {
        for (int i = 0; i < optionStrings.size(); i++) {
            OptionItem oi=optionStrings.get(i);
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this.mActivity).inflate(R.layout.layout_option_view, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView tvName = (TextView) layout.findViewById(R.id.tvName);
            // Tag 11 rows get the CR colour.
            if (oi.tag == 11) {
                tvName.setTextColor(getResources().getColor(R.color.CR));
            }
            tvName.setText(oi.itemTxt);
            layout.setTag(oi.tag);
            layout.setOnClickListener(this);
            option_container.addView(layout, lp);
        }
    }

    /**
     * Builds the share targets in a fixed order. For example, isHasRetweet true and isHasPic true
     * give six tags: 106, 101, 102, 103, 104, 105. With both false there are four: 101, 102, 103,
     * 105.
     */
    private void addItems(boolean isHasPic,boolean isHasRetweet) {
        List<String> listText=new ArrayList<>();
        List<Integer> listTag=new ArrayList<>();
        List<Integer> listDrawable=new ArrayList<>();
        if (isHasRetweet){
            listText.add("转发");
            listTag.add(106);
            listDrawable.add(R.drawable.ic_bottom_retweet);
        }
        listText.add("微信好友");
        listTag.add(101);
        listDrawable.add(R.drawable.ic_wechat);
        listText.add("朋友圈");
        listTag.add(102);
        listDrawable.add(R.drawable.ic_circle);
        listText.add("QQ");
        listTag.add(103);
        listDrawable.add(R.drawable.ic_qq);
        if (isHasPic) {
            listText.add("保存图片");
            listTag.add(104);
            listDrawable.add(R.drawable.ic_save);
        }
        listText.add("更多");
        listTag.add(105);
        listDrawable.add(R.drawable.ic_share_more);

        // Each cell is a fixed fraction of the screen width. On a 1080-pixel screen, 1080 / 4.5
        // gives 240 pixels, so four and a half cells fit across.
        int w = (int) (UIUtils.getScreenWidth() / (4.5f));
        for (int i = 0; i < listText.size(); i++) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this.mActivity).inflate(R.layout.layout_share_view, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ImageView ivIcon = (ImageView) layout.findViewById(R.id.ivIcon);
            TextView tvName = (TextView) layout.findViewById(R.id.tvName);
            ivIcon.setImageResource(listDrawable.get(i));
            tvName.setText(listText.get(i));
            layout.setTag(listTag.get(i));
            layout.setOnClickListener(this);
            share_container.addView(layout, lp);
        }


    }

    /**
     * Handles clicks on both option rows and share cells. The tag is read now because the listener
     * is only called once the exit animation ends.
     */
    @Override
    public void onClick(View v) {
        // The tag is the Integer set by one of the addItems methods.
        final int tag = (int) v.getTag();
        dismiss(true, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mClickListener != null) {
                    mClickListener.onSheetItemClicked(tag);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }


    /**
     * True from the start to the end of the slide-out animation.
     */
    private boolean animationPerforming = false;

    /**
     * Receives the tag of the clicked row or share cell.
     */
    public interface OnSheetItemClickListener {
        void onSheetItemClicked(int tag);
    }
}
