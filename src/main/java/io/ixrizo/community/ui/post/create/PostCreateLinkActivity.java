/*
 * Screen for composing a post that shares a web link. The user types or pastes a URL in a
 * bottom-sheet dialog. FetchLinkData then fills the card's title, description and image, while a
 * runnable ticking once a second gives up on the fetch after ten ticks. The card fields stay
 * editable, and checkEnable marks the publish button from the URL, title, description and text
 * length. publish builds a JSON body and either creates the post directly or first uploads a cover
 * image, which is either a locally picked one or a Fresco download of the fetched link image.
 * mLinkUrl, mLinkImg and the base class's mCoverItem are the shared state these steps read and
 * rewrite. onSaveInstanceState writes a draft with the same fields that initDraft restores from a
 * "draft" extra.
 */
package io.ixrizo.community.ui.post.create;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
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
import io.ixrizo.community.bean.DraftInfo;
import io.ixrizo.community.bean.LinkResultData;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.manager.PathManager;
import io.ixrizo.community.ui.post.FetchLinkData;
import io.ixrizo.community.ui.selectmedia.MatisseHelper;
import io.ixrizo.community.upload.UploadFinishCallback;
import io.ixrizo.community.upload.Uploader;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.FileEx;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.webview.WebActivity;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.PostCommentEditText;
import io.ixrizo.community.widget.PostCreateTipPopupWindow;
import io.ixrizo.community.widget.SDProgressHUD;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.bigImage.ImageDownloadSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Uses members not declared here, such as draft, mCoverItem, ll_content, refer, checkTag,
 * createPost and showAlert, so it depends on PostCreateBaseActivity providing them.
 */
public class PostCreateLinkActivity extends PostCreateBaseActivity {

    /**
     * XPath expressions that select paragraph text under body, the data-src attribute of images
     * under body, and the title element.
     */
    public static final String EXP_DCP = "//body//p//text() ";
    public static final String EXP_IMG = "//body//img/@data-src";
    public static final String EXP_TITLE = "//title";

    @BindView(R.id.et_content)
    PostCommentEditText et_content;
    @BindView(R.id.wiv_cover)
    WebImageView wiv_cover;
    @BindView(R.id.tv_link_title)
    EditText tv_link_title;
    @BindView(R.id.tv_description)
    EditText tv_description;
    @BindView(R.id.fl_cover)
    View fl_cover;
    @BindView(R.id.fl_link)
    View fl_link;
    @BindView(R.id.iv_del_link)
    ImageView iv_del_link;
    @BindView(R.id.tv_option)
    TextView tv_option;

    /**
     * mLinkUrl is set only when a URL is accepted in the dialog or restored from a draft, and is
     * nulled by the delete confirmation; mLinkImg is the remote image URL, which serves as the
     * cover only while mCoverItem.path is empty.
     */
    private String mLinkTitle, mLinkDcp, mLinkImg, mLinkUrl;

    /**
     * The link fetch in flight. A new parse, the delete confirmation, the timeout runnable and
     * onDestroy each cancel it.
     */
    private FetchLinkData fetchLinkData;

    BottomSheetDialog dialog;

    TextView tv_dialog_add, ic_dalog_close;
    EditText et_dialog_url;

    /**
     * Replaced by each upload so that onDestroy can cancel the latest one.
     */
    private Uploader mUploader;

    private PostCreateTipPopupWindow popupWindow;

    /**
     * Each open variant records the caller's simple name in the static refer before starting the
     * screen.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, PostCreateLinkActivity.class);
        refer = BHUtils.getSimpleName(context);
        context.startActivity(intent);
    }

    /**
     * The draft string is parsed as DraftInfo JSON in initViews.
     */
    public static void open(Context context, String draft) {
        Intent intent = new Intent(context, PostCreateLinkActivity.class);
        intent.putExtra("draft", draft);
        refer = BHUtils.getSimpleName(context);
        context.startActivity(intent);
    }

