/*
 * Builds a retweet composer: it reads the post passed to open, previews the original post (the
 * retweeted root when there is one), and lets the user type text, mention users and attach
 * pictures. The selected state of tv_option acts as the send-enabled flag; text edits, picture
 * changes and picker results recompute it, and a tap clears it before sending. Sending builds a
 * JSON body, uploads any pictures first through Uploader and adds their URLs, then submits it
 * through PostService. On success it broadcasts InsertHomeEvent and closes the screen. Mentions
 * come back from SearchUserActivity as a ChooseUserEvent, and isIconAt tells whether an '@' still
 * has to be inserted.
 */
package io.ixrizo.community.ui.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhihu.matisse.ResultItem;
import com.zhihu.matisse.picture.AlbumPreviewActivity;

import io.ixrizo.community.R;
import io.ixrizo.community.api.post.PostService;
import io.ixrizo.community.json.MedalJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.mediabrowse.MediaBrowseActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.ui.post.event.InsertHomeEvent;
import io.ixrizo.community.ui.search.ChooseUserEvent;
import io.ixrizo.community.ui.search.SearchUserActivity;
import io.ixrizo.community.ui.selectmedia.MatisseHelper;
import io.ixrizo.community.upload.IndexProgressCallback;
import io.ixrizo.community.upload.UploadFinishCallback;
import io.ixrizo.community.upload.Uploader;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.PostCommentEditText;
import io.ixrizo.community.widget.PublishPostPicturesView;
import io.ixrizo.community.widget.RetweetAllTextView;
import io.ixrizo.community.widget.SDProgressHUD;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.avatar.RetweetSmallAvatarView;
import io.ixrizo.community.widget.post.PostContentTextView;
import io.ixrizo.community.widget.post.PostMultiDraweeView;
import io.ixrizo.community.widget.post.VoteOptionView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RetweetActivity extends BaseActivity implements PublishPostPicturesView.Listener {

    @BindView(R.id.vote_view)
    VoteOptionView vote_view;
    @BindView(R.id.et_content)
    PostCommentEditText et_content;
    @BindView(R.id.ll_ori_user)
    View ll_ori_user;
    @BindView(R.id.ll_ori_post)
    View ll_ori_post;

    @BindView(R.id.ll_card)
    View ll_card;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_text_count)
    TextView tv_text_count;

    @BindView(R.id.tv_retweet)
    RetweetAllTextView tv_retweet;

    @BindView(R.id.wiv_ori_cover)
    WebImageView wiv_ori_cover;

    @BindView(R.id.tv_card_title)
    TextView tv_card_title;

    @BindView(R.id.tv_description)
    TextView tv_description;


    @BindView(R.id.tv_option)
    TextView tv_option;
    @BindView(R.id.ll_content)
    View ll_content;
    @BindView(R.id.iv_comment)
    ImageView iv_comment;
    @BindView(R.id.pictures_view)
    PublishPostPicturesView pictures_view;

    @BindView(R.id.avatarView)
    RetweetSmallAvatarView avatarView;
    @BindView(R.id.ll_ori_medal)
    LinearLayout ll_ori_medal;

    @BindView(R.id.tvPostContent)
    PostContentTextView postContent;
    @BindView(R.id.postImages)
    PostMultiDraweeView postImages;
    @BindView(R.id.tv_ori_nick)
    TextView tv_ori_nick;

    /**
     * Kept only so onDestroy can cancel an upload that is still running; it stays null when the
     * post has no pictures.
     */
    private Uploader mUploader;

    /**
     * True when the user picker was opened from the @ button, so no '@' is in the text yet. False
     * when it was opened by typing '@', which is already there.
     */
    private boolean isIconAt;

    /**
     * The post travels as a Parcelable extra under "post", and initViews reads it back under the
     * same key.
     */
    public static void open(Context context, PostJson post) {
        Intent intent = new Intent(context, RetweetActivity.class);
        intent.putExtra("post", post);
        context.startActivity(intent);
    }


    /**
     * The post passed in. The preview may show its root post instead, but clickCreate always
     * replies to this post's pid and user.
     */
    private PostJson mPost;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_retweet_create;
    }

    @Override
    protected void initViews() {
        tv_title.setText("转发");
        // Registers this activity as the Listener, so onPictureChanged runs whenever the grid's
        // selection changes.
        pictures_view.init(9, this);
        mPost = getIntent().getParcelableExtra("post");
        // Everything below needs the extra. Without it the watcher, keyboard and preview click
        // handlers are never attached.
        if (mPost != null) {
            tv_retweet.setComments(mPost.feed_comments);
            // A post that is itself a retweet carries its root in org_post, and the preview shows
            // that root. Otherwise the post is previewed as it is.
            if (mPost.org_post != null) {
                setOriPostData(mPost.org_post);
                if (mPost.org_post.user != null) {
                    avatarView.setUser(mPost.org_post.user);
                }
            } else {
                setOriPostData(mPost);
                if (mPost.user != null) {
                    avatarView.setUser(mPost.user);
                }
            }
            et_content.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // typing '@' right before the cursor opens the user picker
                    if (before == 0) {
                        String contentStr = s.toString();
                        // Inserts only (before == 0) are checked, and the character just left of
                        // the cursor is tested. For example, typing '@' after "hi " leaves the
                        // cursor at 4, and charAt(3) is '@'. The bounds checks keep charAt from
                        // throwing when the cursor sits at 0.
                        if (!TextUtils.isEmpty(contentStr)
                                && et_content.getSelectionEnd() - 1 >= 0
                                && et_content.getSelectionEnd() - 1 < contentStr.length()
                                && contentStr.charAt(et_content.getSelectionEnd() - 1) == '@') {
                            // The '@' is already in the text, so chooseUser must not add another.
                            isIconAt = false;
                            SearchUserActivity.open(RetweetActivity.this);
                        }
                    }
                    et_content.checkText();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Counts raw characters, spaces included, against the 140 limit shown in the
                    // label.
                    int length = s.toString().length();

                    tv_text_count.setText(length + "/140");

                    // With no text, send depends only on pictures. Over 140, the counter turns red
                    // and send is disabled, even when pictures are attached. For example, 141
                    // characters shows "141/140" in red.
                    if (length == 0) {
                        tv_text_count.setTextColor(getResources().getColor(R.color.CT_3));
                        if (pictures_view.getSelectedItems().size() == 0) {
                            tv_option.setSelected(false);
                        } else {
                            tv_option.setSelected(true);
                        }
                    } else if (length > 140) {
                        tv_text_count.setTextColor(getResources().getColor(R.color.CR));
                        tv_option.setSelected(false);
                    } else {
                        tv_text_count.setTextColor(getResources().getColor(R.color.CT_3));

                        tv_option.setSelected(true);
                    }
                }
            });
            // Opens the soft keyboard on the input 300 ms after setup instead of right away.
            et_content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Util.showSoftInput(et_content, RetweetActivity.this);
                }
            }, 300);

            // Tapping a thumbnail previews every selected picture, starting at the tapped index.
            pictures_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    AlbumPreviewActivity.open(RetweetActivity.this, i, pictures_view.getSelectedItems());
                }
            });

        }
    }

    @OnClick({R.id.back, R.id.ll_comment, R.id.tv_option, R.id.iv_add_photo, R.id.iv_add_at})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // The comment toggle only flips iv_comment's selected state. clickCreate reads that
            // state as need_cmt.
            case R.id.ll_comment:
                if (iv_comment.isSelected()) {
                    iv_comment.setSelected(false);
                } else {
                    iv_comment.setSelected(true);
                }
                break;
            case R.id.iv_add_photo:

                ArrayList<String> selectPaths = new ArrayList<>();
                for (ResultItem resultItem : pictures_view.getSelectedItems()) {
                    selectPaths.add(resultItem.path);
                }

                // Request code 2 is the one onActivityResult checks for. Current picks are passed
                // in so the picker opens with them already selected.
                List<ResultItem> localMedias = pictures_view.getSelectedItems();
                if (localMedias.size() == 0) {
                    MatisseHelper.openForOnlyImageSelect(this, 2);
                } else {
                    MatisseHelper.openForSelectWithSelected(this, 2, localMedias);
                }

                break;
            case R.id.tv_option:
                // Clearing the flag before sending means a second tap does nothing while the
                // upload or request runs. The failure callbacks set it again so the user can
                // retry.
                if (tv_option.isSelected()) {
                    tv_option.setSelected(false);
                    clickCreate();
                }
                break;
            case R.id.iv_add_at:
                // Opened from the button, so chooseUser has to insert the '@' itself.
                isIconAt = true;
                SearchUserActivity.open(RetweetActivity.this);
                break;
            default:
                break;
        }
    }


    private void clickCreate() {
        JSONObject params = new JSONObject();
        // getSubmitString comes from the mention-aware edit text, not from a plain getText.
        params.put("text", et_content.getSubmitString());
        params.put("ptype", 10);
        if (iv_comment.isSelected()) {
            params.put("need_cmt", true);
        } else {
            params.put("need_cmt", false);
        }
        // The reply target is the post passed in, not the root shown in the preview. cmt_p_uid is
        // sent only when that post has a user.
        params.put("cmt_pid", mPost.pid);

        if (mPost.user != null) {
            params.put("cmt_p_uid", mPost.user.uid);
        }
        // Without pictures the post is created at once. Otherwise a progress HUD covers the
        // upload, and createPost runs from the upload callback.
        if (pictures_view.getSelectedItems().size() == 0) {
            createPost(params);
        } else {
            SDProgressHUD.showProgressHUB(this);

            upload(params);
        }
    }

    private void upload(final JSONObject object) {
        mUploader = new Uploader();
        // Progress updates are ignored. Only the finish callbacks move the flow on.
        mUploader.upload(pictures_view.getSelectedItems(), new IndexProgressCallback() {
            @Override
            public void onUploadProgressUpdate(double progress, int localIndex) {

            }
        }, new UploadFinishCallback() {
            @Override
            public void onUploadSuccess(JSONArray urls) {
                SDProgressHUD.dismiss(RetweetActivity.this);

                JSONArray imgs = new JSONArray();
                List<ResultItem> localMedias = pictures_view.getSelectedItems();
                // Pairs each selected picture with the URL at the same index, taking width and
                // height from the local item. Items with no matching URL are left out: three
                // pictures and two URLs give two img_infos entries.
                for (int i = 0; i < localMedias.size(); i++) {
                    ResultItem localMedia = localMedias.get(i);
                    if (i < urls.size()) {
                        JSONObject imgInfo = new JSONObject();
                        imgInfo.put("url", urls.get(i));
                        imgInfo.put("w", localMedia.width);
                        imgInfo.put("h", localMedia.height);
                        imgs.add(imgInfo);
                    }
                }

                // Added to the same params object clickCreate built, so text and reply fields are
                // kept.
                object.put("img_infos", imgs);

                createPost(object);
            }

            @Override
            public void onUploadFailed() {
                // The HUD is dismissed and send is enabled again so the user can retry. No post is
                // created.
                ToastUtil.showLENGTH_SHORT("上传失败");
                SDProgressHUD.dismiss(RetweetActivity.this);
                tv_option.setSelected(true);
            }
        });
    }

    private void createPost(JSONObject object) {
        // observeOn moves the callbacks to the main thread, because they show toasts, change
        // tv_option and finish the activity.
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
                        // Turns send back on so the same draft can be resent.
                        tv_option.setSelected(true);
                    }

                    @Override
                    public void onNext(PostJson postJson) {
                        ToastUtil.showLENGTH_SHORT("发帖成功");

                        // Hands the server's returned post to subscribers through the default
                        // EventBus before the screen closes.
                        EventBus.getDefault().post(new InsertHomeEvent(postJson));

                        finish();
                    }
                });
    }

    private void setOriPostData(final PostJson org_post) {
        if (org_post.user != null) {
            tv_ori_nick.setText(org_post.user.nick);
        }

        // 文字
        String content = org_post.text.trim().replace("\n", "").replace("\r", "");

        if (TextUtils.isEmpty(content)) {
            postContent.setVisibility(View.GONE);
        } else {
            postContent.setVisibility(View.VISIBLE);
            postContent.setPostText(content);
        }
        // Types 1 and 3 render as a card with title, description and optional cover. If card is
        // null, the card views keep their layout values.
        if (org_post.type == 1 || org_post.type == 3) {
            ll_card.setVisibility(View.VISIBLE);
            postImages.setVisibility(View.GONE);
            if (org_post.card != null) {
                String title = "";
                String description = "";

                if (!TextUtils.isEmpty(org_post.card.title)) {
                    // Tabs as well as line breaks are removed, so title and description each fit
                    // one line.
                    title = org_post.card.title.trim().replace("\t", "").replace("\n", "").replace("\r", "");
                }
                if (!TextUtils.isEmpty(org_post.card.text)) {
                    description = org_post.card.text.trim().replace("\t", "").replace("\n", "").replace("\r", "");
                }

                tv_card_title.setText(title);
                tv_description.setText(description);

                // Only the first image's thumbnail is used as the cover.
                if (org_post.card.img_infos != null && !org_post.card.img_infos.isEmpty()) {
                    wiv_ori_cover.setVisibility(View.VISIBLE);
                    wiv_ori_cover.setImageURI(org_post.card.img_infos.get(0).thumb_url);
                } else {
                    wiv_ori_cover.setVisibility(View.GONE);
                }
            }


        } else {
            // Type 20 with at least one option renders as a vote. A type 20 post with no options
            // falls through to the image layout below.
            if (org_post.type == 20 && org_post.options != null && org_post.options.size() > 0) {
                ll_card.setVisibility(View.GONE);

                // 文字
                String title = org_post.title.trim().replace("\n", "").replace("\r", "");

                // An empty title leaves postContent as the post text set it above.
                if (!TextUtils.isEmpty(title)) {
                    postContent.setVisibility(View.VISIBLE);
                    postContent.setPostText(BHUtils.cropString(title));
                }

                // vote
                vote_view.setVisibility(View.VISIBLE);

                // isVoted is false, so the options are built in their not-voted form.
                VoteOptionView.VoteSlice slice = new VoteOptionView.VoteSlice();
                slice.isVoted = false;
                vote_view.createRetweet(org_post.options, slice);

                postContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PostDetailActivity.open(RetweetActivity.this, org_post.pid, false);
                    }
                });

                // Tapping the vote opens the root post's detail by pid.
                vote_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PostDetailActivity.open(RetweetActivity.this, org_post.pid, false);
                    }
                });

            } else {
                ll_card.setVisibility(View.GONE);
                // Posts with no images hide the image grid. Otherwise all image URIs are handed to
                // the grid.
                if (org_post.imgs == null || org_post.imgs.isEmpty()) {
                    postImages.setVisibility(View.GONE);
                } else {
                    postImages.setVisibility(View.VISIBLE);
                    postImages.setImageUris(org_post.imgs);

                    postImages.setOnItemClickListener(new PostMultiDraweeView.OnItemClickListener() {
                        @Override
                        public void onPicClick(int picIndex, Rect itemRect) {
                            // An index outside the image list opens the post detail. A valid index
                            // logs a "MediaBrowse" click and opens the media browser at that
                            // picture.
                            if (picIndex >= org_post.imgs.size() || picIndex < 0) {
                                PostDetailActivity.open(RetweetActivity.this, org_post, false);
                            } else {
                                ReportManager.getInstance().clickPost("MediaBrowse", org_post.pid);
                                MediaBrowseActivity.open(RetweetActivity.this, (ArrayList) org_post.imgs, picIndex);
                            }
                        }

                        @Override
                        public void onLongClick() {

                        }
                    });
                }
            }

        }


        // Runs for every post type, after the type-specific layout.
        setMedal(org_post);

        // This listener replaces any earlier one on postContent, so a tap on the text opens the
        // detail with the whole post object.
        postContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostDetailActivity.open(RetweetActivity.this, org_post, false);
            }
        });

        ll_ori_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostDetailActivity.open(RetweetActivity.this, org_post, false);
            }
        });

    }

    /**
     * Shows the author's medals as a row of 15 dp icons, each with a 2 dp right margin. The row is
     * hidden when there is no user or no medals.
     */
    private void setMedal(PostJson post) {

        if (post.user == null) {
            ll_ori_medal.setVisibility(View.GONE);

        } else {
            List<MedalJson> medals = post.user.medals;

            if (medals == null || medals.isEmpty()) {
                ll_ori_medal.setVisibility(View.GONE);
            } else {
                ll_ori_medal.setVisibility(View.VISIBLE);
                // Clears the row before refilling, so a second call does not repeat the icons.
                ll_ori_medal.removeAllViews();
                for (MedalJson medal : medals) {
                    WebImageView wivMedal = new WebImageView(RetweetActivity.this);
                    LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(
                            UIUtils.dpToPx(15), UIUtils.dpToPx(15));

                    wivMedal.setImageURI(medal.url);

                    parmas.setMargins(0, 0, UIUtils.dpToPx(2), 0);
                    wivMedal.setLayoutParams(parmas);
                    ll_ori_medal.addView(wivMedal);
                }
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result leaves the current pictures untouched. Send is then enabled if either
        // pictures remain or the trimmed text is non-empty, and the text is at most 140 characters.
        if (Activity.RESULT_OK == resultCode) {
            // Matches the request code used by the photo button. A non-null result replaces the
            // whole selection with the picker's list.
            if (2 == requestCode) {
                List<ResultItem> localMedias = MatisseHelper.obtainResult(data);
                if (localMedias != null) {
                    pictures_view.setSelectMedias(localMedias);
                }
                if (localMedias == null || localMedias.size() == 0) {
                    if (et_content.getText().toString().trim().length() == 0) {
                        tv_option.setSelected(false);
                    } else {
                        tv_option.setSelected(et_content.getText().toString().length() <= 140);
                    }
                } else {
                    tv_option.setSelected(et_content.getText().toString().length() <= 140);
                }
            }
        }
    }

    /**
     * Receives the user picked in SearchUserActivity through EventBus, on the main thread, because
     * it edits the text field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseUser(final ChooseUserEvent event) {
        if (event != null) {
            // Adds the mention span with the user's uid and nick, putting an '@' in front only
            // when the picker came from the button. The flag is then reset, so the next picker
            // starts from the typed case.
            et_content.addAtSpan(isIconAt ? "@" : "", event.nick, new PostCommentEditText.RealValueJson(event.uid, event.nick));
            isIconAt = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the picture grid and stops an upload that is still running; mUploader is null
        // when nothing was uploaded.
        pictures_view.clear();
        if (mUploader != null) {
            mUploader.cancel();
        }
    }

    /**
     * Called by PublishPostPicturesView after pictures are added or removed.
     */
    @Override
    public void onPictureChanged() {
        // Same rule as after picking: send stays enabled while there are pictures or non-blank
        // text, and the text is at most 140 characters.
        if (pictures_view.getSelectedItems().isEmpty() && et_content.getText().toString().trim().length() == 0) {
            tv_option.setSelected(false);
        } else {
            tv_option.setSelected(et_content.getText().toString().length() <= 140);
        }
    }
}
