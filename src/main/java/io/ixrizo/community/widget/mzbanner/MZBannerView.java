/*
 * Wraps a ViewPager and a row of dot views in a RelativeLayout. setPages copies the items and
 * installs an adapter whose page count, with more than one item, is 1000 rounds of them, starting
 * in the middle; page p shows item p % size. A Handler runnable moves one page every 3 seconds
 * while mIsPlaying is set and reposts itself. start, pause, touches and attach or detach add or
 * remove that posting, and each page change selects the dot at position % dot count.
 */
package io.ixrizo.community.widget.mzbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.mzbanner.holder.MZHolderCreator;
import io.ixrizo.community.widget.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging banner: one page per data item, built by the holders of an MZHolderCreator, the current
 * page taking 80% of the width with its neighbours showing at the sides. With more than one page
 * it loops and turns by itself every few seconds while playing (start / pause); a finger on it
 * holds the turning. Page dots at the bottom can be hidden.
 */
public class MZBannerView extends RelativeLayout {
    /**
     * Delay between turns, and after a finger lifts.
     */
    private static final long DELAY_MILLIS = 3000;
    /** Loop length multiplier: the pager counts this many rounds of the pages. */
    private static final int LOOP_ROUNDS = 1000;

    private final ViewPager mViewPager;
    private final LinearLayout mIndicatorContainer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Object> mDatas = new ArrayList<>();
    private MZHolderCreator<? extends MZViewHolder> mHolderCreator;
    /**
     * Kept through detach, so onAttachedToWindow can resume turning.
     */
    private boolean mIsPlaying;
    private boolean mIndicatorVisible = true;

    /**
     * The chain of posts ends once playing stops or the items shrink to one.
     */
    private final Runnable mTurnRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsPlaying && mDatas.size() > 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                mHandler.postDelayed(this, DELAY_MILLIS);
            }
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // The side padding set in onSizeChanged, with clipping off here and on the banner, lets
        // neighbouring pages draw in that padding. Two pages on each side stay built.
        mViewPager.setClipToPadding(false);
        mViewPager.setPageMargin((int) (8 * getResources().getDisplayMetrics().density));
        mViewPager.setOffscreenPageLimit(2);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClipChildren(false);

        mIndicatorContainer = new LinearLayout(context);
        mIndicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        mIndicatorContainer.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = (int) (6 * getResources().getDisplayMetrics().density);
        addView(mIndicatorContainer, lp);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width 1080 gives 108 px each side, leaving 864 px, 80%, for the current page.
        int side = (int) (w * 0.1f);
        mViewPager.setPadding(side, 0, side, 0);
    }

    /**
     * Replaces the pages: one per item, each view made by a new holder from the creator and bound
     * to the item.
     */
    public void setPages(List<?> datas, MZHolderCreator<? extends MZViewHolder> holderCreator) {
        // The items are copied into this view's list; null gives no pages.
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        mHolderCreator = holderCreator;
        // A new adapter makes the pager rebuild every page.
        mViewPager.setAdapter(new BannerPagerAdapter());
        if (mDatas.size() > 1) {
            // Start in the middle of the loop so it can be swiped both ways.
            int middle = mDatas.size() * (LOOP_ROUNDS / 2);
            mViewPager.setCurrentItem(middle, false);
        }
        // Selection events from setCurrentItem came before the dots existed, so the dot is set
        // again here.
        buildIndicator();
        updateIndicator(mViewPager.getCurrentItem());
        // Restarts the timer so the first turn comes a full delay after the new pages.
        if (mIsPlaying) {
            start();
        }
    }

    public void setIndicatorVisible(boolean visible) {
        mIndicatorVisible = visible;
        // buildIndicator reapplies this flag when pages are replaced.
        mIndicatorContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isPlay() {
        return mIsPlaying;
    }

    /** Starts turning the pages by themselves. */
    public void start() {
        mIsPlaying = true;
        // Removing first keeps a single pending turn however often start is called.
        mHandler.removeCallbacks(mTurnRunnable);
        mHandler.postDelayed(mTurnRunnable, DELAY_MILLIS);
    }

    /** Stops the turning; start resumes it. */
    public void pause() {
        mIsPlaying = false;
        mHandler.removeCallbacks(mTurnRunnable);
    }

    /** Stops for good (the screen is going away). */
    public void destory() {
        // mIsPlaying ends false, so a later attach does not restart turning.
        pause();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only while playing: a finger down cancels the pending turn, and up or cancel schedules a
        // fresh full delay. The event still reaches the pager, so swipes work.
        if (mIsPlaying) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mHandler.removeCallbacks(mTurnRunnable);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mHandler.removeCallbacks(mTurnRunnable);
                mHandler.postDelayed(mTurnRunnable, DELAY_MILLIS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is kept, so onAttachedToWindow resumes.
        mHandler.removeCallbacks(mTurnRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsPlaying) {
            start();
        }
    }

    private void buildIndicator() {
        mIndicatorContainer.removeAllViews();
        // No dots for zero or one item; updateIndicator then finds none and returns.
        if (mDatas.size() <= 1) {
            return;
        }
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        int margin = size / 2;
        for (int i = 0; i < mDatas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.feature_banner_indicator_selector);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            mIndicatorContainer.addView(dot, lp);
        }
        mIndicatorContainer.setVisibility(mIndicatorVisible ? VISIBLE : GONE);
    }

    private void updateIndicator(int position) {
        int count = mIndicatorContainer.getChildCount();
        if (count == 0) {
            return;
        }
        // Page 2503 with 5 dots selects dot 3.
        int real = position % count;
        for (int i = 0; i < count; i++) {
            mIndicatorContainer.getChildAt(i).setSelected(i == real);
        }
    }

    /** Pages of the loop; page p shows item p % size. */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Zero items give 0 pages, one item 1 page with no loop.
            return mDatas.size() > 1 ? mDatas.size() * LOOP_ROUNDS : mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new holder and view; destroyItem removes the view and nothing is
            // reused. With no items the count is 0, so this is not reached.
            int real = position % mDatas.size();
            MZViewHolder holder = mHolderCreator.createViewHolder();
            View view = holder.createView(container.getContext());
            holder.onBind(container.getContext(), real, mDatas.get(real));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
