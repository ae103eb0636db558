/*
 * Shows one post with its comment list below and a comment composer at the bottom. The static open
 * helpers pack a post or pid into the intent. initViews reads the extras, draws any passed post at
 * once, then fetches the post detail; a successful fetch calls refresh, which loads the first
 * comment page. After that, scrolling near the bottom pages in more rows through loadMore and the
 * shared cursor. The composer collects text, @mentions, an optional reply target (cid/c_uid) and
 * picked images, and sends them through filldata, upload and sendComment. EventBus handlers keep
 * likes, sort filters, deletions and load state in step with other screens.
 */
package io.ixrizo.community.ui.post.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.zhihu.matisse.ResultItem;
import com.zhihu.matisse.picture.AlbumPreviewActivity;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.collection.CollectApi;
import io.ixrizo.community.api.comment.CommentApi;
import io.ixrizo.community.api.comment.CommentService;
import io.ixrizo.community.api.config.BaseApi;
import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.api.recommend.RecommendApi;
import io.ixrizo.community.event.CommentSortEvent;
import io.ixrizo.community.event.FlashShowKeyEvent;
import io.ixrizo.community.event.FlashSortEvent;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.comment.PostCommentJson;
import io.ixrizo.community.json.post.PostDetailJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.network.exception.ClientErrorException;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.auth.LoginSuccessCallback;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.home.RecommendDislikeEvent;
import io.ixrizo.community.ui.post.RetweetActivity;
import io.ixrizo.community.ui.post.event.DeleteCommentEvent;
import io.ixrizo.community.ui.post.event.DeleteCommentImgEvent;
import io.ixrizo.community.ui.post.event.DeletePostEvent;
import io.ixrizo.community.ui.post.event.LoadCompleteEvent;
import io.ixrizo.community.ui.post.event.LoadRealCompleteEvent;
import io.ixrizo.community.ui.post.event.PostCommentEvent;
import io.ixrizo.community.ui.post.event.PostLikeEvent;
import io.ixrizo.community.ui.post.event.ReplyCommentEvent;
import io.ixrizo.community.ui.search.ChooseUserEvent;
import io.ixrizo.community.ui.search.SearchUserActivity;
import io.ixrizo.community.ui.selectmedia.MatisseHelper;
import io.ixrizo.community.upload.IndexProgressCallback;
import io.ixrizo.community.upload.UploadFinishCallback;
import io.ixrizo.community.upload.Uploader;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.DataUtils;
import io.ixrizo.community.utils.ShareManager;
import io.ixrizo.community.utils.TBUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.BHBottomSheet;
import io.ixrizo.community.widget.BHReportSheet;
import io.ixrizo.community.widget.CommentImgAddView;
import io.ixrizo.community.widget.EmptyView;
import io.ixrizo.community.widget.LikePopupWindow;
import io.ixrizo.community.widget.PostCommentEditText;
import io.ixrizo.community.widget.SDProgressHUD;
import io.ixrizo.community.widget.dialog.ShareActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Overrides the getLayoutResId and initViews hooks of BaseActivity. Most handlers read mPostJson,
 * and click handling returns early while it is still null.
 */
public class PostDetailActivity extends BaseActivity {

    public static final String INTENT_POST = "post";
    public static final String INTENT_SCROLL = "scroll";
    public static final String INTENT_PID = "pid";
    /**
     * Request code for the Matisse image picker; onActivityResult acts only on results carrying
     * this code.
     */
    public static final int kRequestCodeSelectPicture = 2;

    /**
     * Set from the intent extra when a caller passes a whole post, otherwise from the detail
     * response. It is replaced on every detail response and changed in place by the like, collect
     * and comment handlers.
     */
    private PostJson mPostJson;
    private PostDetailAdapter adapter;
    private PostDetailController controller;

