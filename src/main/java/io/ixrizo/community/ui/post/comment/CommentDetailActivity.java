/*
 * Shows one comment thread of a post and lets the user reply to it. initViews reads the post and
 * root comment id from the intent, sets up the list and loads the first page through
 * fetchComments, which inserts a tip row, records the root author and resets the reply target.
 * Replies are typed into et_comment, with optional images and @mentions; tv_send runs filldata,
 * which either posts through sendComment directly or first uploads images through upload. Event
 * bus handlers change the reply target, drop deleted rows and insert chosen users, while a layout
 * listener swaps the bottom bar and edit panel as the keyboard opens and closes.
 */
package io.ixrizo.community.ui.post.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhihu.matisse.ResultItem;
import com.zhihu.matisse.picture.AlbumPreviewActivity;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.comment.CommentApi;
import io.ixrizo.community.api.comment.CommentService;
import io.ixrizo.community.event.UpdateCommentSonCount;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.comment.CommentListJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.auth.LoginSuccessCallback;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.post.detail.ImgAdapter;
import io.ixrizo.community.ui.post.event.DeleteCommentEvent;
import io.ixrizo.community.ui.post.event.DeleteCommentImgEvent;
import io.ixrizo.community.ui.post.event.PostCommentEvent;
import io.ixrizo.community.ui.post.event.ReplyCommentEvent;
import io.ixrizo.community.ui.search.ChooseUserEvent;
import io.ixrizo.community.ui.search.SearchUserActivity;
import io.ixrizo.community.ui.selectmedia.MatisseHelper;
import io.ixrizo.community.upload.IndexProgressCallback;
import io.ixrizo.community.upload.UploadFinishCallback;
import io.ixrizo.community.upload.Uploader;
import io.ixrizo.community.utils.TBUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHItemDecoration;
import io.ixrizo.community.widget.CommentImgAddView;
import io.ixrizo.community.widget.EmptyView;
import io.ixrizo.community.widget.PostCommentEditText;
import io.ixrizo.community.widget.SDProgressHUD;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 评论详情
 */
public class CommentDetailActivity extends BaseActivity {

