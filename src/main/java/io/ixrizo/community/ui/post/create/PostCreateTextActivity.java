/*
 * Lets the user compose a long-form post: a title in et_content plus an ordered list of text and
 * image items held by richTextEditor. The open overloads start the screen empty, from a JSON
 * DraftInfo string, or with a tag. initViews restores any draft and ties the title field to the
 * publish button and the character counter. Publishing goes from clickCreate to the base class's
 * checkTag, and publish builds the request JSON; if any item is an image, upload sends the images
 * first and fills in their urls before createPost is called. Images arrive through
 * onActivityResult with request code 100, and onSaveInstanceState either writes the shared draft
 * or clears it.
 */
package io.ixrizo.community.ui.post.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhihu.matisse.ResultItem;

import io.ixrizo.community.R;
import io.ixrizo.community.bean.DraftInfo;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.post.ArticleItemJson;
import io.ixrizo.community.ui.rich.RichTextEditor;
import io.ixrizo.community.ui.selectmedia.MatisseHelper;
import io.ixrizo.community.upload.IndexProgressCallback;
import io.ixrizo.community.upload.UploadFinishCallback;
import io.ixrizo.community.upload.Uploader;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.widget.SDProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class PostCreateTextActivity extends PostCreateBaseActivity {
    /**
     * Extra key for the BaseTagJson passed by the tag overload of open; the draft overload uses
     * the literal "draft" key instead, and initViews reads that key.
     */
    public static final String INTENT_TAG = "tag";

    @BindView(R.id.rich_text_editor) RichTextEditor richTextEditor;

    /**
     * Trimmed title text, kept in step with et_content by the text watcher and by initDraft;
     * publish checks its length, so it has to be refreshed whenever the field is set.
     */
    private String title = "";
    private DraftInfo draft;

    private Uploader mUploader;

    public static void open(Context context) {
        Intent intent = new Intent(context, PostCreateTextActivity.class);
        context.startActivity(intent);
    }

    /**
     * draft is a JSON string of DraftInfo that initViews parses. refer is set to the caller's
     * simple name here and in the tag overload, but not in the plain overload, which leaves refer
     * unchanged.
     */
    public static void open(Context context, String draft) {
        Intent intent = new Intent(context, PostCreateTextActivity.class);
        intent.putExtra("draft", draft);
        refer = BHUtils.getSimpleName(context);
        context.startActivity(intent);
    }

    public static void open(Context context, BaseTagJson tag) {
        Intent intent = new Intent(context, PostCreateTextActivity.class);
        intent.putExtra(INTENT_TAG, tag);
        refer = BHUtils.getSimpleName(context);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_text_create;
    }

    @Override
    protected void initViews() {
        super.initViews();
        et_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                Util.showSoftInput(et_content, PostCreateTextActivity.this);
            }
        }, 300);
        tv_title.setText("发布长文");

        // The publish button starts unselected and becomes selected only when the trimmed title is
        // non-empty, as set by the watcher below and by initDraft.
        tv_option.setSelected(false);
        String draftData = getIntent().getStringExtra("draft");
        // A null or empty extra means there is no draft, so the screen starts blank.
        if (!TextUtils.isEmpty(draftData)) {
            draft = JSON.parseObject(draftData, DraftInfo.class);
            initDraft();
        }

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // initDraft runs before this watcher is attached, so restoring a draft neither
                // bumps editCount nor runs this code; only later edits do.
                editCount++;
                title = editable.toString().trim();
                tv_option.setSelected(title.length() > 0);
                // setTextCount is posted to run after the current edit completes instead of
                // running inside the callback.
                et_content.post(new Runnable() {
                    @Override
                    public void run() {
                        setTextCount();
                    }
                });
            }
        });
        et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the title has focus, the counter replaces the add-photo icon; losing focus
                // swaps them back so the icon is shown again.
                if (hasFocus) {
                    // 只有当页面显示在前台时才更新显示
                    if (isResume) {
                        setTextCount();
                    }
                    tv_text_count.setVisibility(View.VISIBLE);
                    iv_add_photo.setVisibility(View.GONE);
                } else {
                    tv_text_count.setVisibility(View.GONE);
                    iv_add_photo.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Restores the title with the cursor at its end, refills the rich editor from draft.tales and
     * selects the button the same way the watcher would. Requires draft and draft.text to be
     * non-null.
     */
    private void initDraft(){
        title = draft.text;
        et_content.setText(title);
        et_content.setSelection(draft.text.length());
        richTextEditor.fillData(draft.tales);
        tv_option.setSelected(title.length() > 0);
        et_content.post(new Runnable() {
            @Override
            public void run() {
                setTextCount();
            }
        });
    }

    @Override
    @OnClick({R.id.iv_add_tag, R.id.back, R.id.iv_add_photo, R.id.tv_option, R.id.ll_original, R.id.iv_add_at})
    public void onClick(View view){
        // The tag, original and @ buttons are left to the base class; back goes through
        // onBackPressed so that a non-empty title prompts through showAlert.
        switch (view.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_add_tag:
            case R.id.ll_original:
            case R.id.iv_add_at:
                super.onClick(view);
                break;
            case R.id.iv_add_photo:
                // Request code 100 must match the check in onActivityResult, which turns the
                // picked images into editor items.
                MatisseHelper.openForOnlyImageSelect(this, 100);
                break;
            case R.id.tv_option:
                clickCreate();
                break;
        }
    }

    private void clickCreate(){
        // Checks the live field, trimmed the same way as title; an empty title only shows a toast
        // and nothing is sent.
        if (et_content.getText().toString().trim().length() == 0) {
            ToastUtil.showLENGTH_SHORT("标题不可以为空");

        } else {
            checkTag();
        }
    }

    @Override
    protected void publish() {
        // The limit is measured on the trimmed title: 501 trimmed characters are rejected, while
        // 500 characters plus surrounding spaces pass.
        if (title.length() > 500) {
            ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.post_create_title_long));
        } else {
            JSONObject object = new JSONObject();
            object.put("title", et_content.getSubmitString());
            // ptype 3 is the same value stored as draft.type in onSaveInstanceState.
            object.put("ptype", 3);
            object.put("is_phone", true);
            JSONArray article_items = new JSONArray();
            List<ResultItem> imglist = new ArrayList<>();
            ArrayList<ArticleItemJson> tales = richTextEditor.getTale();
            for (ArticleItemJson tale : tales) {
                JSONObject obj = new JSONObject();
                // Only type 2 items carry a local picInfo to upload; imglist keeps them in editor
                // order so their uploaded urls can be matched back by position.
                if (tale.type == 2) {
                    imglist.add(tale.picInfo);
                }
                obj.put("type", tale.type);
                obj.put("text",tale.text);
                obj.put("w", tale.w);
                obj.put("h", tale.h);
                obj.put("url", tale.url);
                article_items.add(obj);
            }
            // When there are images, the article_items built above is dropped and upload rebuilds
            // the list once the urls are known. Without images, the items are sent as built, each
            // with whatever url it already has.
            if (imglist.size() > 0) {
                SDProgressHUD.showProgressHUB(this);
                upload(imglist, object);
            }else {
                object.put("article_items", article_items);
                createPost(object);
            }
        }
    }

    private void upload(final List<ResultItem> list, final JSONObject object){
        SDProgressHUD.showProgressHUB(this);
        mUploader = new Uploader();
        mUploader.upload(list, new IndexProgressCallback() {
            @Override
            public void onUploadProgressUpdate(double percent, int currentNumber) {
            }
        }, new UploadFinishCallback() {
            @Override
            public void onUploadSuccess(JSONArray urls) {
                SDProgressHUD.dismiss(PostCreateTextActivity.this);
                // i walks the returned urls in step with the type 2 items: for items [text, image,
                // text, image], urls[0] goes to the first image and urls[1] to the second. The
                // item list is read again from the editor here, not reused from publish.
                int i = 0;
                JSONArray infoArray = new JSONArray();
                ArrayList<ArticleItemJson> list = richTextEditor.getTale();
                for (ArticleItemJson json : list) {
                    JSONObject obj = new JSONObject();
                    if (json.type == 2) {
                        json.url = (urls.get(i).toString());
                        i++;
                    }
                    obj.put("type", json.type);
                    obj.put("text", json.text);
                    obj.put("w", json.w);
                    obj.put("h", json.h);
                    obj.put("url", json.url);
                    infoArray.add(obj);
                }
                object.put("article_items", infoArray);
                createPost(object);
            }

            @Override
            public void onUploadFailed() {
                ToastUtil.showLENGTH_SHORT("上传失败");
                SDProgressHUD.dismiss(PostCreateTextActivity.this);
            }
        });
    }

    @Override
    protected int getEventType() {
        return 3;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled picks and other request codes. Each picked image becomes a type 2 item
        // sized from its width and height, and items are inserted one by one in pick order.
        if (Activity.RESULT_OK == resultCode && 100 == requestCode) {
            List<ResultItem> result = MatisseHelper.obtainResult(data);
            if (result != null) {
                for (ResultItem item : result) {
                    ArticleItemJson tale = new ArticleItemJson();
                    tale.type = 2;
                    tale.picInfo = item;
                    tale.w = (item.width);
                    tale.h = (item.height);
                    richTextEditor.insertTale(tale);
                }

            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty title clears the saved draft even if the rich editor still holds items.
        // Otherwise the whole state is saved under key_post_draft, replacing any earlier draft.
        if (TextUtils.isEmpty(et_content.getText().toString())) {
            clearDraftData();
        } else {
            DraftInfo draft = new DraftInfo();
            draft.type = 3;
            draft.text = et_content.getText().toString();
            // The original flag counts only while its option row is visible.
            draft.isOri = ll_original.getVisibility() == View.VISIBLE && iv_original.isSelected();
            draft.tales = richTextEditor.getTale();
            draft.isText = true;

            AppInstances.getCommonPreference().edit().putString("key_post_draft", JSON.toJSONString(draft)).apply();
        }
    }

    @Override
    public void onBackPressed() {
        // Prompts only when the title has characters; content in the rich editor alone does not
        // trigger the alert.
        if (et_content.length() > 0) {
            showAlert();
        } else {
            super.onBackPressed();
        }
    }
}
