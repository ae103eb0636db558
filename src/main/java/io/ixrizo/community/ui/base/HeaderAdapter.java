package io.ixrizo.community.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over mDataList with header rows on top and, while load-more is on, one
 * footer row below the data that asks for the next page and shows loading / error / no-more.
 * Subclasses see only data indexes: getViewType and onBindAdapterViewHolder get the index into
 * mDataList. remove and insertPosition take adapter positions (header rows counted); insert and
 * refreshData take data indexes. RecyclerView's attach/detach callbacks are not passed on to the
 * holders here: the subclasses that need them forward them after calling super, and doing it here
 * too would call each holder twice (an EventBus register twice throws).
 */
public abstract class HeaderAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /** Header rows get view types HEADER_TYPE_BASE - n, one per header view, far from data types. */
    private static final int HEADER_TYPE_BASE = -100000;
    private static final int FOOTER_TYPE = -99999;

    protected Context mContext;
    protected List<T> mDataList = new ArrayList<>();

    private final List<View> headerViews = new ArrayList<>();
    private final List<Integer> headerTypes = new ArrayList<>();
    private int nextHeaderType = HEADER_TYPE_BASE;

    private boolean enableLoadMore;
    private boolean noMoreData;
    private boolean loading;
    private boolean loadError;
    private OnBHRefreshListener onRefreshListener;

    public HeaderAdapter(Context context) {
        mContext = context;
    }

    public abstract int getViewType(int position);

    public abstract BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindAdapterViewHolder(BaseViewHolder holder, int position);

    // ---- header rows ----

    public void addHeaderView(View view) {
        if (view == null || headerViews.contains(view)) {
            return;
        }
        headerViews.add(view);
        headerTypes.add(nextHeaderType--);
        // Redrawn, not inserted: an insert keeps the rows on screen where they are, so a header
        // arriving after the first page would sit above the top, out of sight; and a header view
        // still in the list (just removed, or animating out) can't take a new row.
        notifyDataSetChanged();
    }

    public void removeHeaderView(View view) {
        int index = headerViews.indexOf(view);
        if (index < 0) {
            return;
        }
        headerViews.remove(index);
        headerTypes.remove(index);
        notifyItemRemoved(index);
    }

    public int getHeadViewCount() {
        return headerViews.size();
    }

    // ---- data ----

    public List<T> getData() {
        return mDataList;
    }

    /** Replaces the data; null or empty leaves the list empty. */
    public void setData(List<T> dataList) {
        mDataList.clear();
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
        loading = false;
        notifyDataSetChanged();
    }

    public void addData(List<T> dataList) {
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
        loading = false;
        notifyDataSetChanged();
    }

    /** Appends and notifies only the appended range. */
    public void addDataRange(List<T> dataList) {
        loading = false;
        if (dataList == null || dataList.isEmpty()) {
            notifyFooterChanged();
            return;
        }
        boolean hadFooter = hasFooter();
        int start = getHeadViewCount() + mDataList.size();
        mDataList.addAll(dataList);
        if (hadFooter != hasFooter()) {
            notifyDataSetChanged();
            return;
        }
        notifyItemRangeInserted(start, dataList.size());
        notifyFooterChanged();
    }

    public void addFrontData(List<T> dataList) {
        if (dataList != null) {
            mDataList.addAll(0, dataList);
        }
        notifyDataSetChanged();
    }

    /** Inserts at a data index. */
    public void insert(int location, T data) {
        if (location < 0) {
            location = 0;
        }
        if (location > mDataList.size()) {
            location = mDataList.size();
        }
        boolean hadFooter = hasFooter();
        mDataList.add(location, data);
        notifyInserted(hadFooter, getHeadViewCount() + location);
    }

    public void insertLast(T data) {
        mDataList.add(data);
        notifyDataSetChanged();
    }

    /** Inserts so the item lands at the given adapter position (header rows counted). */
    public void insertPosition(T data, int position) {
        int index = position - getHeadViewCount();
        if (index < 0) {
            index = 0;
        }
        if (index > mDataList.size()) {
            index = mDataList.size();
        }
        boolean hadFooter = hasFooter();
        mDataList.add(index, data);
        notifyInserted(hadFooter, getHeadViewCount() + index);
    }

    /** Replaces the item at a data index; an index outside the list is ignored. */
    public void refreshData(T data, int index) {
        if (index >= 0 && index < mDataList.size()) {
            mDataList.set(index, data);
            notifyItemChanged(getHeadViewCount() + index);
        }
    }

    /** Removes the row at an adapter position (header rows counted); header positions are ignored. */
    public void remove(int position) {
        int index = position - getHeadViewCount();
        if (index < 0 || index >= mDataList.size()) {
            return;
        }
        boolean hadFooter = hasFooter();
        mDataList.remove(index);
        if (hadFooter != hasFooter()) {
            notifyDataSetChanged();
            return;
        }
        notifyItemRemoved(position);
        // Later rows are rebound so the positions their holders were given stay right.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    // ---- load more ----

    public void setEnableLoadmore(boolean enable) {
        if (enableLoadMore == enable) {
            return;
        }
        enableLoadMore = enable;
        loading = false;
        notifyDataSetChanged();
    }

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public void resetNoMoreData() {
        noMoreData = false;
        loadError = false;
        loading = false;
        notifyFooterChanged();
    }

    public void finishLoadmoreWithError() {
        loading = false;
        loadError = true;
        notifyFooterChanged();
    }

    public void finishLoadmoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        notifyFooterChanged();
    }

    /** Leaves the loading / error state so the footer can ask for the page again. */
    public void resetLoading() {
        loading = false;
        loadError = false;
        notifyFooterChanged();
    }

    /** Only onLoadMore is used: it is called when the footer comes into view. */
    public void setOnRefreshListener(OnBHRefreshListener listener) {
        onRefreshListener = listener;
    }

    private boolean hasFooter() {
        return enableLoadMore && !mDataList.isEmpty();
    }

    /** One row inserted; when that also made the footer appear, everything is redrawn. */
    private void notifyInserted(boolean hadFooter, int position) {
        if (hadFooter != hasFooter()) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(position);
        }
    }

    private void notifyFooterChanged() {
        if (hasFooter()) {
            notifyItemChanged(getHeadViewCount() + mDataList.size());
        }
    }

    private void requestLoadMore() {
        if (!enableLoadMore || noMoreData || loading || onRefreshListener == null) {
            return;
        }
        loading = true;
        loadError = false;
        onRefreshListener.onLoadMore();
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return getHeadViewCount() + mDataList.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int headCount = getHeadViewCount();
        if (position < headCount) {
            return headerTypes.get(position);
        }
        if (position - headCount >= mDataList.size()) {
            return FOOTER_TYPE;
        }
        return getViewType(position - headCount);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int headerIndex = headerTypes.indexOf(viewType);
        if (headerIndex >= 0) {
            View view = headerViews.get(headerIndex);
            // A header view can be in one row only; a holder built again takes it over.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new BaseViewHolder<Object>(view);
        }
        if (viewType == FOOTER_TYPE) {
            TextView footer = new TextView(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(44)));
            footer.setGravity(Gravity.CENTER);
            footer.setTextSize(13);
            footer.setTextColor(parent.getContext().getResources().getColor(R.color.CT_3));
            return new BaseViewHolder<Object>(footer);
        }
        return onCreateAdapterViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int headCount = getHeadViewCount();
        if (position < headCount) {
            return;
        }
        int index = position - headCount;
        if (index >= mDataList.size()) {
            bindFooter(holder);
            return;
        }
        onBindAdapterViewHolder(holder, index);
    }

    private void bindFooter(BaseViewHolder holder) {
        TextView footer = (TextView) holder.itemView;
        if (noMoreData) {
            footer.setText(R.string.base_load_more_none);
            footer.setOnClickListener(null);
        } else if (loadError) {
            footer.setText(R.string.base_load_more_error);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadError = false;
                    requestLoadMore();
                    notifyFooterChanged();
                }
            });
        } else {
            footer.setText(R.string.base_load_more_loading);
            footer.setOnClickListener(null);
            if (!loading && onRefreshListener != null) {
                // Posted: the listener may change the data, which is not allowed during layout.
                footer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFooter() && !loadError) {
                            requestLoadMore();
                        }
                    }
                });
            }
        }
    }
}
