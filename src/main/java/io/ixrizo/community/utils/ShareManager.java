/*
 * Shares posts, web links, poster images and invite cards to WeChat friends, WeChat Moments, QQ or
 * the system share sheet, or saves them to the gallery. The public entry points show a
 * BHBottomSheet, and its item click returns an action code that picks the route: 101 friend, 102
 * Moments, 103 QQ, 104 save, 105 system share, 106 retweet. Link shares build a UMWeb and send it
 * straight through the Umeng ShareAction. Image shares inflate a layout off-screen, measure and
 * lay it out by hand, render it to a bitmap, write it on an io thread and act on it on the main
 * thread. The fields mPost, mTag and shareRefer are set while a share is prepared and read back in
 * onResult to report success, so this instance is always the share callback.
 */
package io.ixrizo.community.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.bean.FileInfo;
import io.ixrizo.community.bean.data.JSGlobalShare;
import io.ixrizo.community.bean.data.JSInvite;
import io.ixrizo.community.bean.data.JSOpenShare;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.manager.PathManager;
import io.ixrizo.community.ui.post.RetweetActivity;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHBottomSheet;
import io.ixrizo.community.widget.SDProgressHUD;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;

/**
 * shareRefer 取值
 * WS 微信朋友
 * WT 朋友圈
 * QQ QQ
 */
public class ShareManager implements UMShareListener {
    /**
     * Every sheet and ShareAction call casts this to Activity, so the manager must be built with
     * an Activity context.
     */
    private Context mContext;
    /**
     * Mini-program id, read once in the constructor. When it is empty, a WeChat friend share of a
     * post sends a plain web link. When it is set, the share becomes a mini-program card built by
     * shareMinCommon.
     */
    private String minId;
    /**
     * Last post handed to share(PostJson) or shareAction. shareMinCommon and sharePostImg read it,
     * and onResult reports it in preference to mTag.
     */
    private PostJson mPost;
    /**
     * Platform tag WS, WT or QQ, assigned when a share to that platform is started. Actions 104
     * and 105 leave it unchanged, so it can still hold the tag of an earlier share.
     */
    private String shareRefer;
    /**
     * Set only through share(View, int, BaseTagJson). onResult reports the tag only while mPost is
     * null.
     */
    private BaseTagJson mTag;

    /**
     * Both the preference lookup and later casts assume a live Activity. The mini id is not
     * re-read, so a preference change applies only to new instances.
     */
    public ShareManager(Context context) {
        this.mContext = context;
        minId = AppInstances.getCommonPreference().getString("key_mini_id", null);
    }

