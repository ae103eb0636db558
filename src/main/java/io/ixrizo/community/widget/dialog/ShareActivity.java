/*
 * Shows a post as a bottom share sheet over a preview card, and turns the chosen share action into
 * a rendered image that is sent, saved or handed to the system chooser. onCreate fills the
 * preview, starts background loads of the quote chart, cover and banner, and builds the sheet's
 * share row and option rows. Each row carries an int tag; onClick routes tags 10 to 13 and 106 to
 * direct actions, and every other tag goes through an optional banner reload into
 * onSheetItemClicked. onSheetItemClicked builds an offscreen copy of the card, lays it out, and
 * stores it in ll_root. share() then draws ll_root to a bitmap on an IO thread and dispatches by
 * tag on the main thread.
 */
package io.ixrizo.community.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import io.ixrizo.community.api.collection.CollectApi;
import io.ixrizo.community.api.config.BaseApi;
import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.bean.FileInfo;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.config.ShareBannerJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.json.quote.PriceTickJson;
import io.ixrizo.community.manager.PathManager;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.post.RetweetActivity;
import io.ixrizo.community.ui.post.event.DeletePostEvent;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.QRCodeUtil;
import io.ixrizo.community.utils.ShareManager;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHBottomSheet;
import io.ixrizo.community.widget.BHReportSheet;
import io.ixrizo.community.widget.SDProgressHUD;
import io.ixrizo.community.widget.TimeView;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.chart.FlashMarketView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click listener for every sheet row and as the share SDK callback, so results
 * from any platform share arrive in onResult and the other UMShareListener methods.
 */
public class ShareActivity extends Activity implements UMShareListener, View.OnClickListener {

    /**
     * Intent extra keys read back in onCreate; "post" is used as a literal key for the parcelable
     * post.
     */
    public static final String INTENT_FROM = "from";
    public static final String INTENT_MORE = "more";

