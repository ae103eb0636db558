/*
 * Hosts one vertical RecyclerView under the swipe-to-refresh gesture and routes two kinds of
 * callbacks to a single OnBHRefreshListener. A pull gesture or autoRefresh() calls onRefresh.
 * Load-more requests come from the HeaderAdapter passed to setAdapter and are forwarded to
 * onLoadMore. The load-more switch is remembered, so it can be set before or after the adapter is
 * attached.
 */
package io.ixrizo.community.ui.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import io.ixrizo.community.R;

public class BHRefreshLayout extends SwipeRefreshLayout {
    /**
     * Null until setAdapter runs. resetNoMoreData and finishLoadmoreWithNoMoreData dereference it
     * without a check, so they need an adapter attached first.
     */
    private HeaderAdapter adapter;
    private RecyclerView recyclerView;
    private OnBHRefreshListener onBHRefreshListener;
    /**
     * Cached so a value chosen before setAdapter still reaches the adapter. setAdapter pushes it
     * on attach, and the default is true.
     */
    private boolean isEnableLoadMore = true;

    public BHRefreshLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public BHRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The list is built in code and added as this layout's child, so the pull gesture tracks its
     * scrolling without any XML child.
     */
    private void init() {
        recyclerView = new RecyclerView(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // 设置Overscroll模式
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        // 让recyclerview获得焦点，子view不获取焦点
        recyclerView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(recyclerView);

        setProgressBackgroundColorSchemeResource(R.color.CB);
        setColorSchemeResources(R.color.CM);

        // The listener field is read when the gesture fires, so setOnBHRefreshListener may be
        // called after construction.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onBHRefreshListener != null) {
                    onBHRefreshListener.onRefresh();
                }
            }
        });
    }

    /**
     * Undoes the FOCUS_BLOCK_DESCENDANTS set in init, so views inside list items can take focus
     * again.
     */
    public void setDescendantFocusability() {
        recyclerView.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * The spinner is hidden 500 ms later, not at once. The runnable is posted to this view, so it
     * runs on the UI thread.
     */
    public void finishRefresh() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        }, 500);
    }

    /**
     * SwipeRefreshLayout does not call its OnRefreshListener when refreshing is set from code. The
     * listener is therefore called directly so a programmatic refresh loads data like a pull does.
     */
    public void autoRefresh() {
        setRefreshing(true);
        if (onBHRefreshListener != null) {
            onBHRefreshListener.onRefresh();
        }
    }

    public void resetNoMoreData() {
        adapter.resetNoMoreData();
    }

    public void finishLoadmore() {
        if (adapter == null) {
            throw new RuntimeException("adapter not null");
        }
    }

    /**
     * Throws if no adapter has been attached, and otherwise hands the error state to the adapter.
     */
    public void finishLoadmoreWithError() {
        if (adapter == null) {
            throw new RuntimeException("adapter not null");
        }
        adapter.finishLoadmoreWithError();
    }

    public void finishLoadmoreWithNoMoreData() {
        adapter.finishLoadmoreWithNoMoreData();
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        isEnableLoadMore = enableLoadmore;
        if (adapter != null) {
            adapter.setEnableLoadmore(enableLoadmore);
        }
    }

    /**
     * Disabling the layout turns off only the pull gesture. The list stays usable.
     */
    public void setEnableRefresh(boolean enableRefresh) {
        setEnabled(enableRefresh);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * The list is attached first, then the cached load-more flag is applied. Its onRefresh is
     * empty because refreshes come from the gesture. onLoadMore reads the outer listener at call
     * time, so either setter order works.
     */
    public void setAdapter(final HeaderAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        adapter.setEnableLoadmore(isEnableLoadMore);
        adapter.setOnRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if (onBHRefreshListener != null) {
                    onBHRefreshListener.onLoadMore();
                }
            }
        });
    }

    public void setOnBHRefreshListener(final OnBHRefreshListener listener) {
        this.onBHRefreshListener = listener;
    }
}
