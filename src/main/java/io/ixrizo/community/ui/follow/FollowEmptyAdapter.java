/*
 * Lists recommended users in a compact version of the search-user row. Each RecListJson supplies
 * its user to EmptySearchUserHolder, which shrinks the row, avatar and text and then lets the base
 * SearchUserHolder fill it in. Attach and detach events for each row are passed on to its holder,
 * and all positions share one row type.
 */
package io.ixrizo.community.ui.follow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.ixrizo.community.R;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.RecListJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.search.holder.SearchUserHolder;
import io.ixrizo.community.utils.UIUtils;

public class FollowEmptyAdapter extends HeaderAdapter<RecListJson> {

    public FollowEmptyAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        // Only the item's user field reaches the holder; the rest of the RecListJson is not used
        // for binding.
        holder.bind(mDataList.get(position).user, position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_user, parent, false);
        return new EmptySearchUserHolder(view);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    /**
     * Passed on so the holder can react when its row enters or leaves the window.
     */
    @Override public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onViewAttachedToWindow();
    }

    @Override public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetachedFromWindow();
    }

    public class EmptySearchUserHolder extends SearchUserHolder {

        public EmptySearchUserHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(MemberJson item, int position) {
            // The size changes are made before super.bind, so the base bind works on the already
            // compacted views. These are no vertical margin around the content, a 62 dp row, a 32
            // dp square avatar, and text sizes from the L5 and L7 dimensions.
            FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) ll_content.getLayoutParams();
            contentParams.topMargin = 0;
            contentParams.bottomMargin = 0;

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.height = UIUtils.dpToPx(62);
            itemView.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams ivParams = (FrameLayout.LayoutParams) avatarView.wiv_avatar.getLayoutParams();
            ivParams.width = UIUtils.dpToPx(32);
            ivParams.height = UIUtils.dpToPx(32);
            avatarView.wiv_avatar.setLayoutParams(ivParams);

            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getResources().getDimension(R.dimen.L5_text));
            tv_dcp.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getResources().getDimension(R.dimen.L7_text));

            super.bind(item, position);
            // Set after super.bind, so the count view ends up hidden whatever the base bind did
            // with it.
            tv_count.setVisibility(View.GONE);

            // The divider is hidden only under the final row; with three users it shows under
            // indices 0 and 1.
            line.setVisibility(position == mDataList.size() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override public void showDialog(MemberJson item) {

        }

        /**
         * Overrides the refer label with follow_rec for these rows.
         */
        @Override public String getRefer() {
            return "follow_rec";
        }
    }

}
