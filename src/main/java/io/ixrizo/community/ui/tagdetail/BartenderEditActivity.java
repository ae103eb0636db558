/*
 * Lets the user edit a tag's description and cover image and save both to the server. initViews
 * reads the tag from the launching intent and adds a text watcher that stores the typed
 * description and switches the save button on or off. Picking a picture opens the image picker and
 * then a crop screen. The crop result, or the original file if starting the crop throws, is
 * uploaded, and the returned URL is kept in mImgUrl. Saving sends the tag id, description and
 * mImgUrl through BartenderApi. On success it posts a RefreshTagDescEvent on the default EventBus
 * and leaves the screen.
 */
package io.ixrizo.community.ui.tagdetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.melsania.image.crop.Crop;

import com.alibaba.fastjson.JSONArray;
import com.zhihu.matisse.ResultItem;

import io.ixrizo.community.R;
import io.ixrizo.community.api.bartender.BartenderApi;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.manager.PathManager;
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

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class BartenderEditActivity extends BaseActivity {
    /**
     * Intent extra key under which open() stores the tag and initViews reads it back.
     */
    private static final String EXTRA_KEY_TAG = "extra-key-tag";
    private BaseTagJson mTag;
    /**
     * Local file URI of the cover to preview and report on save: the crop output, or the picked
     * original when starting the crop threw.
     */
    private Uri mHasBeCroppedPicUri;
    /**
     * Remote URL from the latest successful upload; null until one succeeds, and passed as is to
     * updateTagInfo.
     */
    private String mImgUrl;
    /**
     * Picked item carried from the picker result to the upload. Its path is replaced with the
     * cropped file's path, and it is set to null after a successful upload, so
     * sendCoverImageToServer does nothing while it is null.
     */
    private ResultItem temp;
    private BartenderApi bartenderApi;

    @BindView(R.id.topic_title)
    public TextView topic_title;
    @BindView(R.id.topic_save)
    public TextView topic_save;
    @BindView(R.id.icon_edit)
    public ImageView icon_edit;
    @BindView(R.id.icon_source)
    public WebImageView icon_source;
    @BindView(R.id.btn_pic_select)
    public FrameLayout btn_pic_select;
    @BindView(R.id.btn_des)
    public EditText btn_des;

    /**
     * Request code that marks picker results in onActivityResult.
     */
    private static final int REQUEST_CODE_PICTURE = 0x65;
    /**
     * Latest text of the description field, updated on every edit; stays null if the user never
     * types, and is sent that way on save.
     */
    private String description;

    /**
     * Starts this screen with the tag as a Parcelable extra. Without it, initViews sets up no
     * title, cover or text watcher, and save does nothing.
     */
    public static void open(Context context, BaseTagJson tag) {
        Intent intent = new Intent(context, BartenderEditActivity.class);
        intent.putExtra(EXTRA_KEY_TAG, tag);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bartender_edit;
    }

    @Override
    protected void initViews() {
        bartenderApi = new BartenderApi();
        Intent intent = getIntent();
        if (intent != null) {
            mTag = intent.getParcelableExtra(EXTRA_KEY_TAG);
        }
        if (mTag != null) {
            topic_title.setText(mTag.name);
            icon_source.setImageURI(mTag.cover);
            // A tag that already has a cover shows the edit marker and a bordered background
            // behind the picker button.
            if (!TextUtils.isEmpty(mTag.cover)) {
                icon_edit.setVisibility(View.VISIBLE);
                btn_pic_select.setBackground(ContextCompat.getDrawable(this, R.drawable.grey_color_line_bg));
            }
            //edittext
            btn_des.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Save is enabled when an uploaded image URL exists or the text is non-empty,
                    // so clearing the text with no upload switches it off.
                    topic_save.setEnabled(!TextUtils.isEmpty(mImgUrl) || s.length()>0);
                    description = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    @OnClick(R.id.back)
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @OnClick(R.id.topic_save)
    public void onClickSave(){
        if (mTag != null) {
            bartenderApi.updateTagInfo(mTag.tid,description, mImgUrl)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<EmptyJson>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // A failed request shows the error message and keeps the screen open for
                    // another try.
                    ToastUtil.showLENGTH_SHORT(e.getMessage());
                }

                @Override
                public void onNext(EmptyJson emptyJson) {
                    //发送大标题信息和封面照片
                    RefreshTagDescEvent event = new RefreshTagDescEvent(description,mHasBeCroppedPicUri);
                    EventBus.getDefault().post(event);
                    // The event is posted before leaving, so listeners get the new description and
                    // local cover URI while this screen is still on the stack.
                    onBackPressed();
                }
            });
        }
    }

    @OnClick(R.id.btn_pic_select)
    public void onClickPicSelect() {
        // Asks for exactly one static image; the result comes back to onActivityResult under
        // REQUEST_CODE_PICTURE.
        MatisseHelper.openForSingleStaticImageSelect(this, REQUEST_CODE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picker or crop results are ignored, leaving the current cover and URL
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICTURE) {
                List<ResultItem> selected = MatisseHelper.obtainResult(data);
                String path;
                // Only the first selected item whose file exists is handled; the return after it
                // ends the loop.
                for (ResultItem media : selected) {
                    if (FileEx.isFileExist(media.path)) {
                        temp = media;
                        path = media.path;
                        try {
                            Uri originalUri = Uri.fromFile(new File(path));
                            File file = new File(originalUri.getPath());
                            File directory = new File(PathManager.instance().getTmpFilePath());
                            // The crop output goes to the temp directory with the current time in
                            // milliseconds as a prefix, so repeated crops of the same file get
                            // distinct names.
                            File newFile = new File(directory, System.currentTimeMillis() + file.getName());
                            Uri tempUri = Uri.fromFile(newFile);
                            int widthPixels = getResources().getDisplayMetrics().widthPixels;
                            // Uri.fromFile builds a file-scheme URI, which is absolute, so the
                            // crop normally starts here; its result returns under the crop request
                            // code below.
                            if (originalUri.isAbsolute()) {
                                Crop.crop(this, originalUri, tempUri, widthPixels, "剪裁图标", 300,300);
                            }
                        } catch (Exception e) {
                            //无法剪裁时直接上传原图
                            mHasBeCroppedPicUri = Uri.fromFile(new File(path));
                            sendCoverImageToServer();
                        }
                        return;
                    }
                }
            } else if (requestCode == 69) {
                // Crop result: its output becomes the preview URI, and the pending item's path is
                // pointed at the cropped file so the upload sends the cropped image, not the
                // original.
                mHasBeCroppedPicUri = Crop.getOutput(data);
                String path = mHasBeCroppedPicUri.getPath();
                if (temp != null) {
                    temp.path = path;
                    //封面图发送到服务器
                    sendCoverImageToServer();
                }
            }
        }
    }

    /**
     * Uploads the one pending item while a progress HUD is shown; each callback dismisses the HUD.
     */
    private void sendCoverImageToServer() {
        if (temp != null) {
            SDProgressHUD.showProgressHUB(this);
            Uploader uploader = new Uploader();
            List<ResultItem> mediaItems = new ArrayList<>();
            mediaItems.add(temp);
            uploader.upload(mediaItems, null, new UploadFinishCallback() {
                @Override
                public void onUploadSuccess(JSONArray picUrls) {
                    // Only the first returned URL is kept; save is enabled whenever that URL is
                    // non-empty.
                    if (!picUrls.isEmpty()){
                        mImgUrl = (String) picUrls.get(0);
                        topic_save.setEnabled(!TextUtils.isEmpty(mImgUrl));
                    }
                    if (mHasBeCroppedPicUri!=null){
                        icon_source.setImageURI(mHasBeCroppedPicUri.toString());
                    }
                    // Clearing the pending item means a later upload needs a new pick.
                    temp = null;
                    SDProgressHUD.dismiss(BartenderEditActivity.this);
                }

                @Override
                public void onUploadFailed() {
                    ToastUtil.showLENGTH_SHORT("上传失败");
                    SDProgressHUD.dismiss(BartenderEditActivity.this);
                }
            });
        }
    }
}