    public static void open(Context context, BaseTagJson tag) {
        Intent intent = new Intent(context, PostCreateLinkActivity.class);
        intent.putExtra("tag", tag);
        refer = BHUtils.getSimpleName(context);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_post_create_link;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The publish button starts unselected; only checkEnable selects it.
        tv_option.setSelected(false);
        String draftData = getIntent().getStringExtra("draft");
        if (!TextUtils.isEmpty(draftData)) {
            // draft is parsed before initDialog runs, so the check below sees a restored draft and
            // skips the URL dialog.
            draft = JSON.parseObject(draftData, DraftInfo.class);
            initDraft();
        }
        tv_title.setText("发布链接");
        // Must run before the block below and before any click, because it creates dialog and
        // et_dialog_url.
        initDialog();
        // When no draft was loaded, the URL dialog opens at once, prefilled with the first URL
        // detected in the clipboard and the cursor placed at its end.
        if (draft == null) {
            String inputurl = getClipboardUrl();
            if (!TextUtils.isEmpty(inputurl)) {
                et_dialog_url.setText(inputurl);
                et_dialog_url.setSelection(inputurl.length());
            }
            dialog.show();
            // Posted so the keyboard request runs after the current frame, when the dialog's input
            // can take focus.
            et_content.post(new Runnable() {
                @Override
                public void run() {
                    Util.showSoftInput(et_dialog_url, PostCreateLinkActivity.this);
                }
            });
        }
        initListener();
    }

