/*
 * Shows a centered, 270dp-wide update prompt that slides up from the bottom when shown and slides
 * off screen before it really closes. showDialog inflates dialog_update, binds its views, fills in
 * the version title and text, then calls show, which sizes the window and starts the enter
 * animation. dismiss is overridden to only start an exit animation, and that animation's end
 * listener posts the real Dialog.dismiss. The isUpdate flag, set by the update and close buttons,
 * picks whether the exit slides up or down, and the caller's dismiss listener is kept apart and
 * called from an internal one.
 */
package io.ixrizo.community.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;

public class CustomUpdateDialog extends Dialog {

    @BindView(R.id.iv_close)
    ImageView iv_close;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.wiv_title)
    WebImageView wiv_title;
    @BindView(R.id.tv_content)
    TextView tv_content;
    @BindView(R.id.tv_update)
    TextView tv_update;

    /**
     * Context used by getContentView to inflate the layout.
     */
    private Context mContext;
    /**
     * Caller's dismiss listener; the framework slot holds the internal listener set in
     * getContentView, which forwards to this one.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * Root of the inflated layout; null until showDialog runs, and while null show skips the enter
     * animation and dismiss does nothing at all.
     */
    private View mContentView;
    private View.OnClickListener mOnClickListener;
    /**
     * When false, the update button forwards its click but leaves the dialog open.
     */
    private boolean mCancelable = true;
    /**
     * True after the update button and false after the close button; it chooses the exit direction
     * and is reset once the dialog is dismissed.
     */
    private boolean isUpdate = false;

    public CustomUpdateDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void show() {
        super.show();
        // Width is a fixed 270dp converted to pixels and height is MATCH_PARENT, with the window
        // centered.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = UIUtils.dpToPx(270);
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.CENTER;
        getWindow().setAttributes(attributes);

        getWindow().setBackgroundDrawableResource(R.drawable.scrollbar_transparent);
        if (mContentView != null) {
            mContentView.startAnimation(getAnimation());
        }
    }

    @Override
    public void dismiss() {
        // super.dismiss is not called here; the dialog only closes when the exit animation ends.
        if (mContentView != null) {
            mContentView.startAnimation(isUpdate ? getExitTopAnimation() : getExitBottomAnimation());
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // Kept out of the framework slot so the internal listener set in getContentView stays in
        // place and calls this one.
        mOnDismissListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * iv_close is bound only by getContentView, so call this after showDialog; passing true does
     * not make a hidden close icon visible again.
     */
    public void setMyCancelable(boolean b) {
        mCancelable = b;
        setCancelable(b);
        if (!b) {
            iv_close.setVisibility(View.GONE);
        }
    }

    public void showDialog(String text, String ver) {
        // Each call inflates and binds a fresh view, replacing the previous content view.
        mContentView = getContentView();
        setContentView(mContentView);

        tv_content.setText(text);
        // The version is appended after a fixed prefix and "v", e.g. ver "2.1.0" ends the title
        // with "v2.1.0".
        tv_title.setText("发现新版本:v" + ver);

        show();
    }

    private View getContentView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
        ButterKnife.bind(this, contentView);

        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before dismiss so the exit slides upward; without a click listener the
                // button does nothing else.
                isUpdate = true;
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(view);
                    if (mCancelable) {
                        dismiss();
                    }
                }
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close always dismisses, sliding downward.
                isUpdate = false;
                dismiss();
            }
        });

        // 标题图高度按宽度的固定比例计算
        float radio = 0.42738095F;
        // Example: if dpToPx(270) returns 810, the image height is (int)(810 * 0.42738095) = 346
        // px.
        int hRealY = (int) (UIUtils.dpToPx(270) * radio);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) wiv_title.getLayoutParams();
        lp.width = UIUtils.dpToPx(270);
        lp.height = hRealY;
        wiv_title.setLayoutParams(lp);

        wiv_title.setImageResource(R.drawable.ic_update_title);

        // Outside taps never close the dialog; the back key still follows setCancelable.
        setCanceledOnTouchOutside(false);

        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs after the real dismissal: plays the exit animation on the decor view,
                // clears isUpdate for the next showing, then notifies the caller.
                getWindow().getDecorView().startAnimation(isUpdate ? getExitTopAnimation()
                        : getExitBottomAnimation());
                isUpdate = false;
                // 回调给调用方对话框已退出
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(dialogInterface);
                }
            }
        });


        // mContentView still holds the previous view here, or null on the first call, so the
        // no-title feature is requested only before the first setContentView, which it must
        // precede.
        if (mContentView == null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        return contentView;
    }

    /**
     * 从底部平移进入的动画*
     */
    public Animation getAnimation() {
        // Slides in from one parent height below its place to its final position over 250 ms.
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation transAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f
        );
        set.addAnimation(transAnimation);
        set.setDuration(250);
        return set;
    }

    private Animation getExitTopAnimation() {
        return getExitAnimation(-1f);
    }

    private Animation getExitBottomAnimation() {
        return getExitAnimation(1f);
    }

    @NonNull
    private Animation getExitAnimation(float i) {
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation transAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, i
        );
        set.addAnimation(transAnimation);
        set.setFillAfter(true);
        set.setDuration(250);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mContentView != null) {
                    // Posting runs the real dismissal after the animation callback returns rather
                    // than inside it.
                    mContentView.post(new Runnable() {
                        @Override
                        public void run() {
                            CustomUpdateDialog.super.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return set;
    }
}
