package io.ixrizo.community.ui.my;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.melsania.image.crop.Crop;
import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhihu.matisse.ResultItem;

import io.ixrizo.community.R;
import io.ixrizo.community.api.account.AccountService;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.manager.PathManager;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.my.event.RefreshProfileEvent;
import io.ixrizo.community.ui.selectmedia.MatisseHelper;
import io.ixrizo.community.upload.UploadFinishCallback;
import io.ixrizo.community.upload.Uploader;
import io.ixrizo.community.utils.FileEx;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.SDProgressHUD;
import io.ixrizo.community.widget.WebImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class EditProfileActivity extends  BaseActivity{

    @BindView(R.id.wiv_avatar)
    WebImageView wiv_avatar;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_option)
    TextView tv_option;
    @BindView(R.id.et_nick)
    EditText et_nick;
    @BindView(R.id.et_dcp)
    EditText et_dcp;
    private Uri mHasBeCroppedPicUri;
    private static final int REQUEST_CODE_PICTURE = 101;
    private static final int REQUEST_CODE_CROP = 69;
    private ResultItem temp;

    private static final String INTENT_MEMBER="member";
    private MemberJson mMember;
    private String mImgUrl;

    public static void open(Context context,MemberJson member){
        Intent intent=new Intent(context,EditProfileActivity.class);
        intent.putExtra(INTENT_MEMBER,member);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit;
    }

    @Override
    protected void initViews() {
        tv_title.setText("编辑资料");
        tv_option.setVisibility(View.VISIBLE);

        mMember=getIntent().getParcelableExtra(INTENT_MEMBER);

        if(mMember!=null){
            wiv_avatar.setImageURI(mMember.avatar);
            et_nick.setText(mMember.nick);
            et_dcp.setText(mMember.sign);
        }

        et_dcp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(mMember!=null&&mMember.vtype!=1&&hasFocus){
                    ToastUtil.showLENGTH_SHORT("加V用户修改签名会取消加V哦~");
                }
            }
        });
    }

    @OnClick({R.id.back, R.id.wiv_avatar, R.id.tv_edit, R.id.tv_option})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.wiv_avatar:
            case R.id.tv_edit:
                MatisseHelper.openForSingleStaticImageSelect(this,REQUEST_CODE_PICTURE);
                break;
            case R.id.tv_option:
                final String nick = et_nick.getText().toString().trim();
                if(nick.length() < 1 || nick.length() > 30){
                    ToastUtil.showLENGTH_SHORT("昵称为1-30个字");
                    return;
                }
                String dcp = et_dcp.getText().toString().trim();
                if(dcp.length() > 24){
                    ToastUtil.showLENGTH_SHORT("个人签名最长可以24个字");
                    return;
                }

                if ((mMember != null && !TextUtils.equals(mMember.nick, et_nick.getText().toString().trim())) || !TextUtils.isEmpty(mImgUrl) ) {
                    new BHAlertDialog.Builder(this).setMessage("昵称和头像一个月只能修改一次哦~")
                            .setCancel("取消",null)
                            .setConfirm("确定",new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateAccount(nick);
                                }
                            }).show();
                    return;
                }
                updateAccount(nick);

                break;
        }
    }

    private void updateAccount(String nick) {
        JSONObject object = new JSONObject();
        object.put("nick", nick);
        object.put("sign", et_dcp.getText().toString());
        if (!TextUtils.isEmpty(mImgUrl)) {
            object.put("avatar",mImgUrl);
        }
        HttpEngine.getInstance().create(AccountService.class).accountUpdate(object)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson StatusJson) {
                        EventBus.getDefault().post(new RefreshProfileEvent());

                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICTURE) {
                List<ResultItem> medias = MatisseHelper.obtainResult(data);
                for (ResultItem item : medias) {
                    if (FileEx.isFileExist(item.path)) {
                        temp = item;
                        String filePath = item.path;
                        try {
                            Uri path = Uri.fromFile(new File(filePath));
                            File file = new File(path.getPath());
                            Uri destinationUri = Uri.fromFile(new File(PathManager.instance().getTmpFilePath(), System
                                    .currentTimeMillis() + file.getName()));
                            int width = getResources().getDisplayMetrics().widthPixels;
                            if (path.isAbsolute()) {
                                Crop.crop(this, path, destinationUri, width, "剪裁头像", 300, 300);
                            }

                        } catch (Exception e) {
                            // 剪裁失败时使用原图，不剪裁。
                            mHasBeCroppedPicUri = Uri.fromFile(new File(filePath));
                            sendCoverImageToServer();
                        }
                        break;
                    }
                }
            } else if (requestCode == REQUEST_CODE_CROP) {
                mHasBeCroppedPicUri = Crop.getOutput(data);
                String path = mHasBeCroppedPicUri.getPath();
                if (temp != null) {
                    temp.path = path;
                    sendCoverImageToServer();
                }
            }
        }
    }

    private void sendCoverImageToServer() {
        if (temp != null) {
            SDProgressHUD.showProgressHUB(this);
            Uploader uploader = new Uploader();
            List<ResultItem> list = new ArrayList<>();
            list.add(temp);
            uploader.upload(list, null, new UploadFinishCallback() {
                @Override
                public void onUploadSuccess(JSONArray json) {
                    if (!json.isEmpty()){
                        mImgUrl = (String) (json.get(0));
                    }
                     if(mHasBeCroppedPicUri!=null)
                    wiv_avatar.setImageURI(mHasBeCroppedPicUri.toString());

                    temp = null;
                    SDProgressHUD.dismiss(EditProfileActivity.this);

                }

                @Override
                public void onUploadFailed() {
                    ToastUtil.showLENGTH_SHORT("上传失败");
                    SDProgressHUD.dismiss(EditProfileActivity.this);
                }
            });
        }
    }
}
