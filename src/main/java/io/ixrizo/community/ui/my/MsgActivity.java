package io.ixrizo.community.ui.my;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.json.my.BadgeJson;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.auth.LoginSuccessCallback;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.my.event.RefreshRingEvent;

import org.greenrobot.eventbus.EventBus;

public class MsgActivity extends BaseActivity{
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_msg_like_count)
    TextView tv_msg_like_count;
    @BindView(R.id.tv_msg_comment_count)
    TextView tv_msg_comment_count;
    @BindView(R.id.tv_msg_notify_count)
    TextView tv_msg_notify_count;
    @BindView(R.id.tv_msg_at_me_count)
    TextView tv_msg_at_me_count;

    BadgeJson badgeJson;
    public static void open(Context context, BadgeJson badgeJson){
        Intent intent=new Intent(context,MsgActivity.class);
        intent.putExtra("badge",badgeJson);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_msg;
    }

    @Override
    protected void initViews() {
        tv_title.setText("消息");

        badgeJson=getIntent().getParcelableExtra("badge");
        if(badgeJson!=null){
            setBadge(badgeJson);
        }

    }

    @OnClick({R.id.back, R.id.ll_msg_comment, R.id.ll_msg_like, R.id.ll_notify, R.id.ll_at_me})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.ll_msg_comment:
                if(badgeJson!=null){
                    final int cmtCount=badgeJson.new_cmt_to_me;
                    if(AccountManager.getInstance().getAccount().isGuest()){
                        LoginActivity.open(this, 5, new LoginSuccessCallback() {
                            @Override
                            public void loginSuccess() {
                                MyCommentMsgActivity.open(MsgActivity.this,cmtCount);
                            }
                        });
                    }else{
                        MyCommentMsgActivity.open(this,badgeJson.new_cmt_to_me);
                    }
                   tv_msg_comment_count.setVisibility(View.INVISIBLE);
                   badgeJson.new_cmt_to_me=0;
                    EventBus.getDefault().post(new RefreshRingEvent(badgeJson));
                }
                break;
            case R.id.ll_msg_like:
                if(badgeJson!=null){
                    final int likesCount=badgeJson.new_likes_to_me;
                    if(AccountManager.getInstance().getAccount().isGuest()){
                        LoginActivity.open(this, 5, new LoginSuccessCallback() {
                            @Override
                            public void loginSuccess() {
                                MyLikeMsgActivity.open(MsgActivity.this,likesCount);
                            }
                        });
                    }else{
                        MyLikeMsgActivity.open(this,badgeJson.new_likes_to_me);
                    }
                    tv_msg_like_count.setVisibility(View.INVISIBLE);
                    badgeJson.new_likes_to_me=0;
                    EventBus.getDefault().post(new RefreshRingEvent(badgeJson));
                }
                break;
            case R.id.ll_notify:
                if(badgeJson!=null){
                    MyNotifyActivity.open(this,badgeJson.new_notices_to_me);
                    tv_msg_notify_count.setVisibility(View.INVISIBLE);
                    badgeJson.new_notices_to_me=0;
                    EventBus.getDefault().post(new RefreshRingEvent(badgeJson));
                }
                break;
            case R.id.ll_at_me:
                if(badgeJson!=null){
                    final int atCount=badgeJson.new_at_to_me;
                    if(AccountManager.getInstance().getAccount().isGuest()){
                        LoginActivity.open(this, 5, new LoginSuccessCallback() {
                            @Override
                            public void loginSuccess() {
                                AtMeMsgActivity.open(MsgActivity.this,atCount);
                            }
                        });
                    }else{
                        AtMeMsgActivity.open(this,badgeJson.new_at_to_me);
                    }
                    tv_msg_at_me_count.setVisibility(View.INVISIBLE);
                    badgeJson.new_at_to_me=0;
                    EventBus.getDefault().post(new RefreshRingEvent(badgeJson));
                }
                break;
        }
    }

    private void setBadge(BadgeJson badgeJson){
        String count ;
        if(badgeJson.new_likes_to_me>0){
            tv_msg_like_count.setVisibility(View.VISIBLE);
            if(badgeJson.new_likes_to_me>99){
                count = "99+";
            }else{
                count = String.valueOf(badgeJson.new_likes_to_me);
            }
            tv_msg_like_count.setText(count);
        }


        if(badgeJson.new_cmt_to_me!=0){
            tv_msg_comment_count.setVisibility(View.VISIBLE);
            if(badgeJson.new_cmt_to_me>99){
                count = "99+";
            }else{
                count = String.valueOf(badgeJson.new_cmt_to_me);
            }
            tv_msg_comment_count.setText(count);
        }

        if(badgeJson.new_notices_to_me!=0){
            tv_msg_notify_count.setVisibility(View.VISIBLE);
            if(badgeJson.new_notices_to_me>99){
                count = "99+";
            }else{
                count = String.valueOf(badgeJson.new_notices_to_me);
            }
            tv_msg_notify_count.setText(count);
        }

        if(badgeJson.new_at_to_me!=0){
            tv_msg_at_me_count.setVisibility(View.VISIBLE);
            if(badgeJson.new_at_to_me>99){
                count = "99+";
            }else{
                count = String.valueOf(badgeJson.new_at_to_me);
            }
            tv_msg_at_me_count.setText(count);
        }
    }
}
