package io.ixrizo.community.widget.indexablerv;

import android.view.View;

import io.ixrizo.community.widget.indexablerv.database.HeaderFooterDataObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the extra sections an indexed list can show before (header) or after (footer) its
 * letter groups: the section's index letter, its title and its items, the item click listeners,
 * and the observers told when the items change.
 *
 * @param <T> item type
 */
public abstract class AbstractHeaderFooterAdapter<T> {
    private final String mIndex;
    private final String mIndexTitle;
    private final List<T> mDatas;
    private final List<HeaderFooterDataObserver<T>> mObservers = new ArrayList<>();
    protected OnItemClickListener<T> mListener;
    protected OnItemLongClickListener<T> mLongListener;

    /**
     * @param index      the letter (or symbol) the index bar shows for this section
     * @param indexTitle the title row of the section, null for none
     * @param datas      the section's items
     */
    public AbstractHeaderFooterAdapter(String index, String indexTitle, List<T> datas) {
        mIndex = index;
        mIndexTitle = indexTitle;
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    /** 1 for a header section, 2 for a footer section. */
    abstract int getHeaderFooterType();

    public String getIndex() {
        return mIndex;
    }

    public String getIndexTitle() {
        return mIndexTitle;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void registerDataSetObserver(HeaderFooterDataObserver<T> observer) {
        mObservers.add(observer);
    }

    public void unregisterDataSetObserver(HeaderFooterDataObserver<T> observer) {
        mObservers.remove(observer);
    }

    /** Tells the list the items changed. */
    public void notifyDataSetChanged() {
        for (HeaderFooterDataObserver<T> observer : new ArrayList<>(mObservers)) {
            observer.onChanged();
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View v, int currentPosition, T entity);
    }

    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(View v, int currentPosition, T entity);
    }
}
