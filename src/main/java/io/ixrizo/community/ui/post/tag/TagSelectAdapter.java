package io.ixrizo.community.ui.post.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.ixrizo.community.R;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.TagJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;

/**
 * List of topics in the topic picker (search results, one group's page, the history page). Each
 * plain tag is a TagSelectHoder row: with type 1 a tap picks the topic, with type 2 the row joins or
 * leaves it. Marker rows built as TagJson (a section title, the first tag under it) go through
 * TagHolderFactory, keyed by TagJson.type.
 */
public class TagSelectAdapter extends HeaderAdapter<BaseTagJson> {

    /** View type of a plain tag row; a layout id, so it never meets TagJson's marker types. */
    private static final int TYPE_SELECT = R.layout.item_search_tag;

    private final int type;

    public TagSelectAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public int getViewType(int position) {
        BaseTagJson item = mDataList.get(position);
        if (item instanceof TagJson) {
            return ((TagJson) item).type;
        }
        return TYPE_SELECT;
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SELECT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_tag, parent, false);
            return new TagSelectHoder(view, type);
        }
        return TagHolderFactory.generateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    /**
     * Passed on so a join / leave row follows TagFollowEvent only while it is on screen.
     */
    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetachedFromWindow();
    }
}
