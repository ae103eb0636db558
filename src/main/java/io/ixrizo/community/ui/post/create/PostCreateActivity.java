/*
 * Lets the user compose a post as text with pictures (mode 0) or as a shared link (mode 1), pick
 * up to three topic tags, and publish it. Link input goes through a bottom-sheet dialog whose URL
 * is fetched by parseData into the shared mLinkUrl, mLinkTitle, mLinkDcp and mLinkImg fields,
 * while pictures come back from the picker through onActivityResult and tags arrive as
 * TagSelectEvent. Publishing runs clickCreate, then checkTag, then publish, which builds a JSON
 * body and, if needed, first uploads pictures or the link cover image before createPost sends it.
 * On success an event carrying the new post is broadcast and the screen closes.
 */
package io.ixrizo.community.ui.post.create;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.linkedin.urls.Url;
import com.linkedin.urls.detection.UrlDetector;
import com.linkedin.urls.detection.UrlDetectorOptions;
import com.zhihu.matisse.ResultItem;

import io.ixrizo.community.R;
import io.ixrizo.community.api.post.PostService;
import io.ixrizo.community.bean.LinkResultData;
import io.ixrizo.community.bean.LocalMedia;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.manager.PathManager;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.post.FetchLinkData;
import io.ixrizo.community.ui.post.event.InsertHomeEvent;
import io.ixrizo.community.ui.post.event.InsertTagDetailEvent;
import io.ixrizo.community.ui.post.tag.TagSelectActivity;
import io.ixrizo.community.ui.post.tag.TagSelectEvent;
import io.ixrizo.community.ui.selectmedia.MatisseHelper;
import io.ixrizo.community.upload.IndexProgressCallback;
import io.ixrizo.community.upload.UploadFinishCallback;
import io.ixrizo.community.upload.Uploader;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.FileEx;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.webview.WebActivity;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.FlowLayout;
import io.ixrizo.community.widget.PublishPostPicturesView;
import io.ixrizo.community.widget.SDProgressHUD;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.bigImage.ImageDownloadSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 发布动态界面.
 */

public class PostCreateActivity extends BaseActivity implements PublishPostPicturesView.Listener {
    /**
     * Post text; each edit re-runs checkEnable so the publish button's look follows the content.
     */
    @BindView(R.id.et_content)
    EditText et_content;

    @BindView(R.id.pictures_view)
    PublishPostPicturesView pictures_view;
    @BindView(R.id.iv_add_photo)
    ImageView iv_add_photo;
    @BindView(R.id.iv_add_url)
    ImageView iv_add_url;
    @BindView(R.id.iv_add_tag)
    ImageView iv_add_tag;
    /**
     * Tag passed in through the intent, or null; besides pre-filling the chips, it decides which
     * event createPost broadcasts.
     */
    private BaseTagJson mTag;

    /**
     * Publish button; its selected state only signals readiness, and clicks always reach
     * clickCreate, which repeats the checks.
     */
    @BindView(R.id.tv_option)
    TextView tv_option;

    @BindView(R.id.tv_title)
    TextView tv_title;

    /**
     * Holds one chip per chosen tag followed by tv_more; clearDelete casts every child to
     * TextView, so only TextViews may be added here.
     */
    @BindView(R.id.fl_tags)
    FlowLayout fl_tags;

    @BindView(R.id.wiv_cover)
    WebImageView wiv_cover;
    @BindView(R.id.tv_link_title)
    TextView tv_link_title;
    @BindView(R.id.tv_description)
    TextView tv_description;
    /**
     * Preview card for the current link; tapping it opens mLinkUrl in WebActivity.
     */
    @BindView(R.id.fl_link)
    View fl_link;

    /**
     * Link input sheet built in initDialog; it is shown on start in link mode and from iv_add_url.
     */
    BottomSheetDialog dialog;
    TextView tv_dialog_add;
    /**
     * Trailing "choose topic" chip kept as the last child of fl_tags, and dropped from it while
     * three tags are chosen.
     */
    TextView tv_more;
    TextView tv_dialog_cancel;
    EditText et_dialog_url;