    private CommentDetailAdapter adapter;
    /**
     * Paging cursor taken from the last response; null asks the server for the first page.
     */
    private String cursor;
    private CommentApi commentApi;
    private PostJson mPost;
    /**
     * Root comment id from the intent; used for every page load and as the default reply target.
     */
    private String mCid;
    @BindView(R.id.et_comment)
    PostCommentEditText et_comment;
    @BindView(R.id.root)
    View root;
    /**
     * Last keyboard state seen by the layout listener, so panels are swapped only when the state
     * changes.
     */
    private boolean keyboardVisible;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_send)
    TextView tv_send;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.tv_comment)
    TextView tv_comment;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.ll_bottom)
    View ll_bottom;
    @BindView(R.id.ll_edit)
    View ll_edit;
    /**
     * Counts afterTextChanged calls since the last reset; sendComment divides it by the sent text
     * length for the report.
     */
    private int editCount;
    @BindView(R.id.tv_text_count)
    TextView tv_text_count;
    private Uploader mUploader;
    @BindView(R.id.iv_add_photo)
    ImageView iv_add_photo;


    /**
     * Current reply target, sent as org_cid; starts as mCid, is changed by replyComment and
     * restored by revertData.
     */
    private String cid;
    /**
     * Author uid of the comment most recently chosen in replyComment.
     */
    private String c_uid;
    /**
     * Author of the first row of the last refreshed page, used for the default reply hint.
     */
    private MemberJson memberJson;
    @BindView(R.id.comment_add_view)
    CommentImgAddView comment_add_view;
    private int sort_type;
    public static final int kRequestCodeSelectPicture = 2;
    @BindView(R.id.iv_retweet)
    ImageView iv_retweet;
    /**
     * True when the search was started from the @ button rather than by typing "@", so chooseUser
     * must insert the "@" itself.
     */
    private boolean isIconAt;
    /**
     * Timestamp handed to SearchUserActivity; chooseUser accepts only events carrying the same
     * value, so results from an older search are ignored.
     */
    private long chooseTime;


    /**
     * The "post" and "cid" extras are read back under the same keys in initViews.
     */
    public static void open(Context context, PostJson json, String cid) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("post", json);
        intent.putExtra("cid", cid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_comment_detail;
    }

    @Override
    protected void initViews() {
        tv_title.setText("评论详情");
        mPost = getIntent().getParcelableExtra("post");
        mCid = getIntent().getStringExtra("cid");
        cid = mCid;
        adapter = new CommentDetailAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.getRecyclerView().addItemDecoration(new BHItemDecoration());
        commentApi = new CommentApi();
        // Pull-to-refresh is off, so the listener's onRefresh does not run from a pull gesture;
        // initial load and retry call fetchComments(true) directly.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchComments(true);
            }

            @Override
            public void onLoadMore() {
                fetchComments(false);
            }
        });
        fetchComments(true);
        initListener();
    }

    /**
     * Set by startSearch so onResume can reopen the keyboard after returning from user search.
     */
    private boolean isStartSearch;

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the keyboard after returning from image preview, or from user search when the
        // box holds non-blank text; the 60 ms post gives the view time to get ready first.
        if (isShowPreview || (isStartSearch && !TextUtils.isEmpty(et_comment.getText().toString().trim()))) {
            et_comment.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UIUtils.showSoftInput(et_comment, CommentDetailActivity.this);
                }
            }, 60);
        }


        // Both flags are cleared so that a later ordinary resume does not pop the keyboard.
        isShowPreview = false;
        isStartSearch = false;
    }

    private void initListener() {
        tv_send.setSelected(false);
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before == 0 means text was only inserted; a search starts only when the inserted
                // range is exactly "@". Typing "hi@" gives start 2, count 1 and substring "@", so
                // search opens; pasting "a@" inserts "a@", which does not match.
                if (before == 0) {
                    String content = s.toString();
                    int end = start + count;
                    if (!TextUtils.isEmpty(content) && start >= 0 && end <= content.length()
                            && TextUtils.equals(content.substring(start, end), "@")) {
                        isIconAt = false;
                        startSearch();
                    }
                }
                et_comment.checkText();
            }

            @Override
            public void afterTextChanged(Editable s) {
                editCount++;
                // Send is enabled for 1 to 140 characters, or for any length when images are
                // selected. Example: 150 characters with no image disables it, 150 characters with
                // one image enables it.
                if (s.toString().length() == 0 || s.toString().length() > 140) {
                    if (comment_add_view.getSelectedItems().isEmpty()) {
                        tv_send.setSelected(false);

                    } else {
                        tv_send.setSelected(true);
                    }
                } else {
                    tv_send.setSelected(true);
                }
                // The counter turns CR color once the length goes past 140 and CT_3 otherwise.
                int len = et_comment.getText().toString().length();
                tv_text_count.setText(len + "/140");
                if (len > 140) {
                    tv_text_count.setTextColor(getResources().getColor(R.color.CR));
                } else {
                    tv_text_count.setTextColor(getResources().getColor(R.color.CT_3));
                }
            }
        });
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Detects the keyboard from the gap between the root view's height and the visible
                // frame's bottom, minus the navigation bar. Example: height 2000, bottom 1100, bar
                // 100 gives 800, above the 300 px threshold, so the keyboard counts as open.
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int screenHeight = root.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                // 需要适配底部导航栏
                int softButtons = UIUtils.getNavigationBarHeight(CommentDetailActivity.this);
                heightDifference -= softButtons;
                if (heightDifference > 300) {
                    if (!keyboardVisible) {
                        keyboardVisible = true;
                        ll_bottom.setVisibility(View.GONE);
                        ll_edit.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (keyboardVisible) {
                        keyboardVisible = false;
                        ll_bottom.setVisibility(View.VISIBLE);
                        ll_edit.setVisibility(View.GONE);
                        // When the keyboard closes with no text and no images, the reply target
                        // falls back to the root comment.
                        if (et_comment.getText().toString().length() == 0 && comment_add_view.getSelectedItems().isEmpty()) {
                            revertData();
                        }
                    }
                }
            }
        });
        comment_add_view.setOnItemClickListener(new ImgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Marks the preview so onResume reopens the keyboard on return.
                isShowPreview = true;
                AlbumPreviewActivity.open(CommentDetailActivity.this, position, comment_add_view.getSelectedItems());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(DeleteCommentEvent event) {
        // Removes the row only when the position is in range and the row there has the same cid,
        // so a shifted list does not lose a different comment.
        if (event != null && adapter != null && event.position < adapter.getData().size()) {
            CommentJson json = adapter.getData().get(event.position);
            if (event.commentJson.cid.equals(json.cid)) {
                adapter.remove(event.position);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteImg(DeleteCommentImgEvent event) {
        // Send is disabled only when no image is left, isResume is set and the text is blank.
        if (comment_add_view.getSelectedItems().isEmpty() && isResume && et_comment.getText().toString().trim().length() == 0) {
            tv_send.setSelected(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void replyComment(ReplyCommentEvent event) {
        if (event.commentJson != null) {
            // Retargets the reply to the tapped comment, shows its author in the hint and bottom
            // label, and resets editCount for the new reply.
            cid = event.commentJson.cid;
            c_uid = event.commentJson.user.uid;
            et_comment.setHint("回复 " + TBUtils.nickFormat(event.commentJson.user.nick));
            tv_comment.setText("回复 " + TBUtils.nickFormat(event.commentJson.user.nick));
            editCount = 0;
            Util.showSoftInput(et_comment, this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseUser(ChooseUserEvent event) {
        if (event != null && event.chooseTime == chooseTime) {
            // When search came from typing, the "@" is already in the text, so only the nick is
            // added; from the @ button the "@" is added too.
            et_comment.addAtSpan(isIconAt ? "@" : "", event.nick, new PostCommentEditText.RealValueJson(event.uid, event.nick));
            isIconAt = false;
        }
    }

    private void startSearch() {
        isStartSearch = true;
        chooseTime = System.currentTimeMillis();
        SearchUserActivity.open(this, chooseTime);
    }

    /**
     * Restores the root comment as reply target and clears the input. setText("") fires the text
     * watcher, which bumps editCount, so editCount is zeroed after it.
     */
    private void revertData() {
        cid = mCid;
        et_comment.setText("");
        if (memberJson != null) {
            et_comment.setHint("回复 " + TBUtils.nickFormat(memberJson.nick));
            tv_comment.setText("回复 " + TBUtils.nickFormat(memberJson.nick));
        }
        editCount = 0;
    }

    @OnClick({R.id.back, R.id.tv_send, R.id.tv_comment, R.id.iv_add_photo, R.id.ll_retweet, R.id.iv_add_at})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_at:
                isIconAt = true;
                startSearch();
                break;
            case R.id.ll_retweet:
                if (iv_retweet.isSelected()) {
                    iv_retweet.setSelected(false);
                } else {
                    iv_retweet.setSelected(true);
                }
                break;
            case R.id.iv_add_photo:
                List<ResultItem> list = comment_add_view.getSelectedItems();
                if (list.size() == 0) {
                    MatisseHelper.openForOnlyImageSelect(CommentDetailActivity.this, kRequestCodeSelectPicture);
                } else {
                    MatisseHelper.openForSelectWithSelected(CommentDetailActivity.this, kRequestCodeSelectPicture, list);
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.tv_send:
                // Does nothing unless the send state is selected; guests go through LoginActivity
                // first and filldata runs from its success callback.
                if (tv_send.isSelected()) {
                    if (AccountManager.getInstance().getAccount().isGuest()) {
                        LoginActivity.open(this, 3, new LoginSuccessCallback() {
                            @Override
                            public void loginSuccess() {
                                filldata();
                            }
                        });
                    } else {
                        filldata();
                    }
                }
                break;
            case R.id.tv_comment:
                Util.showSoftInput(et_comment, this);
                break;
        }
    }

    /**
     * Builds the request body: pid, need_reproduce when the retweet toggle is selected, org_cid
     * when a reply target is set, and the text from getSubmitString. Without images it sends at
     * once; otherwise the images are uploaded first.
     */
    private void filldata() {
        if (mCid == null) return;
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("pid", mPost.pid);
        if (iv_retweet.isSelected()) {
            jsonObject.put("need_reproduce", true);
        }
        if (cid != null) {
            jsonObject.put("org_cid", cid);
        }
        jsonObject.put("text", et_comment.getSubmitString().toString());
        // org_cid is already captured above, so the layout listener reacting to the hidden
        // keyboard cannot change the target of this request.
        UIUtils.hideSoftInput(this);
        if (comment_add_view.getSelectedItems().isEmpty()) {
            sendComment(jsonObject);
        } else {
            upload(jsonObject);
        }
    }

    private void upload(final JSONObject object) {
        // The progress HUD stays up until upload succeeds or fails; progress updates are ignored.
        SDProgressHUD.showProgressHUB(this);
        mUploader = new Uploader();
        mUploader.upload(comment_add_view.getSelectedItems(), new IndexProgressCallback() {
            @Override
            public void onUploadProgressUpdate(double fraction, int index) {
            }
        }, new UploadFinishCallback() {
            @Override
            public void onUploadSuccess(JSONArray array) {
                // 上传成功,发送接口
                SDProgressHUD.dismiss(CommentDetailActivity.this);
                // Pairs each returned URL with the width and height of the selected item at the
                // same index; items past the URL count are skipped. Example: 3 images and 2 URLs
                // give two img_infos entries.
                JSONArray jsonArray = new JSONArray();
                List<ResultItem> resultList = comment_add_view.getSelectedItems();
                for (int i = 0; i < resultList.size(); i++) {
                    ResultItem item = resultList.get(i);
                    if (i < array.size()) {
                        JSONObject json = new JSONObject();
                        json.put("url", array.get(i));
                        json.put("w", item.width);
                        json.put("h", item.height);
                        jsonArray.add(json);
                    }
                }
                object.put("img_infos", jsonArray);
                sendComment(object);
            }

            @Override
            public void onUploadFailed() {
                // On failure nothing is sent, and the text and images stay in place for a retry.
                ToastUtil.showLENGTH_SHORT("上传失败");
                SDProgressHUD.dismiss(CommentDetailActivity.this);
            }
        });
    }


    private void sendComment(final JSONObject object) {
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the adapter is touched. On error only a toast is shown and the input is kept.
        HttpEngine.getInstance().create(CommentService.class).commentCreate(object).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CommentJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showLENGTH_SHORT(e.getMessage());
            }

            @Override
            public void onNext(CommentJson commentJson) {
                ToastUtil.showLENGTH_SHORT("发送成功");
                // The first row whose type is item_empty is removed before the new comment is
                // appended at the end.
                int index = -1;
                for (int i = 0; i < adapter.getData().size(); i++) {
                    CommentJson json = adapter.getData().get(i);
                    if (json.type == R.layout.item_empty) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    adapter.getData().remove(index);
                    adapter.notifyDataSetChanged();
                }
                adapter.insertLast(commentJson);
                EventBus.getDefault().post(new PostCommentEvent(mPost.pid, true));
                String text = object.getString("text");
                // Ratio of text-change events to sent characters for the report. Example: 12
                // events for a 6-character text gives 2.0; empty text gives 0, avoiding division
                // by zero.
                float length = 0;
                if (text.length() == 0) {
                    length = 0;
                } else {
                    length = (float) editCount / (float) text.length();
                }
                ReportManager.getInstance()
                        .clickCreateComment(CommentDetailActivity.this
                                        .getClass().getSimpleName(), mPost.pid,
                                commentJson.cid, text.length(),
                                length, 1);
                // Input, reply target and images are reset only after the server accepted the
                // comment.
                revertData();
                comment_add_view.clear();
            }
        });
    }

    /**
     * A refresh clears the cursor and replaces the list; a load-more passes the stored cursor and
     * appends. Both request the thread of mCid within mPost.
     */
    private void fetchComments(final boolean isRefresh) {
        if (isRefresh) {
            cursor = null;
        }
        Observable<CommentListJson> observable = commentApi
                .commentConversation(mPost.pid, mCid, 2, cursor);
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CommentListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showLENGTH_SHORT(e.getMessage());
                // A failed first load shows the error view whose retry reloads from the start; a
                // failed page only marks load-more as failed.
                if (isRefresh) {
                    empty_view.setVisibility(View.VISIBLE);
                    empty_view.showError(new EmptyView.OnErrorClickListener() {
                        @Override
                        public void onErrorClick() {
                            fetchComments(true);
                        }
                    });
                } else {
                    refreshLayout.finishLoadmoreWithError();
                }
            }

            @Override
            public void onNext(CommentListJson commentListJson) {
                // Stores the next cursor and attaches the post to each row before display.
                cursor = commentListJson.cursor;
                if (commentListJson.list != null) {
                    for (CommentJson json : commentListJson.list) {
                        json.post = mPost;
                    }
                }
                if (isRefresh) {
                    if (commentListJson.list != null) {
                        if (commentListJson.list.size() == 0) {// 空数据
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showEmpty();
                        } else {
                            // The first row is the root comment: its son_cmt_num is broadcast, and
                            // a type-1 tip row is put at index 1 right after it. Example: [root,
                            // a, b] becomes [root, tip, a, b].
                            EventBus.getDefault().post(new UpdateCommentSonCount(commentListJson.list.get(0).cid, commentListJson.list.get(0).son_cmt_num));
                            empty_view.setVisibility(View.GONE);
                            CommentJson json = new CommentJson();
                            json.type = 1;
                            commentListJson.list.add(1, json);
                            adapter.setData(commentListJson.list);
                            // The root author becomes the default reply hint through revertData.
                            memberJson = commentListJson.list.get(0).user;
                            revertData();
                        }
                    }
                } else {
                    adapter.addData(commentListJson.list);
                }
                // After a refresh, load-more is re-enabled and its no-more state reset when
                // has_more is true; after a page, has_more decides between a normal finish and the
                // no-more state.
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                    if (commentListJson.has_more) {
                        refreshLayout.resetNoMoreData();
                        refreshLayout.setEnableLoadmore(true);
                    } else {
                        refreshLayout.setEnableLoadmore(false);
                    }
                } else {
                    if (commentListJson.has_more) {
                        refreshLayout.finishLoadmore();
                    } else {
                        refreshLayout.finishLoadmoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * Set when image preview opens so onResume reopens the keyboard.
     */
    private boolean isShowPreview;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picture selection is handled; the returned list replaces the current
        // selection. A non-empty list enables send, shows the strip and reopens the keyboard; an
        // empty one hides the strip and leaves the send state as it was.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case kRequestCodeSelectPicture:
                    List<ResultItem> medias = MatisseHelper.obtainResult(data);
                    if (medias != null) {
                        comment_add_view.setSelectMedias(medias);
                        if (!medias.isEmpty()) {
                            tv_send.setSelected(true);
                            comment_add_view.setVisibility(View.VISIBLE);
                            et_comment.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UIUtils.showSoftInput(et_comment, CommentDetailActivity.this);
                                }
                            }, 60);
                        } else {
                            comment_add_view.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    }
}
