/*
 * Collects a name and an ID-card number and has the server check them before the photo step. Two
 * text watchers keep the next button enabled only while both fields hold non-blank text. Tapping
 * next rejects a malformed ID locally, then check posts the trimmed pair to cardCheck. On success
 * it opens RealNameCardActivity with the same values and finishes, so this screen is not left on
 * the back stack. The soft keyboard for the name field is requested 300 ms after initViews runs.
 */
package io.ixrizo.community.ui.my.real;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.api.account.AccountService;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.utils.RegexUtil;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.widget.SDProgressHUD;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RealNameIdActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_next)
    TextView tv_next;
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.et_card)
    EditText et_card;

    public static void open(Context context) {
        Intent intent = new Intent(context, RealNameIdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_real_id;
    }

    @Override
    protected void initViews() {
        tv_title.setText("实名认证");

        // Each watcher tests its own new text and the other field, so editing either one
        // re-evaluates the button; text that is only spaces counts as empty. For example, a name
        // of " " with card "1" leaves the button disabled.
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() != 0 && et_card.getText().toString().trim().length() != 0) {
                    tv_next.setSelected(true);
                    tv_next.setEnabled(true);
                } else {
                    tv_next.setSelected(false);
                    tv_next.setEnabled(false);
                }
            }
        });

        // Mirror of the name watcher, with the roles of the two fields swapped.
        et_card.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() != 0 && et_name.getText().toString().trim().length() != 0) {
                    tv_next.setSelected(true);
                    tv_next.setEnabled(true);
                } else {
                    tv_next.setSelected(false);
                    tv_next.setEnabled(false);
                }
            }
        });

        // Posted with a 300 ms delay on the field's message queue, so it runs after initViews has
        // returned.
        et_name.postDelayed(new Runnable() {
            @Override
            public void run() {
                Util.showSoftInput(et_name, RealNameIdActivity.this);
            }
        }, 300);
    }

    @OnClick({R.id.back, R.id.tv_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_next:
                // The ID is trimmed before validation, so leading or trailing spaces never make an
                // ID invalid; a failed check stops at a toast and sends no request.
                String id = et_card.getText().toString().trim();
                if (!RegexUtil.isRealIDCard(id)) {
                    ToastUtil.showLENGTH_SHORT("身份证号不合法");
                    return;
                }
                // Trimmed the same way as in the watchers, so the name sent is the one that
                // enabled the button.
                String name = et_name.getText().toString().trim();
                check(name, id);
                break;
        }
    }

    /**
     * The parameters are final because the anonymous subscriber passes them on to
     * RealNameCardActivity.
     */
    private void check(final String name, final String id) {
        SDProgressHUD.showProgressHUB(this);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id_card_name", name);
        jsonObject.put("id_card_no", id);
        // The result is observed on the main thread so that the HUD, toasts and navigation run on
        // the UI thread.
        HttpEngine.getInstance().create(AccountService.class)
                .cardCheck(jsonObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDProgressHUD.dismiss(RealNameIdActivity.this);
                        // On error the user stays on this screen with their input intact and can
                        // retry.
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson emptyJson) {
                        SDProgressHUD.dismiss(RealNameIdActivity.this);
                        // Opens the next screen before finishing this one, so the next step
                        // replaces this screen rather than returning the user to the previous one.
                        RealNameCardActivity.open(RealNameIdActivity.this, name,id);
                        finish();
                    }
                });
    }

}
