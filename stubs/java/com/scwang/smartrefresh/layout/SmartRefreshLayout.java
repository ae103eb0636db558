package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.0.x: wraps one content view; pulling down where the content
 * can't scroll up refreshes through a header, pulling up where it can't scroll down loads more
 * through a footer. Children that are a RefreshHeader or RefreshFooter are used as such; the
 * classic ones are added when the layout has none.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int ANIMATION_DURATION = 250;
    /** Finger travel is damped by this factor. */
    private static final float DRAG_RATE = 0.5f;

    private View mContent;
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;

    private RefreshState mState = RefreshState.None;
    /** How far the content is moved: positive shows the header, negative the footer. */
    private int mSpinner;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = false;
    private boolean mManualLoadmore = false;
    private boolean mEnableOverScrollDrag = true;
    private boolean mLoadmoreFinished = false;

    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;

    private final int mTouchSlop;
    private float mTouchX;
    private float mTouchY;
    /** 0 when not dragging, 1 pulling down, -1 pulling up. */
    private int mDragDirection;
    /** True when the drag only moves the content (refresh or load-more is off). */
    private boolean mOverScrollOnly;

    private ValueAnimator mAnimator;
    private Runnable mPendingReset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipToPadding(false);
    }

    // ---- children ----

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupChildren();
    }

    /** Sorts the children into header, footer and content, adding the classic header/footer. */
    private void setupChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && mHeader == null) {
                mHeader = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter && mFooter == null) {
                mFooter = (RefreshFooter) child;
            } else if (mContent == null && child != viewOf(mHeader) && child != viewOf(mFooter)) {
                mContent = child;
            }
        }
        if (mHeader == null) {
            mHeader = new ClassicsHeader(getContext());
            addView(mHeader.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (mFooter == null) {
            mFooter = new ClassicsFooter(getContext());
            addView(mFooter.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mFooter.setLoadmoreFinished(mLoadmoreFinished);
        updateVisibility();
    }

    private static View viewOf(Object part) {
        if (part instanceof RefreshHeader) {
            return ((RefreshHeader) part).getView();
        }
        if (part instanceof RefreshFooter) {
            return ((RefreshFooter) part).getView();
        }
        return null;
    }

    private void updateVisibility() {
        if (mHeader != null) {
            mHeader.getView().setVisibility(mEnableRefresh ? VISIBLE : INVISIBLE);
        }
        if (mFooter != null) {
            mFooter.getView().setVisibility(mEnableLoadmore ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mContent == null || mHeader == null) {
            setupChildren();
        }
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == mContent) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                width += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                height += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            } else {
                // header, footer (and any extra child) take the width and their own height
                LayoutParams lp = child.getLayoutParams();
                int childWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                        getPaddingLeft() + getPaddingRight(), lp.width);
                int childHeightSpec = lp.height >= 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
        setMeasuredDimension(
                resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        View header = viewOf(mHeader);
        View footer = viewOf(mFooter);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (child == mContent) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cl = left + lp.leftMargin;
                int ct = top + lp.topMargin;
                child.layout(cl, ct, cl + w, ct + h);
            } else if (child == header) {
                child.layout(left, top - h, left + w, top);
            } else if (child == footer) {
                child.layout(left, bottom, left + w, bottom + h);
            } else {
                child.layout(left, top, left + w, top + h);
            }
        }
        moveSpinner(mSpinner);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    // ---- touch ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!isEnabled() || mContent == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = e.getX();
                mTouchY = e.getY();
                mDragDirection = 0;
                super.dispatchTouchEvent(e);
                // Keep receiving the gesture even when no child takes it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragDirection == 0) {
                    float dx = e.getX() - mTouchX;
                    float dy = e.getY() - mTouchY;
                    if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx) || !startDrag(dy > 0 ? 1 : -1)) {
                        return super.dispatchTouchEvent(e);
                    }
                    // Start counting from the slop so the content does not jump.
                    mTouchY += mDragDirection * mTouchSlop;
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                onDrag(e.getY() - mTouchY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragDirection != 0) {
                    mDragDirection = 0;
                    onRelease();
                    return true;
                }
                return super.dispatchTouchEvent(e);
            default:
                if (mDragDirection != 0) {
                    return true;
                }
                return super.dispatchTouchEvent(e);
        }
    }

    /** Decides whether a vertical drag in the given direction moves this layout. */
    private boolean startDrag(int direction) {
        if (mState != RefreshState.None || (mAnimator != null && mAnimator.isRunning())) {
            return false;
        }
        float x = mTouchX - mContent.getLeft() - mContent.getTranslationX();
        float y = mTouchY - mContent.getTop() - mContent.getTranslationY();
        // direction 1 (finger down) needs content that can't scroll up (-1), and the reverse
        if (canScroll(mContent, -direction, x, y)) {
            return false;
        }
        boolean enabled = direction > 0 ? mEnableRefresh : mEnableLoadmore;
        if (!enabled && !mEnableOverScrollDrag) {
            return false;
        }
        mOverScrollOnly = !enabled;
        mDragDirection = direction;
        return true;
    }

    /** True when the view, or a descendant under the point, can scroll vertically that way. */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onDrag(float travel) {
        float damped = travel * DRAG_RATE;
        if (mOverScrollOnly) {
            damped *= 0.6f;
        }
        int spinner = mDragDirection > 0 ? Math.max(0, Math.round(damped)) : Math.min(0, Math.round(damped));
        moveSpinner(spinner);
        if (mOverScrollOnly) {
            return;
        }
        if (mDragDirection > 0) {
            setState(spinner >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else {
            // Load-more starts here only from a pull past the footer, unlike the library's 1.0.x
            // layout, which by default also starts it on its own when the content is scrolled to
            // its end.
            boolean canLoad = !mLoadmoreFinished && -spinner >= footerHeight();
            setState(canLoad ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
    }

    private void onRelease() {
        if (mState == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (mState == RefreshState.ReleaseToLoad) {
            setState(RefreshState.Loading);
            animateSpinner(-footerHeight(), null);
            if (mLoadmoreListener != null) {
                mLoadmoreListener.onLoadmore(this);
            }
        } else {
            animateSpinner(0, new Runnable() {
                @Override
                public void run() {
                    setState(RefreshState.None);
                }
            });
        }
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        animateSpinner(headerHeight(), null);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    // ---- spinner and state ----

    private int headerHeight() {
        int h = mHeader == null ? 0 : mHeader.getView().getMeasuredHeight();
        return h > 0 ? h : Math.round(60 * getResources().getDisplayMetrics().density);
    }

    private int footerHeight() {
        int h = mFooter == null ? 0 : mFooter.getView().getMeasuredHeight();
        return h > 0 ? h : Math.round(60 * getResources().getDisplayMetrics().density);
    }

    private void moveSpinner(int spinner) {
        mSpinner = spinner;
        if (mContent != null) {
            mContent.setTranslationY(spinner);
        }
        if (mHeader != null) {
            mHeader.getView().setTranslationY(spinner);
        }
        if (mFooter != null) {
            mFooter.getView().setTranslationY(spinner);
        }
    }

    private void animateSpinner(int target, final Runnable onEnd) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (mSpinner == target) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofInt(mSpinner, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animator) {
                    mAnimator = null;
                }
                if (!mCanceled && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        boolean toHeader = state == RefreshState.None || state.ordinal() <= RefreshState.RefreshFinish.ordinal();
        boolean toFooter = state == RefreshState.None || state.ordinal() >= RefreshState.PullUpToLoad.ordinal();
        if (toHeader && mHeader != null) {
            mHeader.onStateChanged(this, old, state);
        }
        if (toFooter && mFooter != null) {
            mFooter.onStateChanged(this, old, state);
        }
    }

    /** Shows the result for the header's or footer's time, then slides back to idle. */
    private void finishAfter(int delay) {
        if (mPendingReset != null) {
            removeCallbacks(mPendingReset);
        }
        mPendingReset = new Runnable() {
            @Override
            public void run() {
                mPendingReset = null;
                animateSpinner(0, new Runnable() {
                    @Override
                    public void run() {
                        setState(RefreshState.None);
                    }
                });
            }
        };
        postDelayed(mPendingReset, Math.max(0, delay));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (mPendingReset != null) {
            removeCallbacks(mPendingReset);
            mPendingReset = null;
        }
        moveSpinner(0);
        mDragDirection = 0;
        setState(RefreshState.None);
        super.onDetachedFromWindow();
    }

    // ---- RefreshLayout ----

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        if (mState == RefreshState.Refreshing) {
            int delay = mHeader.onFinish(this, true);
            setState(RefreshState.RefreshFinish);
            finishAfter(delay);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        if (mState == RefreshState.Loading) {
            int delay = mFooter.onFinish(this, true);
            setState(RefreshState.LoadFinish);
            finishAfter(delay);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmoreWithNoMoreData() {
        finishLoadmore();
        mLoadmoreFinished = true;
        if (mFooter != null) {
            mFooter.setLoadmoreFinished(true);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout resetNoMoreData() {
        mLoadmoreFinished = false;
        if (mFooter != null) {
            mFooter.setLoadmoreFinished(false);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
        updateVisibility();
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        mManualLoadmore = true;
        mEnableLoadmore = enable;
        updateVisibility();
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableOverScrollDrag(boolean enable) {
        mEnableOverScrollDrag = enable;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Also turns load-more on, unless setEnableLoadmore has decided it already. */
    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        if (!mManualLoadmore && listener != null) {
            mEnableLoadmore = true;
            updateVisibility();
        }
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (!mEnableRefresh || mState != RefreshState.None) {
            return false;
        }
        setState(RefreshState.PullDownToRefresh);
        // Posted, so that a call made before the first layout knows the header's height.
        post(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.PullDownToRefresh && mDragDirection == 0) {
                    startRefresh();
                }
            }
        });
        return true;
    }
}
