/*
 * Shows a comment as a shareable card and turns that card into an image to share or save. open
 * passes a CommentJson as the "comment" extra. onCreate fills in its author, badges, medals,
 * images, like count and text, plus a summary of the parent post, builds a row of five share
 * targets and preloads an optional banner from preferences. Tapping a target adds the banner and a
 * QR code built from an invite link; share then draws ll_container into a bitmap, writes it as a
 * JPEG on an io thread and, back on the main thread, hands it to the Umeng share SDK, to saveImg
 * or to the system chooser.
 */
package io.ixrizo.community.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.bean.FileInfo;
import io.ixrizo.community.json.MedalJson;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.config.ShareBannerJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.manager.PathManager;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.QRCodeUtil;
import io.ixrizo.community.utils.TBUtils;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.SDProgressHUD;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.post.CommentMultiDraweeView;
import io.ixrizo.community.widget.post.PostCommentSpanUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own Umeng share callback and as the click listener for every share target that
 * initDialog inflates.
 */
public class CommentShareActivity extends Activity implements UMShareListener, View.OnClickListener {
    /**
     * The view that share draws into the bitmap; onCreate points it at ll_container, so it stays
     * null when no comment extra arrived.
     */
    View ll_root;
    @BindView(R.id.ll_container)
    View ll_container;
    @BindView(R.id.root)
    ScrollView root;
    @BindView(R.id.wiv_avatar)
    WebImageView wiv_avatar;
    @BindView(R.id.tv_nick)
    TextView tv_nick;
    @BindView(R.id.iv_v)
    ImageView iv_v;
    @BindView(R.id.iv_share_top)
    ImageView iv_share_top;
    @BindView(R.id.iv_bottom)
    ImageView iv_bottom;
    @BindView(R.id.iv_code)
    ImageView iv_code;
    @BindView(R.id.multiImgView)
    CommentMultiDraweeView multiImgView;
    @BindView(R.id.wiv_cover)
    WebImageView wiv_cover;
    @BindView(R.id.tv_post_nick)
    TextView tv_post_nick;
    @BindView(R.id.tv_content)
    TextView tv_content;
    @BindView(R.id.tv_post_content)
    TextView tv_post_content;
    @BindView(R.id.ll_medal)
    LinearLayout ll_medal;
    @BindView(R.id.iv_comment_good)
    ImageView iv_comment_good;
    @BindView(R.id.share_container)
    LinearLayout share_container;
    @BindView(R.id.iv_share_banner)
    ImageView iv_share_banner;
    @BindView(R.id.tv_comment_like_count)
    TextView tv_comment_like_count;
    @BindView(R.id.fl_code)
    View fl_code;

    @BindView(R.id.layout_sheet_dialog)
    View layout_sheet_dialog;
    @BindView(R.id.tv_cancel)
    TextView tv_cancel;
    /**
     * 下面内容区域的进入动画
     */
    private Animation mBottomInAnimation;
    /**
     * 下面内容区域的退出动画
     */
    private Animation mBottomOutAnimation;

    /**
     * Labels shown under the five share icons, indexed in step with drawables and tags.
     */
    private String[] titles;
    /**
     * Action codes 101 to 105 stored as each share target's view tag; share switches on them to
     * pick WEIXIN, WEIXIN_CIRCLE, QQ, save or the system chooser.
     */
    private int[] tags;
    /**
     * Icon resources for the five share targets, in the same order as titles and tags.
     */
    private int[] drawables;
    /**
     * Short code for the chosen platform ("WS", "WT" or "QQ"), set in share's platform branches
     * and sent with the success report in onResult.
     */
    private String shareRefer;

    /**
     * The comment being shared, read from the intent; every binding and the share link depend on
     * it.
     */
    private CommentJson mComment;

    private List<PostCommentSpanUtil.SpanData> spanList = new ArrayList<>();
    /**
     * Converts raw comment and post text into the styled text placed in tv_content and
     * tv_post_content.
     */
    private PostCommentSpanUtil postCommentSpanUtil = new PostCommentSpanUtil();

