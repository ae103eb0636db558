package com.jude.swipbackhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Stand-in for SwipeBackHelper 3.1.x (com.jude:swipebackhelper): the layout put between an
 * activity's decor view and its content; a drag that starts at the left edge moves the content
 * right, and a far or fast enough drag finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * This stub finishes the page past a fixed 30% of the width, while the library lets the page
     * set that fraction through its close-percent setting.
     */
    private static final float SCROLL_THRESHOLD = 0.3f;
    private static final int SCRIM_ALPHA = 0x99;

    private final SwipeBackPage mPage;
    private final int mBaseTouchSlop;
    private final int mMinFlingVelocity;
    private final Paint mScrimPaint = new Paint();

    private View mContent;
    private boolean mEnable = true;
    private float mEdgePercent = 0.2f;
    private int mTouchSlop;

    private boolean mTracking;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private float mDragStartX;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;
    private boolean mFinishing;

    public SwipeBackLayout(Context context, SwipeBackPage page) {
        super(context);
        mPage = page;
        ViewConfiguration config = ViewConfiguration.get(context);
        mBaseTouchSlop = config.getScaledTouchSlop();
        mTouchSlop = mBaseTouchSlop;
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity() * 8;
        // The scrim here is always black at a fixed strength, unlike the library, whose page takes
        // a scrim colour through its setter.
        mScrimPaint.setColor(Color.BLACK);
        setWillNotDraw(false);
    }

    /** Moves the decor view's child into this layout, which takes its place. */
    void attachToActivity(Activity activity) {
        if (getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (decorChild == null) {
            return;
        }
        // The content carries the window background, so moving it uncovers what lies beneath.
        if (decorChild.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            int background = a.getResourceId(0, 0);
            a.recycle();
            if (background != 0) {
                decorChild.setBackgroundResource(background);
            }
        }
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        decor.removeView(decorChild);
        addView(decorChild);
        mContent = decorChild;
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void setEnableGesture(boolean enable) {
        mEnable = enable;
        if (!enable && mDragging) {
            release(0);
        }
    }

    void setEdgePercent(float percent) {
        mEdgePercent = percent;
    }

    void setSensitivity(float sensitivity) {
        mTouchSlop = sensitivity > 0 ? Math.round(mBaseTouchSlop / sensitivity) : mBaseTouchSlop;
    }

    /** Offset this page takes while the page above it is swiped (relate mode). */
    void setRelateOffset(float offset) {
        if (mContent != null && !mDragging && mAnimator == null) {
            mContent.setTranslationX(offset);
        }
    }

    void cancel() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return false;
        }
        track(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        track(ev);
        return mTracking || mDragging;
    }

    private boolean canSwipe() {
        return mEnable && mContent != null && !mFinishing && mAnimator == null;
    }

    private void track(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTracking = mDownX <= getWidth() * mEdgePercent;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mDragging) {
                    float dx = ev.getX() - mDownX;
                    float dy = Math.abs(ev.getY() - mDownY);
                    if (dx > mTouchSlop && dx > dy) {
                        mDragging = true;
                        mDragStartX = ev.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                        mPage.onSwipeStart();
                    } else if (dy > mTouchSlop && dy > dx) {
                        // a vertical gesture: leave it to the content
                        mTracking = false;
                    }
                }
                if (mDragging) {
                    setOffset(Math.max(0, Math.round(ev.getX() - mDragStartX)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    float velocity = 0;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        mVelocityTracker.computeCurrentVelocity(1000);
                        velocity = mVelocityTracker.getXVelocity();
                    }
                    release(velocity);
                }
                mTracking = false;
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
    }

    private void setOffset(int offset) {
        mContent.setTranslationX(offset);
        invalidate();
        mPage.onSwipe(getWidth() == 0 ? 0 : offset / (float) getWidth());
    }

    /** Finishes the page when dragged far or flung right enough; otherwise slides it back. */
    private void release(float velocity) {
        mDragging = false;
        float offset = mContent.getTranslationX();
        final boolean finish = velocity > mMinFlingVelocity
                || (velocity >= 0 && offset > getWidth() * SCROLL_THRESHOLD);
        mAnimator = ValueAnimator.ofInt(Math.round(offset), finish ? getWidth() : 0);
        mAnimator.setDuration(200);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (mCanceled) {
                    return;
                }
                if (finish) {
                    mFinishing = true;
                    mPage.onSwipeFinish();
                } else {
                    mPage.onSwipeCancel();
                }
            }
        });
        mAnimator.start();
    }

    // ---- drawing ----

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float offset = mContent == null ? 0 : mContent.getTranslationX();
        if (offset > 0 && getWidth() > 0) {
            // darken what the swiped page uncovers, less as the page moves away
            mScrimPaint.setAlpha(Math.round(SCRIM_ALPHA * (1f - offset / getWidth())));
            canvas.drawRect(0, 0, offset, getHeight(), mScrimPaint);
        }
    }
}
