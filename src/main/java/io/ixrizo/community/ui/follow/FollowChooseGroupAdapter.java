/*
 * Shows the user's follow groups as selectable rows, all using one row type and each bound through
 * FollowChooseGroupHolder. Tapping an ordinary row toggles its check mark and writes the new state
 * into the item's selected flag. Tapping the trailing placeholder row instead calls the
 * NewGroupCallback, if one was set.
 */
package io.ixrizo.community.ui.follow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.UserGroupItemJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;

public class FollowChooseGroupAdapter extends HeaderAdapter<UserGroupItemJson> {

    /**
     * Stays null until setNewGroupCallback is called, and until then taps on the placeholder row
     * do nothing.
     */
    private NewGroupCallback newGroupCallback;

    public FollowChooseGroupAdapter(Context context) {
        super(context);
    }

    public void setNewGroupCallback(NewGroupCallback newGroupCallback) {
        this.newGroupCallback = newGroupCallback;
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow_choose_group, parent, false);
        return new FollowChooseGroupHolder(view);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    class FollowChooseGroupHolder extends BaseViewHolder<UserGroupItemJson> {

        @BindView(R.id.tv_group_name) TextView tv_group_name;
        @BindView(R.id.iv_retweet) ImageView iv_retweet;

        public FollowChooseGroupHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final UserGroupItemJson item, int position) {
            tv_group_name.setText(item.name);

            // Visibility, text and click listener are reset on every bind because a recycled
            // holder may previously have shown the placeholder row, whose image was hidden.
            iv_retweet.setVisibility(View.VISIBLE);
            iv_retweet.setSelected(item.selected);

            // The last placeholder row opens the "new group" flow instead of toggling selection
            if (TextUtils.isEmpty(item.user_group_id) && item.isNewGroup && position == mDataList.size() - 1) {
                // All three conditions must hold. An item with isNewGroup set that is not at the
                // final index, say index 2 of 5, is bound as a normal toggle row.
                tv_group_name.setText(R.string.group_new_group_hint);
                iv_retweet.setVisibility(View.GONE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (newGroupCallback != null) {
                            newGroupCallback.ok();
                        }
                    }
                });
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        iv_retweet.setSelected(!iv_retweet.isSelected());
                        // Copying the image state into the item lets the next bind restore the
                        // check mark from item.selected.
                        item.selected = iv_retweet.isSelected();
                    }
                });
            }
        }
    }

    /**
     * Implemented by the caller to start creating a group; ok takes no arguments.
     */
    public interface NewGroupCallback {
        void ok();
    }
}