    /**
     * Link share for a web page. Whichever sheet item is clicked goes to jsShare, which ignores
     * codes it does not handle.
     */
    public void share(final JSOpenShare jsOpenShare) {
        BHBottomSheet bhBottomSheet = new BHBottomSheet((Activity) mContext, new BHBottomSheet.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClicked(int action) {
                jsShare(action, jsOpenShare);
            }
        });
        bhBottomSheet.showShare(false, false);
    }

    private void jsShare(int action, final JSOpenShare jsOpenShare) {

        // The card carries the page url, title, description and a thumbnail built from the image
        // string. The card is built before the switch, so codes the switch ignores still create
        // it.
        UMWeb web = new UMWeb(jsOpenShare.url);
        web.setTitle(jsOpenShare.title);//标题
        web.setDescription(jsOpenShare.desc);//描述
        UMImage image = new UMImage(mContext, jsOpenShare.image);
        web.setThumb(image);  //缩略图

        // Codes 101 to 103 pick the Umeng platform and 105 sends the url as plain text. Any other
        // code, such as 104, does nothing on this path.
        switch (action) {
            case 101://微信朋友
                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web)
                        .setCallback(this).share();
                break;
            case 102://朋友圈
                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web)
                        .setCallback(this).share();
                break;
            case 103://QQ
                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QQ).withMedia(web)
                        .setCallback(this).share();
                break;
            case 105: {//系统分享
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, jsOpenShare.url);
                intent.setType("text/plain");
                // startActivity throws when no app accepts ACTION_SEND. The exception is
                // swallowed, so the share silently does nothing.
                try {
                    mContext.startActivity(intent);
                } catch (Exception ignored) {
                }
            }
            break;
        }
    }

    /**
     * Post share. The post is stored before the sheet opens so that later callbacks and onResult
     * see it. Code 106 opens the retweet screen instead of sharing externally.
     */
    public void share(final PostJson mPost) {
        this.mPost = mPost;
        BHBottomSheet bhBottomSheet = new BHBottomSheet((Activity) mContext, new BHBottomSheet.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClicked(int action) {
                if (action == 106) {//转发
                    RetweetActivity.open(mContext, mPost);
                } else {
                    shareAction(mPost, action);
                }
            }
        });
        bhBottomSheet.showShare(false, true);
    }

    /**
     * A post with share_image is shared as a rendered poster through sharePostImg. Otherwise a
     * UMWeb link to mPost.share is built, and its title, description and thumbnail depend on the
     * post type.
     */
    public void shareAction(PostJson mPost, int action) {
        this.mPost = mPost;
        if (!TextUtils.isEmpty(mPost.share_image)) {
            sharePostImg(action);
        } else {
            UMWeb web = new UMWeb(mPost.share);
            // Types 1 and 3 take their text from the card, so card must be non-null here. The
            // thumbnail is the card's first image, or the launcher icon when the card has no
            // images.
            if (mPost.type == 1 || mPost.type == 3) {
                web.setTitle(mPost.card.title);//标题
                web.setDescription(mPost.card.text);//描述
                if (mPost.card.img_infos != null && !mPost.card.img_infos.isEmpty()) {
                    UMImage image = new UMImage(mContext, mPost.card.img_infos.get(0).thumb_url);
                    web.setThumb(image);  //缩略图
                } else {
                    UMImage image = new UMImage(mContext, R.mipmap.ic_launcher);
                    web.setThumb(image);
                }
            } else {
                // Other types use the post text as the title, or a fixed fallback when the text is
                // empty. The default description appends the share url.
                if (TextUtils.isEmpty(mPost.text)) {
                    web.setTitle("分享自@示例");//标题
                } else {
                    web.setTitle(mPost.text);//标题
                }
                web.setDescription("分享自@示例 " + mPost.share);//描述
                // Type 10 replaces the description with the first feed comment's text, but only
                // when comments exist. Otherwise the fallback set above stays.
                if (mPost.type == 10) {
                    if (mPost.feed_comments != null && !mPost.feed_comments.isEmpty()) {
                        web.setDescription(mPost.feed_comments.get(0).text);
                    }
                }
                // imgs is dereferenced without a null check, so these types must always carry a
                // list. An empty list gives the launcher icon as the thumbnail.
                if (mPost.imgs.isEmpty()) {
                    UMImage image = new UMImage(mContext, R.mipmap.ic_launcher);
                    web.setThumb(image);
                } else {
                    UMImage image = new UMImage(mContext, mPost.imgs.get(0).thumb_url);
                    web.setThumb(image);  //缩略图
                }
            }

            switch (action) {
                case 101://微信朋友
                    // Without a mini id, the thumbnail is forced to the launcher icon before the
                    // link goes to WeChat. With a mini id, the web card built above is discarded
                    // and shareMinCommon sends a mini-program card instead.
                    if (TextUtils.isEmpty(minId)) {
                        UMImage image1 = new UMImage(mContext, R.mipmap.ic_launcher);
                        web.setThumb(image1);
                        new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web)
                                .setCallback(this).share();
                    } else {
                        shareMinCommon();
                    }
                    // The click is reported as soon as the share starts. Success is reported later
                    // in onResult, together with shareRefer.
                    ReportManager.getInstance().clickSharePost(BHUtils.getSimpleName(mContext), mPost.pid);
                    shareRefer = "WS";
                    break;
                case 102://朋友圈
                    new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web)
                            .setCallback(this).share();
                    ReportManager.getInstance().clickSharePost(BHUtils.getSimpleName(mContext), mPost.pid);
                    shareRefer = "WT";
                    break;
                case 103://QQ
                    new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QQ).withMedia(web)
                            .setCallback(this).share();
                    ReportManager.getInstance().clickSharePost(BHUtils.getSimpleName(mContext), mPost.pid);
                    shareRefer = "QQ";
                    break;
                // System share sends only the share url as text. No click report is made and
                // shareRefer is left as it was.
                case 105: {//系统分享
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, mPost.share);
                    intent.setType("text/plain");
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
        }
    }

    /**
     * Builds the WeChat mini-program card for mPost. It inflates layout_min_common off-screen,
     * fills the author header and a body chosen by post type, and works out the mini-program page
     * path. doShareMin then renders the filled layout as the card thumbnail. Images come only from
     * Fresco's disk cache and are decoded synchronously, so any image not yet cached stays blank
     * instead of being downloaded. The one exception is share_image, which is fetched with Glide
     * before the share continues.
     */
    private void shareMinCommon() {
        SDProgressHUD.showProgressHUB((Activity) mContext);
        final UMMin umMin = new UMMin(mPost.share);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_min_common, null);
        final View content = view.findViewById(R.id.ll_content);
        ImageView wiv_avatar = (ImageView) view.findViewById(R.id.wiv_avatar);
        ImageView iv_v = (ImageView) view.findViewById(R.id.iv_v);
        TextView tv_nick = (TextView) view.findViewById(R.id.tv_nick);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
        ImageView wiv_cover = (ImageView) view.findViewById(R.id.wiv_cover);
        ImageView iv_top_clip = (ImageView) view.findViewById(R.id.iv_top_clip);
        View rl_img_two = view.findViewById(R.id.rl_img_two);
        ImageView wiv_two_first = (ImageView) view.findViewById(R.id.wiv_two_first);
        ImageView wiv_two_second = (ImageView) view.findViewById(R.id.wiv_two_second);
        View rl_img_threee = view.findViewById(R.id.rl_img_threee);
        ImageView wiv_three_first = (ImageView) view.findViewById(R.id.wiv_three_first);
        ImageView wiv_three_second = (ImageView) view.findViewById(R.id.wiv_three_second);
        ImageView wiv_three_third = (ImageView) view.findViewById(R.id.wiv_three_third);
        View fl_flash_tip = view.findViewById(R.id.fl_flash_tip);
        ProgressBar pb_good = (ProgressBar) view.findViewById(R.id.pb_good);
        TextView tv_good_count = (TextView) view.findViewById(R.id.tv_good_count);
        TextView tv_bad_count = (TextView) view.findViewById(R.id.tv_bad_count);
        View ll_member = view.findViewById(R.id.ll_member);
        tv_nick.setText(mPost.user.nick);
        // ct is in seconds and the formatter takes milliseconds. The long literal keeps the
        // multiplication in long arithmetic, so for example 90 becomes 90000L.
        tv_time.setText(BHTimeUtils.getTimeFormat(mPost.ct * 1000L));
        // 从 Fresco 磁盘缓存中读取已下载的图片
        FileBinaryResource avatarResource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache()
                .getResource(new SimpleCacheKey(mPost.user.avatar));
        // getResource returns null when nothing is cached under the avatar url string, and the
        // avatar view is then left empty.
        if (avatarResource != null) {
            File sourcefile = avatarResource.getFile();
            Bitmap bitmap = BitmapFactory.decodeFile(sourcefile.getPath());
            wiv_avatar.setImageBitmap(bitmap);
        }
        // vtype 2 to 5 each pick a badge drawable. Any other value uses INVISIBLE rather than
        // GONE, so the badge keeps its space and the header layout does not shift.
        if (mPost.user.vtype == 2) {
            iv_v.setImageResource(R.drawable.ic_v);
            iv_v.setVisibility(View.VISIBLE);
        } else if (mPost.user.vtype == 3) {
            iv_v.setImageResource(R.drawable.ic_v_blue);
            iv_v.setVisibility(View.VISIBLE);
        } else if (mPost.user.vtype == 4) {
            iv_v.setImageResource(R.drawable.ic_v_talent);
            iv_v.setVisibility(View.VISIBLE);
        } else if (mPost.user.vtype == 5) {
            iv_v.setImageResource(R.drawable.ic_v_pivot);
            iv_v.setVisibility(View.VISIBLE);
        } else {
            iv_v.setVisibility(View.INVISIBLE);
        }

        // Default page is the card detail page with query i (the read-mining uid, or empty when
        // unset), id (post id) and s=1. For example, an empty uid and pid 42 give
        // pages/card_detail/card_detail?i=&id=42&s=1.
        String path = "pages/card_detail/card_detail?i=" + (TextUtils.isEmpty(AccountManager.getInstance().getAccount().getRead_mining_uid()) ? "" : AccountManager.getInstance().getAccount().getRead_mining_uid()) + "&id=" + mPost.pid + "&s=1";
        // Posts with a share image are shared only after the image loads into iv_top_clip. Types 1
        // and 3 take the cleaned card title, and type 4 switches to the flash-news page and hides
        // the member row.
        if (!TextUtils.isEmpty(mPost.share_image)) {
            if (mPost.type == 1 || mPost.type == 3) {
                if (mPost.card != null && !TextUtils.isEmpty(mPost.card.title)) {
                    // trim and the three replace calls strip tabs and line breaks, so the
                    // mini-program title stays on a single line.
                    umMin.setTitle(mPost.card.title.trim().replace("\t", "").replace("\n", "").replace("\r", ""));
                }
            } else if (mPost.type == 4) {
                path = "pages/kx_detail/kx_detail?i=" + (TextUtils.isEmpty(AccountManager.getInstance().getAccount().getRead_mining_uid()) ? "" : AccountManager.getInstance().getAccount().getRead_mining_uid()) + "&id=" + mPost.pid + "&s=1";
                umMin.setTitle(mPost.text);
                ll_member.setVisibility(View.GONE);
            }
            iv_top_clip.setVisibility(View.VISIBLE);
            // path may have been reassigned just above, so a final copy is taken for the Glide
            // callback to capture.
            final String finalPath = path;
            // doShareMin must wait for onResourceReady, because the thumbnail is drawn from the
            // layout and needs the loaded image in it. On failure the user gets a toast and
            // nothing is shared.
            Glide.with(mContext).load(mPost.share_image).into(new SimpleTarget<Drawable>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    ToastUtil.showLENGTH_SHORT("图片下载失败");
                    SDProgressHUD.dismiss((Activity) mContext);
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    SDProgressHUD.dismiss((Activity) mContext);
                    ll_member.setVisibility(View.GONE);
                    iv_top_clip.setImageDrawable(resource);
                    doShareMin(umMin, view, content, finalPath);

                }
            });
        } else {
            // Type 2 chooses the image block by image count. One image fills the cover, two fill
            // the pair row, and more than two fill the triple row with only the first three shown.
            // An empty list shows the post text instead. A null list shows none of these blocks.
            if (mPost.type == 2) {
                if (TextUtils.isEmpty(mPost.text)) {
                    umMin.setTitle("分享自@示例");
                } else {
                    umMin.setTitle(mPost.text);
                }
                if (mPost.imgs != null) {
                    if (mPost.imgs.size() == 1) {
                        wiv_cover.setVisibility(View.VISIBLE);
                        // The single-image lookup keys on ImageUtils.getImageUrl, while the
                        // multi-image branches key on thumb_url. Each lookup only finds an image
                        // cached under that same string.
                        FileBinaryResource resourceImage = (FileBinaryResource) Fresco.getImagePipelineFactory()
                                .getMainFileCache()
                                .getResource(new SimpleCacheKey(ImageUtils.getImageUrl(mPost.imgs.get(0))));
                        if (resourceImage != null) {
                            Bitmap bitmap = BitmapFactory.decodeFile(resourceImage.getFile().getPath());
                            wiv_cover.setImageBitmap(bitmap);
                        }
                    } else if (mPost.imgs.size() == 2) {
                        rl_img_two.setVisibility(View.VISIBLE);
                        FileBinaryResource resourceFirst = (FileBinaryResource) Fresco.getImagePipelineFactory()
                                .getMainFileCache().getResource(new SimpleCacheKey(mPost.imgs.get(0).thumb_url));
                        if (resourceFirst != null) {
                            Bitmap bitmap_first = BitmapFactory.decodeFile(resourceFirst.getFile().getPath());
                            wiv_two_first.setImageBitmap(bitmap_first);
                        }
                        FileBinaryResource resourceSecond = (FileBinaryResource) Fresco.getImagePipelineFactory()
                                .getMainFileCache().getResource(new SimpleCacheKey(mPost.imgs.get(1).thumb_url));
                        if (resourceSecond != null) {
                            Bitmap bitmap_second = BitmapFactory.decodeFile(resourceSecond.getFile().getPath());
                            wiv_two_second.setImageBitmap(bitmap_second);
                        }
                    } else if (mPost.imgs.size() > 2) {
                        rl_img_threee.setVisibility(View.VISIBLE);
                        FileBinaryResource resourceFirst = (FileBinaryResource) Fresco.getImagePipelineFactory()
                                .getMainFileCache().getResource(new SimpleCacheKey(mPost.imgs.get(0).thumb_url));
                        if (resourceFirst != null) {
                            Bitmap bitmap_first = BitmapFactory.decodeFile(resourceFirst.getFile().getPath());
                            wiv_three_first.setImageBitmap(bitmap_first);
                        }
                        FileBinaryResource resourceSecond = (FileBinaryResource) Fresco.getImagePipelineFactory()
                                .getMainFileCache().getResource(new SimpleCacheKey(mPost.imgs.get(1).thumb_url));
                        if (resourceSecond != null) {
                            Bitmap bitmap_second = BitmapFactory.decodeFile(resourceSecond.getFile().getPath());
                            wiv_three_second.setImageBitmap(bitmap_second);
                        }
                        FileBinaryResource resourceThird = (FileBinaryResource) Fresco.getImagePipelineFactory()
                                .getMainFileCache().getResource(new SimpleCacheKey(mPost.imgs.get(2).thumb_url));
                        if (resourceThird != null) {
                            Bitmap bitmap_third = BitmapFactory.decodeFile(resourceThird.getFile().getPath());
                            wiv_three_third.setImageBitmap(bitmap_third);
                        }
                    } else {
                        tv_text.setVisibility(View.VISIBLE);
                        tv_text.setText(mPost.text);
                    }
                }
            } else if (mPost.type == 1 || mPost.type == 3) {
                // Non-web type 1 and 3 cards show a cover from the card's first cached image.
                // Without card images they show a default drawable, centre-cropped. Web cards are
                // handled by the is_web block below.
                if (!mPost.is_web) {
                    ll_member.setVisibility(View.GONE);
                    wiv_cover.setVisibility(View.VISIBLE);
                    if (mPost.card != null && !TextUtils.isEmpty(mPost.card.title)) {
                        umMin.setTitle(mPost.card.title.trim().replace("\t", "").replace("\n", "").replace("\r", ""));
                    }
                    if (mPost.card.img_infos != null && !mPost.card.img_infos.isEmpty()) {
                        FileBinaryResource resourceImage = (FileBinaryResource) Fresco.getImagePipelineFactory()
                                .getMainFileCache().getResource(new SimpleCacheKey(mPost.card.img_infos.get(0).thumb_url));
                        if (resourceImage != null) {
                            Bitmap bitmap = BitmapFactory.decodeFile(resourceImage.getFile().getPath());
                            wiv_cover.setImageBitmap(bitmap);
                        }
                    } else {
                        wiv_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        wiv_cover.setImageResource(R.drawable.ic_min_default);
                    }
                }
            } else if (mPost.type == 4) {//快讯
                ll_member.setVisibility(View.GONE);
                path = "pages/kx_detail/kx_detail?i=" + (TextUtils.isEmpty(AccountManager.getInstance().getAccount().getRead_mining_uid()) ? "" : AccountManager.getInstance().getAccount().getRead_mining_uid()) + "&id=" + mPost.pid + "&s=1";
                fl_flash_tip.setVisibility(View.VISIBLE);
                pb_good.setVisibility(View.VISIBLE);
                tv_text.setVisibility(View.VISIBLE);
                tv_text.setText(mPost.text);
                umMin.setTitle(mPost.text);
                tv_good_count.setText(String.valueOf(mPost.bull_num));
                tv_bad_count.setText(String.valueOf(mPost.bear_num));
                // With no votes, max 2 and progress 1 draw a half-filled bar instead of an empty
                // one. Otherwise, for example, 3 bull and 1 bear votes give max 4 and progress 3,
                // a bar three-quarters full.
                if (mPost.bull_num + mPost.bear_num == 0) {
                    pb_good.setMax(2);
                    pb_good.setProgress(1);
                } else {
                    pb_good.setMax(mPost.bull_num + mPost.bear_num);
                    pb_good.setProgress(mPost.bull_num);
                }
            }
            // is_web applies to any post type. When both card title and text are present, it shows
            // the cleaned card text and overrides any title set above with the cleaned card title.
            if (mPost.is_web) {
                tv_text.setVisibility(View.VISIBLE);
                if (mPost.card != null && !TextUtils.isEmpty(mPost.card.title) && !TextUtils.isEmpty(mPost.card.text)) {
                    tv_text.setText(mPost.card.text.trim().replace("\t", "").replace("\n", "").replace("\r", ""));
                    umMin.setTitle(mPost.card.title.trim().replace("\t", "").replace("\n", "").replace("\r", ""));
                }
            }
            // Every image on this path was read synchronously from the cache, so the card can be
            // rendered at once.
            doShareMin(umMin, view, content, path);
        }
    }

    /**
     * The inflated view is never attached to a window, so it is measured here at an exact 250 dp
     * width with unbounded height and laid out at the origin. Without this step, content would
     * have zero size and createBitmap would throw. Only ll_content is drawn into the bitmap. The
     * file is written and shrunk off the main thread, then the card is finished with thumbnail,
     * page path and mini id and sent to WeChat.
     */
    private void doShareMin(final UMMin umMin, final View view, final View content, final String finalPath) {
        view.measure(View.MeasureSpec.makeMeasureSpec(UIUtils.dpToPx(250.0F), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The bitmap takes content's laid-out size, so it covers only the card body and not the
        // whole inflated view.
        Bitmap newBmp = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBmp);
        content.draw(canvas);
        // getBitmapFile delivers on the main thread, so ShareAction is always started from the UI
        // thread. An error only dismisses the HUD, and nothing is shared.
        getBitmapFile(newBmp).subscribe(new Subscriber<File>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDProgressHUD.dismiss((Activity) mContext);
            }

            @Override
            public void onNext(File file) {
                SDProgressHUD.dismiss((Activity) mContext);
                UMImage thumb = new UMImage(mContext, file); //选择本地缩略图
                umMin.setThumb(thumb);
                umMin.setPath(finalPath);
                // Both callers reach shareMinCommon only when minId is non-empty, so the user name
                // is always set here.
                umMin.setUserName(minId);
                new ShareAction((Activity) mContext).withMedia(umMin)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(ShareManager.this).share();
            }
        });

    }

    /**
     * Writes the bitmap as a quality-100 JPEG into pictureDir, then passes it through Luban.
     * ignoreBy(128) leaves files below Luban's 128 KB threshold uncompressed. The first output
     * file is emitted. If Luban returns no files, nothing is emitted, and onCompleted is never
     * called.
     */
    private Observable<File> getBitmapFile(final Bitmap bitmap) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                File file = null;
                FileOutputStream out = null;
                try {
                    // The name is the current millisecond timestamp plus .jpg, and pictureDir() is
                    // concatenated directly, so it must end with a separator. Two calls in the
                    // same millisecond would target the same file.
                    file = new File(PathManager.instance().pictureDir() + System.currentTimeMillis() + ".jpg");
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    out = new FileOutputStream(file);
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        out.flush();
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    List<File> files = Luban.with(mContext).load(file).ignoreBy(128).get();
                    if (files != null && !files.isEmpty()) {
                        subscriber.onNext(files.get(0));
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Poster share for a post with share_image. A WeChat friend share with a mini id is redirected
     * to a mini-program card. Every other case renders share_image, plus a QR code, into
     * layout_global_img and shares it as an image through share(View, int).
     */
    private void sharePostImg(final int action) {
        if (action == 101 && !TextUtils.isEmpty(minId)) {
            shareMinCommon();
        } else {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_global_img, null);
            final View content = view.findViewById(R.id.ll_content);
            ImageView iv_code = (ImageView) view.findViewById(R.id.iv_code);
            ImageView iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
            View fl_code = view.findViewById(R.id.fl_code);
            SDProgressHUD.showProgressHUB((Activity) mContext);
            Glide.with(mContext).load(mPost.share_image).into(new SimpleTarget<Drawable>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    ToastUtil.showLENGTH_SHORT("图片下载失败");
                    SDProgressHUD.dismiss((Activity) mContext);
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // The HUD is dismissed here and shown again at once by share(View, int) for
                    // the rendering step.
                    SDProgressHUD.dismiss((Activity) mContext);
                    int drawableWidth = resource.getIntrinsicWidth();
                    int drawableHeight = resource.getIntrinsicHeight();
                    // Keeps the image aspect ratio at full screen width. For example, a 750x1334
                    // image on a 1080 px screen gives a scale of about 1.7787 and a height of
                    // 1920, with the cast truncating 1920.96.
                    float scale = drawableHeight / (float) drawableWidth;
                    int width = UIUtils.getScreenWidth();
                    int height = (int) (UIUtils.getScreenWidth() * scale);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_bg.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    iv_bg.setLayoutParams(params);
                    iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv_bg.setImageDrawable(resource);
                    // With no share_code_url the whole code frame is hidden, so the poster
                    // contains only the background image.
                    if (!TextUtils.isEmpty(mPost.share_code_url)) {
                        iv_code.setImageBitmap(QRCodeUtil.createQRImage(mPost.share_code_url));
                    } else {
                        fl_code.setVisibility(View.GONE);
                    }
                    // Measuring at the exact screen width and laying out gives content a real
                    // size. share(View, int) needs that size to create its bitmap.
                    view.measure(View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                    share(content, action);
                }
            });
        }
    }

    /**
     * A null payload is ignored and no sheet is shown. Type 1 is copied into a JSOpenShare and
     * goes down the link path. Type 2 builds a poster from raw_url. Any other type shows the
     * sheet, but clicks do nothing.
     */
    public void shareGlobal(final JSGlobalShare jsGlobalShare) {
        if (jsGlobalShare != null) {
            BHBottomSheet bhBottomSheet = new BHBottomSheet((Activity) mContext, new BHBottomSheet.OnSheetItemClickListener() {
                @Override
                public void onSheetItemClicked(final int action) {
                    //分享类型 1普通  2海报
                    if (jsGlobalShare.type == 1) {
                        JSOpenShare jsOpenShare = new JSOpenShare();
                        jsOpenShare.title = jsGlobalShare.title;
                        jsOpenShare.desc = jsGlobalShare.desc;
                        jsOpenShare.image = jsGlobalShare.image;
                        jsOpenShare.url = jsGlobalShare.url;
                        jsShare(action, jsOpenShare);
                    } else if (jsGlobalShare.type == 2) {
                        final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_global_img, null);
                        final View content = view.findViewById(R.id.ll_content);
                        ImageView iv_code = (ImageView) view.findViewById(R.id.iv_code);
                        ImageView iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
                        SDProgressHUD.showProgressHUB((Activity) mContext);
                        // Unlike the post poster, this one always shows a QR code, because an
                        // empty code_url falls back to a fixed default url.
                        Glide.with(mContext).load(jsGlobalShare.raw_url).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                ToastUtil.showLENGTH_SHORT("图片下载失败");
                                SDProgressHUD.dismiss((Activity) mContext);
                            }

                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                SDProgressHUD.dismiss((Activity) mContext);
                                int drawableWidth = resource.getIntrinsicWidth();
                                int drawableHeight = resource.getIntrinsicHeight();
                                // Same aspect-preserving sizing as the post poster: the background
                                // height is screen width times the image's height-to-width ratio.
                                float scale = drawableHeight / (float) drawableWidth;
                                int width = UIUtils.getScreenWidth();
                                int height = (int) (UIUtils.getScreenWidth() * scale);
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_bg.getLayoutParams();
                                params.width = width;
                                params.height = height;
                                params.gravity = Gravity.CENTER_HORIZONTAL;
                                iv_bg.setLayoutParams(params);
                                iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
                                iv_bg.setImageDrawable(resource);
                                if (!TextUtils.isEmpty(jsGlobalShare.code_url)) {
                                    iv_code.setImageBitmap(QRCodeUtil.createQRImage(jsGlobalShare.code_url));
                                } else {
                                    iv_code.setImageBitmap(QRCodeUtil.createQRImage("https://www.share.example"));
                                }
                                view.measure(View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenWidth(), View.MeasureSpec.EXACTLY),
                                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                                content.setDrawingCacheEnabled(true);
                                content.buildDrawingCache(true);
                                share(content, action);
                            }
                        });
                    }
                }
            });
            // The first flag is true only for posters, which sets the global poster sheet apart
            // from the link sheet of type 1.
            bhBottomSheet.showShare(jsGlobalShare.type == 2, false);
        }
    }

    /**
     * Invite share. The card is built only after a sheet item is clicked.
     */
    public void shareInvite(JSInvite invite) {
        inflateView(invite);
    }

    private void inflateView(final JSInvite invite) {
        BHBottomSheet bhBottomSheet = new BHBottomSheet((Activity) mContext, new BHBottomSheet.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClicked(int action) {
                // The layout is re-inflated on each click, so each share renders a fresh card.
                final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_invite, null);
                final View content = view.findViewById(R.id.ll_content);
                ImageView iv_invite = (ImageView) view.findViewById(R.id.iv_invite);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_invite.getLayoutParams();
                // The invite image height is fixed at 1.7066667 times the screen width, truncated.
                // For example, 1080 px gives 1843.
                params.height = (int) (1.7066667F * UIUtils.getScreenWidth());
                iv_invite.setLayoutParams(params);
                ImageView iv_code = (ImageView) view.findViewById(R.id.iv_code);
                // An empty invite url falls back to a fixed default url for the QR code.
                if (!TextUtils.isEmpty(invite.url)) {
                    iv_code.setImageBitmap(QRCodeUtil.createQRImage(invite.url));
                } else {
                    iv_code.setImageBitmap(QRCodeUtil.createQRImage("https://www.share.example"));
                }
                TextView textView = (TextView) view.findViewById(R.id.tv_code);
                textView.setText(invite.code);
                content.setDrawingCacheEnabled(true);
                content.buildDrawingCache(true);
                // Sizing at screen width before share(View, int) gives the card real dimensions
                // for bitmap capture.
                view.measure(View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                share(content, action);
            }
        });
        bhBottomSheet.showShare(true, false);
    }

    /**
     * Records the tag so onResult can report a tag share. If mPost was set by an earlier post
     * share on this instance, onResult reports the post instead.
     */
    public void share(View ll_container, int action, BaseTagJson mTag) {
        this.mTag = mTag;
        share(ll_container, action);
    }

    /**
     * Core image share. The view must already be measured and laid out, because its current width
     * and height size the bitmap. On the io thread the view is drawn into an ARGB bitmap and
     * written as a quality-100 JPEG, and both file and bitmap are emitted. On the main thread the
     * action code picks the target.
     */
    public void share(final View view, final int action) {
        SDProgressHUD.showProgressHUB((Activity) mContext);
        Observable.unsafeCreate(new Observable.OnSubscribe<FileInfo>() {
            @Override
            public void call(Subscriber<? super FileInfo> subscriber) {
                Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                view.draw(c);
                File file = null;
                FileOutputStream outputStream = null;
                try {
                    file = new File(PathManager.instance().pictureDir() + System.currentTimeMillis() + ".jpg");
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    outputStream = new FileOutputStream(file);
                    if (b.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                        outputStream.flush();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                FileInfo fileInfo = new FileInfo();
                fileInfo.file = file;
                fileInfo.bitmap = b;
                subscriber.onNext(fileInfo);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FileInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDProgressHUD.dismiss((Activity) mContext);
                    }

                    @Override
                    public void onNext(FileInfo fileInfo) {
                        // For a save, the HUD stays up until saveImg's own callbacks dismiss it.
                        if (action != 104) {
                            SDProgressHUD.dismiss((Activity) mContext);
                        }
                        UMImage image = new UMImage(mContext, fileInfo.file);
                        switch (action) {
                            case 101://微信朋友
                                // WeChat friend shares also attach the in-memory bitmap as the
                                // thumbnail of the file image.
                                UMImage thumb = new UMImage(mContext, fileInfo.bitmap); //选择本地缩略图
                                image.setThumb(thumb);
                                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN)
                                        .withMedia(image)
                                        .setCallback(ShareManager.this).share();
                                shareRefer = "WS";
                                break;
                            case 102://朋友圈
                                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .withMedia(image)
                                        .setCallback(ShareManager.this).share();
                                shareRefer = "WT";
                                break;
                            case 103://QQ
                                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QQ)
                                        .withMedia(image)
                                        .setCallback(ShareManager.this).share();
                                shareRefer = "QQ";
                                break;
                            case 104://保存图片
                                // Saving re-encodes the in-memory bitmap as PNG instead of reusing
                                // the JPEG. No platform tag is set, since no share callback
                                // follows.
                                saveImg(fileInfo.bitmap);
                                break;
                            case 105://系统分享
                                // System share needs a content URI, so the JPEG is first inserted
                                // into MediaStore. If insertion fails, the share stops with a
                                // failure toast.
                                String url = "";
                                try {
                                    // The receiving app needs a content URI, so the JPEG is first
                                    // copied into MediaStore. Any exception leaves url empty.
                                    url = MediaStore.Images.Media.
                                            insertImage(mContext.getContentResolver(), fileInfo.file.getPath(), "", "share");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // insertImage returns null when the insert fails.
                                // TextUtils.isEmpty treats null and "" alike, so both show the
                                // failure toast.
                                if (TextUtils.isEmpty(url)) {
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                Intent imageIntent = new Intent(Intent.ACTION_SEND);
                                imageIntent.setType("image/*");
                                imageIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
                                try {
                                    // A chooser is always shown. If no app can take the image, the
                                    // exception is ignored.
                                    mContext.startActivity(Intent.createChooser(imageIntent, "分享"));
                                } catch (Exception ignored) {

                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Saves the bitmap as a PNG named by millisecond timestamp in the save directory. A failed
     * compress throws IOException, which goes to onError and its failure toast. On success, the
     * file is announced to the media scanner.
     */
    private void saveImg(final Bitmap bitmap) {
        Observable.unsafeCreate(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                File file = null;
                FileOutputStream outputStream = null;
                try {
                    file = new File(PathManager.instance().getSavePicDir() + System.currentTimeMillis() + ".png");
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    outputStream = new FileOutputStream(file);
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                        outputStream.flush();
                    } else {
                        throw new IOException("compress failed");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    // Returning after onError ensures onNext is never called for a failed save.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                } finally {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached only after a successful compress and flush. The stream is already closed
                // by the finally block.
                subscriber.onNext(file);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDProgressHUD.dismiss((Activity) mContext);
                        Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(File file) {
                        SDProgressHUD.dismiss((Activity) mContext);
                        Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                        if (file != null) {
                            // The media-scanner broadcast with a file URI makes the new PNG appear
                            // in the gallery.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(file);
                            intent.setData(uri);
                            mContext.sendBroadcast(intent);
                        }
                    }
                });
    }

    /**
     * Share start needs no handling here.
     */
    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    /**
     * Called by the share SDK when a share using this callback succeeds. A stored post takes
     * precedence over a stored tag, and the last shareRefer is sent along. Nothing is reported
     * when neither is set.
     */
    @Override
    public void onResult(SHARE_MEDIA share_media) {
        if (mPost != null) {
            ReportManager.getInstance().sharePostSuccess(mPost.pid, shareRefer);
        } else if (mTag != null) {
            ReportManager.getInstance().shareTagSuccess(mTag.tid, shareRefer);
        }
    }

    /**
     * Failed and cancelled shares get no report and no message.
     */
    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }
}
