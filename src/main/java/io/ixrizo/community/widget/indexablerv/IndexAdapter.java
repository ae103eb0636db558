package io.ixrizo.community.widget.indexablerv;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import io.ixrizo.community.widget.indexablerv.database.DataObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of an IndexLayout: holds the items (in their original order) and makes the views of
 * the letter title rows and of the item rows; the IndexLayout groups the items by the first letter
 * of their index field and lays out the rows.
 *
 * @param <T> item type, which gives its index field
 */
public abstract class IndexAdapter<T extends IndexableEntity> {
    /** DataObserver.onSetListener state: the item click listener changed. */
    public static final int TYPE_CLICK_CONTENT = 1;

    private List<T> mDatas;
    private OnItemContentClickListener<T> mContentClickListener;
    private final List<DataObserver> mObservers = new ArrayList<>();

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    /** Binds a letter title row; indexTitle is the letter ("A" .. "Z", or "#"). */
    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    /** Replaces the items (null for none) and shows them. */
    public void setData(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    /** The items as last set, in their original order; null before setData. */
    public List<T> getItems() {
        return mDatas;
    }

    public void notifyDataSetChanged() {
        for (DataObserver observer : new ArrayList<>(mObservers)) {
            observer.onChanged();
        }
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        mContentClickListener = listener;
        for (DataObserver observer : new ArrayList<>(mObservers)) {
            observer.onSetListener(TYPE_CLICK_CONTENT);
        }
    }

    public OnItemContentClickListener<T> getOnItemContentClickListener() {
        return mContentClickListener;
    }

    void registerDataSetObserver(DataObserver observer) {
        mObservers.add(observer);
    }

    void unregisterDataSetObserver(DataObserver observer) {
        mObservers.remove(observer);
    }

    public interface OnItemContentClickListener<T> {
        /**
         * @param originalPosition the item's position in the list given to setData
         * @param currentPosition  its row in the indexed list (title rows included)
         */
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }
}