    private void initListener() {
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before == 0 means characters were only inserted. The inserted span
                // start..start+count is then checked, e.g. typing "@" after "hi " gives start 3,
                // count 1, substring "@", which opens the mention search.
                if (before == 0) {
                    String content = s.toString();
                    int end = start + count;
                    // Bounds check so substring cannot throw on an odd change range.
                    if (!TextUtils.isEmpty(content) && start >= 0 && end <= content.length()) {
                        String checkContent = content.substring(start, end);
                        if (TextUtils.equals(checkContent, "@")) {
                            isIconAt = false;
                            startSearch();
                        }
                    }
                }
                // Runs on every change, not only insertions.
                et_content.checkText();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts every edit for the base class, then re-evaluates the publish button.
                editCount++;
                checkEnable();
                // setTextCount is posted so it reads the text after the edit has been fully
                // applied.
                et_content.post(new Runnable() {
                    @Override
                    public void run() {
                        setTextCount();
                    }
                });
            }
        });
        // Editing the card title or description re-runs checkEnable, since both must be non-empty
        // to publish.
        tv_link_title.addTextChangedListener(new TextWatcher() {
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
        tv_description.addTextChangedListener(new TextWatcher() {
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

    private void initDraft() {
        // Only drafts of type 3 are restored, the same value onSaveInstanceState writes.
        // draft.text must be non-null, because its length sets the cursor.
        if (draft != null && draft.type == 3) {
            et_content.setText(draft.text);
            et_content.setSelection(draft.text.length());
            mLinkUrl = draft.linkUrl;
            mLinkImg = draft.linkImg;
            mLinkTitle = draft.card_title;
            mLinkDcp = draft.card_text;
            // Restoring the draft's cover item makes setCardData prefer its local path over
            // linkImg.
            mCoverItem = draft.coverItem;
            fl_link.setVisibility(View.VISIBLE);
            iv_del_link.setVisibility(View.VISIBLE);
            setCardData();
            et_content.post(new Runnable() {
                @Override
                public void run() {
                    // Posted, like the other setTextCount calls, so the count reflects the text
                    // just set.
                    setTextCount();
                }
            });
        }
    }

    private void initDialog() {
        // The view is inflated once and reused on each show of the dialog. Its fields are wired
        // below.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_input_link, null);
        dialog = new BottomSheetDialog(this) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Window window = getWindow();
                // Clearing this flag on Lollipop and later stops the dialog window from drawing
                // system bar backgrounds.
                if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                }
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setGravity(Gravity.BOTTOM);
                // A fully transparent window background, so only the inflated layout is drawn.
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                window.setContentView(dialogView);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                // Clearing these two flags lets the URL field in the dialog receive the soft
                // keyboard, which the input mode below keeps visible, resizing the window around
                // it.
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        };
        tv_dialog_add = (TextView) dialogView.findViewById(R.id.tv_add);
        ic_dalog_close = (TextView) dialogView.findViewById(R.id.tv_cancel);
        et_dialog_url = (EditText) dialogView.findViewById(R.id.et_url);
        // Every dismissal, whether by add, cancel or outside touch, empties the URL field and
        // hides the keyboard after the current frame.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                et_dialog_url.setText("");
                et_content.post(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.hideSoftInput(PostCreateLinkActivity.this);
                    }
                });
            }
        });
        ic_dalog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    et_content.post(new Runnable() {
                        @Override
                        public void run() {
                            UIUtils.hideSoftInput(PostCreateLinkActivity.this);
                        }
                    });
                }
            }
        });
        et_dialog_url.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only recolours the add button for empty versus non-empty trimmed input. The
                // click handler still does its own validation.
                if (TextUtils.isEmpty(et_dialog_url.getText().toString().trim())) {
                    tv_dialog_add.setTextColor(getResources().getColor(R.color.CT_3));
                } else {
                    tv_dialog_add.setTextColor(getResources().getColor(R.color.CM));
                }
            }
        });
        tv_dialog_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_dialog_url.getText().toString().trim()) ||
                        !et_dialog_url.getText().toString().trim().startsWith("http")) {
                    ToastUtil.showLENGTH_SHORT("链接不符合规则，请重新输入");
                    return;
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                UIUtils.hideSoftInput(PostCreateLinkActivity.this);
                // Shows the placeholder title and an empty card while the fetch runs. The cover
                // and both fields are disabled until setCardData re-enables them. publish treats a
                // title still equal to this placeholder specially.
                mLinkUrl = et_dialog_url.getText().toString().trim();
                tv_link_title.setText(getResources().getString(R.string.link_parse_ing));
                tv_description.setText("");
                wiv_cover.setImageURI("");
                fl_link.setVisibility(View.VISIBLE);
                iv_del_link.setVisibility(View.VISIBLE);
                fl_cover.setEnabled(false);
                tv_link_title.setEnabled(false);
                tv_description.setEnabled(false);
                parseData(et_dialog_url.getText().toString().trim());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 matches the request code passed when the cover is tapped. Only the first picked item
        // is used, and it replaces mCoverItem, so publish will upload it.
        if (100 == requestCode) {
            List<ResultItem> medias = MatisseHelper.obtainResult(data);
            if (medias != null && medias.size() > 0) {
                Uri uri = Uri.fromFile(new File(medias.get(0).path));
                mCoverItem = medias.get(0);
                wiv_cover.setImageURI(uri);
            }
        }
    }

    /**
     * Selected only when a URL exists and the trimmed title and description are non-empty. Text
     * longer than 1000 characters overrides this, e.g. 1001 characters leaves the button
     * unselected.
     */
    private void checkEnable() {
        if (!TextUtils.isEmpty(mLinkUrl) && !TextUtils.isEmpty(tv_link_title.getText().toString().trim()) &&
                !TextUtils.isEmpty(tv_description.getText().toString().trim())) {
            tv_option.setSelected(true);
        } else {
            tv_option.setSelected(false);
        }
        if (et_content.getText().toString().length() > 1000) {
            tv_option.setSelected(false);
        }
    }

    @OnClick({R.id.et_content, R.id.tv_option, R.id.tv_preview, R.id.iv_del_link, R.id.fl_cover,
            R.id.iv_add_url, R.id.back, R.id.iv_add_at, R.id.iv_add_tag, R.id.ll_original,
    })
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.fl_cover:
                MatisseHelper.openForOnlySingleImageSelect(this, 100);
                break;
            case R.id.ll_original:
            case R.id.iv_add_tag:
            case R.id.iv_add_at:
                // These three views are handled entirely by the base class.
                super.onClick(view);
                break;
            case R.id.tv_preview:
                // Preview needs a URL; without one the tap does nothing.
                if (mLinkUrl != null) {
                    WebActivity.open(this, mLinkUrl);
                }
                break;
            case R.id.tv_option:
                clickCreate();
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_add_url: {
                // Reopening the dialog prefills it again from the clipboard, because dismissal
                // emptied the field.
                String inputurl = getClipboardUrl();
                if (!TextUtils.isEmpty(inputurl)) {
                    et_dialog_url.setText(inputurl);
                    et_dialog_url.setSelection(inputurl.length());
                }
                if (dialog != null) {
                    dialog.show();
                }
                break;
            }
            case R.id.iv_del_link:
                // Removal only happens after confirmation. The confirm action wipes the card text
                // and link fields, hides the card, cancels a running fetch and re-checks the
                // button.
                new BHAlertDialog.Builder(this)
                        .setMessage("确认删除该链接么？")
                        .setCancel("取消", null)
                        .setConfirm("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tv_link_title.setText("");
                                tv_description.setText("");
                                wiv_cover.setImageURI("");
                                mLinkUrl = null;
                                mLinkDcp = null;
                                mLinkImg = null;
                                mLinkTitle = null;
                                fl_link.setVisibility(View.GONE);
                                iv_del_link.setVisibility(View.GONE);
                                if (fetchLinkData != null) {
                                    fetchLinkData.cancel();
                                }
                                checkEnable();
                            }
                        }).show();
                break;
            case R.id.et_content:
                Util.showSoftInput(et_content, this);
                break;
        }
        // Runs after every click routed here, including those delegated to the base class.
        clearDelete();
    }

    private void clickCreate() {
        // Checks run in order: title, description, URL, then text length. The first failure shows
        // its toast and stops. Text is capped below 500 characters here, so exactly 500 is
        // rejected.
        if (TextUtils.isEmpty(tv_link_title.getText().toString().trim())) {
            ToastUtil.showLENGTH_SHORT("标题不可以为空");
        } else if (TextUtils.isEmpty(tv_description.getText().toString().trim())) {
            ToastUtil.showLENGTH_SHORT("简介不可以为空");
        } else if (TextUtils.isEmpty(mLinkUrl)) {
            ToastUtil.showLENGTH_SHORT("请添加链接");
        } else if (et_content.getText().toString().length() >= 500) {
            ToastUtil.showLENGTH_SHORT("不可超过500字");
        } else {
            checkTag();
        }
    }

    /**
     * Title and description limits are checked again here against the trimmed text: a title up to
     * 30 characters and a description up to 100. Any failure shows a toast and nothing is sent.
     */
    @Override
    protected void publish() {
        JSONObject object = new JSONObject();
        object.put("text", et_content.getSubmitString());
        object.put("ptype", 3);
        if (TextUtils.isEmpty(tv_link_title.getText().toString().trim())) {
            ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.post_create_title_empty));
        } else if (tv_link_title.getText().toString().trim().length() > 30) {
            ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.post_create_title_long));
        } else if (tv_description.getText().toString().trim().length() > 100) {
            ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.post_create_dcp_long));
        } else {
            // If the title is still the parsing placeholder, the fetch has not finished, so the
            // URL is sent as both card title and card text.
            if (TextUtils.equals(tv_link_title.getText().toString().trim(), getResources().getString(R.string.link_parse_ing))) {
                object.put("card_title", mLinkUrl);
                object.put("card_text", mLinkUrl);
            } else {
                object.put("card_title", tv_link_title.getText().toString().trim());
                object.put("card_text", tv_description.getText().toString().trim());
            }
            object.put("card_url", mLinkUrl);
            // Picks the image path. With a local cover it uploads that file. With only a link
            // image it downloads and then uploads it. With neither it creates the post with no
            // card image.
            if (TextUtils.isEmpty(mCoverItem.path)) {
                if (TextUtils.isEmpty(mLinkImg)) {
                    //mLinkImg不存在,cover本地图片也不存在
                    createPost(object);
                } else {
                    //mLinkImg存在,cover本地图片不存在,需要先下载并上传图片,再创建帖子
                    downloadImg(object);
                }
            } else {
                //cover本地图片存在
                uploadLocalImg(object);
            }
        }
    }

    @Override
    protected int getEventType() {
        return 2;
    }

    /**
     * Shows a progress HUD and uploads the single cover item. On success each returned URL is
     * paired with that item's width and height in card_img_infos. An upload failure still creates
     * the post, just without images.
     */
    private void uploadLocalImg(final JSONObject object) {
        SDProgressHUD.showProgressHUB(this);
        mUploader = new Uploader();
        final List<ResultItem> imglist = new ArrayList<>();
        imglist.add(mCoverItem);
        mUploader.upload(imglist, null, new UploadFinishCallback() {
            @Override
            public void onUploadSuccess(JSONArray array) {
                SDProgressHUD.dismiss(PostCreateLinkActivity.this);
                JSONArray infoArray = new JSONArray();
                for (int i = 0; i < imglist.size(); i++) {
                    ResultItem localMedia = imglist.get(i);
                    // Guards against the result array holding fewer URLs than items were sent.
                    if (i < array.size()) {
                        JSONObject info = new JSONObject();
                        info.put("url", array.get(i));
                        info.put("w", localMedia.width);
                        info.put("h", localMedia.height);
                        infoArray.add(info);
                    }
                }
                object.put("card_img_infos", infoArray);
                createPost(object);
            }

            @Override
            public void onUploadFailed() {
                SDProgressHUD.dismiss(PostCreateLinkActivity.this);
                createPost(object);
            }
        });
    }

    private void downloadImg(final JSONObject object) {
        SDProgressHUD.showProgressHUB(this);
        // A random UUID in the name keeps each download in its own temp file.
        final String path = PathManager.instance().getTmpFilePath() + UUID.randomUUID() + "card.jpg";
        saveCachedToFile(mLinkImg, path, new Subscriber<ResultItem>() {
            @Override
            public void onCompleted() {

            }

            // Hops to the UI thread because saveCachedToFile reports failure by calling this
            // subscriber directly from the download callback, outside observeOn. A failed download
            // still creates the post without an image.
            @Override
            public void onError(Throwable e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SDProgressHUD.dismiss(PostCreateLinkActivity.this);
                        createPost(object);
                    }
                });
            }

            // Delivered on the main thread by observeOn. The downloaded copy is uploaded exactly
            // like a local cover, using the size read from the file.
            @Override
            public void onNext(ResultItem resultItem) {
                mUploader = new Uploader();
                final List<ResultItem> imglist = new ArrayList<>();
                imglist.add(resultItem);
                mUploader.upload(imglist, null, new UploadFinishCallback() {
                    @Override
                    public void onUploadSuccess(JSONArray array) {
                        SDProgressHUD.dismiss(PostCreateLinkActivity.this);
                        JSONArray infoArray = new JSONArray();
                        for (int i = 0; i < imglist.size(); i++) {
                            ResultItem localMedia = imglist.get(i);
                            if (i < array.size()) {
                                JSONObject info = new JSONObject();
                                info.put("url", array.get(i));
                                info.put("w", localMedia.width);
                                info.put("h", localMedia.height);
                                infoArray.add(info);
                            }
                        }
                        object.put("card_img_infos", infoArray);
                        createPost(object);
                    }

                    @Override
                    public void onUploadFailed() {
                        SDProgressHUD.dismiss(PostCreateLinkActivity.this);
                        createPost(object);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaves at once only when both the text and the link are empty. Otherwise the base
        // class's showAlert decides.
        if (et_content.getText().toString().length() == 0 && TextUtils.isEmpty(mLinkUrl)) {
            super.onBackPressed();
        } else {
            showAlert();
        }
    }

    /**
     * Resets the failure flag and cancels any earlier fetch. It then restarts the timeout runnable
     * from zero at one-second steps before starting the new fetch, so a slow earlier fetch cannot
     * fill the card.
     */
    private void parseData(String inputurl) {
        isParseFailed = false;
        if (fetchLinkData != null) {
            fetchLinkData.cancel();
        }
        // Removing first keeps a single tick chain running even when the user adds links quickly
        // in a row.
        ll_content.removeCallbacks(runnable);
        ll_content.postDelayed(runnable, 1000);
        timeCount = 0;
        fetchLinkData = new FetchLinkData(inputurl, new FetchLinkData.FetchDataCallback() {
            @Override
            public void fetchSuccess(LinkResultData data) {
                mLinkTitle = data.title;
                mLinkImg = data.imgUrl;
                mLinkDcp = data.description;
                // Clearing the local cover path makes the fetched image the cover in setCardData
                // and in publish.
                mCoverItem.path = null;
                setCardData();
                ll_content.removeCallbacks(runnable);
            }

            @Override
            public void fetchFailed() {
                // On failure, title and description become empty but stay editable, so the user
                // can fill them in by hand.
                isParseFailed = true;
                clearData();
                setCardData();
                ll_content.removeCallbacks(runnable);
                ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.link_parse_failed));
            }
        }, this);
        fetchLinkData.fetch();
    }

    private boolean isParseFailed;
    /**
     * At 1000 ms per tick, the count passes 10 on the eleventh run, so a fetch gets about eleven
     * seconds before being abandoned.
     */
    private final int OVERTIME = 10;
    private int timeCount = 0;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timeCount++;
            // Timeout cancels the fetch and empties the card, then re-enables the fields through
            // setCardData, the same end state as a failed fetch.
            if (timeCount > OVERTIME) {
                ll_content.removeCallbacks(runnable);
                tv_link_title.setText("");
                tv_description.setText("");
                timeCount = 0;
                if (fetchLinkData != null) {
                    fetchLinkData.cancel();
                }
                clearData();
                setCardData();
                ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.link_parse_failed));
                //超时操作
            } else {
                // Reschedules itself; each parseData or fetch callback removes it to stop the
                // chain.
                ll_content.postDelayed(runnable, 1000);
            }
        }
    };

    /**
     * Title and description become empty strings, so setCardData shows empty fields. Both image
     * sources become null, so no cover is chosen at publish.
     */
    private void clearData() {
        mLinkTitle = "";
        mLinkDcp = "";
        mLinkImg = null;
        mCoverItem.path = null;
    }


    private void setCardData() {

        tv_link_title.setText(mLinkTitle);
        tv_description.setText(mLinkDcp);

        // A local cover path wins over the remote image. When both are empty the cover view is
        // left unchanged, which the dialog's add action has already blanked.
        if (TextUtils.isEmpty(mCoverItem.path)) {
            if (!TextUtils.isEmpty(mLinkImg)) {
                wiv_cover.setImageURI(mLinkImg);
            }
        } else {
            Uri uri = Uri.fromFile(new File(mCoverItem.path));
            wiv_cover.setImageURI(uri);
        }
        // Re-enables the card fields the add action disabled, then refreshes the publish button
        // from the new text.
        fl_cover.setEnabled(true);
        tv_link_title.setEnabled(true);
        tv_description.setEnabled(true);
        checkEnable();
    }

    /**
     * Runs the Fresco encoded-image fetch inside an Observable subscribed on the io scheduler and
     * observed on the main thread. The success callback copies the cached file to finalSavePath,
     * reads its size, and emits one ResultItem.
     */
    private void saveCachedToFile(final String url, final String finalSavePath, final Subscriber<? super ResultItem> mSubscriber) {
        Observable.unsafeCreate(new Observable.OnSubscribe<ResultItem>() {
            @Override
            public void call(final Subscriber<? super ResultItem> subscriber) {
                final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setAutoRotateEnabled(true)
                        .build();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                // fetchEncodedImage returns the undecoded bytes, so the cached file copied below
                // holds the original encoding.
                final DataSource<CloseableReference<PooledByteBuffer>> dataSource = imagePipeline
                        .fetchEncodedImage(imageRequest, true);
                dataSource.subscribe(new ImageDownloadSubscriber(Uri.parse(url)) {
                    @Override
                    protected void onProgress(int progress) {

                    }

                    @Override
                    protected void onSuccess(File image) {
                        File finalFile = new File(finalSavePath);
                        FileEx.CopyFile(image, finalFile);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // With inJustDecodeBounds only outWidth and outHeight are filled and no
                        // bitmap is allocated; those values become the upload's w and h.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(finalFile.getPath(), options);
                        ResultItem resultItem = new ResultItem();
                        resultItem.width = options.outWidth;
                        resultItem.height = options.outHeight;
                        resultItem.path = finalFile.getPath();
                        subscriber.onNext(resultItem);
                        subscriber.onCompleted();
                    }

                    @Override
                    protected void onFail(Throwable t) {
                        // Failure goes straight to the outer subscriber on the executor thread,
                        // then completes the inner stream so nothing else is emitted.
                        mSubscriber.onError(t);
                        subscriber.onCompleted();
                    }
                }, AppInstances.getPoolExecutor().forBackgroundTasks());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mSubscriber);
    }

    /**
     * Returns the first URL found in the primary clip's first item, or null when there is no
     * clipboard service, no clip or no items. Any exception, such as an item with no text, also
     * yields null.
     */
    private String getClipboardUrl() {
        try {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb == null)
                return null;

            ClipData clipData = cmb.getPrimaryClip();

            if (clipData == null || clipData.getItemCount() <= 0)
                return null;

            CharSequence text = clipData.getItemAt(0).getText();
            String textString = text.toString().trim();

            return detectUrl(textString);
        } catch (Exception e) {
            return null;
        }
    }

    private String detectUrl(String text) {
        // Bracket matching keeps a URL wrapped in brackets from absorbing the closing bracket.
        // Only the first detected URL is returned, and null when none is found.
        UrlDetector parser = new UrlDetector(text, UrlDetectorOptions.BRACKET_MATCH);
        List<Url> found = parser.detect();
        if (found.isEmpty()) {
            return null;
        }
        Url url = found.get(0);
        return url.toString();
    }

    @Override
    protected void onDestroy() {
        // Stops work started here: the upload, the timeout tick chain and the link fetch.
        super.onDestroy();
        if (mUploader != null) {
            mUploader.cancel();
        }
        ll_content.removeCallbacks(runnable);
        if (fetchLinkData != null) {
            fetchLinkData.cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A draft is written only when a link exists, under key_post_draft in the common
        // preferences, with type 3 so initDraft will accept it.
        if (!TextUtils.isEmpty(mLinkUrl)) {
            final DraftInfo draftInfo = new DraftInfo();
            draftInfo.type = 3;
            draftInfo.text = et_content.getText().toString();
            draftInfo.linkUrl = mLinkUrl;
            draftInfo.card_title = tv_link_title.getText().toString().trim();
            draftInfo.card_text = tv_description.getText().toString().trim();
            // Marked original only when the original option is both visible and selected.
            if (ll_original.getVisibility() == View.VISIBLE && iv_original.isSelected()) {
                draftInfo.isOri = true;
            } else {
                draftInfo.isOri = false;
            }

            draftInfo.linkImg = mLinkImg;
            draftInfo.coverItem = mCoverItem;
            AppInstances.getCommonPreference().edit().putString("key_post_draft", JSON.toJSONString(draftInfo))
                    .apply();
        }
    }
}
