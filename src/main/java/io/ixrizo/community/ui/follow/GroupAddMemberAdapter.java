/*
 * Lists followed members so each can be put in or taken out of one follow group, the one given to
 * setUserGroupId. memberUids is the state the rows share: bind shows 已添加 when the row's uid is in
 * it, a tap requests the opposite change, and only a successful reply edits memberUids, redraws
 * every row and posts RefreshGroupTagEvent. setUserGroupId has to come before any tap, since each
 * request carries its user_group_id and name.
 */
package io.ixrizo.community.ui.follow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONArray;

import io.ixrizo.community.R;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.follow.event.RefreshGroupTagEvent;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The people the user follows, each with an add / added button for one group. The button sends the
 * change to the server at once (followUpdateUserGroup with new_uids or del_uids), keeps the member
 * uids up to date and tells the follow feed that the group changed.
 */
public class GroupAddMemberAdapter extends HeaderAdapter<MemberJson> {
    /**
     * One API object used by every row's requests.
     */
    private final FollowApi followApi = new FollowApi();
    /**
     * Null until setUserGroupId is called; sent with every update request.
     */
    private String user_group_id;
    private String name;
    /**
     * The group's uids as this adapter knows them; the contains check before each add keeps the
     * adds made here from creating duplicates.
     */
    private final List<String> memberUids = new ArrayList<>();

    public GroupAddMemberAdapter(Context context) {
        super(context);
    }

    /**
     * The group to add to, its name (sent along with every change) and the uids already in it.
     */
    public void setUserGroupId(String user_group_id, String name, List<String> uids) {
        this.user_group_id = user_group_id;
        this.name = name;
        // Cleared and refilled in place, so the final list object stays the same; a null uids
        // argument leaves the group empty.
        memberUids.clear();
        if (uids != null) {
            memberUids.addAll(uids);
        }
        // Rebinds every row so each button reflects the new set of uids.
        notifyDataSetChanged();
    }

    @Override
    public int getViewType(int position) {
        // Every row uses the same layout, so there is a single view type.
        return 0;
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        // The inflating constructor of BaseViewHolder also runs ButterKnife, which fills the
        // @BindView fields below.
        return new AddMemberHolder(parent, R.layout.item_group_member);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        // position is already a data index; HeaderAdapter has taken the header rows off.
        holder.bind(mDataList.get(position), position);
    }

    class AddMemberHolder extends BaseViewHolder<MemberJson> {
        @BindView(R.id.wiv_avatar)
        WebImageView wiv_avatar;
        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.tv_dcp)
        TextView tv_dcp;
        @BindView(R.id.tv_follow)
        TextView tv_follow;

        /**
         * True while this holder's request is pending; taps on its button are ignored until the
         * reply or the error clears it.
         */
        private boolean updating;

        AddMemberHolder(ViewGroup parent, int layoutRes) {
            super(parent, layoutRes);
        }

        @Override
        public void bind(final MemberJson item, int position) {
            wiv_avatar.setImageURI(item.avatar);
            tv_name.setText(item.nick);
            tv_dcp.setText(item.sign);
            // The sign is hidden when null or empty so the row has no blank line.
            tv_dcp.setVisibility(TextUtils.isEmpty(item.sign) ? View.GONE : View.VISIBLE);
            // Read from memberUids on every bind, so after notifyDataSetChanged each row shows the
            // latest set.
            showAdded(memberUids.contains(item.uid));

            // Both listeners are set again on each bind so they capture the item now shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberDetailActivity.open(itemView.getContext(), item.uid);
                }
            });
            tv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!updating) {
                        // The direction is decided at tap time: a uid already in memberUids gives
                        // add = false, so the request removes it.
                        update(item.uid, !memberUids.contains(item.uid));
                    }
                }
            });
        }

        private void showAdded(boolean added) {
            tv_follow.setSelected(added);
            tv_follow.setText(added ? "已添加" : "添加");
            tv_follow.setTextColor(mContext.getResources().getColor(added ? R.color.CT_3 : R.color.CM));
        }

        private void update(final String uid, final boolean add) {
            // A one-element array that goes as new_uids when adding or as del_uids when removing;
            // the other argument is null.
            JSONArray uids = new JSONArray();
            uids.add(uid);
            updating = true;
            // Results are observed on the main thread because onNext changes the adapter and its
            // views.
            followApi.followUpdateUserGroup(user_group_id, name, add ? uids : null, add ? null : uids)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<EmptyJson>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Clears the flag so the user can retry; memberUids is left alone, so
                            // the button keeps its old state.
                            updating = false;
                            ToastUtil.showLENGTH_SHORT(e.getMessage());
                        }

                        @Override
                        public void onNext(EmptyJson emptyJson) {
                            updating = false;
                            if (add) {
                                // Guards against adding the same uid twice, for example after two
                                // quick successful adds.
                                if (!memberUids.contains(uid)) {
                                    memberUids.add(uid);
                                }
                            } else {
                                memberUids.remove(uid);
                            }
                            // The whole list is redrawn, not just this row, and every bound row
                            // reads memberUids again.
                            notifyDataSetChanged();
                            // Carries the group id so that listeners can reload just that group.
                            RefreshGroupTagEvent event = new RefreshGroupTagEvent();
                            event.user_group_id = user_group_id;
                            EventBus.getDefault().post(event);
                        }
                    });
        }
    }
}
