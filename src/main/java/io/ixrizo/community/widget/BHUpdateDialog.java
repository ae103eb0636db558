/*
 * Builds a centered update dialog from a layout with a header image, title, content text, an
 * update button and a close button. The update button runs the caller's click listener and then
 * closes the dialog when it is cancelable. setCancelable(false) hides the close button and blocks
 * back-key cancel. The listeners and cancelable setting are read when clicks happen, so they can
 * be set any time before the user taps. showDialog fills in the texts and then fixes the window
 * size.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class BHUpdateDialog {
    // Join points reported to the analytics click aspect
    private static final JoinPoint.StaticPart UPDATE_CLICK_JOIN_POINT;
    private static final JoinPoint.StaticPart CLOSE_CLICK_JOIN_POINT;

    static {
        Factory factory = new Factory("BHUpdateDialog.java", BHUpdateDialog.class);
        UPDATE_CLICK_JOIN_POINT = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "io.ixrizo.community.widget.BHUpdateDialog$1", "android.view.View", "v", "", "void"), 50);
        CLOSE_CLICK_JOIN_POINT = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "io.ixrizo.community.widget.BHUpdateDialog$2", "android.view.View", "v", "", "void"), 60);
    }

    private Context mContext;
    private AlertDialog dialog;
    private boolean mCancelable = true;
    private View.OnClickListener mOnClickListener;
    private DialogInterface.OnDismissListener mOnDismissListener;

    @BindView(R.id.wiv_title)
    WebImageView wiv_title;

    @BindView(R.id.iv_close)
    ImageView iv_close;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.tv_content)
    TextView tv_content;

    @BindView(R.id.tv_update)
    TextView tv_update;

    public BHUpdateDialog(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);

        dialog = new AlertDialog.Builder(mContext, R.style.DialogStyle).create();
        dialog.setView(dialogView);

        // Fills the @BindView fields from dialogView. The listener and layout code below uses
        // those fields, so this must run first.
        ButterKnife.bind(this, dialogView);

        dialog.setView(dialogView);

        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinPoint point = Factory.makeJP(UPDATE_CLICK_JOIN_POINT, this, this, v);
                try {
                    // With no listener set, tapping update does nothing and the dialog stays open.
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                        // When the dialog is not cancelable, it stays open after the listener
                        // runs, which leaves the user with only the update action.
                        if (mCancelable)
                            dialog.dismiss();
                    }
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinPoint point = Factory.makeJP(CLOSE_CLICK_JOIN_POINT, this, this, v);
                try {
                    dialog.dismiss();
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            }
        });

        // Width is 270dp and height is width times the fixed ratio. For example, 810 px wide at 3x
        // density gives (int)(0.42738095 × 810) = 346 px.
        int width = UIUtils.dpToPx(270);
        float ratio = 0.42738095f;
        int height = (int) (ratio * width);
        // The cast requires the header image's parent in dialog_update to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) wiv_title.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        wiv_title.setLayoutParams(layoutParams);

        wiv_title.setImageResource(R.drawable.ic_update_title);

        // Outside touches never close it. Only the close button, an update tap while cancelable,
        // or back while cancelable do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The field is read at dismiss time, so a listener set after construction is still
                // used.
                if (mOnDismissListener != null)
                    mOnDismissListener.onDismiss(dialogInterface);
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }


    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.mOnDismissListener = dismissListener;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.mOnClickListener = clickListener;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        dialog.setCancelable(cancelable);
        // Turning cancelable back on does not make the close button visible again.
        if (!cancelable) iv_close.setVisibility(View.GONE);
    }


    public void showDialog(String content,String title) {
        tv_content.setText(content);
        // The title parameter is placed after a fixed prefix that ends in "v", so callers pass the
        // bare version text.
        tv_title.setText("发现新版本:v"+title);
        dialog.show();
        // After show(), the window is fixed at 270dp wide, the same width as the header image,
        // centered, with its height following its content.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = UIUtils.dpToPx(270);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.scrollbar_transparent);
    }
}
