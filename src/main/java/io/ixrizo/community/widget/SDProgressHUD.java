/*
 * Shows a full-screen loading overlay, with a spinning image and an optional message, inside an
 * activity's content view. The static methods find the overlay by its fixed id
 * R.id.view_progress_hub under android.R.id.content, so through them each activity holds at most
 * one. Showing it again only updates the message, and dismiss stops the spin and removes the view.
 * Because onTouchEvent consumes every touch, views underneath get no taps while it is shown.
 */
package io.ixrizo.community.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;

public class SDProgressHUD extends FrameLayout {

    private TextView textMessage;
    private ImageView imageProgress;
    private RotateAnimation animation;

    /**
     * Reached only through showProgressHUB; disableBg removes the background of the inner
     * viewProgressHub panel.
     */
    private SDProgressHUD(Context context, boolean disableBg) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_sd_progress_hud, this, true);
        textMessage = (TextView) findViewById(R.id.textProgress);
        imageProgress = (ImageView) findViewById(R.id.imageProgress);
        if (disableBg) {
            findViewById(R.id.viewProgressHub).setBackgroundResource(0);
        }
        buildAni();
    }

    private void buildAni() {
        // One full turn about the image's own centre every 1.5 s, at constant speed, repeating
        // until dismiss calls clearAnimation.
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setInterpolator(new LinearInterpolator());// 设置当前的插值器
        animation.setDuration(1500);// 设置执行时间
        animation.setRepeatCount(Animation.INFINITE);
    }

    public static SDProgressHUD showProgressHUB(Activity activity) {
        return showProgressHUB(activity, null, false);
    }

    public static SDProgressHUD showProgressHUB(Activity activity, String message) {
        return showProgressHUB(activity, message, false);
    }

    public static SDProgressHUD showProgressHUB(Activity activity, boolean disableBg) {
        return showProgressHUB(activity, null, disableBg);
    }

    private static SDProgressHUD showProgressHUB(Activity activity, String message, boolean disableBg) {
        // Uses the root activity from UIUtils.getRootActivity, the same one dismiss and
        // updateMessage resolve, so all of them look in the same content view.
        activity = UIUtils.getRootActivity(activity);
        SDProgressHUD hud = (SDProgressHUD) getActivityHubView(activity);

        // An overlay that is already present is reused; disableBg has no effect in that case.
        if (null != hud) {
            hud.updateMessage(message);
        } else {
            hud = new SDProgressHUD(activity, disableBg);
            hud.updateMessage(message);

            ViewGroup containtView = getActivityRootView(activity);
            FrameLayout.LayoutParams hubParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            hubParams.gravity = Gravity.CENTER;
            // The id is set before the view is added so that later lookups by id find this
            // overlay.
            hud.setId(R.id.view_progress_hub);
            containtView.addView(hud);
            hud.show();
        }
        return hud;
    }

    private static View getActivityHubView(Activity activity) {
        ViewGroup containtView = (ViewGroup) activity.findViewById(android.R.id.content);
        return containtView.findViewById(R.id.view_progress_hub);
    }

    private static ViewGroup getActivityRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public static boolean isShowing(Activity activity) {
        return null != getActivityHubView(activity);
    }

    public static void dismiss(Activity activity) {
        // Returns at once for a null or finishing activity; only dismiss makes this check.
        if (null == activity || activity.isFinishing()) {
            return;
        }
        activity = UIUtils.getRootActivity(activity);
        SDProgressHUD hud = (SDProgressHUD) getActivityHubView(activity);

        if (null != hud) {
            hud.dismiss();
            // The animation is cleared before the view is removed from the content view.
            getActivityRootView(activity).removeView(hud);
        }
    }

    public static void updateMessage(Activity activity, String message) {
        SDProgressHUD hud = (SDProgressHUD) getActivityHubView(UIUtils.getRootActivity(activity));
        if (null != hud) {
            hud.updateMessage(message);
        }
    }

    private void updateMessage(String message) {
        // A null or empty message hides the text view instead of showing blank text.
        if (TextUtils.isEmpty(message)) {
            textMessage.setVisibility(GONE);
        } else {
            textMessage.setVisibility(VISIBLE);
            textMessage.setText(message);
        }
    }

    private void show() {
        imageProgress.startAnimation(animation);
    }

    private void dismiss() {
        imageProgress.clearAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }


}
