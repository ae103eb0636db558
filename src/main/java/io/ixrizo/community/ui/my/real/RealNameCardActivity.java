/*
 * Collects three ID-card photos (front, back and hand-held) and submits them together with the
 * name and ID number that open() put into the intent extras, which initViews reads back. Tapping
 * an image launches a single-image picker with its own request code. onActivityResult stores the
 * chosen item in the matching slot, previews it, and lets refreshBtn enable the next button only
 * once all three slots are filled. upload sends the three items to Uploader in a fixed order.
 * sendData then maps the returned array positions to the cardUpload fields and finishes the screen
 * on success. A progress HUD is shown when upload starts and is dismissed in the upload-failure,
 * submit-error and submit-success callbacks.
 */
package io.ixrizo.community.ui.my.real;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhihu.matisse.ResultItem;

import io.ixrizo.community.R;
import io.ixrizo.community.api.account.AccountService;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.selectmedia.MatisseHelper;
import io.ixrizo.community.upload.UploadFinishCallback;
import io.ixrizo.community.upload.Uploader;
import io.ixrizo.community.utils.FileEx;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.SDProgressHUD;
import io.ixrizo.community.widget.WebImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RealNameCardActivity extends BaseActivity {

    /**
     * Extra keys shared by open(), which writes them, and initViews, which reads them back.
     */
    private final static String INTENT_NAME = "name";
    private final static String INTENT_ID = "id";

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.wiv_front)
    WebImageView wiv_front;
    @BindView(R.id.wiv_back)
    WebImageView wiv_back;
    @BindView(R.id.wiv_hand)
    WebImageView wiv_hand;
    @BindView(R.id.tv_next)
    TextView tv_next;
    
    /**
     * Picked images, null until chosen; both refreshBtn and upload require all three to be
     * non-null.
     */
    private ResultItem mFrontMedia;
    private ResultItem mBackMedia;
    private ResultItem mHandMedia;

    /**
     * Taken from the intent and forwarded unchanged as id_card_name and id_card_no in sendData.
     */
    private String mName;
    private String mID;

    /**
     * RealNameIdActivity calls this only after its server check passes, handing over the trimmed
     * name and ID it checked.
     */
    public static void open(Context context, String name,String id) {
        Intent intent = new Intent(context, RealNameCardActivity.class);
        intent.putExtra(INTENT_NAME, name);
        intent.putExtra(INTENT_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_real_card;
    }

    @Override
    protected void initViews() {
        tv_title.setText("提交材料");

        // getStringExtra returns null when the activity is started without these extras.
        mName = getIntent().getStringExtra(INTENT_NAME);
        mID = getIntent().getStringExtra(INTENT_ID);
    }

    /**
     * Each image view passes its own request code to the picker, so onActivityResult knows which
     * slot the returned image fills.
     */
    @OnClick({R.id.back, R.id.wiv_front, R.id.wiv_back, R.id.wiv_hand, R.id.tv_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.wiv_front:
                MatisseHelper.openForSingleStaticImageSelect(this, REQUEST_CODE_FRONT);
                break;
            case R.id.wiv_back:
                MatisseHelper.openForSingleStaticImageSelect(this, REQUEST_CODE_BACK);
                break;
            case R.id.wiv_hand:
                MatisseHelper.openForSingleStaticImageSelect(this, REQUEST_CODE_HAND);
                break;
            case R.id.tv_next:
                upload();
                break;
            default:
                break;
        }
    }

    private void upload() {
        SDProgressHUD.showProgressHUB(this);
        // The fixed order front, back, hand-held is what sendData relies on when it reads indices
        // 0, 1 and 2.
        if (mFrontMedia != null && mBackMedia != null && mHandMedia != null) {
            List<ResultItem> list = new ArrayList<>();
            list.add(mFrontMedia);
            list.add(mBackMedia);
            list.add(mHandMedia);
            Uploader uploader = new Uploader();
            uploader.upload(list, null, new UploadFinishCallback() {
                @Override
                public void onUploadSuccess(JSONArray result) {
                    sendData(result);
                }

                @Override
                public void onUploadFailed() {
                    SDProgressHUD.dismiss(RealNameCardActivity.this);
                    ToastUtil.showLENGTH_SHORT("上传失败");
                }
            });
        }
    }

    // result holds the uploaded front, back and hand-held images in that order
    private void sendData(JSONArray result) {
        // An array with fewer than three entries cannot fill all three image fields, so it is
        // handled as an upload failure; for example, a size of 2 shows "上传失败" and sends no
        // request.
        if (result.size() < 3) {
            SDProgressHUD.dismiss(this);
            ToastUtil.showLENGTH_SHORT("上传失败");
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id_card_name", mName);
            jsonObject.put("id_card_no", mID);
            // Positions follow the list order built in upload: 0 is the front, 1 the back and 2
            // the hand-held photo.
            jsonObject.put("id_card_front", result.get(0));
            jsonObject.put("id_card_back", result.get(1));
            jsonObject.put("id_card_owner", result.get(2));
            // Results are observed on the main thread so that the HUD, toasts and finish() run on
            // the UI thread.
            HttpEngine.getInstance().create(AccountService.class)
                    .cardUpload(jsonObject)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<EmptyJson>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            SDProgressHUD.dismiss(RealNameCardActivity.this);
                            // Shows the exception message directly and keeps the screen open, so
                            // the user can tap next again.
                            ToastUtil.showLENGTH_SHORT(e.getMessage());
                        }

                        @Override
                        public void onNext(EmptyJson emptyJson) {
                            // Success ends the whole flow by closing this screen after a
                            // confirmation toast.
                            SDProgressHUD.dismiss(RealNameCardActivity.this);
                            Toast.makeText(RealNameCardActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves every slot as it was, because nothing below runs unless the
        // result is OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_FRONT) {
                List<ResultItem> medias = MatisseHelper.obtainResult(data);
                // An image is accepted only if the picker returned at least one item and its file
                // exists on disk; otherwise the slot keeps its previous choice.
                if (medias.size() > 0 && FileEx.isFileExist(medias.get(0).path)) {
                    mFrontMedia = medias.get(0);
                    String path = medias.get(0).path;
                    // The preview is loaded from the local file path, not from an uploaded
                    // address.
                    Uri uri = Uri.fromFile(new File(path));
                    wiv_front.setImageURI(uri);
                }
            }
            if (requestCode == REQUEST_CODE_BACK) {
                List<ResultItem> medias = MatisseHelper.obtainResult(data);
                if (medias.size() > 0 && FileEx.isFileExist(medias.get(0).path)) {
                    mBackMedia = medias.get(0);
                    String path = medias.get(0).path;
                    Uri uri = Uri.fromFile(new File(path));
                    wiv_back.setImageURI(uri);
                }
            }
            if (requestCode == REQUEST_CODE_HAND) {
                List<ResultItem> medias = MatisseHelper.obtainResult(data);
                if (medias.size() > 0 && FileEx.isFileExist(medias.get(0).path)) {
                    mHandMedia = medias.get(0);
                    String path = medias.get(0).path;
                    Uri uri = Uri.fromFile(new File(path));
                    wiv_hand.setImageURI(uri);
                }
            }
            // Runs after any OK result, so the button state always reflects the current three
            // slots.
            refreshBtn();
        }
    }

    /**
     * Selected and enabled always change together, driven by the same all-three-present test.
     */
    private void refreshBtn() {
        if (mFrontMedia != null && mBackMedia != null && mHandMedia != null) {
            tv_next.setSelected(true);
            tv_next.setEnabled(true);
        } else {
            tv_next.setSelected(false);
            tv_next.setEnabled(false);
        }
    }

    /**
     * The three codes are distinct; they are passed to the picker in onClick and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_FRONT = 101;
    private static final int REQUEST_CODE_BACK = 102;
    private static final int REQUEST_CODE_HAND = 103;

}
