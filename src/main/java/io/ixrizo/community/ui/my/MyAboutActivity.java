package io.ixrizo.community.ui.my;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;

import io.ixrizo.community.R;
import io.ixrizo.community.api.ServerHelper;
import io.ixrizo.community.json.config.UpdateJson;
import io.ixrizo.community.network.filedownload.FileDownloadManager;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.webview.WebActivity;
import io.ixrizo.community.widget.BHUpdateDialog;

public class MyAboutActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_version)
    TextView tv_version;

    public static void open(Context context){

        Intent intent=new Intent(context,MyAboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {

        tv_title.setText("关于");
        tv_version.setText("3.8.0");
    }

    @OnClick({R.id.back, R.id.ll_agreement, R.id.ll_contact, R.id.ll_community,R.id.tv_version,R.id.ll_update,R.id.ll_about_ixrizo})
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.back:
                finish();
                break;
            case R.id.ll_agreement:
                WebActivity.open(this, ServerHelper.getWebAddress("/h5/license"));

                break;
            case R.id.ll_contact:
                PostDetailActivity.open(this,"5ae081944bf25d7240892cc9",false);
                break;
            case R.id.ll_community:
                PostDetailActivity.open(this,"5ae0816fc30bc0221e316b2c",false);
                break;
            case R.id.tv_version:
                count++;
                if(count>=5){
                      BHUtils.copyTxt(JPushInterface.getRegistrationID(this));
                      ToastUtil.showLENGTH_SHORT("复制成功");
                }
                break;
            case R.id.ll_update:

                String data = AppInstances.getCommonPreference().getString("key_update_data", null);
                if(!TextUtils.isEmpty(data)){
                    UpdateJson updateJson = JSON.parseObject(data, UpdateJson.class);
                    if(updateJson!=null) {
                        boolean checkNeedUpdate = BHUtils.checkNeedUpdate(updateJson.ver);
                        if(checkNeedUpdate) {
                            showUpdateDialog(updateJson);
                        }else{
                            ToastUtil.showLENGTH_SHORT("已经是最新版本");
                        }
                    }else{
                        ToastUtil.showLENGTH_SHORT("已经是最新版本");
                    }
                }else{
                    ToastUtil.showLENGTH_SHORT("已经是最新版本");
                }

                break;
        }
    }
    private int count=0;
    private void showUpdateDialog(final UpdateJson updateJson){
        BHUpdateDialog updateDialog=new BHUpdateDialog(this);
        updateDialog.setCancelable(true);
        updateDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ToastUtil.showLENGTH_SHORT("开始下载");
                FileDownloadManager.startAPKDownload(updateJson.url);

            }
        });
        updateDialog.showDialog(updateJson.log,updateJson.ver);
    }
}
