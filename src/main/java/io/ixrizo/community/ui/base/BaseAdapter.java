/*
 * Generic RecyclerView adapter that owns one mutable list. The item count is the list size. Each
 * mutator changes the list and then sends the matching change notification. Subclasses supply view
 * creation and binding. They can also override reset(), which runs after addData, addDataRange and
 * setData.
 */
package io.ixrizo.community.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Never null. getData returns this same list, so edits made through it send no notification.
     */
    protected List<T> mDataList = new ArrayList<>();
    protected Context mContext;

    public BaseAdapter(Context context) {
        mContext = context;
    }

    /**
     * Notifies even when the input is null or empty, so the list is always rebound.
     */
    public void addData(List<T> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            this.mDataList.addAll(dataList);
        }
        notifyDataSetChanged();
        reset();
    }

    /**
     * Empty hook that subclasses override. It runs after each bulk load.
     */
    public void reset() {

    }

    public void addDataRange(List<T> dataList) {
        int old = mDataList.size();
        if (dataList != null && !dataList.isEmpty()) {
            this.mDataList.addAll(dataList);
        }
        int now = mDataList.size();
        // For example, with old = 10 and 5 new items, now = 15 and positions 10 to 14 are reported
        // inserted. Null input reports a count of 0.
        notifyItemRangeInserted(old, now - old);
        reset();
    }

    public void setData(List<T> dataList) {
        mDataList.clear();
        if (dataList != null && !dataList.isEmpty()) {
            this.mDataList.addAll(dataList);
        }
        notifyDataSetChanged();
        reset();
    }

    /**
     * An index at or past the end is ignored silently.
     */
    public void refreshData(T data, int index) {
        if (index < mDataList.size()) {
            mDataList.set(index, data);
            notifyDataSetChanged();
        }
    }

    public void addFrontData(List<T> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            this.mDataList.addAll(0, dataList);
        }
        notifyDataSetChanged();
    }

    public void insertFirst(T data) {
        mDataList.add(0, data);
        notifyItemInserted(0);
    }

    /**
     * location must lie between 0 and the current size inclusive, or List.add throws.
     */
    public void insert(int location, T data) {
        mDataList.add(location, data);
        notifyItemInserted(location);
    }

    public void insertLast(T data) {
        mDataList.add(data);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mDataList;
    }

    /**
     * The rest of the list is rebound so position-dependent bindings stay correct. For example,
     * removing index 3 from 10 items leaves 9 and refreshes positions 3 to 8.
     */
    public void remove(int location) {
        mDataList.remove(location);
        notifyItemRemoved(location);
        notifyItemRangeChanged(location, mDataList.size() - location);
    }

    /**
     * Only the item just above the removed one is refreshed, not the whole tail.
     */
    public void removeFix(int location) {
        mDataList.remove(location);
        notifyItemRemoved(location);
        notifyItemChanged(location - 1);
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
