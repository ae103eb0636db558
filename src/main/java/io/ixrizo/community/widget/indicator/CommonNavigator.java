/*
 * Builds a title container and lays the adapter's indicator over it, inside one of three layouts:
 * a vertical ScrollView, a fixed row for adjust mode, or a HorizontalScrollView. After each
 * layout, onLayout records each title's bounds as PositionData, hands them to the indicator and
 * replays the last scroll position. Pager callbacks store that position, drive the indicator,
 * animate the leaving and entering titles, mark the selected one and keep the current title
 * centred. init runs on setAdapter, on attach and on each adapter change notice, and discards all
 * views each time.
 */
package io.ixrizo.community.widget.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The usual navigator: a row of titles from a CommonNavigatorAdapter with its indicator drawn over
 * them. In adjust mode the titles share the width by weight, otherwise the row scrolls and keeps
 * the current title in view; in vertical mode the titles are a scrolling column. Pager scrolling
 * moves the indicator and selection marks the titles; clicks are wired by the adapters.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    /**
     * mObserver is registered on whichever adapter is set here, so its change notices reach init.
     */
    private CommonNavigatorAdapter mAdapter;
    private boolean mAdjustMode;
    private boolean mVertical;
    /**
     * Null in adjust mode, which turns off the centring done by scrollToTitle.
     */
    private ViewGroup mScrollView;
    private LinearLayout mTitleContainer;
    private IPagerIndicator mIndicator;
    private final List<PositionData> mPositionDataList = new ArrayList<>();
    /**
     * Last page from onPageSelected; it survives rebuilds and decides which title init marks.
     */
    private int mSelected;
    /**
     * Last scroll position from onPageScrolled, replayed to the indicator after each layout.
     */
    private int mScrollPosition;
    private float mScrollOffset;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            init();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (mAdapter == adapter) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        init();
    }

    public void setAdjustMode(boolean adjustMode) {
        // Read only by init, so it must be set before setAdapter or attach to take effect; the
        // same holds for setVertical.
        mAdjustMode = adjustMode;
    }

    public void setVertical(boolean vertical) {
        mVertical = vertical;
    }

    /** Builds the titles and the indicator from the adapter. */
    private void init() {
        // The whole view tree, the recorded bounds and the indicator are rebuilt from scratch.
        removeAllViews();
        mPositionDataList.clear();
        mIndicator = null;
        mScrollView = null;
        if (mAdapter == null) {
            return;
        }
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(mVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        if (mVertical) {
            mScrollView = new ScrollView(context);
            mScrollView.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            content.addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (mAdjustMode) {
            content.addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            HorizontalScrollView scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            // fillViewport stretches a row narrower than the navigator to its full width.
            scrollView.setFillViewport(true);
            mScrollView = scrollView;
            scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            content.addView(mTitleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView titleView = mAdapter.getTitleView(context, i);
            // Titles that are not views are skipped and get no child in the container.
            if (!(titleView instanceof View)) {
                continue;
            }
            LinearLayout.LayoutParams lp;
            if (mVertical) {
                lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            } else if (mAdjustMode) {
                // The titles share the width by the adapter's weights.
                lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, mAdapter.getTitleWeight(i));
            } else {
                lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            mTitleContainer.addView((View) titleView, lp);
        }
        if (mSelected >= count) {
            // Pulls a stale selection back into range: selected 5 with 3 titles becomes 2, and
            // with none becomes 0.
            mSelected = Math.max(0, count - 1);
            mScrollPosition = mSelected;
            mScrollOffset = 0;
        }
        // The navigator's own page (from onPageSelected) decides which title is marked.
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            IPagerTitleView title = titleAt(i);
            if (title == null) {
                continue;
            }
            if (i == mSelected) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        mIndicator = mAdapter.getIndicator(context);
        if (mIndicator instanceof View) {
            // Added to the same content frame as the titles, so the indicator shares their
            // coordinates and scrolls with them.
            content.addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mTitleContainer == null || mAdapter == null) {
            return;
        }
        // Bounds are read here because child positions are known only after layout.
        mPositionDataList.clear();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View child = mTitleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.mLeft = child.getLeft();
            data.mTop = child.getTop();
            data.mRight = child.getRight();
            data.mBottom = child.getBottom();
            if (child instanceof IMeasurablePagerTitleView) {
                IMeasurablePagerTitleView measurable = (IMeasurablePagerTitleView) child;
                data.mContentLeft = measurable.getContentLeft();
                data.mContentTop = measurable.getContentTop();
                data.mContentRight = measurable.getContentRight();
                data.mContentBottom = measurable.getContentBottom();
            } else {
                // Without content bounds, the whole title box stands in for its content.
                data.mContentLeft = data.mLeft;
                data.mContentTop = data.mTop;
                data.mContentRight = data.mRight;
                data.mContentBottom = data.mBottom;
            }
            mPositionDataList.add(data);
        }
        if (mIndicator != null) {
            mIndicator.onPositionDataProvide(mPositionDataList);
            // Replays the stored scroll state so the indicator is placed correctly after a rebuild
            // or relayout; the pixel offset is passed as 0.
            mIndicator.onPageScrolled(mScrollPosition, mScrollOffset, 0);
        }
        scrollToTitle(mScrollPosition, mScrollOffset);
    }

    /** Keeps the title at this position (moving towards the next one by offset) centred in a scrolling row. */
    private void scrollToTitle(int position, float offset) {
        if (mScrollView == null || mPositionDataList.isEmpty()) {
            return;
        }
        // The position is clamped into range, and at the last title next equals current, so the
        // target stops moving.
        int current = Math.min(Math.max(position, 0), mPositionDataList.size() - 1);
        int next = Math.min(current + 1, mPositionDataList.size() - 1);
        PositionData a = mPositionDataList.get(current);
        PositionData b = mPositionDataList.get(next);
        if (mVertical) {
            float center = (a.mTop + a.mBottom) / 2f + ((b.mTop + b.mBottom) / 2f - (a.mTop + a.mBottom) / 2f) * offset;
            mScrollView.scrollTo(0, (int) (center - mScrollView.getHeight() / 2f));
        } else {
            // Interpolates between the two centres: 100 and 300 at offset 0.25 give 150, and a 400
            // px wide scroll view then scrolls to -50, which it clamps to 0.
            float center = a.horizontalCenter() + (b.horizontalCenter() - a.horizontalCenter()) * offset;
            mScrollView.scrollTo((int) (center - mScrollView.getWidth() / 2f), 0);
        }
    }

    private IPagerTitleView titleAt(int index) {
        if (mTitleContainer == null || index < 0 || index >= mTitleContainer.getChildCount()) {
            return null;
        }
        View child = mTitleContainer.getChildAt(index);
        return child instanceof IPagerTitleView ? (IPagerTitleView) child : null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        int count = mTitleContainer == null ? 0 : mTitleContainer.getChildCount();
        // Both titles get the same offset fraction, and the direction flag is always passed as
        // true.
        IPagerTitleView leaving = titleAt(position);
        IPagerTitleView entering = titleAt(position + 1);
        if (leaving != null) {
            leaving.onLeave(position, count, positionOffset, true);
        }
        if (entering != null) {
            entering.onEnter(position + 1, count, positionOffset, true);
        }
        scrollToTitle(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        mSelected = position;
        int count = mTitleContainer == null ? 0 : mTitleContainer.getChildCount();
        // Every title is told its state, so the previously selected one is deselected without
        // tracking it.
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = titleAt(i);
            if (title == null) {
                continue;
            }
            if (i == position) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        // Rebuilds when attached, picking up adjust and vertical mode changes made since the last
        // build.
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            // This does not rebuild directly: the adapter's change notice reaches mObserver, which
            // calls init.
            mAdapter.notifyDataSetChanged();
        }
    }
}
