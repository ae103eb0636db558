/*
 * Adapts the user's group list to rows with a name, a member count and a delete button. Tapping a
 * row opens GroupDetailActivity. Delete asks for confirmation, then removes the row locally and
 * reports it through DeleteUserGroupCallback, which MyGroupActivity uses for the server call and
 * the empty state.
 */
package io.ixrizo.community.ui.follow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.UserGroupItemJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.widget.BHAlertDialog;

public class MyGroupAdapter extends HeaderAdapter<UserGroupItemJson> {

    /**
     * May stay null. Then a confirmed delete only removes the row from the list.
     */
    private DeleteUserGroupCallback deleteUserGroupCallback;

    public MyGroupAdapter(Context context) {
        super(context);
    }

    public void setDeleteUserGroupCallback(DeleteUserGroupCallback deleteUserGroupCallback) {
        this.deleteUserGroupCallback = deleteUserGroupCallback;
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_group, parent, false);
        return new MyGroupViewHolder(v);
    }

    @Override
    public int getViewType(int position) {
        // Every row uses the one item_my_group layout, so a single type suffices.
        return 0;
    }

    class MyGroupViewHolder extends BaseViewHolder<UserGroupItemJson> {

        @BindView(R.id.tv_group_name)
        TextView tv_group_name;
        @BindView(R.id.tv_group_member_count)
        TextView tv_group_member_count;
        @BindView(R.id.tv_group_delete)
        TextView tv_group_delete;

        public MyGroupViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final UserGroupItemJson item, int position) {

            tv_group_name.setText(item.name);
            String formatStr = itemView.getContext().getResources().getString(R.string.group_member_count_format);
            // Negative counts are shown as zero. For example, -1 formats the string with "0",
            // while 5 formats it with "5".
            tv_group_member_count.setText(item.member_count < 0 ? String.format(formatStr, "0") : String.format(formatStr, String.valueOf(item.member_count)));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupDetailActivity.open(itemView.getContext(), item.user_group_id, item.name);
                }
            });
            //删除自定义小组
            tv_group_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new BHAlertDialog.Builder(itemView.getContext())
                            .setCancel(itemView.getContext().getResources().getString(R.string.group_cancel), null)
                            .setConfirm(itemView.getContext().getResources().getString(R.string.group_determine), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removal is by the item captured at bind time rather than by
                                    // position, so the correct row goes even if others shifted
                                    // after binding.
                                    mDataList.remove(item);
                                    MyGroupAdapter.this.notifyDataSetChanged();
                                    if (deleteUserGroupCallback != null) {
                                        deleteUserGroupCallback.delete(item.user_group_id);
                                        // The empty check runs after delete, so deletedAll follows
                                        // the delete call of the same click, and only when a
                                        // callback is set.
                                        if (mDataList.isEmpty()) {
                                            deleteUserGroupCallback.deletedAll();
                                        }
                                    }
                                }
                            })
                            .setMessage(itemView.getContext().getResources().getString(R.string.group_delete_group_hint))
                            .show();
                }
            });
        }
    }

    /**
     * delete receives the removed row's group id. deletedAll signals that the list has just become
     * empty.
     */
    public interface DeleteUserGroupCallback {
        void delete(String user_group_id);

        void deletedAll();
    }

}