    @BindView(R.id.layout_sheet_dialog)
    View layout_sheet_dialog;
    @BindView(R.id.ll_container)
    View ll_container;
    @BindView(R.id.iv_share_top)
    ImageView iv_share_top;
    @BindView(R.id.option_container)
    LinearLayout option_container;
    @BindView(R.id.share_container)
    LinearLayout share_container;
    @BindView(R.id.tv_cancel)
    TextView tv_cancel;
    @BindView(R.id.root)
    ScrollView root;
    @BindView(R.id.marketView)
    FlashMarketView marketView;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.timeView)
    TimeView mTimeView;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_good_count)
    TextView tv_good_count;
    @BindView(R.id.tv_bad_count)
    TextView tv_bad_count;
    @BindView(R.id.pb_good)
    ProgressBar pb_good;
    @BindView(R.id.tv_text)
    TextView tv_text;
    /**
     * The offscreen card built by onSheetItemClicked; share() draws it, so it must be set before
     * share() runs.
     */
    View ll_root;

    /**
     * Stays null if the caller passed no post, in which case onCreate stops before building the
     * sheet.
     */
    @Nullable
    private PostJson mPost;
    /**
     * When true, the collect/delete/report option rows are added under the share row.
     */
    private boolean isMore;
    /**
     * Simple name of the opening context, passed along to analytics reports for collect and share
     * clicks.
     */
    private String from;
    private Animation mBottomInAnimation, mBottomOutAnimation;
    /**
     * Filled asynchronously by Glide; it stays null until the load finishes, and the offscreen
     * card uses whatever value is present when it is built.
     */
    private Drawable coverDrawable;
    /**
     * Banner image for the shared card, loaded in onCreate and loaded again on a share click so
     * the card can include it.
     */
    private Drawable bannerDrawable;

    /**
     * Parallel to titles and tags: index i gives the icon, label and click tag of the i-th share
     * button.
     */
    private int[] drawables = {
            R.drawable.ic_bottom_retweet,
            R.drawable.ic_wechat,
            R.drawable.ic_circle,
            R.drawable.ic_qq,
            R.drawable.ic_save,
            R.drawable.ic_share_more
    };

    private String[] titles = {"转发", "微信好友", "朋友圈", "QQ", "保存图片", "更多"};

    /**
     * Click tags for the share row; onClick handles 106 itself and sends the rest (101 to 105) to
     * the image path, where share() picks the target.
     */
    private int[] tags = {106, 101, 102, 103, 104, 105};

    /**
     * Starts the sheet without the extra option rows, because isMore defaults to false when the
     * extra is absent.
     */
    public static void open(Context context, PostJson postJson) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("post", postJson);
        intent.putExtra(INTENT_FROM, BHUtils.getSimpleName(context));
        context.startActivity(intent);
    }

    public static void open(Context context, PostJson postJson, boolean isMore) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("post", postJson);
        intent.putExtra(INTENT_MORE, isMore);
        intent.putExtra(INTENT_FROM, BHUtils.getSimpleName(context));
        context.startActivity(intent);
    }

    /**
     * Set in share() when a platform share starts, then read by onResult to report which channel
     * succeeded.
     */
    private String shareRefer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the enter animation; the matching exit animation is applied in finish().
        overridePendingTransition(R.anim.activity_in, 0);
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);
        mPost = getIntent().getParcelableExtra("post");
        from = getIntent().getStringExtra(INTENT_FROM);
        isMore = getIntent().getBooleanExtra(INTENT_MORE, false);
        // Without a post, nothing below can be filled, so the screen shows only the bound layout
        // with no rows and no handlers.
        if (mPost == null) return;

        // The L suffix makes the multiplication long, so a large ct cannot overflow int.
        tv_time.setText(BHTimeUtils.getFlashTimeFormat(mPost.ct * 1000L));
        tv_title.setText(getTitle(mPost.text));

        tv_good_count.setText(String.valueOf(mPost.bull_num));
        tv_bad_count.setText(String.valueOf(mPost.bear_num));

        // With no votes the bar is set to 1 of 2 so it shows an even split; otherwise, for example
        // bull 3 and bear 1, max becomes 4 and progress 3.
        int totalNum = mPost.bull_num + mPost.bear_num;
        if (totalNum == 0) {
            pb_good.setMax(2);
            pb_good.setProgress(1);
        } else {
            pb_good.setMax(mPost.bull_num + mPost.bear_num);
            pb_good.setProgress(mPost.bull_num);
        }

        if (TextUtils.isEmpty(getTitle(mPost.text))) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(getTitle(mPost.text));
        }

        mTimeView.setTime(mPost.ct * 1000L);
        tv_text.setText(getContent(mPost.text));

        // The header image keeps a 395:900 height-to-width ratio, so a 1080 px wide screen gives a
        // height of (int)(395/900*1080) = 474.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_share_top.getLayoutParams();
        layoutParams.height = (int) (395f / 900f * UIUtils.getScreenWidth());
        iv_share_top.setLayoutParams(layoutParams);

        // initDialog reads mPost, so it must run after the null check above.
        initDialog();
        mBottomInAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        mBottomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);

        //实现底部弹出效果
        layout_sheet_dialog.setAnimation(mBottomInAnimation);

        // Both the cancel button and the dimmed area outside the sheet close the screen.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only posts tied to a quote get a price chart and cover image; the chart request and the
        // cover load run independently.
        if (mPost.quote != null) {
            fetchData(mPost.quote.tid);
            String cover = "";
            // Picks the cover of the tag whose tid matches the quote; if several tags match, the
            // last one wins.
            if (mPost.tags != null) {
                for (BaseTagJson tag : mPost.tags) {
                    if (TextUtils.equals(mPost.quote.tid, tag.tid)) {
                        cover = tag.cover;
                    }
                }
            }

            // The loaded cover is only kept in a field for the shared card later; it is not shown
            // in the on-screen preview.
            Glide.with(this).load(cover).into(new SimpleTarget<Drawable>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    coverDrawable = resource;
                }
            });
        }

        // The banner config is a JSON string kept in common preferences; banner loading is skipped
        // when the string is missing or empty or has no banner URL.
        String content = AppInstances.getCommonPreference().getString("key_flash_share", null);
        if (!TextUtils.isEmpty(content)) {
            ShareBannerJson shareBannerJson = JSON.parseObject(content, ShareBannerJson.class);
            if (shareBannerJson != null && !TextUtils.isEmpty(shareBannerJson.banner)) {
                Glide.with(this).load(shareBannerJson.banner).into(new SimpleTarget<Drawable>() {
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

    /**
     * Requests price ticks for the quote and, on arrival, shows the chart and stores the ticks on
     * the post. onSheetItemClicked checks price_ticks, so the shared card has a chart only if this
     * request finished first. Errors and completion are ignored, so a failed request leaves the
     * chart as the layout defines it.
     */
    public void fetchData(String tid){
        QuoteApi quoteApi = new QuoteApi();
        quoteApi.quotePrice(tid,0,86400).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PriceTickJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(PriceTickJson priceTickJson) {
                marketView.setVisibility(View.VISIBLE);
                // Storing the ticks on mPost is how they reach the offscreen card and the chart
                // view, both of which read them through setPost.
                mPost.price_ticks = priceTickJson;
                marketView.setPost(mPost);
            }
        });
    }

    /**
     * Builds the horizontal share buttons from the three parallel arrays, then the option rows,
     * then fixes the preview's bottom margin once the sheet's height is known.
     */
    private void initDialog() {

        for (int i = 0;i<titles.length;i++) {
            LinearLayout.LayoutParams params;
            LinearLayout container = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_share_view, null);
            // Each button is a fixed 1/4.5 of the screen width, for example 1080/4.5 = 240 px, so
            // four and a half buttons fit across and the row hints that it scrolls.
            int width = (int) (UIUtils.getScreenWidth() / (float)4.5);
            params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            final ImageView ivIcon = (ImageView) container.findViewById(R.id.ivIcon);
            TextView tvName = (TextView) container.findViewById(R.id.tvName);
            ivIcon.setImageResource(drawables[i]);
            tvName.setText(titles[i]);
            // The tag is boxed as Integer; onClick casts it back to int to pick the action.
            container.setTag(tags[i]);
            container.setOnClickListener(this);
            share_container.addView(container, params);
        }

        // Option tags: 13 toggles collect, 11 deletes, 12 reports; a post gets either delete or
        // report depending on whether the current account is its author.
        List<BHBottomSheet.OptionItem> optionItems = new ArrayList<>();


        // The label follows the current collected flag; the same tag 13 handles both directions in
        // collect().
        if (mPost.collected) {
            BHBottomSheet.OptionItem optionItemCollect = new BHBottomSheet.OptionItem("取消收藏", 13);
            optionItems.add(optionItemCollect);
        } else {
            BHBottomSheet.OptionItem optionItemCollect = new BHBottomSheet.OptionItem("收藏", 13);
            optionItems.add(optionItemCollect);
        }

        if (mPost.user.uid.equals(AccountManager.getInstance().getId())) {
            BHBottomSheet.OptionItem optionItemDelete = new BHBottomSheet.OptionItem("删除", 11);
            optionItems.add(optionItemDelete);
        } else {
            BHBottomSheet.OptionItem optionItemReport = new BHBottomSheet.OptionItem("举报", 12);
            optionItems.add(optionItemReport);
        }

        // The options are built every time but only added to the view when the sheet was opened
        // with isMore.
        if (isMore) addItems(optionItems);

        // Posted to the view queue so it runs after layout, when getHeight() returns the sheet's
        // real height; an earlier call would give 0. The margin keeps the bottom of the preview
        // clear of the sheet.
        layout_sheet_dialog.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) root.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, layout_sheet_dialog.getHeight());
                root.setLayoutParams(layoutParams);
            }
        });

    }

    /**
     * Inflates one text row per option into option_container, tagged for onClick.
     */
    public void addItems(List<BHBottomSheet.OptionItem> items) {
        for (int i = 0; i < items.size(); i++) {
            final BHBottomSheet.OptionItem entity = items.get(i);
            LinearLayout.LayoutParams params;
            LinearLayout container = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_option_view, null);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView tvName = (TextView) container.findViewById(R.id.tvName);
            // The delete row (tag 11) gets the CR color to set it apart from the other options.
            if (entity.tag == 11) {
                tvName.setTextColor(getResources().getColor(R.color.CR));
            }
            tvName.setText(entity.itemTxt);
            container.setTag(entity.tag);
            container.setOnClickListener(this);
            option_container.addView(container, params);
        }
    }

    /**
     * Returns the text between the first 【 and the first 】, for example "【Hi】body" gives
     * indexStart 0 and indexEnd 3, so the result is "Hi". Returns null when either bracket is
     * missing or 】 comes first, and callers hide the title on empty.
     */
    private String getTitle(String text) {
        int indexStart = text.indexOf("【");
        int indexEnd = text.indexOf("】");
        if (indexStart >= 0 && indexEnd >= 0 && indexEnd > indexStart && indexEnd < text.length()) {
            return text.substring(indexStart + 1, indexEnd);
        }
        return null;
    }

    /**
     * Returns everything after the first 】, for example "【Hi】body" gives "body". With no 】,
     * indexOf is -1, so substring(0) returns the whole text.
     */
    private String getContent(String text) {
        int indexEnd = text.indexOf("】");
        if (indexEnd < text.length()) {
            return text.substring(indexEnd + 1, text.length());
        }
        return null;
    }

    /**
     * Writes a PNG named by the current millisecond time into the save directory. Write errors are
     * printed and passed to onError.
     */
    private void saveImg(Bitmap bitmap) {
        // Runs on an IO thread; every failure path calls onError and returns, so onNext is reached
        // only after a successful compress and flush.
        Observable.unsafeCreate(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                File img = null;
                FileOutputStream fout = null;
                try {
                    img = new File(PathManager.instance().getSavePicDir() + System.currentTimeMillis() + ".png");
                    if (!img.exists()) {
                        img.createNewFile();
                    }
                    fout = new FileOutputStream(img);
                    // A false result from compress is turned into an exception so it takes the
                    // same onError path as an IO error.
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout)) {
                        fout.flush();
                    } else {
                        throw new Exception("compress failed");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    subscriber.onError(e1);
                    return;
                } finally {
                    try {
                        if (fout != null) fout.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                // Emitted after the finally block has closed the stream, so the file is complete
                // when the gallery scan sees it.
                subscriber.onNext(img);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<File>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                SDProgressHUD.dismiss(ShareActivity.this);
                ToastUtil.show("保存失败");
            }

            // Dismisses the progress HUD that share() left open for tag 104, then closes the sheet
            // after a successful save.
            @Override
            public void onNext(File file) {
                SDProgressHUD.dismiss(ShareActivity.this);
                Toast.makeText(ShareActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                if (file != null) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    sendBroadcast(intent);//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了
                }
                finish();
            }
        });
    }

    /**
     * Every close path goes through here, so the exit animation applies to cancel, delete, report,
     * collect and save alike.
     */
    @Override
    public void finish() {
        super.finish();
        // Has to be called right after super.finish() to replace the default exit transition.
        overridePendingTransition(0, R.anim.activity_out);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    /**
     * Reports success using shareRefer, which share() set when the platform share started.
     */
    @Override
    public void onResult(SHARE_MEDIA share_media) {
        ReportManager.getInstance().sharePostSuccess(mPost.pid, shareRefer);
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }

    /**
     * Tags 10 to 13 and 106 run directly; any other tag builds the share image, after reloading
     * the banner first when one is set.
     */
    @Override
    public void onClick(final View v) {
        final int tag = (int) v.getTag();
        switch (tag) {
            case 10:
                BHUtils.copyPostTxtHasInviteCode(mPost.text, mPost.share);
                ToastUtil.show("复制成功");
                finish();
                break;
            case 11:
                delete();
                break;
            case 12:
                report();
                break;
            case 13:
                // Guests go to login instead of collecting, and the sheet stays open in that case.
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(this, 5);
                } else {
                    // finish() is called right after the request is sent, so the request's result
                    // toasts can appear after the sheet has closed.
                    collect();
                    finish();
                }
                break;
            // Retweet opens its own screen and leaves this sheet open.
            case 106:
                RetweetActivity.open(this,mPost);
                break;
            // Handles tags 101 to 105. The banner config is read again so the banner can be in the
            // image before it is built.
            default:
                String content = AppInstances.getCommonPreference().getString("key_flash_share", null);
                if (!TextUtils.isEmpty(content)) {
                    ShareBannerJson shareBannerJson = JSON.parseObject(content, ShareBannerJson.class);
                    if (shareBannerJson == null) {
                        onSheetItemClicked(tag);
                    } else {
                        // The progress HUD stays up until share() or saveImg dismisses it. Both
                        // load success and load failure continue to onSheetItemClicked, so a bad
                        // banner URL still lets the share go ahead without the banner.
                        if (!TextUtils.isEmpty(shareBannerJson.banner)) {
                            SDProgressHUD.showProgressHUB(ShareActivity.this);
                            Glide.with(ShareActivity.this).load(shareBannerJson.banner).into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    onSheetItemClicked(tag);
                                }

                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    bannerDrawable = resource;
                                    onSheetItemClicked(tag);
                                }
                            });
                        } else {
                            onSheetItemClicked(tag);
                        }

                    }
                } else {
                    onSheetItemClicked(tag);
                }
                break;
        }
    }


    /**
     * Sends the current collected state as the flag (true means currently collected, so the
     * request removes it) and flips the local flag only after the server accepts.
     */
    private void collect() {
        CollectApi collectApi = new CollectApi();
        if (mPost.collected) {
            collectApi.collect(true, mPost.pid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<EmptyJson>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showLENGTH_SHORT(e.getMessage());
                        }

                        @Override
                        public void onNext(EmptyJson emptyJson) {
                            mPost.collected = false;
                            ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.collect_cancel));
                        }
                    });
        } else {
            collectApi.collect(false, mPost.pid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<EmptyJson>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showLENGTH_SHORT(e.getMessage());
                        }

                        @Override
                        public void onNext(EmptyJson emptyJson) {
                            mPost.collected = true;
                            ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.collect));
                            // Only adding to the collection is reported to analytics; removing is
                            // not.
                            ReportManager.getInstance().clickCollectPost(from, mPost.pid);
                        }
                    });
        }
    }

    /** Deletes the post; other screens hear of it before this sheet closes. */
    private void delete() {
        // The event is posted before finish(), so listening screens can drop the post while this
        // sheet closes. On error the sheet stays open.
        new PostApi().postDelete(mPost.pid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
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
                        EventBus.getDefault().post(new DeletePostEvent(-1, mPost));
                        finish();
                    }
                });
    }

    /**
     * Opens the report reasons sheet; choosing a reason sends the report and closes this screen at
     * once, without waiting for the result.
     */
    private void report() {
        if (mPost == null) return;
        BHReportSheet reportSheet = new BHReportSheet(this, new BHReportSheet.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClicked(String text) {
                BaseApi baseApi = new BaseApi();
                // The result toast comes from ToastUtil, which can appear after this activity has
                // finished.
                baseApi.report(mPost.pid, 2, text)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<EmptyJson>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.show(e.getMessage());
                            }

                            @Override
                            public void onNext(EmptyJson emptyJson) {
                                ToastUtil.show("举报成功");
                            }
                        });
                ShareActivity.this.finish();
            }
        });
        reportSheet.showPost();
    }

    /**
     * Builds a fresh offscreen copy of the card from layout_share_img; the views found here shadow
     * the bound fields of the same names and belong only to that copy.
     */
    private void onSheetItemClicked(int tag) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_share_img, null);
        View ll_container = view.findViewById(R.id.ll_container);
        FlashMarketView marketView = (FlashMarketView) view.findViewById(R.id.marketView);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_good_count = (TextView) view.findViewById(R.id.tv_good_count);
        TextView tv_bad_count = (TextView) view.findViewById(R.id.tv_bad_count);
        TimeView timeView = (TimeView) view.findViewById(R.id.timeView);
        ImageView iv_share_top = (ImageView) view.findViewById(R.id.iv_share_top);
        ImageView iv_code = (ImageView) view.findViewById(R.id.iv_code);
        ImageView iv_layer = new ImageView(this);
        ViewGroup ll_content = (ViewGroup) view.findViewById(R.id.ll_content);
        FrameLayout fl_content = (FrameLayout) view.findViewById(R.id.fl_content);

        // The banner spans the screen width minus 30 dp at one fifth of that width in height, for
        // example 1080 - 90 = 990 px wide and 198 px high at density 3.
        final ImageView iv_share_banner = (ImageView) view.findViewById(R.id.iv_share_banner);
        LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) iv_share_banner.getLayoutParams();
        int width = UIUtils.getScreenWidth() - UIUtils.dpToPx(30);
        bannerParams.width = width;
        bannerParams.height = (int) (width * (0.2f));
        iv_share_banner.setLayoutParams(bannerParams);
        if (bannerDrawable != null) {
            iv_share_banner.setImageDrawable(bannerDrawable);
        }

        // Uses the same 395:900 header ratio as the on-screen preview, so the image matches what
        // the user saw.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_share_top.getLayoutParams();
        layoutParams.height = (int) (395f / 900f * UIUtils.getScreenWidth());
        iv_share_top.setLayoutParams(layoutParams);

        ProgressBar pb_good = (ProgressBar) view.findViewById(R.id.pb_good);

        TextView tv_text = (TextView) view.findViewById(R.id.tv_text);

        // The QR link carries an invite code: guests get a fixed code, and signed-in users get
        // their own, falling back to the same fixed code when theirs is empty.
        String share = "";
        if (AccountManager.getInstance().getAccount().isGuest()) {
            share = "https://share.example/h5/mr?ic=AEZQBQ";
        } else {
            String invite = AccountManager.getInstance().getAccount().getInvite();
            if (TextUtils.isEmpty(invite)) {
                invite = "AEZQBQ";
            }
            share = "https://share.example/h5/mr?ic=" + invite;
        }
        // Appends the post id and a refer value derived from the click tag, so each target
        // platform yields a different link.
        share = share + "&pid=" + mPost.pid + "&sr=" + BHUtils.getReferByTag(tag);
        // The chart is shown only if fetchData has already stored price ticks.
        if (mPost.quote != null && mPost.price_ticks != null){
            marketView.setVisibility(View.VISIBLE);
            marketView.setPost(mPost);
        }

        WebImageView iv_cover = (WebImageView) view.findViewById(R.id.wiv_cover);
        iv_cover.setImageDrawable(coverDrawable);
        iv_code.setImageBitmap(QRCodeUtil.createQRImage(share));
        // Stored so share() can draw this copy; the on-screen preview is never captured.
        ll_root = ll_container;

        tv_time.setText(BHTimeUtils.getFlashTimeFormat(mPost.ct * 1000L));

        if (TextUtils.isEmpty(getTitle(mPost.text))) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(getTitle(mPost.text));
        }

        timeView.setTime(mPost.ct * 1000L);

        tv_good_count.setText(String.valueOf(mPost.bull_num));
        tv_bad_count.setText(String.valueOf(mPost.bear_num));

        int totalNum = mPost.bull_num + mPost.bear_num;
        if (totalNum == 0) {
            pb_good.setMax(2);
            pb_good.setProgress(1);
        } else {
            pb_good.setMax(mPost.bull_num + mPost.bear_num);
            pb_good.setProgress(mPost.bull_num);
        }
        tv_text.setText(getContent(mPost.text));

        // Measures at the exact screen width with unlimited height and lays out at the origin. A
        // view that is not attached has zero size until this is done, and it would draw nothing.
        ll_container.measure(
                View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        ll_container.layout(0, 0, ll_container.getMeasuredWidth(), ll_container.getMeasuredHeight());
        // ll_content is measured separately so its height can size the background layer to match
        // the content.
        ll_content.measure(
                View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        ll_content.layout(0, 0, ll_content.getMeasuredWidth(), ll_content.getMeasuredHeight());
        // The background layer spans the screen width and the content's measured height, with
        // center-crop filling that area.
        FrameLayout.LayoutParams laylayoutParams = new FrameLayout.LayoutParams(UIUtils.getScreenWidth(), ll_content.getMeasuredHeight());
        iv_layer.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv_layer.setImageResource(R.drawable.ic_layer);
        iv_layer.setLayoutParams(laylayoutParams);
        // Index 0 puts the layer behind the existing children of fl_content.
        fl_content.addView(iv_layer, 0);
        // Adding the layer changes the tree, so the container is measured and laid out again
        // before it is drawn.
        ll_container.measure(
                View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        ll_container.layout(0, 0, ll_container.getMeasuredWidth(), ll_container.getMeasuredHeight());

        // Called last, after ll_root has its final size.
        share(tag);

    }

    /**
     * Tag 101 goes to ShareManager with the post and closes the HUD that the banner path may have
     * opened. Any other tag draws ll_root into a bitmap on an IO thread, writes it as a JPEG, and
     * picks the target on the main thread.
     */
    private void share(final int tag) {

        if (tag == 101) {
            SDProgressHUD.dismiss(ShareActivity.this);
            ShareManager shareManager = new ShareManager(this);
            shareManager.shareAction(mPost, tag);
        } else {
            SDProgressHUD.showProgressHUB(ShareActivity.this);
            // Write errors are printed, and a FileInfo is still emitted with the bitmap and file
            // reference, so the main-thread step always runs.
            Observable.unsafeCreate(new Observable.OnSubscribe<FileInfo>() {
                @Override
                public void call(Subscriber<? super FileInfo> subscriber) {
                    // Uses the size that onSheetItemClicked laid out; a zero width or height would
                    // make createBitmap throw, which ends in onError.
                    Bitmap bitmap = Bitmap.createBitmap(ll_root.getWidth(), ll_root.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    ll_root.draw(canvas);
                    File file = null;
                    FileOutputStream fout = null;
                    try {
                        // The current millisecond time names the file, so quick repeated shares
                        // get different files.
                        file = new File(PathManager.instance().pictureDir() + System.currentTimeMillis() + ".jpg");
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        fout = new FileOutputStream(file);
                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)) {
                            fout.flush();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        try {
                            if (fout != null) fout.close();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.file = file;
                    fileInfo.bitmap = bitmap;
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
                            SDProgressHUD.dismiss(ShareActivity.this);
                        }

                        @Override
                        public void onNext(final FileInfo fileInfo) {
                            // For 104 the HUD stays up because saveImg dismisses it after writing
                            // its own PNG copy.
                            if (tag != 104)
                                SDProgressHUD.dismiss(ShareActivity.this);
                            UMImage image = new UMImage(ShareActivity.this, fileInfo.file);
                            switch (tag) {
                                case 101:
                                    UMImage thumb = new UMImage(ShareActivity.this, fileInfo.bitmap);
                                    image.setThumb(thumb);
                                    new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(image)
                                            .setCallback(ShareActivity.this).share();
                                    ReportManager.getInstance().clickSharePost(from, mPost.pid);
                                    // shareRefer is set right after the share starts, before the
                                    // SDK can call onResult, which reads it.
                                    shareRefer = "WS";
                                    break;
                                case 102:
                                    new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(image)
                                            .setCallback(ShareActivity.this).share();
                                    ReportManager.getInstance().clickSharePost(from, mPost.pid);
                                    shareRefer = "WT";
                                    break;
                                case 103:
                                    new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.QQ).withMedia(image)
                                            .setCallback(ShareActivity.this).share();
                                    ReportManager.getInstance().clickSharePost(from, mPost.pid);
                                    shareRefer = "QQ";
                                    break;
                                // Saving uses the bitmap, not the JPEG already written, and
                                // re-encodes it as PNG in the save folder.
                                case 104:
                                    saveImg(fileInfo.bitmap);
                                    break;
                                // Inserts the JPEG into the media store and shares the returned
                                // URI string through the system chooser. A null or empty URI, or a
                                // chooser failure, shows a failure toast.
                                case 105:
                                    String url = "";
                                    try {
                                        url = MediaStore.Images.Media.insertImage(getContentResolver(), fileInfo.file.getPath(), "", "share");
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    if (TextUtils.isEmpty(url)) {
                                        ToastUtil.show("分享失败");
                                        break;
                                    }
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("image/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
                                    try {
                                        startActivity(Intent.createChooser(intent, "分享"));
                                    } catch (Exception e) {
                                        ToastUtil.show("分享失败");
                                    }
                                    break;
                            }
                        }
                    });
        }

    }

    /**
     * Frees the share SDK's references to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    /**
     * Passes results from apps launched by a share back to the share SDK, so that it can call
     * onResult, onError or onCancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