    /**
     * Extra key for an optional BaseTagJson to preselect.
     */
    public static final String INTENT_TAG = "tag";
    /**
     * Extra key for the mode: 0 is text and pictures, 1 is link; a missing extra means 0.
     */
    public static final String INTENT_WITCH = "witch";
    /**
     * Picture limit handed to pictures_view.init.
     */
    public static final int kMaxPictureCount = 9;
    /**
     * Chosen tags, de-duplicated by tid in tagSelect; their tids become the "tids" array in
     * publish.
     */
    private List<BaseTagJson> tagList = new ArrayList<>();
    /**
     * Current link; null or empty means no link, and a non-empty value makes publish send a link
     * post.
     */
    private String mLinkUrl;
    private String mLinkTitle;
    private String mLinkDcp;
    /**
     * Cover image URL from the link fetch; when empty, publish skips downloadImg and posts without
     * a card image.
     */
    private String mLinkImg;

    /**
     * Fetch in flight for the current link, cancelled before a new link is parsed or when the link
     * is removed.
     */
    private FetchLinkData fetchLinkData;
    private Uploader mUploader;
    public static final int kRequestCodeSelectPicture = 2;
    private int witch;
    public static final String EXP_TITLE = "//title";
    public static final String EXP_DCP = "//body//p//text() ";
    public static final String EXP_IMG = "//body//img/@data-src";


    /**
     * Opens the composer without a preset tag, so a successful post is broadcast as
     * InsertHomeEvent.
     */
    public static void open(Context context, int witch) {
        Intent intent = new Intent(context, PostCreateActivity.class);
        intent.putExtra(INTENT_WITCH, witch);
        context.startActivity(intent);
    }

    /**
     * Opens the composer with a preselected tag, so a successful post is broadcast as
     * InsertTagDetailEvent.
     */
    public static void open(Context context, BaseTagJson tag, int witch) {
        Intent intent = new Intent(context, PostCreateActivity.class);
        intent.putExtra(INTENT_TAG, tag);
        intent.putExtra(INTENT_WITCH, witch);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_post_create;
    }

