/*
 * Lists the tag of each RecListJson using a more compact version of the search-tag row.
 * EmptySearchTagHolder shrinks the margins, row height, cover size and text sizes, then hands
 * binding to SearchTagHoder.bind, and afterwards hides the count and the last row's divider. The
 * adapter passes attach and detach events on to each holder.
 */
package io.ixrizo.community.ui.follow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import io.ixrizo.community.R;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.RecListJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.search.holder.SearchTagHoder;
import io.ixrizo.community.utils.UIUtils;

public class TagEmptyAdapter extends HeaderAdapter<RecListJson> {

    public TagEmptyAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        // Only the item's tag field is bound; the position is the index in mDataList and is used
        // later to find the last row.
        holder.bind(mDataList.get(position).tag, position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_tag,parent,false);
        return new EmptySearchTagHolder(view);
    }

    @Override
    public int getViewType(int position) {
        // Every row uses the same layout, so the view type is always 0.
        return 0;
    }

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

    public class EmptySearchTagHolder extends SearchTagHoder {

        public EmptySearchTagHolder(View itemView) {
            super(itemView);
        }

        /**
         * The size changes are applied again on every bind. The changes to tv_count and line come
         * after super.bind, so they are the ones that stay.
         */
        @Override
        public void bind(BaseTagJson item, int position) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll_content.getLayoutParams();
            lp.topMargin = 0;
            lp.bottomMargin = 0;

            RecyclerView.LayoutParams rlp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            rlp.height = UIUtils.dpToPx(62f);
            itemView.setLayoutParams(rlp);

            LinearLayout.LayoutParams ivParams = (LinearLayout.LayoutParams) wiv_cover.getLayoutParams();
            ivParams.width = UIUtils.dpToPx(32f);
            ivParams.height = UIUtils.dpToPx(32f);
            ivParams.rightMargin = UIUtils.dpToPx(6f);
            wiv_cover.setLayoutParams(ivParams);
            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getResources().getDimension(R.dimen.L5_text));
            tv_dcp.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getResources().getDimension(R.dimen.L7_text));

            super.bind(item, position);
            tv_count.setVisibility(View.GONE);
            // The divider is hidden only on the last item: with 5 tags, position 4 shows no line.
            // mDataList is the list of the enclosing adapter.
            line.setVisibility(position == mDataList.size() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public String getRefer() {
            // Reports "tag_rec" as this row's refer value, in place of whatever SearchTagHoder
            // returns.
            return "tag_rec";
        }
    }
}
