/*
 * Specializes the shared header/footer adapter for header rows. It reports type 1 to the base
 * class and stores click and long-click listeners in the fields the base class inherits.
 */
package io.ixrizo.community.widget.indexablerv;

import java.util.List;

/**
 * RecyclerView Index Header Adapter
 */

public abstract class IndexHeaderAdapter<T> extends AbstractHeaderFooterAdapter<T> {

    public IndexHeaderAdapter(String indexFieldName, String indexTitle, List<T> datas) {
        super(indexFieldName, indexTitle, datas);
    }

    @Override
    int getHeaderFooterType() {
        // 1 marks a header
        return 1;
    }

    /**
     * Overwrites any earlier listener in the inherited mListener field. A null argument is stored
     * as given.
     */
    public void setOnItemHeaderClickListener(OnItemHeaderClickListener<T> listener) {
        this.mListener = listener;
    }

    public void setOnItemHeaderLongClickListener(OnItemHeaderLongClickListener<T> longListener) {
        this.mLongListener = longListener;
    }

    /**
     * RecyclerView Index Header Item ClickListener
     */
    public interface OnItemHeaderClickListener<T> extends AbstractHeaderFooterAdapter.OnItemClickListener<T> {

    }

    /**
     * RecyclerView Index Header Item LongClickListener
     */
    public interface OnItemHeaderLongClickListener<T> extends AbstractHeaderFooterAdapter.OnItemLongClickListener<T> {

    }

}
