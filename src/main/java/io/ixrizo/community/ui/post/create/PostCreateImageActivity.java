/*
 * Lets the user compose a post from text plus up to nine pictures, save it as a draft and publish
 * it. Pictures come from MatisseHelper under request code 100 and are held by pictures_view. Text
 * edits and picture changes call checkEnable, which sets the publish button's selected state, and
 * text edits also refresh the character count. publish uploads the pictures through Uploader, then
 * merges the returned URLs with each picture's local size into img_infos before calling
 * createPost. onSaveInstanceState writes a type 2 DraftInfo to preferences, and initViews restores
 * one passed in the "draft" extra.
 */
package io.ixrizo.community.ui.post.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhihu.matisse.ResultItem;
import com.zhihu.matisse.picture.AlbumPreviewActivity;

import io.ixrizo.community.R;
import io.ixrizo.community.bean.DraftInfo;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.ui.selectmedia.MatisseHelper;
import io.ixrizo.community.upload.IndexProgressCallback;
import io.ixrizo.community.upload.UploadFinishCallback;
import io.ixrizo.community.upload.Uploader;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.widget.PublishPostPicturesView;
import io.ixrizo.community.widget.SDProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class PostCreateImageActivity extends PostCreateBaseActivity implements
        PublishPostPicturesView.Listener {
    /**
     * Cap passed to pictures_view.init.
     */
    public static final int kMaxPictureCount = 9;
    @BindView(R.id.pictures_view)
    PublishPostPicturesView pictures_view;
    @BindView(R.id.iv_img_add)
    ImageView iv_img_add;
    private Uploader mUploader;

    /**
     * Each open overload records the caller's simple class name in the static refer before
     * starting the activity.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, PostCreateImageActivity.class);
        refer = BHUtils.getSimpleName(context);
        context.startActivity(intent);
    }

    /**
     * picdraft is the JSON of a DraftInfo; initViews parses it.
     */
    public static void open(Context context, String picdraft) {
        Intent intent = new Intent(context, PostCreateImageActivity.class);
        intent.putExtra("draft", picdraft);
        refer = BHUtils.getSimpleName(context);
        context.startActivity(intent);
    }

    public static void open(Context context, BaseTagJson baseTagJson) {
        Intent intent = new Intent(context, PostCreateImageActivity.class);
        intent.putExtra("tag", baseTagJson);
        refer = BHUtils.getSimpleName(context);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_post_create_img;
    }

    @Override
    protected void initViews() {
        super.initViews();

        pictures_view.init(kMaxPictureCount, this);

        // A draft is parsed only when the extra is present and non-empty; otherwise draft keeps
        // its prior value.
        String draftStr = getIntent().getStringExtra("draft");
        if (!TextUtils.isEmpty(draftStr)) {
            draft = JSON.parseObject(draftStr, DraftInfo.class);
            initDraft();
        }

        tv_title.setText("发布图文");
        et_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                Util.showSoftInput(et_content, PostCreateImageActivity.this);
            }
        }, 300);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before == 0 limits the check to pure insertions. Typing "@" after "hi" gives
                // start 2, count 1, endOff 3; substring(2, 3) is "@", so a search starts. Pasting
                // "@x" gives count 2, the substring is "@x", and no search starts.
                if (before == 0) {
                    String str = s.toString();
                    int endOff = start + count;
                    if (!TextUtils.isEmpty(str) && start >= 0 && endOff <= str.length()) {
                        if (TextUtils.equals(str.substring(start, endOff), "@")) {
                            isIconAt = false;
                            startSearch();
                        }
                    }
                }
                // Runs on every change, deletions included.
                et_content.checkText();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 统计操作次数
                editCount ++;
                checkEnable();

                // 重置计数
                et_content.post(new Runnable() {
                    @Override
                    public void run() {
                        setTextCount();
                    }
                });
            }

        });

        pictures_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Opens the preview at the tapped index i over the whole current selection.
                AlbumPreviewActivity.open(PostCreateImageActivity.this, i,
                        pictures_view.getSelectedItems());
            }

        });
    }

    private void initDraft() {
        // Only type 2 drafts are restored; any other type leaves the screen empty.
        if (draft == null || draft.type != 2) {
            return;

        }
        et_content.setText(draft.text);
        // Puts the cursor after the restored text.
        et_content.setSelection(draft.text.length());
        if (draft.medias != null) {
            pictures_view.setSelectMedias(draft.medias);
        }
        et_content.post(new Runnable() {
            @Override
            public void run() {
                setTextCount();
            }
        });
    }

    @OnClick({R.id.back, R.id.iv_add_photo, R.id.iv_add_tag, R.id.tv_option, R.id.iv_img_add,
            R.id.et_content, R.id.iv_add_at, R.id.ll_original, R.id.ll_content})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_img_add:
            case R.id.iv_add_photo:
                ArrayList<String> imgPath = new ArrayList<>();
                for (ResultItem item : pictures_view.getSelectedItems()) {
                    imgPath.add(item.path);
                }
                // With nothing selected the plain image picker opens; otherwise the picker opens
                // with the current pictures preselected. Either result returns to onActivityResult
                // with code 100.
                List<ResultItem> imagePaths = pictures_view.getSelectedItems();
                if (imagePaths.size() == 0) {
                    MatisseHelper.openForOnlyImageSelect(PostCreateImageActivity.this, 100);
                } else {
                    MatisseHelper.openForSelectWithSelected(PostCreateImageActivity.this, 100, imagePaths);
                }

                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_add_tag:
            case R.id.iv_add_at:
                // Tag and mention buttons are handled by the base class.
                super.onClick(v);
                break;
            case R.id.tv_option:
                clickCreate();
                break;
            case R.id.et_content:
                Util.showSoftInput(et_content, this);
                break;
            case R.id.ll_original:
                // Flips the original flag, which onSaveInstanceState stores as draft.isOri.
                if (iv_original.isSelected()) {
                    iv_original.setSelected(false);
                } else {
                    iv_original.setSelected(true);
                }
                break;
            default:
                break;
        }
        // Called after every click, including ids the switch ignores.
        clearDelete();
    }

    private void clickCreate() {
        // Pictures are checked before text, so with neither selected only the picture message
        // shows. Text of just spaces counts as empty.
        if (pictures_view.getSelectedItems().isEmpty()) {
            ToastUtil.showLENGTH_SHORT("请先选择图片");
            return;
        }
        if (et_content.getText().toString().trim().length() == 0) {

            ToastUtil.showLENGTH_SHORT("发布内容不能为空");
            return;
        }
        checkTag();

    }

    private void checkEnable() {
        // The button is selected only when the trimmed text is non-empty, at least one picture is
        // chosen and the untrimmed text has at most 300 characters. For example, 301 characters
        // deselect it even with pictures present.
        if (et_content.getText().toString().trim().length() == 0
                || pictures_view.getSelectedItems().isEmpty()) {
            tv_option.setSelected(false);
        } else {
            tv_option.setSelected(true);
        }
        if (et_content.getText().toString().length() > 300) {
            tv_option.setSelected(false);
        }
    }

    @Override
    public void onPictureChanged() {
        // Reacts only when the selection becomes empty; additions are handled in onActivityResult.
        if (pictures_view.getSelectedItems().isEmpty()) {
            checkEnable();
            iv_img_add.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && (100 == requestCode)) {
            List<ResultItem> list = MatisseHelper.obtainResult(data);
            // A null result keeps the existing selection; visibility and button state then follow
            // whatever is selected.
            if (list != null) {
                pictures_view.setSelectMedias(list);
            }
            if (!pictures_view.getSelectedItems().isEmpty()) {
                iv_img_add.setVisibility(View.GONE);
                checkEnable();
            } else {
                iv_img_add.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void publish() {
        final JSONObject object = new JSONObject();
        object.put("text", et_content.getSubmitString());
        // ptype 2 is the same value used for the draft type.
        object.put("ptype", 2);
        // With pictures, the progress HUD shows and the post is created only after the upload
        // succeeds; without pictures, the post is created at once.
        if (pictures_view.getSelectedItems().size() > 0) {
            SDProgressHUD.showProgressHUB(this);
            upload(object);
        } else {
            createPost(object);
        }
    }

    @Override
    protected int getEventType() {
        return 1;
    }

    private void upload(final JSONObject object) {
        // A new Uploader is made on each publish and stored so onDestroy can cancel it.
        mUploader = new Uploader();
        mUploader.upload(pictures_view.getSelectedItems(), new IndexProgressCallback() {
            @Override
            public void onUploadProgressUpdate(double percent, int index) {

            }
        }, new UploadFinishCallback() {
            @Override
            public void onUploadSuccess(JSONArray array) {
                SDProgressHUD.dismiss(PostCreateImageActivity.this);
                JSONArray jsonArray = new JSONArray();
                List<ResultItem> medias = pictures_view.getSelectedItems();
                // Pairs the i-th URL with the i-th local picture for its width and height. If the
                // upload returns fewer URLs than there are pictures, the extra pictures are
                // dropped: 3 selected and 2 URLs give 2 entries.
                for (int i = 0; i < medias.size(); i++) {
                    ResultItem localMedia = medias.get(i);
                    if (i < array.size()) {
                        JSONObject imgInfo = new JSONObject();
                        imgInfo.put("url", array.get(i));
                        imgInfo.put("w", localMedia.width);
                        imgInfo.put("h", localMedia.height);
                        jsonArray.add(imgInfo);
                    }
                }
                object.put("img_infos", jsonArray);

                createPost(object);
            }

            @Override
            public void onUploadFailed() {
                // On failure no post is created; the HUD is dismissed so the user can try again.
                ToastUtil.showLENGTH_SHORT("上传失败");
                SDProgressHUD.dismiss(PostCreateImageActivity.this);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 存草稿
        if (!TextUtils.isEmpty(et_content.getText().toString())
                || !pictures_view.getSelectedItems().isEmpty()) {
            DraftInfo draft = new DraftInfo();
            draft.type = 2;
            draft.text = et_content.getText().toString();
            if (ll_original.getVisibility() == View.VISIBLE && iv_original.isSelected()) {
                draft.isOri = true;
            } else {
                draft.isOri = false;
            }
            draft.medias = pictures_view.getSelectedItems();
            AppInstances.getCommonPreference().edit()
                    .putString("key_post_draft", JSON.toJSONString(draft)).apply();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pictures_view.clear();
        // Cancels any upload still running when the screen goes away.
        if (null != mUploader) {
            mUploader.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Any text or picture makes back show the alert instead of leaving.
        if (et_content.length() > 0
                || (null != pictures_view.getSelectedItems() && !pictures_view.getSelectedItems()
                .isEmpty())) {
            showAlert();
        } else {
            super.onBackPressed();
        }
    }
}
