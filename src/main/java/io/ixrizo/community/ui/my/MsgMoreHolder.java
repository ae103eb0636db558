package io.ixrizo.community.ui.my;

import android.view.View;

import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.my.event.MsgMoreEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The "查看更早的消息" row that the message lists append after the new messages; tapping it posts
 * MsgMoreEvent. Shared by the like, comment and notice adapters.
 */
class MsgMoreHolder<T> extends BaseViewHolder<T> {

    MsgMoreHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(T item, int position) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MsgMoreEvent());
            }
        });
    }
}