    /**
     * Reads both extras before initTag and initDialog, because those use mTag and witch. Link mode
     * opens the URL sheet right away, prefilled from the clipboard; text mode only asks for the
     * keyboard.
     */
    @Override
    protected void initViews() {
        tv_option.setSelected(false);
        pictures_view.init(kMaxPictureCount, this);
        mTag = getIntent().getParcelableExtra(INTENT_TAG);
        witch = getIntent().getIntExtra(INTENT_WITCH, 0);
        initTag();
        initDialog();
        if (witch == 0) {
            tv_title.setText("发布图文");
            // The keyboard request is posted to run 300 ms later rather than made directly during
            // setup.
            et_content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Util.showSoftInput(et_content, PostCreateActivity.this);
                }
            }, 300);
        } else {
            tv_title.setText("发布链接");
            // Only a URL found in the clipboard text is used, with the cursor placed at its end.
            String inputurl = getClipboardUrl();
            if (!TextUtils.isEmpty(inputurl)) {
                et_dialog_url.setText(inputurl);
                et_dialog_url.setSelection(inputurl.length());
            }
            dialog.show();
        }
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkEnable();
            }
        });
    }


    /**
     * Builds tv_more and, when a preset tag exists, puts a chip for it ahead of tv_more and seeds
     * tagList with it. The preset chip gets no click listener, so it cannot be removed.
     */
    private void initTag() {
        // Chips are 26 dp high with 6 dp top and right margins; the same params object is shared
        // by the chips built here.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dpToPx(26));
        tv_more = (TextView) LayoutInflater.from(this).inflate(R.layout.view_create_tag, null);
        params.setMargins(0, UIUtils.dpToPx(6), UIUtils.dpToPx(6), 0);
        tv_more.setLayoutParams(params);
        tv_more.setText("+选择主题");
        tv_more.setSelected(false);
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagSelectActivity.open(PostCreateActivity.this);
            }
        });
        if (mTag != null) {
            TextView tv_tag = (TextView) LayoutInflater.from(this).inflate(R.layout.view_create_tag, null);
            params.setMargins(0, UIUtils.dpToPx(6), UIUtils.dpToPx(6), 0);
            tv_tag.setLayoutParams(params);
            tv_tag.setText(mTag.name);
            tv_tag.setSelected(false);
            fl_tags.addView(tv_tag);
            tv_more.setText("+添加更多");
            fl_tags.addView(tv_more);
            tagList.add(mTag);
        } else {
            fl_tags.addView(tv_more);
        }
    }

    /**
     * Builds the URL sheet and hides the add button of the other mode: link mode hides
     * iv_add_photo, text mode hides iv_add_url.
     */
    private void initDialog() {
        dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_link, null);
        tv_dialog_add = (TextView) view.findViewById(R.id.tv_add);
        tv_dialog_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        et_dialog_url = (EditText) view.findViewById(R.id.et_url);
        dialog.setContentView(view);
        // Any way of closing the sheet clears the field; prefilling from the clipboard happens
        // before each show.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                et_dialog_url.setText("");
            }
        });
        tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        if (witch == 1) {
            iv_add_photo.setVisibility(View.GONE);

        } else {
            iv_add_url.setVisibility(View.GONE);
        }
        tv_dialog_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!TextUtils.isEmpty(et_dialog_url.getText().toString().trim()) && et_dialog_url.getText().toString().trim().startsWith("http")) {
                    mLinkUrl = et_dialog_url.getText().toString().trim();
                    // Cancels the previous fetch so that it does not overwrite the fields of the
                    // new link.
                    if (fetchLinkData != null) {
                        fetchLinkData.cancel();
                    }
                    // Resets the link fields and shows the card in a loading state until a
                    // callback in parseData fills it.
                    mLinkTitle = null;
                    mLinkDcp = null;
                    mLinkImg = null;
                    iv_add_photo.setAlpha(0.3f);
                    fl_link.setVisibility(View.VISIBLE);
                    tv_link_title.setText("链接解析中...");
                    tv_description.setText("");
                    wiv_cover.setImageURI("");
                    parseData(et_dialog_url.getText().toString().trim());
                } else {
                    ToastUtil.showLENGTH_SHORT("链接不符合规则，请重新输入");
                }
            }
        });
    }

    /**
     * Only the picker result is handled; the returned items replace the selection shown in
     * pictures_view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            if (kRequestCodeSelectPicture == requestCode) {
                List<ResultItem> mSelected = MatisseHelper.obtainResult(data);
                if (null != mSelected) {
                    pictures_view.setSelectMedias(mSelected);
                }
                // Pictures and a link exclude each other: any selected picture disables the link
                // button.
                if (!pictures_view.getSelectedItems().isEmpty()) {
                    iv_add_url.setEnabled(false);
                    iv_add_url.setAlpha(0.3f);
                    checkEnable();
                } else {
                    iv_add_url.setEnabled(true);
                    iv_add_url.setAlpha(1f);
                }
            }
        }
    }

    /**
     * Adds a chip for a tag chosen in TagSelectActivity, ignoring null events and tids already in
     * tagList. The new chip goes before tv_more by removing and re-adding tv_more. At three tags
     * iv_add_tag is disabled and tv_more stays out of the layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tagSelect(final TagSelectEvent event) {
        if (event == null || event.tagJson == null) {
            return;
        }
        for (BaseTagJson tagJson : tagList) {
            if (tagJson.tid.equals(event.tagJson.tid)) {
                return;
            }
        }
        tagList.add(event.tagJson);
        final TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.view_create_tag, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dpToPx(26));
        params.setMargins(0, UIUtils.dpToPx(6), UIUtils.dpToPx(6), 0);
        textView.setLayoutParams(params);
        textView.setText(event.tagJson.name);
        textView.setSelected(false);
        // A first tap arms the chip and shows a delete icon; a second tap removes the chip and its
        // tag. For example, with tags A, B and C, deleting B leaves two, so tv_more returns at the
        // end and iv_add_tag is enabled again.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!textView.isSelected()) {
                    textView.setSelected(true);
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_tag_delete), null);
                } else {
                    textView.setSelected(false);
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    fl_tags.removeView(textView);
                    tagList.remove(event.tagJson);
                    if (tagList.size() < 3) {
                        iv_add_tag.setEnabled(true);
                        iv_add_tag.setAlpha(1f);
                        // Removing before adding keeps tv_more last and avoids adding a view that
                        // still has a parent, which Android rejects.
                        fl_tags.removeView(tv_more);

                        fl_tags.addView(tv_more);
                    }
                    if (tagList.size() == 0) {
                        tv_more.setText("+选择主题");
                    } else {
                        tv_more.setText("+添加更多");
                    }
                }
            }
        });
        fl_tags.removeView(tv_more);
        fl_tags.addView(textView);
        if (tagList.size() == 3) {
            iv_add_tag.setEnabled(false);
            iv_add_tag.setAlpha(0.3f);
        } else {
            fl_tags.addView(tv_more);
        }
        if (tagList.size() == 0) {
            tv_more.setText("+选择主题");
        } else {
            tv_more.setText("+添加更多");
        }
    }

    /**
     * Only updates tv_option's selected state: in mode 0 it is on when there is text or at least
     * one picture, in mode 1 when mLinkUrl is set.
     */
    private void checkEnable() {
        if (witch == 0) {
            if (et_content.getText().toString().length() == 0 && pictures_view.getSelectedItems().isEmpty()) {
                tv_option.setSelected(false);
            } else {
                tv_option.setSelected(true);
            }
        }
        if (witch == 1) {
            if (TextUtils.isEmpty(mLinkUrl)) {
                tv_option.setSelected(false);
            } else {
                tv_option.setSelected(true);
            }
        }
    }

    /**
     * Every click handled here ends in clearDelete, so a chip armed for deletion is disarmed by
     * tapping anywhere else.
     */
    @OnClick({R.id.back, R.id.fl_link, R.id.iv_add_photo, R.id.iv_add_tag, R.id.iv_add_url, R.id.tv_option, R.id.et_content, R.id.iv_del_link, R.id.fl_content})
    public void onClick(View view) {
        switch (view.getId()) {
            // Removes the link, cancels its fetch and re-enables the photo button, then refreshes
            // the publish button.
            case R.id.iv_del_link:
                iv_add_photo.setEnabled(true);
                iv_add_photo.setAlpha(1f);
                tv_link_title.setText("");
                tv_description.setText("");
                wiv_cover.setImageURI("");
                mLinkUrl = null;
                mLinkDcp = null;
                mLinkImg = null;
                mLinkTitle = null;
                fl_link.setVisibility(View.GONE);
                if (fetchLinkData != null) {
                    fetchLinkData.cancel();
                }
                checkEnable();
                break;
            case R.id.fl_link:
                if (mLinkUrl != null) {
                    WebActivity.open(this, mLinkUrl);
                }
                break;
            case R.id.et_content:
                Util.showSoftInput(et_content, this);
                break;
            // Opens the image picker, passing the current selection when there is one; the result
            // returns through onActivityResult under kRequestCodeSelectPicture.
            case R.id.iv_add_photo:
                ArrayList<String> mSelected = new ArrayList<String>();
                List<LocalMedia> media = pictures_view.getSelectMedias();
                for (LocalMedia media1 : media) {
                    mSelected.add(media1.path);
                }
                List<ResultItem> selectedItems = pictures_view.getSelectedItems();
                if (selectedItems.size() == 0) {
                    MatisseHelper.openForOnlyImageSelect(this, kRequestCodeSelectPicture);
                } else {
                    MatisseHelper.openForSelectWithSelected(this, kRequestCodeSelectPicture, selectedItems);
                }
                break;
            case R.id.iv_add_tag:
                TagSelectActivity.open(this);
                break;
            // Re-reads the clipboard on every open, so a newly copied URL replaces the field
            // contents.
            case R.id.iv_add_url:
                String inputurl = getClipboardUrl();
                if (!TextUtils.isEmpty(inputurl)) {
                    et_dialog_url.setText(inputurl);
                    et_dialog_url.setSelection(inputurl.length());
                }
                dialog.show();
                break;
            case R.id.tv_option:
                clickCreate();
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
        clearDelete();
    }

    /**
     * Applies the same emptiness rules as checkEnable but shows a toast instead of publishing.
     */
    private void clickCreate() {
        if (witch == 0 && et_content.getText().toString().length() == 0 && pictures_view.getSelectedItems().isEmpty()) {
            ToastUtil.showLENGTH_SHORT("发布内容不能为空");
        } else if (witch == 1 && TextUtils.isEmpty(mLinkUrl)) {
            ToastUtil.showLENGTH_SHORT("请添加链接");
        } else {
            checkTag();
        }
    }

    /**
     * With no tag, the user can publish anyway or pick a tag. Picking one does not publish; the
     * tag arrives through tagSelect and the user has to tap publish again.
     */
    private void checkTag() {
        if (tagList.isEmpty()) {
            new BHAlertDialog.Builder(this)
                    .setMessage("选个主题吧")
                    .setCancel("直接发布", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            publish();
                        }
                    })
                    .setConfirm("选择主题", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TagSelectActivity.open(PostCreateActivity.this);
                        }
                    })
                    .show();
        } else {
            publish();
        }
    }

    /**
     * Request body: "tids", "text", and "ptype", which is 2 without a link and 3 with one. A link
     * adds the card fields and takes precedence over pictures. Routing: link with image goes to
     * downloadImg, link without image to createPost, pictures to upload, and otherwise straight to
     * createPost.
     */
    private void publish() {
        JSONObject jsonObject = new JSONObject();
        JSONArray arr = new JSONArray();
        for (BaseTagJson tagJson : tagList) {
            arr.add(tagJson.tid);
        }
        jsonObject.put("tids", arr);
        jsonObject.put("text", et_content.getText().toString());
        if (TextUtils.isEmpty(mLinkUrl)) {
            jsonObject.put("ptype", 2);
        } else if (et_content.getText().toString().length() > 0) {
            jsonObject.put("ptype", 3);
        } else {
            jsonObject.put("ptype", 3);
        }
        if (!TextUtils.isEmpty(mLinkUrl)) {
            jsonObject.put("card_title", mLinkTitle);
            jsonObject.put("card_text", mLinkDcp);
            jsonObject.put("card_url", mLinkUrl);
            if (TextUtils.isEmpty(mLinkImg)) {
                createPost(jsonObject);
            } else {
                downloadImg(jsonObject);
            }
        } else {
            if (pictures_view.getSelectedItems().size() > 0) {
                // The progress HUD shown here is dismissed by upload's success or failure
                // callback.
                SDProgressHUD.showProgressHUB(this);
                upload(jsonObject);
            } else {

                createPost(jsonObject);
            }
        }
    }

    /**
     * Resets every child of fl_tags, tv_more included, to the unselected state without a delete
     * icon.
     */
    public void clearDelete() {
        for (int i = 0; i < fl_tags.getChildCount(); i++) {
            TextView tv_tag = (TextView) fl_tags.getChildAt(i);
            tv_tag.setSelected(false);
            tv_tag.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Copies the link's cover image from the Fresco pipeline into a temp file named from a random
     * UUID plus "card.jpg", uploads it, and sends the uploaded URL as "card_img". If the download
     * or the upload fails, the original mLinkImg URL is sent instead, so the post is still
     * created.
     */
    private void downloadImg(final JSONObject object) {
        SDProgressHUD.showProgressHUB(this);
        final String finalSavePath = PathManager.instance().getTmpFilePath() + UUID.randomUUID() + "card.jpg";
        saveCachedToFile(mLinkImg, finalSavePath, new Subscriber<File>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // saveCachedToFile calls this onError directly from the fetch callback, so the UI
                // work is pushed to the main thread here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SDProgressHUD.dismiss(PostCreateActivity.this);
                        object.put("card_img", mLinkImg);
                        createPost(object);

                    }
                });
            }

            @Override
            public void onNext(final File file) {
                mUploader = new Uploader();
                List<LocalMedia> localMediaList = new ArrayList();
                LocalMedia localMedia = new LocalMedia();
                localMedia.path = file.getPath();
                localMediaList.add(localMedia);
                mUploader.upload(localMediaList, null, new UploadFinishCallback() {

                    @Override
                    public void onUploadSuccess(JSONArray result) {
                        SDProgressHUD.dismiss(PostCreateActivity.this);

                        // An empty upload result also falls back to the original image URL.
                        if (result.size() > 0) {
                            object.put("card_img", result.get(0));
                        } else {
                            object.put("card_img", mLinkImg);
                        }
                        createPost(object);
                    }

                    @Override
                    public void onUploadFailed() {
                        SDProgressHUD.dismiss(PostCreateActivity.this);
                        object.put("card_img", mLinkImg);
                        createPost(object);
                    }
                });
            }
        });
    }


    /**
     * With nothing entered the screen closes at once; otherwise the user must confirm discarding
     * the draft.
     */
    public void showAlert() {
        if (et_content.getText().toString().length() == 0 && TextUtils.isEmpty(mLinkUrl) &&
                (pictures_view == null || pictures_view.getSelectedItems().size() <= 0)) {
            // Calls super because this class's onBackPressed routes to showAlert, and calling it
            // here would loop.
            super.onBackPressed();
        } else {
            new BHAlertDialog.Builder(this)
                    .setMessage("放弃发布内容吗？")
                    .setCancel("取消", null)
                    .setConfirm("放弃发布", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Routes both the system back key and the back view through showAlert.
     */
    @Override
    public void onBackPressed() {
      showAlert();
    }

    /**
     * Uploads all selected pictures and sends the returned array as "imgs". On failure it only
     * shows a toast and hides the HUD, leaving the draft open for another try.
     */
    private void upload(final JSONObject jsonObject) {
        mUploader = new Uploader();
        mUploader.upload(pictures_view.getSelectMedias(), new IndexProgressCallback() {
            @Override
            public void onUploadProgressUpdate(double percent, int index) {

            }
        }, new UploadFinishCallback() {
            @Override
            public void onUploadSuccess(JSONArray result) {
                SDProgressHUD.dismiss(PostCreateActivity.this);
                jsonObject.put("imgs", result);
                createPost(jsonObject);
            }

            @Override
            public void onUploadFailed() {
                ToastUtil.showLENGTH_SHORT("上传失败");
                SDProgressHUD.dismiss(PostCreateActivity.this);
            }
        });
    }

    /**
     * Fetches the page at the URL and fills the preview card and link fields. On failure, title
     * and description both become the URL, and mLinkImg stays null from the reset before the
     * fetch, so publish skips the image download.
     */
    private void parseData(final String inputurl) {
        fetchLinkData = new FetchLinkData(inputurl, new FetchLinkData.FetchDataCallback() {
            @Override
            public void fetchSuccess(LinkResultData data) {
                // Missing title or description falls back to the link itself
                if (TextUtils.isEmpty(data.title)) {
                    tv_link_title.setText(inputurl);
                    mLinkTitle = inputurl;

                } else {
                    tv_link_title.setText(data.title);
                    mLinkTitle = data.title;
                }
                if (TextUtils.isEmpty(data.description)) {
                    tv_description.setText(inputurl);
                    mLinkDcp = inputurl;
                } else {
                    tv_description.setText(data.description);
                    mLinkDcp = data.description;
                }
                // The cover view is hidden when the fetch returns no image URL.
                if (!TextUtils.isEmpty(data.imgUrl)) {
                    wiv_cover.setVisibility(View.VISIBLE);
                    wiv_cover.setImageURI(data.imgUrl);
                } else {
                    wiv_cover.setVisibility(View.GONE);
                }
                // Stored even when empty; publish tests it with TextUtils.isEmpty, so both null
                // and "" skip downloadImg.
                mLinkImg = data.imgUrl;
                checkEnable();
            }

            @Override
            public void fetchFailed() {
                tv_link_title.setText(inputurl);
                tv_description.setText(inputurl);
                mLinkTitle = inputurl;
                mLinkDcp = inputurl;
                checkEnable();
            }
        }, this);
        fetchLinkData.fetch();
    }

    /**
     * Sends the post and handles the reply on the main thread. On success it shows a toast,
     * broadcasts the new post to the home list or the tag detail screen depending on mTag, and
     * closes. On error it shows the error message and keeps the draft.
     */
    private void createPost(JSONObject object) {
        HttpEngine.getInstance().create(PostService.class)
                .postCreate(object)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(PostJson postJson) {
                        ToastUtil.showLENGTH_SHORT("发帖成功");
                        if (mTag == null)
                            EventBus.getDefault().post(new InsertHomeEvent(postJson));
                        else
                            EventBus.getDefault().post(new InsertTagDetailEvent(postJson));
                        finish();
                    }
                });
    }

    /**
     * Wraps a Fresco encoded-image fetch in an Observable that is subscribed on the io scheduler
     * and delivered on the main thread. On success the downloaded file is copied to finalSavePath
     * and emitted. On failure mSubscriber.onError is called directly from the fetch callback, and
     * the wrapped stream then completes.
     */
    private void saveCachedToFile(final String url, final String finalSavePath, final Subscriber<? super File> mSubscriber) {
        Observable.unsafeCreate(new Observable.OnSubscribe<File>() {
            @Override
            public void call(final Subscriber<? super File> subscriber) {
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(url))
                        .setAutoRotateEnabled(true)
                        .build();

                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                DataSource<CloseableReference<PooledByteBuffer>> dataSource = imagePipeline.fetchEncodedImage(imageRequest, true);

                // The fetch result is delivered on the app's background executor.
                dataSource.subscribe(new ImageDownloadSubscriber(Uri.parse(url)) {
                    @Override
                    protected void onProgress(int progress) {

                    }

                    @Override
                    protected void onSuccess(File image) {
                        File finalFile = new File(finalSavePath);
                        FileEx.CopyFile(image, finalFile);
                        subscriber.onNext(finalFile);
                        subscriber.onCompleted();
                    }

                    @Override
                    protected void onFail(Throwable t) {
                        mSubscriber.onError(t);
                        subscriber.onCompleted();

                    }
                }, AppInstances.getPoolExecutor().forBackgroundTasks());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mSubscriber);


    }

    /**
     * Returns the first URL found in the first clipboard item, or null. Any exception is caught
     * and gives null, including the one raised when the item has no text.
     */
    private String getClipboardUrl() {
        try {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                ClipData cd = cmb.getPrimaryClip();
                if (cd != null && cd.getItemCount() > 0) {
                    String data = cd.getItemAt(0).getText().toString().trim();
                    return detectUrl(data);
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    private String detectUrl(String data) {
        UrlDetector parser = new UrlDetector(data, UrlDetectorOptions.BRACKET_MATCH);
        List<Url> found = parser.detect();
        return found.isEmpty() ? null : found.get(0).toString();
    }


    /**
     * Clears the picture view's state when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pictures_view.clear();
    }

    /**
     * Called by pictures_view when its selection changes in place. It applies the same mutual
     * exclusion as onActivityResult but refreshes the publish button only when the selection
     * becomes empty.
     */
    @Override
    public void onPictureChanged() {
        if (pictures_view.getSelectedItems().isEmpty()) {
            iv_add_url.setAlpha(1f);
            iv_add_url.setEnabled(true);
            checkEnable();
        } else {
            iv_add_url.setEnabled(false);
            iv_add_url.setAlpha(0.3f);
        }
    }
}
