/*
 * Shows airdrop missions in a list where every row uses one layout and can redraw its countdown on
 * demand. Each row holder fills its views from a MissionJson in bind, and refreshStatus then picks
 * which action, timer and status views to show from the mission's status code. Holders add
 * themselves to a shared callback list when their view attaches to the window and drop out when it
 * detaches, so notifyTime re-runs refreshStatus only for rows that are currently attached. The
 * adapter forwards the attach and detach events to the holder, and that registration depends on
 * them.
 */
package io.ixrizo.community.ui.airdrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.airdrop.MissionJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class AirDropWallAdapter extends HeaderAdapter<MissionJson> {
    /**
     * Rows currently attached to the window; the holders themselves fill and empty it through the
     * attach and detach hooks below.
     */
    private List<TimeCallback> list = new ArrayList<>();

    public AirDropWallAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        // Every row shares one view type, so any holder can be recycled for any mission.
        return 0;
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_airdrop_mission, parent, false);
        return new AirDropWallViewHolder(view);
    }

    /**
     * Each attached holder re-reads its mission and redraws its status area; detached rows are
     * skipped because they are not in the list.
     */
    public void notifyTime() {
        for (TimeCallback callback : list) {
            callback.onTime();
        }
    }

    @Override
    public void clear() {
        // Empties only the callback list, so notifyTime reaches no row until holders attach again.
        list.clear();
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        // Super runs first to keep the base adapter's handling, and then the holder registers
        // itself for timer refreshes.
        super.onViewAttachedToWindow(holder);
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetachedFromWindow();
    }

    class AirDropWallViewHolder extends BaseViewHolder<MissionJson> implements TimeCallback {

        @BindView(R.id.wiv_cover)
        WebImageView wiv_cover;
        @BindView(R.id.tv_mission_title)
        TextView tv_mission_title;
        @BindView(R.id.tv_action)
        TextView tv_action;
        @BindView(R.id.tv_action_text)
        TextView tv_action_text;
        @BindView(R.id.tv_status_text)
        TextView tv_status_text;
        @BindView(R.id.ll_action)
        View ll_action;
        @BindView(R.id.ll_action_time)
        View ll_action_time;
        @BindView(R.id.tv_action_time)
        TextView tv_action_time;
        @BindView(R.id.tv_action_time_unit)
        TextView tv_action_time_unit;
        @BindView(R.id.tv_dcp)
        TextView tv_dcp;
        @BindView(R.id.tv_time)
        TextView tv_time;
        @BindView(R.id.tv_total_count)
        TextView tv_total_count;
        @BindView(R.id.tv_external_task_hint)
        TextView tv_external_task_hint;

        /**
         * Mission from the latest bind; refreshStatus reads it on every tick, not just at bind
         * time.
         */
        private MissionJson mItem;

        public AirDropWallViewHolder(View itemView) {
            super(itemView);
        }

        public AirDropWallViewHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void onViewAttachedToWindow() {
            super.onViewAttachedToWindow();
            // Registering on attach rather than on bind keeps off-screen recycled holders out of
            // the refresh loop.
            list.add(this);
        }

        @Override
        public void onViewDetachedFromWindow() {
            super.onViewDetachedFromWindow();
            list.remove(this);
        }

        @Override
        public void bind(final MissionJson item, int position) {
            mItem = item;

            wiv_cover.setImageURI(item.img);
            tv_mission_title.setText(item.title);
            // A zero or negative cent total picks the shorter text, which has no currency figure.
            if (item.total_cny_cent <= 0) {
                tv_dcp.setText(Html.fromHtml(mContext.getResources().getString(R.string.airdrop_item_dcp, item.total_cnum, item.cname)));
            } else {
                // Cents are shown as yuan with two decimals; for example, 12345 cents gives
                // 123.45.
                tv_dcp.setText(Html.fromHtml(mContext.getResources().getString(R.string.airdrop_item_dcp_all, item.total_cnum, item.cname, String.format("%.2f", item.total_cny_cent / 100f))));
            }
            // start_ts is taken as seconds and scaled to milliseconds, and the long literal keeps
            // the product in long arithmetic.
            tv_time.setText(BHTimeUtils.getAirdropTimeFormat(item.start_ts * 1000L) + "开抢");
            tv_total_count.setText("限量" + item.total_pnum + "份");
            // A new listener replaces the previous one on every bind and captures this item, so a
            // recycled row never opens the mission it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.show_detail) {// 显示详情
                        // Rows without detail do nothing on click. The mission id goes under the
                        // key mission_id, and request code 101 lets the hosting activity recognise
                        // the result.
                        Intent intent = new Intent(mContext, AirDropDetailActivity.class);
                        intent.putExtra("mission_id", item.mission_id);
                        ((Activity) mContext).startActivityForResult(intent, 101);
                        // The click is reported only after the detail screen is started, and only
                        // for missions that open one.
                        ReportManager.getInstance().clickMission(item.mission_id);
                    }
                }
            });
            // Status views are drawn last, from mItem, the same path a timer tick takes.
            refreshStatus();
        }

        private void refreshStatus() {
            // Reset to visible first because the default branch hides it, and a recycled row may
            // still carry that state.
            ll_action.setVisibility(View.VISIBLE);
            // A null or empty outside_intro hides the hint.
            tv_external_task_hint.setVisibility(TextUtils.isEmpty(mItem.outside_intro) ? View.GONE : View.VISIBLE);
            // Each branch sets the visibility of the views it relies on, because recycled rows
            // keep whatever the previous mission left behind.
            switch (mItem.status) {
                case 10:// 即将开始
                    tv_action.setSelected(true);
                    tv_action.setText(mContext.getResources().getString(R.string.airdrop_check));
                    // The check button appears only when the mission opens a detail screen,
                    // matching the click handler's condition.
                    tv_action.setVisibility(mItem.show_detail ? View.VISIBLE : View.GONE);
                    tv_action_text.setText(mContext.getResources().getString(R.string.airdrop_start_time));
                    ll_action_time.setVisibility(View.VISIBLE);
                    // Counts down from secs_to_start as one formatted value, so the separate unit
                    // view is hidden.
                    tv_action_time.setText(BHTimeUtils.getMiningTime(mItem.secs_to_start));
                    tv_action_time_unit.setVisibility(View.GONE);
                    tv_action_text.setVisibility(View.VISIBLE);
                    tv_status_text.setVisibility(View.GONE);
                    break;
                case 40:// 挖矿中
                    String timeout = itemView.getContext().getResources().getString(R.string.airdrop_mining_timeout, BHTimeUtils.getMiningTime(mItem.secs_to_mining_timeout));
                    String remainTimes = itemView.getContext().getResources().getString(R.string.airdrop_mining_remain_times, String.valueOf(mItem.mining_remain_times));

                    // The timeout sentence goes in the action text and the remaining count goes in
                    // the unit view, so the time view is left blank.
                    tv_action_text.setText(Html.fromHtml(timeout));
                    tv_action_time.setText("");
                    tv_action_time_unit.setVisibility(View.VISIBLE);
                    tv_action_time_unit.setText(Html.fromHtml(remainTimes));
                    ll_action_time.setVisibility(View.VISIBLE);
                    tv_action.setVisibility(View.GONE);
                    tv_action_text.setVisibility(View.VISIBLE);
                    tv_status_text.setVisibility(View.GONE);
                    break;
                case 60:// 结束
                    tv_action.setVisibility(View.GONE);
                    tv_action_text.setVisibility(View.GONE);
                    tv_status_text.setVisibility(View.GONE);
                    ll_action_time.setVisibility(View.GONE);
                    // The status text was hidden just above and is shown again only for missions
                    // the user took part in.
                    if (mItem.participated) {
                        tv_status_text.setVisibility(View.VISIBLE);
                        tv_status_text.setText(mContext.getResources().getString(R.string.airdrop_participated_in));
                    }
                    break;
                case 30:
                    tv_action.setText(mContext.getResources().getString(R.string.air_drop_receive));
                    tv_action.setVisibility(View.VISIBLE);
                    tv_action_text.setVisibility(View.GONE);
                    ll_action_time.setVisibility(View.GONE);
                    tv_status_text.setVisibility(View.GONE);
                    // Clears the selected state that an earlier status-10 binding may have left on
                    // this reused view.
                    tv_action.setSelected(false);
                    break;

                default:
                    // Any status not listed above hides the whole action area, including ll_action
                    // itself.
                    tv_action.setVisibility(View.GONE);
                    tv_action_text.setVisibility(View.GONE);
                    tv_status_text.setVisibility(View.GONE);
                    ll_action_time.setVisibility(View.GONE);
                    ll_action.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onTime() {
            // Re-runs the same status drawing as bind, using whatever values mItem holds at this
            // moment.
            refreshStatus();
        }
    }
}