    @BindView(R.id.fl_container)
    FrameLayout fl_container;
    @BindView(R.id.fl_content)
    FrameLayout fl_content;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.tv_send)
    TextView tv_send;
    @BindView(R.id.iv_add_photo)
    ImageView iv_add_photo;
    @BindView(R.id.et_comment)
    PostCommentEditText et_comment;
    @BindView(R.id.ll_bottom)
    View ll_bottom;
    @BindView(R.id.ll_edit)
    View ll_edit;
    @BindView(R.id.comment_add_view)
    CommentImgAddView comment_add_view;
    @BindView(R.id.root)
    View root;
    @BindView(R.id.tv_comment_count)
    TextView tv_comment_count;
    @BindView(R.id.tv_like_count)
    TextView tv_like_count;
    @BindView(R.id.iv_like)
    ImageView iv_like;
    @BindView(R.id.tv_text_count)
    TextView tv_text_count;
    @BindView(R.id.view_bg)
    View view_bg;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    @BindView(R.id.nestedScrollView)
    NestedScrollView nestedScrollView;

    /**
     * Set before opening the image preview so that onResume reopens the keyboard on return;
     * onResume clears it every time.
     */
    private boolean isShowPreview;

    /**
     * Last keyboard state seen by the global layout listener, so the bottom bars are swapped only
     * when the state changes, not on every layout pass.
     */
    private boolean keyboardVisible;
    private Uploader mUploader;

    /**
     * True once the header content is ready: set in setData for post types other than 1 and 3, or
     * by LoadCompleteEvent. refresh scrolls to comments straight away only when this is set.
     */
    private boolean mIsLoadComplete;
    /**
     * press_type from the intent. A nonzero value opens the keyboard once after the automatic
     * scroll to comments; scrollToCommentWithShow resets it to 0 so this happens only once.
     */
    private int mPressType;

    /**
     * Reply target. A null cid means a top-level comment; filldata sends org_cid and org_c_uid
     * only when cid is non-null, and revertData clears it.
     */
    private String cid;
    private String c_uid;
    /**
     * Paging token from the latest comment response. refresh sends an empty cursor, and loadMore
     * sends this value.
     */
    private String cursor;

    /**
     * True when the mention search was started from the @ button and false when the user typed
     * "@". chooseUser uses it to decide whether addAtSpan should insert the "@" itself.
     */
    private boolean isIconAt;
    /**
     * Timestamp passed to SearchUserActivity. chooseUser accepts a ChooseUserEvent only when its
     * chooseTime matches, so events from an older search are ignored.
     */
    private long chooseTime;
    /**
     * True while the view sits at the comment area after an automatic scroll. The scroll listener
     * clears it when the user scrolls up into the header, and the comment button uses it to jump
     * back and forth.
     */
    private boolean mIsScroll;
    /**
     * Scroll position recorded while not in automatic-scroll mode. The comment button returns here
     * when it leaves the comment area.
     */
    private int offset;
    /**
     * Counts afterTextChanged calls since the composer was last reset. sendComment reports it
     * divided by the text length.
     */
    private int editCount;
    /**
     * Comment id from openFromComment. It is sent with the first comment query after the detail
     * loads, then cleared to "" so later refreshes and pages do not reuse it.
     */
    private String top_cid;
    private boolean isStartSearch;
    private int mSortType = 1;
    private int ctype = 1;

    private CommentApi commentApi = new CommentApi();
    PostApi postApi = new PostApi();

    @BindView(R.id.ll_retweet)
    View ll_retweet;
    @BindView(R.id.iv_retweet)
    ImageView iv_retweet;

    private String mPid;
    /**
     * Comment author filter: "" means all authors, and the post owner's uid means only-host mode
     * (set in updateCommentSort).
     */
    private String mCommentUid = "";
    /**
     * Guards loadMore so that only one page request runs at a time. Every exit path of loadMore
     * resets it.
     */
    private boolean isLoadMore;
    private List<MemberJson> memberJsonList;

    @BindView(R.id.view_like)
    View view_like;
    @BindView(R.id.tv_title)
    TextView tv_title;
    /**
     * Comment stance, starting from press_type. Values 1 and -1 pick the composer hint, and
     * getCtype maps the value to the ctype sent with comments on type 4 posts.
     */
    private int mAction;
    private boolean isFirst = true;
    /**
     * When true, showBottom adds the dislike option for posts the user does not own.
     */
    private boolean isFromRecommend;

    /**
     * Passes the whole post so the header can be drawn before the network detail arrives. The
     * click is reported under the caller's simple class name.
     */
    public static void open(Context context, PostJson postJson, boolean isScroll) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(INTENT_POST, postJson);
        intent.putExtra(INTENT_SCROLL, isScroll);
        intent.putExtra("press_type", postJson.press_type);
        ReportManager.getInstance().clickPost(BHUtils.getSimpleName(context), postJson.pid);
        context.startActivity(intent);
    }

    /**
     * Same as the three-argument overload, plus the isFromRecommend flag that enables the dislike
     * sheet option.
     */
    public static void open(Context context, PostJson postJson, boolean isScroll, boolean isFromRecommend) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(INTENT_POST, postJson);
        intent.putExtra(INTENT_SCROLL, isScroll);
        intent.putExtra("press_type", postJson.press_type);
        intent.putExtra("isFromRecommend", isFromRecommend);
        ReportManager.getInstance().clickPost(BHUtils.getSimpleName(context), postJson.pid);
        context.startActivity(intent);
    }

    /**
     * Opens with only a pid; initViews fetches the post itself. The from string is reported as the
     * click source as given.
     */
    public static void open(Context context, String pid, String from) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(INTENT_PID, pid);
        ReportManager.getInstance().clickPost(from, pid);
        context.startActivity(intent);
    }

    /**
     * Sets the scroll flag and top_cid so the first comment query includes top_cid and the screen
     * jumps to the comments once they load.
     */
    public static void openFromComment(Context context, String pid, String top_cid) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(INTENT_PID, pid);
        intent.putExtra(INTENT_SCROLL, true);
        intent.putExtra("top_cid", top_cid);
        ReportManager.getInstance().clickPost(BHUtils.getSimpleName(context), pid);
        context.startActivity(intent);
    }

    public static void open(Context context, String pid, boolean isScroll) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(INTENT_PID, pid);
        intent.putExtra(INTENT_SCROLL, isScroll);
        ReportManager.getInstance().clickPost(BHUtils.getSimpleName(context), pid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_post_detail;
    }

    @Override
    protected void initViews() {
        // Extras are read before any view setup because the hint, the loading overlay and the
        // first requests all depend on them.
        mIsScroll = getIntent().getBooleanExtra(INTENT_SCROLL, false);
        mPid = getIntent().getStringExtra(INTENT_PID);
        top_cid = getIntent().getStringExtra("top_cid");
        mPressType = getIntent().getIntExtra("press_type", 0);
        mPostJson = getIntent().getParcelableExtra(INTENT_POST);
        isFromRecommend = getIntent().getBooleanExtra("isFromRecommend", false);
        // Only 1 and -1 change the hint here; any other press type keeps the hint from the layout.
        mAction = mPressType;
        if (mAction == 1) {
            et_comment.setHint("请填写利好的理由");
        } else if (mAction == -1) {
            et_comment.setHint("请填写利空的理由");
        }
        tv_title.setText("帖子详情");

        adapter = new PostDetailAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(adapter);

        // Unless the screen jumps straight to comments, view_bg and a progress HUD cover the
        // content until the header reports that it has loaded.
        if (!mIsScroll) {
            view_bg.setVisibility(View.VISIBLE);
            SDProgressHUD.showProgressHUB(this);
        }
        recyclerview.setHasFixedSize(true);
        // The RecyclerView sits inside the NestedScrollView and has nested scrolling turned off,
        // so the outer view does all scrolling. That is why paging is driven by the
        // NestedScrollView scroll listener rather than by the RecyclerView.
        recyclerview.setNestedScrollingEnabled(false);

        // A passed post is drawn at once, and mPid is taken from it, so the intent's pid extra is
        // replaced whenever a PostJson extra is present.
        if (mPostJson != null) {
            setData();
            mPid = mPostJson.pid;
        }
        postApi.postDetail(mPid).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PostDetailJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                SDProgressHUD.dismiss(PostDetailActivity.this);
                // A ClientErrorException with code -2009 shows the empty view and deletes the
                // cached entry for mPid. Any other error only shows its message in a toast.
                if ((e instanceof ClientErrorException) && ((ClientErrorException) e).errCode() == -2009) {
                    empty_view.setVisibility(View.VISIBLE);
                    empty_view.showEmpty("帖子已删除");
                    // Setting a click listener makes the empty view clickable, so taps stop there
                    // instead of reaching the content behind it.
                    empty_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    DataUtils.deleteCache(mPid);

                } else {
                    ToastUtil.showLENGTH_SHORT(e.getMessage());
                }
            }

            @Override
            public void onNext(PostDetailJson postDetailJson) {
                // The first response with no passed post creates the controller through setData.
                // Later responses refresh the existing controller with the new post.
                if (mPostJson == null) {
                    mPostJson = postDetailJson.post;
                    setData();
                } else {
                    mPostJson = postDetailJson.post;
                    controller.refresh(mPostJson);
                }
                // After the fresh post is cached, the counters and like icon are updated, and the
                // first comment page is requested with the current author, sort, top_cid and ctype
                // filters.
                DataUtils.saveCacheWithRefresh(mPostJson);
                setCommentCount(mPostJson.cmts);
                refreshLikeState();
                refresh(mPostJson, mCommentUid, mSortType, top_cid, ctype);
                top_cid = "";
            }
        });

        initListener();
    }

    private void setData() {
        controller = new PostDetailController(fl_container, mPostJson);
        if (mPostJson.type == 4) {
            view_like.setVisibility(View.GONE);
        }

        if (mPostJson.type != 1 && mPostJson.type != 3) {
            view_bg.setVisibility(View.GONE);
            mIsLoadComplete = true;
            SDProgressHUD.dismiss(this);
        }
    }

    /**
     * Loads the first comment page with an empty cursor and replaces the adapter contents. The
     * resulting row order is: user list row, tip row, the comments, then an empty row if there
     * were no comments. For example, 3 comments give [user list, tip, c1, c2, c3], and 0 comments
     * give [user list, tip, empty].
     */
    public void refresh(PostJson postJson, String c_uid, int type, String top_cid, int ctype) {
        commentApi.postComment(postJson.pid, "", c_uid, type, top_cid, ctype).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PostCommentJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showLENGTH_SHORT(e.getMessage());
                SDProgressHUD.dismiss(PostDetailActivity.this);
            }

            @Override
            public void onNext(PostCommentJson postCommentJson) {
                cursor = postCommentJson.cursor;
                if (postCommentJson == null || postCommentJson.list == null) {
                    return;
                }
                //返回0条评论时，需要显示底部文字
                for (CommentJson commentJson : postCommentJson.list) {
                    // Each comment gets a reference to the post so its row can reach post data.
                    commentJson.post = postJson;
                }
                int count = postCommentJson.list.size();
                CommentJson commentJson = new CommentJson();
                commentJson.postJson = postJson;
                if(postJson.type == 1 || postJson.type == 3)
                    commentJson.type = R.layout.item_comment_post_web;
                else if(postJson.type == 10){
                    commentJson.type = R.layout.item_post_retweet;
                } else
                    commentJson.type = R.layout.item_comment_post;

                CommentJson tipJson = new CommentJson();
                tipJson.type = R.layout.item_comment_tip;
                tipJson.postJson = postJson;

                // The tip row is inserted at index 0 first. The user list row is then also
                // inserted at index 0, which pushes the tip to index 1.
                postCommentJson.list.add(0, tipJson);

                CommentJson userJson = new CommentJson();

                // Type 4 posts use the flash user list layout; every other type uses the ordinary
                // user list layout.
                if(postJson.type == 4){
                    userJson.type = R.layout.item_comment_flash_user_list;

                }else
                    userJson.type = R.layout.item_comment_user_list;
                userJson.postJson = postJson;
                postCommentJson.list.add(0, userJson);


                adapter.setData(postCommentJson.list);

                // has_more decides whether the scroll listener may trigger loadMore.
                // resetNoMoreData clears any "no more" state left over from an earlier filter.
                if (postCommentJson.has_more) {
                    adapter.resetNoMoreData();
                    adapter.setEnableLoadmore(true);
                } else {
                    adapter.setEnableLoadmore(false);
                }
                // count was taken before the two header rows were added, so zero here means the
                // server returned no comments.
                if (count == 0) {
                    CommentJson commentJson1 = new CommentJson();
                    commentJson1.type = R.layout.item_empty;
                    List<CommentJson> list = new ArrayList<>();
                    list.add(commentJson1);
                    adapter.addData(list);
                }
                // mIsCommentLoad tells the LoadRealCompleteEvent handler that the comments are
                // ready. If the header has already finished, the scroll happens now; otherwise
                // that handler does it later.
                if (mIsScroll) {
                    mIsCommentLoad = true;
                    if (mIsLoadComplete) {
                        scrollToCommentWithShow();
                    }
                    // With no comments and a nonzero press type, the keyboard opens at once so the
                    // user can write the first comment.
                    if (count == 0 && mPressType != 0) {
                        Util.showSoftInput(et_comment, PostDetailActivity.this);
                    }
                }

                // After a sort or filter change replaces the list, the view is scrolled back to
                // the top of the comments.
                if (isUpdateCommentSort) {
                    isUpdateCommentSort = false;
                    scrollToComment();
                }
            }
        });
    }


    /**
     * Requests the page after cursor using the same filters as refresh. Comments already in the
     * adapter are filtered out through DataUtils.removeCommentDup before the rest are appended,
     * and has_more false switches the footer to its no-more state.
     */
    public void loadMore(String pid, String c_uid, int type, String top_cid, int ctype) {
        commentApi.postComment(pid, cursor, c_uid, type, top_cid, ctype).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PostCommentJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showLENGTH_SHORT(e.getMessage());
                adapter.finishLoadmoreWithError();
                // Clearing isResetLoading lets the scroll listener reset the footer again once the
                // user scrolls away from the bottom.
                isResetLoading = false;
                isLoadMore = false;

            }

            @Override
            public void onNext(PostCommentJson postCommentJson) {
                if (postCommentJson == null || postCommentJson.list == null) {
                    isLoadMore = false;
                    return;
                }
                for (CommentJson commentJson : postCommentJson.list) {
                    commentJson.post = mPostJson;
                }
                // The cursor advances only on a successful, non-null response, so a failed page
                // can be requested again with the same token.
                cursor = postCommentJson.cursor;
                DataUtils.removeCommentDup(adapter, postCommentJson.list);
                adapter.addData(postCommentJson.list);
                if (!postCommentJson.has_more) {
                    adapter.finishLoadmoreWithNoMoreData();
                }
                isLoadMore = false;
            }
        });
    }

    private boolean isUpdateCommentSort;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCommentSort(CommentSortEvent commentSortEvent) {
        if (mPostJson != null) {
            isUpdateCommentSort = true;
            mSortType = commentSortEvent.type;
            mCommentUid = commentSortEvent.onlySeeHost ? mPostJson.user.uid : "";
            refresh(mPostJson, mCommentUid, mSortType, top_cid, ctype);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFlashSort(FlashSortEvent flashSortEvent) {
        if (mPostJson != null) {
            ctype = flashSortEvent.type;
            refresh(mPostJson, mCommentUid, mSortType, top_cid, ctype);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFlashSoft(FlashShowKeyEvent flashShowKeyEvent) {
        if (mPostJson != null) {
            mAction = flashShowKeyEvent.type;
            revertData();
            Util.showSoftInput(et_comment, this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLikeState(PostLikeEvent event) {
        switch (event.action) {
            case 1:
                mPostJson.liked = true;
                if (mPostJson.disliked) {
                    mPostJson.disliked = false;
                    mPostJson.participate_num = mPostJson.participate_num + 2;
                } else {
                    mPostJson.participate_num++;
                }
                break;
            case 2:
                mPostJson.liked = false;
                mPostJson.participate_num--;

                break;
            case 3:
                mPostJson.disliked = true;
                if (mPostJson.liked) {
                    mPostJson.liked = false;
                    mPostJson.participate_num = mPostJson.participate_num - 2;
                } else {
                    mPostJson.participate_num--;
                }
                break;
            case 4:
                mPostJson.disliked = false;
                mPostJson.participate_num++;
                break;
        }
        refreshLikeState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteImg(DeleteCommentImgEvent deleteCommentImgEvent) {
        // The send button is dimmed only when no image is left, the activity is resumed and the
        // trimmed text is empty, so deleting an image elsewhere cannot dim it while text is
        // present.
        if (comment_add_view.getSelectedItems().isEmpty() && isResume && et_comment.getText().toString().trim().length() == 0) {
            tv_send.setSelected(false);
        }
    }

    /**
     * Liked takes priority over disliked when choosing the icon. The count is hidden only when it
     * is exactly 0, so a negative count would still be shown.
     */
    private void refreshLikeState() {
        if (mPostJson.liked) {
            iv_like.setImageResource(R.drawable.ic_bottom_like);
        } else if (mPostJson.disliked) {
            iv_like.setImageResource(R.drawable.ic_bottom_dislike);
        } else {
            iv_like.setImageResource(R.drawable.ic_bottom_no);
        }
        if (mPostJson.participate_num != 0) {
            tv_like_count.setVisibility(View.VISIBLE);
            tv_like_count.setText(String.valueOf(mPostJson.participate_num));
        } else {
            tv_like_count.setVisibility(View.GONE);
        }
    }


    private void initListener() {

        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the scroll view hides the keyboard. Returning false leaves the
                // touch unconsumed, so scrolling still works.
                UIUtils.hideSoftInput(PostDetailActivity.this);
                return false;
            }
        });

        tv_send.setSelected(false);
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before == 0 means characters were only inserted. The search opens only when the
                // inserted text is exactly "@"; pasting "@abc" does not match. The bounds checks
                // keep substring from throwing on an unexpected range.
                if (before == 0) {
                    String content = s.toString();
                    int end = start + count;
                    if (!TextUtils.isEmpty(content) && start >= 0 && end <= content.length() && TextUtils.equals(content.substring(start, end), "@")) {
                        isIconAt = false;
                        startSearch();
                    }
                }
                // checkText runs after every change, including the insertion that started a
                // search.
                et_comment.checkText();
            }

            @Override
            public void afterTextChanged(Editable s) {
                editCount++;

                // Java evaluates && before ||, so this reads (1 to 140 characters) or (any image
                // selected). For example, 150 characters with no image dims the button, but 150
                // characters plus an image lights it; the tv_send click then still rejects trimmed
                // text over 140.
                if (s.toString().length() != 0 && s.toString().length() <= 140 || !comment_add_view.getSelectedItems().isEmpty()) {
                    tv_send.setSelected(true);
                } else {
                    tv_send.setSelected(false);
                }
                int len = et_comment.getText().toString().length();
                // The counter shows the untrimmed length against 140 and turns to the CR color
                // once past it.
                tv_text_count.setText(len + "/" + 140);

                if (len > 140) {
                    tv_text_count.setTextColor(getResources().getColor(R.color.CR));
                } else {
                    tv_text_count.setTextColor(getResources().getColor(R.color.CT_3));
                }
            }
        });

        initKeyBoardListener();

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolling upward while above the header's bottom edge ends automatic-scroll
                // mode. After that, offset follows the user's position again.
                if (mIsScroll && scrollY - oldScrollY < 0 && scrollY < fl_container.getHeight()) {
                    mIsScroll = false;
                }
                if (!mIsScroll) {
                    offset = nestedScrollView.getScrollY();
                }
                // The threshold is the scroll range minus 25dp. For example, content 3000px tall
                // in a 1800px viewport with 25dp = 75px gives 1125. A page is requested only when
                // the scroll crosses the threshold from below (oldScrollY under it), so resting at
                // the bottom does not fire again.
                if (scrollY >= v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() - UIUtils.dpToPx(25)) {
                    if (oldScrollY < v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() - UIUtils.dpToPx(25) && adapter.isEnableLoadMore() && !adapter.isNoMoreData() && !isLoadMore) {
                        isLoadMore = true;
                        loadMore(mPostJson.pid, mCommentUid, mSortType, top_cid, ctype);
                    }
                } else {
                    // Leaving the bottom zone resets the adapter's loading footer once. The flag
                    // then stays set until a load-more error clears it.
                    if (!isResetLoading) {
                        adapter.resetLoading();
                        isResetLoading = true;
                    }
                }
            }
        });


        comment_add_view.setOnItemClickListener(new ImgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // isShowPreview makes onResume reopen the keyboard when the user returns from the
                // preview.
                isShowPreview = true;
                AlbumPreviewActivity.open(PostDetailActivity.this, position, comment_add_view.getSelectedItems());
            }
        });
    }

    private void setCommentCount(int cmts) {
        // INVISIBLE rather than GONE keeps the badge's space, so the bottom bar layout does not
        // shift when the count reaches zero.
        if (cmts <= 0) {
            tv_comment_count.setVisibility(View.INVISIBLE);
        } else {
            tv_comment_count.setVisibility(View.VISIBLE);
            tv_comment_count.setText(String.valueOf(cmts));
        }
    }

    private boolean isResetLoading;
    private boolean mIsCommentLoad;

    /**
     * Infers the keyboard from window size. The gap between the root view's height and the visible
     * frame's bottom, minus the navigation bar, must exceed 300px. For example, root 2400, visible
     * bottom 1500 and nav 120 give 780, so the keyboard counts as shown. With the keyboard closed
     * the bottom is 2280, giving 0.
     */
    private void initKeyBoardListener() {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);

                int heightDiff = root.getRootView().getHeight() - r.bottom;
                int navHeight = UIUtils.getNavigationBarHeight(PostDetailActivity.this);

                if (heightDiff - navHeight > 300) {
                    if (!keyboardVisible) {
                        keyboardVisible = true;
                        // While the keyboard is up, the edit bar replaces the bottom action bar;
                        // when it closes, the two are swapped back.
                        ll_bottom.setVisibility(View.GONE);
                        ll_edit.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (keyboardVisible) {
                        keyboardVisible = false;
                        ll_bottom.setVisibility(View.VISIBLE);
                        ll_edit.setVisibility(View.GONE);

                        // When the keyboard closes on an empty composer, the reply target and hint
                        // are reset. Anything typed or picked is kept for the next time the
                        // keyboard opens.
                        if (et_comment.getText().toString().length() == 0 && comment_add_view.getSelectedItems().isEmpty()) {
                            revertData();
                        }
                    }
                }
            }
        });
    }

    /**
     * Resets the composer to a top-level comment. The default hint is set first, then overridden
     * for stance 1 or -1.
     */
    private void revertData() {


        cid = null;
        et_comment.setText("");
        et_comment.setHint("理性投资，友善发言");
        // setText("") fires the text watcher, which increments editCount, so the reset must come
        // after it for the count to end at 0.
        editCount = 0;

        if (mAction == 1) {
            et_comment.setHint("请填写利好的理由");
        } else if (mAction == -1) {
            et_comment.setHint("请填写利空的理由");
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup errors are swallowed so that super.onDestroy is always reached.
        try {
            if (controller != null) {
                controller.onDestory();
            }
            if (recyclerview != null) {
                recyclerview.getLayoutManager().removeAllViews();
            }
        } catch (Exception e) {

        }


        super.onDestroy();
    }

    @OnClick({R.id.back, R.id.view_share, R.id.tv_send, R.id.iv_option, R.id.view_comment, R.id.iv_add_photo, R.id.iv_add_at, R.id.tv_comment, R.id.view_like, R.id.ll_retweet, R.id.fl_content, R.id.iv_retweet})
    public void onClick(View view) {
        // Back works even before the post has loaded; every other button needs mPostJson.
        if (view.getId() == R.id.back) {
            finish();
        } else {
            if (mPostJson == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.iv_option:
                    showBottom();
                    break;
                case R.id.ll_retweet:
                    // The selected state is only a toggle here; filldata reads it to add
                    // need_reproduce to the request.
                    if (iv_retweet.isSelected()) {
                        iv_retweet.setSelected(false);
                    } else {
                        iv_retweet.setSelected(true);
                    }
                    break;
                case R.id.fl_content:
                    UIUtils.hideSoftInput(this);
                    break;
                case R.id.iv_add_photo:
                    List<ResultItem> selectedMedias = comment_add_view.getSelectedItems();
                    // An existing selection is handed to the picker so it opens with those images
                    // already checked.
                    if (selectedMedias.size() == 0) {
                        MatisseHelper.openForOnlyImageSelect(PostDetailActivity.this, kRequestCodeSelectPicture);
                    } else {
                        MatisseHelper.openForSelectWithSelected(PostDetailActivity.this, kRequestCodeSelectPicture, selectedMedias);
                    }
                    break;
                case R.id.iv_add_at:
                    isIconAt = true;
                    startSearch();
                    break;

                case R.id.tv_comment:
                    Util.showSoftInput(et_comment, PostDetailActivity.this);
                    break;
                case R.id.tv_send:
                    // The button acts only while highlighted. The 140 check uses trimmed text, so
                    // trailing spaces that pushed the counter past 140 still pass. Guests are sent
                    // to login, and the comment is submitted from the login callback.
                    if (tv_send.isSelected()) {
                        if (et_comment.getText().toString().trim().length() > 140) {
                            ToastUtil.showLENGTH_SHORT("评论内容不能超过140字");
                            return;
                        }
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
                case R.id.view_comment:
                    // Acts as a toggle: from the comment area it returns to the saved offset,
                    // otherwise it jumps to the comments.
                    if (mIsScroll) {
                        mIsScroll = false;
                        nestedScrollView.scrollTo(0, offset);
                    } else {
                        scrollToComment();
                    }
                    break;

                case R.id.view_like:
                    popupWindow = new LikePopupWindow(this, mPostJson);
                    popupWindow.show(ll_bottom);

                    break;

                case R.id.view_share:
                    // Type 4 posts without a share_image go to ShareActivity; every other case
                    // shares through ShareManager.
                    if(mPostJson.type == 4){
                        if(!TextUtils.isEmpty(mPostJson.share_image)){
                            ShareManager shareManager = new ShareManager(this);
                            shareManager.share(mPostJson);
                        }else{
                            ShareActivity.open(this,mPostJson);
                        }
                    }else{
                        ShareManager shareManager = new ShareManager(this);
                        shareManager.share(mPostJson);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker result replaces the whole selection. An empty result hides the image strip. A
        // non-empty one lights the send button and reopens the keyboard after a 60ms delay.
        if (Activity.RESULT_OK == resultCode && kRequestCodeSelectPicture == requestCode) {
            List<ResultItem> medias = MatisseHelper.obtainResult(data);
            if (medias == null) {
                return;
            }
            comment_add_view.setSelectMedias(medias);
            if (!medias.isEmpty()) {
                tv_send.setSelected(true);
                comment_add_view.setVisibility(View.VISIBLE);
                et_comment.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showSoftInput(et_comment, PostDetailActivity.this);
                    }
                }, 60);
            } else {
                comment_add_view.setVisibility(View.GONE);
            }
        }
    }

    LikePopupWindow popupWindow;

    /**
     * Sends the like action for the post. Local like state is not changed here, and only actions 1
     * and 3 are reported on success.
     */
    private void like(PostJson postJson, final int action) {


        postApi.postLike(postJson.pid, postJson.user.uid, action).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                ToastUtil.showLENGTH_SHORT(e.getMessage());
            }

            @Override
            public void onNext(EmptyJson emptyJson) {
                if (action == 1 || action == 3) {
                    ReportManager.getInstance().clickFavorPost(PostDetailActivity.this.getClass().getSimpleName(), mPostJson.pid, action);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReportManager.getInstance().trackTimerBegin("ViewPost");

        // The keyboard is reopened after returning from the image preview, or from the user search
        // when the composer still holds text. Both flags are cleared on every resume so the reopen
        // happens only once.
        if (isShowPreview || (isStartSearch && !TextUtils.isEmpty(et_comment.getText().toString().trim()))) {
            et_comment.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UIUtils.showSoftInput(et_comment, PostDetailActivity.this);
                }
            }, 60);
        }
        isShowPreview = false;
        isStartSearch = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // JSONObject.put declares a checked JSONException, hence the try block. The ViewPost timer
        // started in onResume is ended with the pid attached.
        try {
            JSONObject extra = new JSONObject();
            extra.put("pid", mPid);
            ReportManager.getInstance().trackTimerEnd("ViewPost", extra);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the comment request: pid, need_reproduce when retweet is selected, org_cid and
     * org_c_uid when replying, ctype for type 4 posts, the post owner's uid and the submit form of
     * the text. The keyboard is hidden before sending. With images selected, the request goes
     * through upload first.
     */
    private void filldata() {

        if (mPostJson == null) {
            return;
        }
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        object.put("pid", mPostJson.pid);
        if (iv_retweet.isSelected()) {
            object.put("need_reproduce", true);
        }
        if (cid != null) {
            object.put("org_cid", cid);
            object.put("org_c_uid", c_uid);
        }

        if (mPostJson.type == 4) {
            object.put("ctype", getCtype());
        }

        object.put("p_uid", mPostJson.user.uid);
        object.put("text", et_comment.getSubmitString().toString());

        UIUtils.hideSoftInput(PostDetailActivity.this);
        if (comment_add_view.getSelectedItems().isEmpty()) {
            sendComment(object);
        } else {
            upload(object);
        }
    }

    /**
     * Uploads the selected images under a progress HUD; progress updates are ignored. On success
     * each selected image is paired with the uri at the same index, together with its width and
     * height. For example, 3 selected images and 2 returned uris give 2 img_infos entries. A
     * failure shows a toast and nothing is sent.
     */
    private void upload(final com.alibaba.fastjson.JSONObject object) {
        SDProgressHUD.showProgressHUB(this);
        mUploader = new Uploader();
        mUploader.upload(comment_add_view.getSelectedItems(), new IndexProgressCallback() {
            @Override
            public void onUploadProgressUpdate(double progress, int index) {

            }
        }, new UploadFinishCallback() {
            @Override
            public void onUploadSuccess(JSONArray uriArray) {
                SDProgressHUD.dismiss(PostDetailActivity.this);

                JSONArray info = new JSONArray();
                List<ResultItem> medias = comment_add_view.getSelectedItems();
                for (int i = 0; i < medias.size(); i++) {
                    ResultItem localMedia = medias.get(i);
                    if (i < uriArray.size()) {
                        com.alibaba.fastjson.JSONObject img_info = new com.alibaba.fastjson.JSONObject();
                        img_info.put("url", uriArray.get(i));
                        img_info.put("w", localMedia.width);
                        img_info.put("h", localMedia.height);

                        info.add(img_info);
                    }
                }
                object.put("img_infos", info);
                sendComment(object);
            }

            @Override
            public void onUploadFailed() {
                ToastUtil.showLENGTH_SHORT("上传失败");
                SDProgressHUD.dismiss(PostDetailActivity.this);
            }
        });
    }

    /**
     * Maps the stance to a comment type: -1 gives 3, 0 gives 1, 1 gives 2, and any other value
     * keeps the default 1. The local variable shadows the ctype field, which is left unchanged.
     */
    private int getCtype(){
        int ctype = 1;
        switch (mAction) {
            case -1:
                ctype = 3;
                break;
            case 0:
                ctype = 1;
                break;
            case 1:
                ctype = 2;
                break;

        }
        return ctype;
    }


    public PostJson getPost() {
        return mPostJson;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(DeletePostEvent event) {
        if (event == null || adapter == null || event.position < 0 || event.position >= adapter.getData().size()) {
            return;
        }
        if (event.postJson.pid.equals(adapter.getData().get(event.position).pid)) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadComplete(LoadCompleteEvent event) {
        mIsLoadComplete = true;
        view_bg.setVisibility(View.GONE);
        SDProgressHUD.dismiss(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadComplete(LoadRealCompleteEvent event) {
        if (mIsCommentLoad) {
            fl_content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToCommentWithShow();
                    isFirst = false;
                }
            }, 200);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void replyComment(ReplyCommentEvent event) {
        if (event.commentJson != null) {
            if (isResume) {
                cid = event.commentJson.cid;
                c_uid = event.commentJson.user.uid;
                et_comment.setHint("回复 " + TBUtils.nickFormat(event.commentJson.user.nick));
                editCount = 0;
                Util.showSoftInput(et_comment, PostDetailActivity.this);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseUser(ChooseUserEvent event) {
        // Only the result of the latest search is accepted. A mention started from the @ button
        // gets its "@" inserted here, because none was typed.
        if (event != null && event.chooseTime == chooseTime) {
            et_comment.addAtSpan(isIconAt ? "@" : "", event.nick, new PostCommentEditText.RealValueJson(event.uid, event.nick));
            isIconAt = false;
        }
    }

    private void startSearch() {
        // isStartSearch lets onResume restore the keyboard, and chooseTime tags the search so
        // chooseUser can match its result.
        isStartSearch = true;
        chooseTime = System.currentTimeMillis();
        SearchUserActivity.open(this, chooseTime);
    }

    /**
     * Builds the option sheet: collect or uncollect (tag 13) always; delete (11) for the current
     * user's own post; otherwise report (12), plus dislike (18) when opened from recommendations.
     * Tags without a case here fall through to ShareManager.shareAction.
     */
    public void showBottom() {
        if (mPostJson == null) {
            return;
        }

        // Flash posts without a share image use the built-in share page
        if(mPostJson.type == 4 && TextUtils.isEmpty(mPostJson.share_image)){
            ShareActivity.open(PostDetailActivity.this,mPostJson,true);
            return;
        }

        Util.hideSoftInput(this);
        List<BHBottomSheet.OptionItem> itemList = new ArrayList<>();

        BHBottomSheet.OptionItem itemCollect;
        if (mPostJson.collected) {
            itemCollect = new BHBottomSheet.OptionItem(
                    "取消收藏", 13);
        } else {
            itemCollect = new BHBottomSheet.OptionItem(
                    "收藏", 13);
        }
        itemList.add(itemCollect);
        if (mPostJson.user.uid.equals(AccountManager.getInstance().getId())) {
            BHBottomSheet.OptionItem itemDelete = new BHBottomSheet.OptionItem(
                    "删除", 11);
            itemList.add(itemDelete);
        } else {
            BHBottomSheet.OptionItem itemReport = new BHBottomSheet.OptionItem(
                    "举报", 12);
            itemList.add(itemReport);

            if (isFromRecommend) {
                BHBottomSheet.OptionItem itemDislike = new BHBottomSheet.OptionItem(
                        "不感兴趣", 18);
                itemList.add(itemDislike);
            }
        }

        BHBottomSheet bhBottomSheet = new BHBottomSheet(this, new BHBottomSheet.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClicked(int tag) {
                switch (tag) {
                    case 12:
                        report();
                        break;
                    case 11:
                        delete();
                        break;
                    case 13:
                        // Guests are sent to login instead of collecting, and the action is not
                        // retried afterwards.
                        if (AccountManager.getInstance().getAccount().isGuest()) {
                            LoginActivity.open(PostDetailActivity.this, 5);
                        } else {
                            collect();
                        }
                        break;
                    case 106:
                        RetweetActivity.open(PostDetailActivity.this, mPostJson);
                        break;
                    case 10:
                        BHUtils.copyPostTxtHasInviteCode(mPostJson.text,mPostJson.share);
                        ToastUtil.showLENGTH_SHORT("复制成功");
                        break;
                    case 18:
                        dislike(mPostJson.pid);
                        break;
                    default:
                        ShareManager shareManager = new ShareManager(PostDetailActivity.this);
                        shareManager.shareAction(mPostJson, tag);
                        break;
                }
            }
        });
        bhBottomSheet.addItems(itemList);
        bhBottomSheet.showALL(false);
    }

    private void collect() {
        CollectApi collectApi = new CollectApi();
        // collect(true, ...) is sent when the post is already collected, and the local flag flips
        // only after the server succeeds. Only adding a collection is reported, and it uses mPid.
        if (mPostJson.collected) {
            collectApi.collect(true, mPostJson.pid).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyJson>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtil.showLENGTH_SHORT(e.getMessage());
                }

                @Override
                public void onNext(EmptyJson emptyJson) {
                    mPostJson.collected = false;
                    ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.collect_cancel));
                }
            });
        } else {
            collectApi.collect(false, mPostJson.pid).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyJson>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtil.showLENGTH_SHORT(e.getMessage());
                }

                @Override
                public void onNext(EmptyJson emptyJson) {
                    mPostJson.collected = true;
                    ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.collect));
                    ReportManager.getInstance().clickCollectPost(PostDetailActivity.this.getClass().getSimpleName(), mPid);
                }
            });
        }
    }


    private void delete() {

        // Deletion runs only after confirmation. On success a DeletePostEvent with position -1 is
        // broadcast and the screen closes.
        new BHAlertDialog.Builder(this)
                .setMessage("确认删除帖子么？").setCancel("取消", null)
                .setConfirm("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PostApi postApi = new PostApi();
                        postApi.postDelete(mPostJson.pid).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyJson>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                                ToastUtil.showLENGTH_SHORT(e.getMessage());
                            }

                            @Override
                            public void onNext(EmptyJson emptyJson) {
                                ToastUtil.showLENGTH_SHORT("删除成功");
                                if (mPostJson != null) {
                                    EventBus.getDefault().post(new DeletePostEvent(-1, mPostJson));
                                }
                                finish();
                            }
                        });

                    }
                }).show();

    }

    private void report() {
        BHReportSheet reportSheet = new BHReportSheet(this, new BHReportSheet.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClicked(String tag) {
                BaseApi baseApi = new BaseApi();
                // Reports the post with type 2 and the reason tag chosen in the sheet.
                baseApi.report(mPostJson.pid, 2, tag).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson emptyJson) {
                        ToastUtil.showLENGTH_SHORT("举报成功");
                    }
                });
            }
        });
        reportSheet.showPost(mPostJson);
    }


    private void sendComment(com.alibaba.fastjson.JSONObject object) {

        // Unlike the other requests here, this one is built directly from HttpEngine and
        // subscribes on the io scheduler explicitly.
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

                //写评论首先查找列表中是否有“还没有评论”，若有则删除
                int position = -1;
                for (int i = 0; i < adapter.getData().size(); i++) {
                    CommentJson json = adapter.getData().get(i);
                    if (json.type == R.layout.item_empty) {
                        position = i;
                        break;
                    }
                }
                if (position != -1) {
                    adapter.getData().remove(position);
                    adapter.notifyDataSetChanged();
                }


                // A top-level comment scrolls the view to the comment area; a reply (org_user and
                // org_cid both set) leaves the scroll position alone.
                if (commentJson.org_user == null || TextUtils.isEmpty(commentJson.org_cid)) {
                    scrollToComment();
                }
                commentJson.post = mPostJson;
                adapter.insertComment(commentJson);
                mPostJson.cmts++;
                int cmts = mPostJson.cmts;
                setCommentCount(cmts);
                EventBus.getDefault().post(new PostCommentEvent(mPostJson.pid, true));
                String text = object.getString("text");
                // Reports edits per character. For example, 20 watcher calls for 10 characters
                // give 2.0. Empty text reports 0 instead of dividing by zero, which for floats
                // would give Infinity or NaN.
                float deleteTimesRatio = text.length() == 0 ? 0 : (float) editCount / (float) text.length();
                ReportManager.getInstance().clickCreateComment(PostDetailActivity.this.getClass().getSimpleName(),
                        mPid, commentJson.cid,
                        text.length(), deleteTimesRatio, getCtype());
                // Clears the text, reply target and images only after the server accepts the
                // comment, so a failed send keeps the draft.
                revertData();
                comment_add_view.clear();
            }
        });

    }

    private void dislike(String pid) {
        RecommendApi recommendApi = new RecommendApi();
        // On success the other screens are told through RecommendDislikeEvent so they can drop the
        // post, and this screen closes.
        recommendApi.postRecommendDislike(pid).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showLENGTH_SHORT(e.getMessage());
            }

            @Override
            public void onNext(EmptyJson emptyJson) {
                EventBus.getDefault().post(new RecommendDislikeEvent(pid));
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(DeleteCommentEvent deleteCommentEvent) {
        if (deleteCommentEvent == null || adapter == null || deleteCommentEvent.position >= adapter.getData().size()) {
            return;
        }
        if (deleteCommentEvent.commentJson.cid.equals(adapter.getData().get(deleteCommentEvent.position).cid)) {
            adapter.remove(deleteCommentEvent.position);
            mPostJson.cmts--;
            int cmts = mPostJson.cmts;
            setCommentCount(cmts);
            if (cmts == 0) {
                CommentJson commentJson1 = new CommentJson();
                commentJson1.type = R.layout.item_empty;
                adapter.insertLast(commentJson1);
            }
        }
    }


    private void scrollToComment() {
        // Posted so that it runs after layout, when fl_container's height is measured. Scrolling
        // to that height puts the first list row at the top of the view.
        nestedScrollView.post(new Runnable() {
            @Override
            public void run() {
                mIsScroll = true;
                nestedScrollView.scrollTo(0, fl_container.getHeight());
            }
        });
    }

    /**
     * Same scroll as scrollToComment, and also opens the keyboard for a nonzero press type.
     * Resetting mPressType makes the keyboard open only on the first such scroll.
     */
    private void scrollToCommentWithShow() {
        nestedScrollView.post(new Runnable() {
            @Override
            public void run() {
                mIsScroll = true;
                nestedScrollView.scrollTo(0, fl_container.getHeight());
                if (mPressType != 0) {
                    Util.showSoftInput(et_comment, PostDetailActivity.this);
                    mPressType = 0;
                }
            }
        });
    }

}
