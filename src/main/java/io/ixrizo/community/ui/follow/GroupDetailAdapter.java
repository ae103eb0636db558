/*
 * Gives IndexAdapter its title and content rows for a group's members: titles are TextViews built
 * in code, and content rows come from item_group_member with a remove button. A removal goes from
 * the button through confirmRemove to remove. Only after the server accepts is the member filtered
 * out by uid and the shortened list passed to setData; RefreshGroupTagEvent is then posted with
 * the group id. setUser_group_id must be called before any removal, since the request sends it.
 */
package io.ixrizo.community.ui.follow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;

import io.ixrizo.community.R;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.ui.follow.event.RefreshGroupTagEvent;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.indexablerv.IndexAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The members of one follow group in the letter-indexed list of GroupDetailActivity. A row shows
 * avatar, nick and sign (the IndexLayout opens the profile on a tap); its 移除 button takes the
 * member out of the group after a confirmation (followUpdateUserGroup with del_uids).
 */
public class GroupDetailAdapter extends IndexAdapter<MemberJson> {
    /**
     * Used for resources, colors and the confirmation dialog; it is kept here because the base
     * class is built without a context.
     */
    private final Context mContext;
    private final FollowApi followApi = new FollowApi();
    /**
     * Null until setUser_group_id is called; sent with each removal.
     */
    private String user_group_id;

    public GroupDetailAdapter(Context context) {
        mContext = context;
    }

    public void setUser_group_id(String user_group_id) {
        this.user_group_id = user_group_id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        // The title row is a bare TextView, which is what lets onBindTitleViewHolder cast itemView
        // straight to TextView.
        TextView title = new TextView(parent.getContext());
        title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(26)));
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding(UIUtils.dpToPx(15), 0, 0, 0);
        title.setTextSize(13);
        title.setTextColor(mContext.getResources().getColor(R.color.CT_2));
        title.setBackgroundColor(mContext.getResources().getColor(R.color.CG));
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(title) {
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        // The same row layout as the add-member list; here its tv_follow serves as the remove
        // button.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_member, parent, false);
        return new MemberHolder(view);
    }

    /**
     * This cast only holds because every title holder is made by onCreateTitleViewHolder.
     */
    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        ((TextView) holder.itemView).setText(indexTitle);
    }

    /**
     * This cast holds because every content holder is a MemberHolder from
     * onCreateContentViewHolder.
     */
    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, MemberJson entity) {
        ((MemberHolder) holder).bind(entity);
    }

    /**
     * Nothing is sent unless the user confirms; the cancel button gets a null listener and just
     * closes the dialog.
     */
    private void confirmRemove(final MemberJson member) {
        new BHAlertDialog.Builder(mContext)
                .setMessage("确定将" + member.nick + "移出分组？")
                .setCancel(mContext.getResources().getString(R.string.group_cancel), null)
                .setConfirm(mContext.getResources().getString(R.string.group_determine), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remove(member);
                    }
                })
                .show();
    }

    private void remove(final MemberJson member) {
        JSONArray delUids = new JSONArray();
        delUids.add(member.uid);
        // name and new_uids are null, so only del_uids carries the change.
        followApi.followUpdateUserGroup(user_group_id, null, null, delUids)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list stays as it was and the error message is shown in a
                        // toast.
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson emptyJson) {
                        // Filters by uid rather than by object, so every entry with that uid goes:
                        // for uids [a, b, c], removing b leaves [a, c].
                        List<MemberJson> members = new ArrayList<>();
                        // getItems may be null before any data has been set; the result is then an
                        // empty list.
                        if (getItems() != null) {
                            for (MemberJson m : getItems()) {
                                if (!TextUtils.equals(m.uid, member.uid)) {
                                    members.add(m);
                                }
                            }
                        }
                        // The filtered list replaces the old items as a whole instead of removing
                        // one row.
                        setData(members);
                        // Posted only after the server accepted the removal, so listeners refresh
                        // that group.
                        RefreshGroupTagEvent event = new RefreshGroupTagEvent();
                        event.user_group_id = user_group_id;
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Not a BaseViewHolder, so it calls ButterKnife itself in its constructor.
     */
    class MemberHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.wiv_avatar)
        WebImageView wiv_avatar;
        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.tv_dcp)
        TextView tv_dcp;
        @BindView(R.id.tv_follow)
        TextView tv_follow;

        MemberHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(final MemberJson member) {
            wiv_avatar.setImageURI(member.avatar);
            tv_name.setText(member.nick);
            tv_dcp.setText(member.sign);
            tv_dcp.setVisibility(TextUtils.isEmpty(member.sign) ? View.GONE : View.VISIBLE);
            // Text and color are set on every bind, because the button in this list only ever
            // removes.
            tv_follow.setText("移除");
            tv_follow.setTextColor(mContext.getResources().getColor(R.color.CR));
            // The listener is replaced on every bind so the confirmation names the member this row
            // shows now.
            tv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemove(member);
                }
            });
        }
    }
}