    /**
     * Starts the activity with the comment under the "comment" key, which onCreate reads back with
     * getParcelableExtra, so the CommentJson must be Parcelable.
     */
    public static void open(Context context, CommentJson comment) {
        Intent intent = new Intent(context, CommentShareActivity.class);
        intent.putExtra("comment", comment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills three parallel arrays: index i gives the icon, label and action tag of the i-th
        // share target, for example index 3 is "保存图片" (save image) with tag 104.
        drawables = new int[5];
        drawables[0] = R.drawable.ic_wechat;
        drawables[1] = R.drawable.ic_circle;
        drawables[2] = R.drawable.ic_qq;
        drawables[3] = R.drawable.ic_save;
        drawables[4] = R.drawable.ic_share_more;
        titles = new String[5];
        titles[0] = "微信好友";
        titles[1] = "朋友圈";
        titles[2] = "QQ";
        titles[3] = "保存图片";
        titles[4] = "更多";
        tags = new int[5];
        tags[0] = 101;
        tags[1] = 102;
        tags[2] = 103;
        tags[3] = 104;
        tags[4] = 105;
        // Applies the entry animation; the matching exit animation is applied in the finish
        // override.
        overridePendingTransition(R.anim.activity_in, 0);
        setContentView(R.layout.activity_comment_share);
        // Binds the @BindView fields, which must happen after setContentView and before any of
        // those views is touched below.
        ButterKnife.bind(this);
        mComment = getIntent().getParcelableExtra("comment");
        // Without a comment extra nothing below runs, so no share targets are built and ll_root
        // stays null.
        if (mComment != null) {
            // The same container is both the captured image and the tap-outside area that closes
            // the screen.
            ll_root = ll_container;
            if (mComment.user != null) {
                wiv_avatar.setImageURI(mComment.user.avatar);
                // vtype 2 to 5 each choose a badge drawable; any other value hides the badge with
                // INVISIBLE so the nickname keeps its position.
                if (mComment.user.vtype == 2) {
                    iv_v.setImageResource(R.drawable.ic_v);
                    iv_v.setVisibility(View.VISIBLE);
                } else if (mComment.user.vtype == 3) {
                    iv_v.setImageResource(R.drawable.ic_v_blue);
                    iv_v.setVisibility(View.VISIBLE);
                } else if (mComment.user.vtype == 4) {
                    iv_v.setImageResource(R.drawable.ic_v_talent);
                    iv_v.setVisibility(View.VISIBLE);
                } else if (mComment.user.vtype == 5) {
                    iv_v.setImageResource(R.drawable.ic_v_pivot);
                    iv_v.setVisibility(View.VISIBLE);
                } else {
                    iv_v.setVisibility(View.INVISIBLE);
                }
                tv_nick.setText(TBUtils.nickFormat(mComment.user.nick));

                // Each medal becomes a 15 dp square WebImageView with a 2 dp right gap; the row is
                // cleared first so icons are not added twice, and it is hidden when the list is
                // null or empty.
                if (mComment.user.medals != null && !mComment.user.medals.isEmpty()) {
                    ll_medal.setVisibility(View.VISIBLE);
                    ll_medal.removeAllViews();
                    for (MedalJson medalJson : mComment.user.medals) {
                        WebImageView imageView = new WebImageView(this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtils.dpToPx(15), UIUtils.dpToPx(15));
                        imageView.setImageURI(medalJson.url);
                        layoutParams.setMargins(0, 0, UIUtils.dpToPx(2), 0);
                        imageView.setLayoutParams(layoutParams);
                        ll_medal.addView(imageView);
                    }
                } else {
                    ll_medal.setVisibility(View.GONE);
                }
            }

            // The image grid appears only when the comment has images; its click callbacks do
            // nothing because the card is only being previewed for capture.
            if (mComment.imgs != null && !mComment.imgs.isEmpty()) {
                multiImgView.setVisibility(View.VISIBLE);
                multiImgView.setImageUris(mComment.imgs);
                multiImgView.setOnItemClickListener(new CommentMultiDraweeView.OnItemClickListener() {
                    @Override
                    public void onPicClick(int pos, Rect rect) {
                    }

                    @Override
                    public void onLongClick() {
                    }
                });
            } else {
                multiImgView.setVisibility(View.GONE);
            }

            // Formats the like_count string resource with the comment's likes value.
            tv_comment_like_count.setText(getResources().getString(R.string.like_count, mComment.likes));
            // Status 20 shows the iv_comment_good marker; INVISIBLE keeps its space in the layout.
            if (mComment.status == 20) {
                iv_comment_good.setVisibility(View.VISIBLE);
            } else {
                iv_comment_good.setVisibility(View.INVISIBLE);
            }

            // An empty comment text removes tv_content with GONE so it leaves no blank gap in the
            // captured image.
            if (TextUtils.isEmpty(mComment.text)) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setText(postCommentSpanUtil.changeText(this, mComment.text, null));
            }

            // The post summary is filled only when the comment carries its parent post.
            if (mComment.post != null) {
                setPostData();
            }
            // Scales the top and bottom images to the screen width; on a 1080 px wide screen the
            // top becomes (int)(1080 × 0.25333333) = 273 px and the bottom (int)(1080 ×
            // 0.27733332) = 299 px.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_share_top.getLayoutParams();
            layoutParams.height = (int) (UIUtils.getScreenWidth() * 0.25333333f);
            iv_share_top.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv_bottom.getLayoutParams();
            lp.height = (int) (UIUtils.getScreenWidth() * 0.27733332f);
            iv_bottom.setLayoutParams(lp);

            // Builds the share target row before the slide-in animation is attached to the sheet
            // that holds it.
            initDialog();
            mBottomInAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            mBottomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            layout_sheet_dialog.setAnimation(mBottomInAnimation);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentShareActivity.this.finish();
                }
            });
            // Tapping the card area outside the sheet closes the screen, just as Cancel does.
            ll_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentShareActivity.this.finish();
                }
            });

            // The optional banner comes from a JSON string saved under "key_comment_share"; with
            // no value saved, no banner request is made.
            String shareStr = AppInstances.getCommonPreference()
                    .getString("key_comment_share", null);
            if (!TextUtils.isEmpty(shareStr)) {
                ShareBannerJson bannerJson = JSON.parseObject(shareStr, ShareBannerJson.class);
                if (bannerJson != null) {
                    // Glide loads the banner in the background and only stores it; onClick adds it
                    // to the card if it has arrived by the time a target is tapped.
                    Glide.with(this).load(bannerJson.banner).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            bannerDrawable = resource;
                        }
                    });
                }
            }
        }
    }

    /**
     * Banner preloaded by Glide in onCreate; it stays null until the load succeeds, and onClick
     * shows the banner only when it is non-null.
     */
    private Drawable bannerDrawable;

    /**
     * Fills the quoted-post area in three ways by post type, then sets the "reply to" nickname
     * line from the post's author.
     */
    private void setPostData() {
        // Type 10 quotes the text of the first entry in feed_comments and never shows a cover.
        if (mComment.post.type == 10) {
            if (mComment.post.feed_comments != null && !mComment.post.feed_comments.isEmpty()) {
                String text = mComment.post.feed_comments.get(0).text;
                tv_post_content.setText(postCommentSpanUtil.changeText(this, text, null));
            }
            wiv_cover.setVisibility(View.GONE);
        } else if (mComment.post.type == 1 || mComment.post.type == 3) {
            // Types 1 and 3 take the cover and title from the post's card; with no card the method
            // returns before the nickname line is set.
            PostJson postJson = mComment.post;
            if (postJson.card == null) {
                return;
            }
            if (postJson.card.img_infos != null && !postJson.card.img_infos.isEmpty()) {
                wiv_cover.setVisibility(View.VISIBLE);
                wiv_cover.setImageURI(postJson.card.img_infos.get(0).thumb_url);
            } else {
                wiv_cover.setVisibility(View.GONE);
            }
            // The card title is run through the same span conversion as comment text.
            tv_post_content.setText(postCommentSpanUtil.changeText(this, postJson.card.title, null));
        } else {
            // All other types use the post's first image thumbnail as the cover and the post text
            // as the quote.
            if (mComment.post.imgs != null && !mComment.post.imgs.isEmpty()) {
                wiv_cover.setVisibility(View.VISIBLE);
                wiv_cover.setImageURI(mComment.post.imgs.get(0).thumb_url);
            } else {
                wiv_cover.setVisibility(View.GONE);
            }
            String text = mComment.post.text;
            if (TextUtils.isEmpty(text)) {
                // An image-only post with no text is quoted as "[图片]" (image) so the line is not
                // left empty.
                tv_post_content.setText("[图片]");
            } else {
                tv_post_content.setText(postCommentSpanUtil.changeText(this, mComment.post.text, null));
            }
        }
        // Inserts the formatted author nickname into the comment_share_nick string resource.
        if (mComment.post.user != null) {
            tv_post_nick.setText(getResources().getString(R.string.comment_share_nick, TBUtils.nickFormat(mComment.post.user.nick)));
        }
    }

    /**
     * Inflates one share target view per index 0 to 4, each screenWidth / 4.5 wide (240 px on a
     * 1080 px screen) and tagged with its action code, and adds them to share_container.
     */
    private void initDialog() {
        for (int i = 0; i < 5; i++) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(CommentShareActivity.this).inflate(R.layout.layout_share_view, null);
            float ratio = 4.5f;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (UIUtils.getScreenWidth() / ratio), LinearLayout.LayoutParams.WRAP_CONTENT);
            ImageView iv_icon = (ImageView) layout.findViewById(R.id.ivIcon);
            TextView tv_name = (TextView) layout.findViewById(R.id.tvName);
            iv_icon.setImageResource(drawables[i]);
            tv_name.setText(titles[i]);
            // The tag carries the action code to onClick and on to share, so it must match a case
            // in share's switch.
            layout.setTag(tags[i]);
            layout.setOnClickListener(this);

            share_container.addView(layout, lp);
        }
        // The sheet's height is only known after layout, so the bottom margin is set in a posted
        // runnable; it makes the scrolling card end above the sheet instead of under it.
        layout_sheet_dialog.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) root.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, layout_sheet_dialog.getHeight());
                root.setLayoutParams(layoutParams);
            }
        });
    }

    // save pic
    private void saveImg(final Bitmap bmp) {
        // Writes the bitmap as PNG on an io thread and reports back on the main thread, where the
        // progress HUD still showing from share is dismissed on both paths.
        rx.Observable.unsafeCreate(new rx.Observable.OnSubscribe<File>() {
            @Override
            public void call(rx.Subscriber<? super File> subscriber) {
                FileOutputStream fos = null;
                File file = null;
                try {
                    // Files are named by the current time in milliseconds inside the save-picture
                    // directory, so each save gets a new file.
                    file = new File(PathManager.instance().getSavePicDir() + System.currentTimeMillis() + ".png");
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    if (null != fos) {
                        // A false result from compress is turned into an IOException so the
                        // subscriber shows "保存失败" (save failed) and does not report success.
                        boolean save = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        if (save) {
                            fos.flush();
                        } else {
                            throw new IOException("compress failed");
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                } finally {
                    // Closes the stream on every path, including after an error was already sent
                    // to the subscriber.
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached only when nothing was thrown; each catch returns early after calling
                // onError.
                subscriber.onNext(file);
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<File>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDProgressHUD.dismiss(CommentShareActivity.this);
                        Toast.makeText(CommentShareActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(File file) {
                        SDProgressHUD.dismiss(CommentShareActivity.this);
                        Toast.makeText(CommentShareActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        // The media scanner broadcast makes the new PNG visible to gallery apps.
                        if (file != null) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(file);
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }
                        // A successful save closes the share screen; a failed save leaves it open
                        // so the user can try again.
                        finish();
                    }
                });
    }

    /**
     * Every close path uses the same exit animation: Cancel, tapping outside, and closing after a
     * save.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_out);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        // Reports the comment id with the shareRefer value set in share's platform branch; nothing
        // is reported on error or cancel.
        ReportManager.getInstance().shareCommentSuccess(mComment.cid, shareRefer);
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }

    /**
     * Prepares the card for capture before sharing: adds the banner if loaded, shows the QR code
     * block and encodes the share link in it.
     */
    @Override
    public void onClick(View v) {
        if (bannerDrawable != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_share_banner.getLayoutParams();
            layoutParams.width = UIUtils.getScreenWidth() - UIUtils.dpToPx(30);
            // The banner spans the screen minus dpToPx(30) with a 5:1 ratio; if dpToPx(30) is 90
            // on a 1080 px screen, it is 990 × 198 px.
            layoutParams.height = (int) (layoutParams.width * 0.2f);
            iv_share_banner.setLayoutParams(layoutParams);
            iv_share_banner.setVisibility(View.VISIBLE);
            iv_share_banner.setImageDrawable(bannerDrawable);
        }
        fl_code.setVisibility(View.VISIBLE);
        // The tag set in initDialog is one of 101 to 105, and share later uses it to pick the
        // action.
        final int tag = (int) v.getTag();
        String url;
        // Guests and accounts without an invite code share the fixed ic value; other accounts use
        // their own invite code.
        if (AccountManager.getInstance().getAccount().isGuest()) {
            url = "https://share.example/h5/mr?ic=AEZQBQ";
        } else {
            String icKey = AccountManager.getInstance().getAccount().getInvite();
            if (TextUtils.isEmpty(icKey)) {
                icKey = "AEZQBQ";
            }
            url = "https://share.example/h5/mr?ic=" + icKey;
        }
        // Adds the comment id and a referral code taken from the tapped target's tag to the link.
        url += "&cid=" + mComment.cid;
        url += "&sr=" + BHUtils.getReferByTag(tag);

        Bitmap qcBmp = QRCodeUtil.createQRImage(url);
        iv_code.setImageBitmap(qcBmp);

        // Posting the capture to the main thread queue gives the new banner, QR bitmap and
        // visibility changes a chance to be laid out before ll_root is drawn into the image.
        ll_container.post(new Runnable() {
            @Override
            public void run() {
                share(tag);
            }
        });
    }

    /**
     * Draws the card on the main thread, writes it as a JPEG on an io thread, then on the main
     * thread sends the file and bitmap to the action chosen by the tag.
     */
    private void share(final int type) {
        SDProgressHUD.showProgressHUB(this);
        // The bitmap is exactly the size of ll_root's current layout, so the card must already be
        // laid out with a non-zero size.
        final Bitmap bmp = Bitmap.createBitmap(ll_root.getWidth(), ll_root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        ll_root.draw(canvas);
        rx.Observable.unsafeCreate(new rx.Observable.OnSubscribe<FileInfo>() {
            @Override
            public void call(rx.Subscriber<? super FileInfo> subscriber) {

                FileOutputStream fos = null;
                File file = null;
                try {
                    // Share images go to pictureDir with a millisecond time name, a different
                    // folder from the PNGs that saveImg writes.
                    file = new File(PathManager.instance().pictureDir() + System.currentTimeMillis() + ".jpg");
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    if (null != fos) {
                        boolean save = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        if (save) {
                            fos.flush();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Emits both the file and the bitmap: the platform shares and the chooser use the
                // file, while the WEIXIN thumb and saveImg use the bitmap.
                FileInfo info = new FileInfo();
                info.file = file;
                info.bitmap = bmp;
                subscriber.onNext(info);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<FileInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDProgressHUD.dismiss(CommentShareActivity.this);
                    }

                    @Override
                    public void onNext(FileInfo fileInfo) {
                        // The save action (104) keeps the progress HUD up because saveImg
                        // dismisses it after writing the PNG.
                        if (type != 104) {
                            SDProgressHUD.dismiss(CommentShareActivity.this);
                        }

                        // Platform shares send the JPEG file; only the WEIXIN case also attaches a
                        // thumbnail made from the bitmap.
                        UMImage image = new UMImage(CommentShareActivity.this, fileInfo.file);
                        switch (type) {
                            case 101:
                                UMImage thumb = new UMImage(CommentShareActivity.this, fileInfo.bitmap);
                                image.setThumb(thumb);
                                new ShareAction(CommentShareActivity.this)
                                        .setPlatform(SHARE_MEDIA.WEIXIN)
                                        .withMedia(image)
                                        .setCallback(CommentShareActivity.this)
                                        .share();
                                // shareRefer is assigned after share() returns, and onResult
                                // reports whatever value it holds at that time.
                                shareRefer = "WS";
                                break;
                            case 102:
                                new ShareAction(CommentShareActivity.this)
                                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .withMedia(image)
                                        .setCallback(CommentShareActivity.this)
                                        .share();
                                shareRefer = "WT";
                                break;
                            case 103:
                                new ShareAction(CommentShareActivity.this)
                                        .setPlatform(SHARE_MEDIA.QQ)
                                        .withMedia(image)
                                        .setCallback(CommentShareActivity.this)
                                        .share();
                                shareRefer = "QQ";
                                break;
                            case 104:
                                // Saving writes a second, PNG copy of the rendered bitmap through
                                // saveImg instead of reusing the JPEG.
                                saveImg(fileInfo.bitmap);
                                break;
                            case 105:
                                String url = "";
                                try {
                                    // Copies the JPEG into the system image store to get a content
                                    // URI that other apps can read; any failure leaves url empty.
                                    url = MediaStore.Images.Media.insertImage(getContentResolver(), fileInfo.file.getPath(), "", "share");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A null or empty URI shows "分享失败" (share failed) and stops before
                                // the chooser opens.
                                if (TextUtils.isEmpty(url)) {
                                    Toast.makeText(CommentShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                // Opens the system chooser with the stored image as EXTRA_STREAM;
                                // a failure to start it is ignored and the screen stays open.
                                Intent share_intent = new Intent();
                                share_intent.setAction(Intent.ACTION_SEND);
                                share_intent.setType("image/*");
                                Uri uri = Uri.parse(url);
                                share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                                try {
                                    startActivity(Intent.createChooser(share_intent, "分享"));
                                } catch (Exception ignore) {

                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Releases the Umeng share API held for this activity once the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    /**
     * Passes results of screens started by the share SDK back to it so the onResult, onError and
     * onCancel callbacks can run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty override; pointer capture has no effect on this screen.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
