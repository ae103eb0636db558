/*
 * Loads the current real-name verification record when the screen opens and shows the name, ID
 * number, reason text and a status label. cardQuery is sent with an empty JSON body, and its
 * result arrives on the main thread. The status code sets both the label and its colour, and it
 * shows the next button only for a rejection. Tapping next restarts the flow at RealNameIdActivity
 * and closes this screen.
 */
package io.ixrizo.community.ui.my.real;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.api.account.AccountService;
import io.ixrizo.community.json.account.CardAuthJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.utils.ToastUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RealNameStatusActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_id)
    TextView tv_id;
    @BindView(R.id.tv_status)
    TextView tv_status;
    @BindView(R.id.tv_reason)
    TextView tv_reason;
    @BindView(R.id.tv_next)
    TextView tv_next;

    public static void open(Context context) {
        Intent intent = new Intent(context, RealNameStatusActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_real_status;
    }

    @Override
    protected void initViews() {
        tv_title.setText("认证状态");

        // The query body is empty; no user fields are sent with it.
        JSONObject jsonObject = new JSONObject();
        HttpEngine.getInstance().create(AccountService.class)
                .cardQuery(jsonObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CardAuthJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only a toast is shown, and every view keeps its layout
                        // default.
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(CardAuthJson cardAuthJson) {
                        tv_name.setText(cardAuthJson.id_card_name);
                        tv_id.setText(cardAuthJson.id_card_no);
                        // Only rejected (3) and verified (4) change the text colour; other codes
                        // keep the layout's colour.
                        if (cardAuthJson.status == 3)
                            tv_status.setTextColor(getResources().getColor(R.color.CR));
                        if (cardAuthJson.status == 4)
                            tv_status.setTextColor(getResources().getColor(R.color.CM));

                        tv_reason.setText(cardAuthJson.text);
                        // 1: not submitted, 2: under review, 3: rejected, 4: verified
                        switch (cardAuthJson.status) {
                            // Codes 1 and 4 differ in visibility: 4 hides the next button, while 1
                            // leaves its layout visibility unchanged. A code outside 1–4 changes
                            // neither the label nor the button.
                            case 1:
                                tv_status.setText("未提交申请");
                                break;
                            case 2:
                                tv_status.setText("审核中");
                                tv_next.setVisibility(View.GONE);
                                break;
                            case 3:
                                tv_status.setText("已驳回");
                                // Rejected is the only status that explicitly shows the button
                                // that restarts the submission.
                                tv_next.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                tv_status.setText("已实名");
                                tv_next.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
    }

    @OnClick({R.id.back, R.id.tv_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_next:
                // Resubmission starts again at ID entry, and this screen is finished so it does
                // not stay under the new flow.
                RealNameIdActivity.open(this);
                finish();
                break;
        }
    }

}
