/*
 * Base screen for composing a post, which subclasses extend by supplying an event type code and a
 * publish step. initViews reads the stored user profile to decide whether the original-content
 * toggle appears and whether one or three tags are allowed, then builds the tag row and hides tool
 * icons according to the event type. Tags arrive as TagSelectEvent and user mentions as
 * ChooseUserEvent over EventBus; a mention is accepted only if it carries the timestamp set by the
 * last startSearch call. publish is reached through checkTag, and createPost adds tags and the
 * original flag to the request body, sends it, and on success clears the draft, reports,
 * broadcasts the new post and finishes. tagList, tagCount and tv_more are shared state that keep
 * the chip row and the add-tag button in step.
 */
package io.ixrizo.community.ui.post.create;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhihu.matisse.ResultItem;

import io.ixrizo.community.R;
import io.ixrizo.community.api.post.PostService;
import io.ixrizo.community.bean.DraftInfo;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.post.event.InsertHomeEvent;
import io.ixrizo.community.ui.post.event.InsertTagDetailEvent;
import io.ixrizo.community.ui.post.tag.TagSelectActivity;
import io.ixrizo.community.ui.post.tag.TagSelectEvent;
import io.ixrizo.community.ui.search.ChooseUserEvent;
import io.ixrizo.community.ui.search.SearchUserActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.FlowLayout;
import io.ixrizo.community.widget.PostCommentEditText;
import io.ixrizo.community.widget.PostCreateTipPopupWindow;
import io.ixrizo.community.widget.SDProgressHUD;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public abstract class PostCreateBaseActivity extends BaseActivity {

    public static final int kRequestCodeSelectPicture = 100;
    /**
     * Intent extra key read into mTag by initViews; when the extra is present the post starts with
     * that tag and a successful post raises InsertTagDetailEvent instead of InsertHomeEvent.
     */
    public static final String INTENT_TAG = "tag";

    /**
     * Static, so one value is shared by every instance; it is passed unchanged to the report sent
     * after a successful post.
     */
    public static String refer;

    @BindView(R.id.et_content)
    PostCommentEditText et_content;
    @BindView(R.id.iv_add_photo)
    ImageView iv_add_photo;
    @BindView(R.id.ll_bottom)
    View      ll_bottom;
    @BindView(R.id.ll_content)
    View      ll_content;
    @BindView(R.id.fl_tags)
    FlowLayout fl_tags;
    @BindView(R.id.iv_add_tag)
    ImageView  iv_add_tag;
    @BindView(R.id.ll_original)
    View       ll_original;
    @BindView(R.id.iv_original)
    ImageView  iv_original;
    @BindView(R.id.tv_title)
    TextView   tv_title;
    @BindView(R.id.tv_option)
    TextView   tv_option;
    @BindView(R.id.iv_add_url)
    ImageView  iv_add_url;
    @BindView(R.id.iv_add_at)
    ImageView  iv_add_at;
    @BindView(R.id.tv_text_count)
    TextView tv_text_count;

    /**
     * Trailing "add" chip inflated in initTag; it is kept as the last child of fl_tags while more
     * tags may be added and left out once the limit is reached.
     */
    TextView               tv_more;
    /**
     * Looked up inside ll_content rather than bound, so it can be null; chooseUser targets it when
     * the event's isContent is true.
     */
    PostCommentEditText    ed_text;

    /**
     * Selected tags in insertion order; their tids go into the request, and its size compared with
     * tagCount decides whether iv_add_tag is enabled.
     */
    protected List<BaseTagJson> tagList = new ArrayList<>();

    protected boolean isOri;
    protected boolean isVUser;
    /**
     * Set only by the @ icon, so the inserted mention gets an "@" prefix; chooseUser resets it
     * after each accepted event.
     */
    protected boolean isIconAt;

    protected DraftInfo draft;
    /**
     * Divided by the final content length to give the reported rate, and reset to 0 after a
     * successful post; nothing in this class increments it.
     */
    protected int       editCount;
    /**
     * Stays true once set, so the over-length tip popup is shown at most once per activity
     * instance.
     */
    protected boolean            isShowPop;
    private   PostCreateTipPopupWindow popupWindow;
    protected BaseTagJson        mTag;
    protected ResultItem         mCoverItem = new ResultItem();
    /**
     * Tag limit: 3 when isVUser, otherwise 1.
     */
    protected int                tagCount   = 1;
    /**
     * Timestamp token passed to SearchUserActivity; chooseUser drops any event whose chooseTime
     * differs, so only the latest search is answered.
     */
    private   long               chooseTime;
    /**
     * True from startSearch until the next onResume, which uses it to bring the keyboard back.
     */
    private   boolean            isStartSearch;

    @Override protected void initViews() {

        ed_text = (PostCommentEditText) ll_content.findViewById(R.id.ed_text);

        mTag = getIntent().getParcelableExtra(INTENT_TAG);

        // The profile is a JSON string; when it is missing or empty both checks are skipped, isOri
        // and isVUser stay false and tagCount ends up 1.
        String data = AppInstances.getCommonPreference().getString("key_user_data", null);
        if (!TextUtils.isEmpty(data)) {
            MemberJson memberJson = JSON.parseObject(data, MemberJson.class);
            if (memberJson != null && memberJson.utypes != null && memberJson.utypes.contains(9)) {
                isOri = true;
                ll_original.setVisibility(View.VISIBLE);
                // The draft's original flag is restored only if draft is already non-null when
                // this method runs.
                if (draft != null) {
                    if (draft.isOri) {
                        iv_original.setSelected(true);
                    }
                }
            }
            if (memberJson != null) {
                isVUser = (memberJson.vtype == 2 || memberJson.vtype == 5);
            }
        }

        // Example: a profile with vtype 5 gives isVUser true and tagCount 3; vtype 1 gives
        // tagCount 1.
        tagCount = isVUser ? 3 : 1;

        initTag();

        // hide the tools that don't apply to this kind of post
        int eventType = getEventType();
        // Codes not listed here, such as 4, leave all tool icons visible.
        switch (eventType) {
            case 1:
                iv_add_url.setVisibility(View.GONE);
                break;
            case 2:
                iv_add_photo.setVisibility(View.GONE);
                break;
            case 3:
                iv_add_url.setVisibility(View.GONE);
                iv_add_at.setVisibility(View.GONE);
                break;
            case 5:
                iv_add_photo.setVisibility(View.GONE);
                iv_add_url.setVisibility(View.GONE);
                break;
        }
    }

    protected void setTextCount() {
        // The content field is always measured against a fixed limit of 500.
        setTextCount(et_content.length(), 500);
    }

    protected void setTextCount(int length, int maxLength) {
        tv_text_count.setText(String.format(Locale.getDefault(), "%d/%d", length, maxLength));
        // Example: 501 characters shows "501/500" in red and opens the tip once; going back to 500
        // restores the normal colour, but the tip will not appear again because isShowPop stays
        // true.
        if (length > maxLength) {
            tv_text_count.setTextColor(getResources().getColor(R.color.CR));
            if (!isShowPop) {
                isShowPop = true;
                popupWindow = new PostCreateTipPopupWindow(this);
                popupWindow.show(tv_text_count, isOri);
            }
        } else {
            tv_text_count.setTextColor(getResources().getColor(R.color.CT_3));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tagSelect(final TagSelectEvent event) {
        if (event == null || event.tagJson == null) return;

        // ignore tags that are already selected
        for (BaseTagJson tagJson : tagList) {
            // Duplicates are detected by tid, so a second event for the same tag changes nothing.
            if (tagJson.tid.equals(event.tagJson.tid)) {
                return;
            }
        }

        tagList.add(event.tagJson);
        // Inflated with no parent, so layout params are set by hand to match the chips built in
        // initTag.
        final TextView textView = (TextView) LayoutInflater.from(this)
                .inflate(R.layout.view_create_tag, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                UIUtils.dpToPx(26));
        layoutParams.setMargins(0, UIUtils.dpToPx(6), UIUtils.dpToPx(6), 0);
        textView.setLayoutParams(layoutParams);
        textView.setText(event.tagJson.name);
        textView.setSelected(false);
        // Deletion takes two taps: the first marks the chip selected and shows a delete icon on
        // API 17 and above, the second removes the chip and its tag.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (!textView.isSelected()) {
                    textView.setSelected(true);
                    if (android.os.Build.VERSION.SDK_INT >= 17) {
                        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                                getResources().getDrawable(R.drawable.ic_tag_delete), null);
                    }
                } else {
                    textView.setSelected(false);
                    if (android.os.Build.VERSION.SDK_INT >= 17) {
                        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null,
                                null);
                    }

                    fl_tags.removeView(textView);
                    tagList.remove(event.tagJson);
                    // Example: a user allowed 3 tags removes one of three, leaving 2, so the add
                    // button is re-enabled and tv_more is appended again; removing it first keeps
                    // it from being added twice.
                    if (tagList.size() < tagCount) {
                        iv_add_tag.setEnabled(true);
                        iv_add_tag.setAlpha(1f);
                        fl_tags.removeView(tv_more);
                        fl_tags.addView(tv_more);
                    }
                    if (tagList.size() == 0) {
                        tv_more.setText("+选择话题");
                    } else {
                        tv_more.setText("+添加更多");
                    }
                }
            }
        });
        // tv_more is taken out so the new chip lands before it, and it is put back only while the
        // limit is not reached. Example: with tagCount 1 the first tag makes the size 1, the
        // button is dimmed and tv_more stays out.
        fl_tags.removeView(tv_more);
        fl_tags.addView(textView);
        if (tagList.size() == tagCount) {
            iv_add_tag.setEnabled(false);
            iv_add_tag.setAlpha(0.3f);
        } else {
            fl_tags.addView(tv_more);
        }

        if (tagList.size() == 0) {
            tv_more.setText("+选择话题");
        } else {
            tv_more.setText("+添加更多");
        }
    }

    @OnClick({
            R.id.back, R.id.iv_add_tag, R.id.ll_original, R.id.iv_add_at
    }) public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_add_at:
                // Marks this search as started from the @ icon so the chosen user is inserted with
                // an "@" prefix.
                isIconAt = true;
                startSearch();
                break;
            case R.id.ll_original:
                // Only the selected state changes here; createPost reads it, and only when the
                // toggle row is visible.
                if (iv_original.isSelected()) {
                    iv_original.setSelected(false);
                } else {
                    iv_original.setSelected(true);
                }
                break;
            case R.id.iv_add_tag:
                TagSelectActivity.open(this, 1);
                break;
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // After a user search, the keyboard is reopened only if the content has non-blank text,
        // posted to the field with a 60 ms delay rather than shown at once.
        if (isStartSearch) {
            if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
                et_content.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showSoftInput(et_content, PostCreateBaseActivity.this);
                    }
                }, 60);
            }
        }
        // Cleared every time, so later resumes, for example returning from the tag picker, do not
        // reopen the keyboard.
        isStartSearch = false;
    }

    /**
     * Code that selects which tool icons initViews hides and that is sent with the post report.
     */
    protected abstract int getEventType();

    /**
     * Called by checkTag either straight away or from the dialog's "publish anyway" button.
     */
    protected abstract void publish();

    protected void checkTag() {
        // With no tags, the dialog's cancel button publishes without tags, while confirm only
        // opens the tag picker and does not publish.
        if (tagList.isEmpty()) {
            new BHAlertDialog.Builder(PostCreateBaseActivity.this)
                    .setMessage("选个话题吧")
                    .setCancel("直接发布", new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            publish();
                        }
                    })
                    .setConfirm("选择话题", new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            TagSelectActivity.open(PostCreateBaseActivity.this, 1);
                        }
                    })
                    .show();
        } else {
            publish();
        }
    }

    /**
     * The body is changed in place: "tids" and "is_org" overwrite any values the caller put under
     * those keys.
     */
    protected void createPost(final JSONObject body) {
        JSONArray jsonArray = new JSONArray();
        for (BaseTagJson tagJson : tagList) {
            jsonArray.add(tagJson.tid);
        }
        body.put("tids", jsonArray);

        // The flag is true only when the toggle row is visible and selected, so users who never
        // see the toggle always send false.
        if (ll_original.getVisibility() == View.VISIBLE && iv_original.isSelected()) {
            body.put("is_org", true);
        } else {
            body.put("is_org", false);
        }

        // The progress HUD is dismissed in both onError and onNext; onCompleted does nothing.
        SDProgressHUD.showProgressHUB(PostCreateBaseActivity.this);
        HttpEngine.getInstance()
                .create(PostService.class)
                .postCreate(body).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostJson>() {
                    @Override public void onCompleted() {

                    }

                    @Override public void onError(Throwable e) {
                        SDProgressHUD.dismiss(PostCreateBaseActivity.this);
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override public void onNext(PostJson postJson) {
                        SDProgressHUD.dismiss(PostCreateBaseActivity.this);

                        // The draft is cleared only on success, so a failed request keeps it.
                        clearDraftData();
                        ToastUtil.showLENGTH_SHORT("发帖成功");

                        String content = et_content.getText().toString().trim();
                        float rate;
                        // Example: editCount 30 with 120 trimmed characters gives 0.25; empty
                        // content gives 0 instead of dividing by zero.
                        if (content.length() == 0) {
                            rate = 0;
                        } else {
                            rate = editCount * 1f / content.length();
                        }

                        // The tag ids are rebuilt as an org.json array for the report call,
                        // separate from the fastjson array sent in the request.
                        org.json.JSONArray tids = new org.json.JSONArray();
                        for (BaseTagJson tagJson : tagList) {
                            tids.put(tagJson.tid);
                        }

                        ReportManager.getInstance()
                                .clickCreatePost(refer, getEventType(), postJson.pid,
                                        content.length(), rate, tids);

                        editCount = 0;

                        // Without an intent tag the new post is inserted on the home feed;
                        // otherwise it goes to the tag detail screen.
                        if (mTag == null) {
                            EventBus.getDefault().post(new InsertHomeEvent(postJson));
                        } else {
                            EventBus.getDefault().post(new InsertTagDetailEvent(
                                    postJson));
                        }

                        finish();
                    }
                });
    }

    public void clearDelete() {
        // Every child of fl_tags is an inflated TextView (chips, the intent-tag chip and tv_more),
        // so the cast holds; all are reset to the unselected state with no delete icon.
        int count = fl_tags.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) fl_tags.getChildAt(i);
            textView.setSelected(false);
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    private void initTag() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                UIUtils.dpToPx(26));
        tv_more = (TextView) LayoutInflater.from(this)
                .inflate(R.layout.view_create_tag, null);
        layoutParams.setMargins(0, UIUtils.dpToPx(6), UIUtils.dpToPx(6), 0);
        tv_more.setLayoutParams(layoutParams);
        tv_more.setText("+选择话题");
        tv_more.setSelected(false);
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                TagSelectActivity.open(PostCreateBaseActivity.this, 1);
            }
        });
        // The intent tag's chip gets no click listener, so it cannot be removed, yet it counts in
        // tagList. A user allowed 3 tags still sees tv_more, while others reach the limit at once
        // and get a dimmed button.
        if (mTag != null) {
            final TextView textView = (TextView) LayoutInflater.from(this)
                    .inflate(R.layout.view_create_tag, null);
            layoutParams.setMargins(0, UIUtils.dpToPx(6), UIUtils.dpToPx(6), 0);
            // The same LayoutParams object is reused for this chip and tv_more.
            textView.setLayoutParams(layoutParams);
            textView.setText(mTag.name);
            textView.setSelected(false);
            fl_tags.addView(textView);
            tv_more.setText("+添加更多");

            if (isVUser) {
                fl_tags.addView(tv_more);
            } else {
                iv_add_tag.setEnabled(false);
                iv_add_tag.setAlpha(0.3f);
            }
            tagList.add(mTag);
        } else {
            fl_tags.addView(tv_more);
        }
    }

    public void showAlert() {
        // Only confirm has an action, which clears the saved draft and closes the screen; cancel
        // passes no listener.
        new BHAlertDialog.Builder(PostCreateBaseActivity.this)
                .setMessage("放弃发布内容吗？")
                .setCancel("取消", null)
                .setConfirm("放弃发布", new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        clearDraftData();
                        finish();
                    }
                })
                .show();
    }

    protected void clearDraftData() {
        // The draft is blanked by storing an empty string under its key rather than removing the
        // key.
        AppInstances.getCommonPreference()
                .edit()
                .putString("key_post_draft", "")
                .apply();
    }

    protected void startSearch() {
        isStartSearch = true;
        // Each call makes a new token, so a reply to an earlier search no longer matches.
        chooseTime = System.currentTimeMillis();
        SearchUserActivity.open(this, chooseTime);
    }


    protected void startSearch(boolean isContent) {
        isStartSearch = true;
        chooseTime = System.currentTimeMillis();
        // The isContent choice comes back on ChooseUserEvent and picks whether et_content or
        // ed_text gets the mention.
        SearchUserActivity.open(this, chooseTime, isContent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseUser(ChooseUserEvent event) {
        // A null event or a token from a different search is ignored, and isIconAt is left
        // unchanged.
        if (event == null || event.chooseTime != chooseTime) {
            return;
        }

        if (!event.isContent) {
            // The mention carries the user's uid and nick, with an "@" prefix only when the search
            // began from the @ icon.
            et_content.addAtSpan(isIconAt ? "@" : "", event.nick,
                    new PostCommentEditText.RealValueJson(event.uid, event.nick));
        } else {
            if (ed_text != null) {
                ed_text.addAtSpan(isIconAt ? "@" : "", event.nick,
                        new PostCommentEditText.RealValueJson(event.uid, event.nick));
            }
        }

        isIconAt = false;
    }
}
