/*
 * Shows the account-security screen under a fixed title, with three tappable rows. Back closes it,
 * the password row opens RegisterActivity with arguments 3 and 0, and the phone row opens
 * UpdatePhoneActivity.
 */
package io.ixrizo.community.ui.my;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.auth.RegisterActivity;
import io.ixrizo.community.ui.base.BaseActivity;

public class AccountSafeActivity extends BaseActivity {
    /**
     * Starts the screen from any context. No extras are put on the intent, so initViews reads
     * nothing from it.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, AccountSafeActivity.class);
        context.startActivity(intent);
    }
    @BindView(R.id.tv_title) TextView tv_title;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_account_safe;
    }

    @Override
    protected void initViews() {
        tv_title.setText(R.string.setting_account_safe);

    }
    @OnClick({R.id.back,R.id.ll_update_pwd,R.id.ll_update_phone})
    public void onClick(View v){
        // Any other view id falls through without action. Only the three bound ids can reach this
        // switch.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.ll_update_pwd:
                RegisterActivity.open(this, 3, 0);
                break;
            case R.id.ll_update_phone:
                UpdatePhoneActivity.open(this);
                break;
        }
    }
}
