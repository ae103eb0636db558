/*
 * Shows a splash screen after asking for phone-state and storage permissions, then opens
 * MainActivity and finishes. With no stored token it retries guest registration every 800 ms until
 * a user comes back, then leaves one second later. With a token it shows a cached open-ad image
 * with a three-second skip countdown, but only if the saved ad config is within its time window
 * and the cached file's size matches the stored size. Otherwise it leaves after one second.
 * onDestroy removes pending runnables and ends any registration request, so no callback touches
 * the finished activity.
 */
package io.ixrizo.community.ui;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.galbelor.aop.permission.CheckPermission;
import cn.galbelor.aop.permission.PermissionItem;
import cn.galbelor.aop.permission.PermissionListener;

import com.alibaba.fastjson.JSON;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.account.AccountApi;
import io.ixrizo.community.json.account.GuestAccountJson;
import io.ixrizo.community.json.config.OpenAdJson;
import io.ixrizo.community.manager.PathManager;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.StringUtil;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;

import java.io.File;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashActivity extends BaseActivity {

    @BindView(R.id.iv_open_ad)
    ImageView iv_open_ad;
    @BindView(R.id.tv_open_ad)
    TextView tv_open_ad;

    /**
     * Set once a registration returns a user, which stops guestRegisterRunnable from rescheduling
     * itself.
     */
    private boolean isRegisterSuccess;
    /**
     * True while a registration request is pending, so a retry firing before the previous request
     * ends does not start a second one.
     */
    private boolean isRegistering;
    /**
     * Kept so onDestroy can unsubscribe a registration that is still running.
     */
    private Subscription registerSubscription;

    /**
     * Seconds shown in the skip label, counted down by runnable from 3: ticks give 2, 1, then 0,
     * which ends the splash three seconds after the ad appears.
     */
    private int show_time_seconds = 3;

    /**
     * One countdown tick, posted on tv_open_ad; it reschedules itself each second until the count
     * reaches zero.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            show_time_seconds--;
            tv_open_ad.setText(String.format(getResources().getString(R.string.splash_open_ad_skip), show_time_seconds));
            if (show_time_seconds == 0) {
                handleSplashOver();
            } else {
                tv_open_ad.postDelayed(runnable, 1000);
            }
        }
    };
    /**
     * Posted with a one-second delay on each fallback path and after a successful guest
     * registration.
     */
    Runnable splashOverRunable = new Runnable() {
        @Override
        public void run() {
            handleSplashOver();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        PermissionItem permissionItem = new PermissionItem(new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .deniedMessage("开启以下权限才能正常使用")
                .needGotoSetting(true)
                .rationalButton("确定")
                .rationalMessage("正常使用权限，不会对您的手机造成伤害和泄露隐私")
                .runIgnorePermission(true)
                .settingText("前往");
        // A grant continues to registration or the ad; a denial just closes the activity.
        CheckPermission.instance(this).check(permissionItem, new PermissionListener() {
            @Override
            public void permissionGranted() {
                try {
                    // An empty token means no account yet, so a guest registration runs first; its
                    // success path leaves the splash without showing the ad.
                    if (TextUtils.isEmpty(AccountManager.getInstance().getToken())) {
                        iv_open_ad.post(guestRegisterRunnable);
                    } else {
                        showOpenAd();
                    }
                } catch (Exception e) {
                    iv_open_ad.postDelayed(splashOverRunable, 1000);
                }
            }

            @Override
            public void permissionDenied() {
                finish();
            }
        });

    }

    /**
     * Reads the ad JSON saved under "key_open_ad". Each failed check (empty config, a missing
     * image URL, outside the time window, a missing file or a size mismatch) falls back to
     * splashOverRunable after one second.
     */
    private void showOpenAd() {
        String openAd = AppInstances.getCommonPreference().getString("key_open_ad", "");
        if (!TextUtils.isEmpty(openAd)) {
            final OpenAdJson openAdJson = JSON.parseObject(openAd, OpenAdJson.class);
            if (openAdJson != null && !TextUtils.isEmpty(openAdJson.img_short) && !TextUtils.isEmpty(openAdJson.img_long)) {
                // Epoch seconds, compared inclusively with start_ts and end_ts.
                int currentTime = (int) (System.currentTimeMillis() / 1000);
                if (currentTime >= openAdJson.start_ts && currentTime <= openAdJson.end_ts) {
                    String url = openAdJson.img_short;
                    // Screens taller than 16:9 use the long image: 2160×1080 gives 2.0 > 1.78, so
                    // img_long, while 1920×1080 equals 16/9 exactly, is not greater, and keeps
                    // img_short.
                    if ((float) UIUtils.getScreenHeight() / UIUtils.getScreenWidth() > 16f / 9f) {
                        url = openAdJson.img_long;
                    }
                    // The cache name is the MD5 hex of the URL plus its suffix from the last dot.
                    // A URL without a dot makes substring(-1) throw, which the catch in
                    // permissionGranted turns into the one-second fallback.
                    String fileSuffix = url.substring(url.lastIndexOf("."));
                    String picSavePath = PathManager.instance().getSavePicDir() + StringUtil.toMD5Hex(url) + fileSuffix;
                    final File imageFile = new File(picSavePath);
                    if (!imageFile.exists()) {
                        iv_open_ad.postDelayed(splashOverRunable, 1000);
                    } else {
                        long imageSizeSP = AppInstances.getCommonPreference().getLong("key_open_ad_size", 0);
                        // A length different from the stored "key_open_ad_size" marks the file as
                        // incomplete; it is deleted and not shown.
                        if (imageSizeSP != imageFile.length()) {
                            iv_open_ad.postDelayed(splashOverRunable, 1000);
                            imageFile.delete();
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeFile(picSavePath);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv_open_ad.getLayoutParams();
                            layoutParams.width = UIUtils.getScreenWidth();
                            // Scales the image to screen width, keeping its aspect ratio: a
                            // 1080×1920 bitmap on a 720-wide screen gets height 1920/1080×720 =
                            // 1280.
                            layoutParams.height = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * UIUtils.getScreenWidth());
                            iv_open_ad.setLayoutParams(layoutParams);
                            iv_open_ad.setImageBitmap(bitmap);

                            tv_open_ad.setVisibility(View.VISIBLE);
                            // The first tick comes after one second, while the label shows 3 at
                            // once.
                            tv_open_ad.postDelayed(runnable, 1000);
                            tv_open_ad.setText(String.format(getResources().getString(R.string.splash_open_ad_skip), show_time_seconds));
                            tv_open_ad.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Removing the countdown first stops a second handleSplashOver
                                    // when the tick reaches zero.
                                    tv_open_ad.removeCallbacks(runnable);
                                    handleSplashOver();
                                }
                            });
                            iv_open_ad.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A click opens MainActivity with the ad's URI only for the
                                    // "pivochain" scheme; any other value makes the click do
                                    // nothing.
                                    if (!TextUtils.isEmpty(openAdJson.scheme)) {
                                        Uri uri = Uri.parse(openAdJson.scheme);
                                        if (uri != null && "pivochain".equals(uri.getScheme())) {
                                            MainActivity.open(SplashActivity.this, uri.toString());
                                            tv_open_ad.removeCallbacks(runnable);
                                            finish();
                                        }
                                    }

                                }
                            });
                        }
                    }
                } else {
                    iv_open_ad.postDelayed(splashOverRunable, 1000);
                }
            } else {
                iv_open_ad.postDelayed(splashOverRunable, 1000);
            }
        } else {
            iv_open_ad.postDelayed(splashOverRunable, 1000);
        }
    }

    /**
     * Passes a "pivochain" URI from the launching intent on to MainActivity, so the link survives
     * the splash, then closes.
     */
    private void handleSplashOver() {
        Uri uri = getIntent().getData();
        if (uri != null && "pivochain".equals(uri.getScheme())) {
            MainActivity.open(this, uri.toString());
        } else {
            MainActivity.open(this);
        }
        finish();
    }

    /**
     * Retries every 800 ms while no registration has succeeded; fetchData skips calls while a
     * request is still pending.
     */
    private Runnable guestRegisterRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRegisterSuccess) {
                fetchData();
                iv_open_ad.postDelayed(guestRegisterRunnable, 800);
            }
        }
    };

    private void fetchData() {
        if (!isRegistering) {
            // Set before subscribing, so overlapping retries are skipped.
            isRegistering = true;
            AccountApi accountApi = new AccountApi();
            // The request runs on the IO scheduler and results arrive on the main thread, where
            // the flags and views are touched.
            registerSubscription = accountApi.guestRegister()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GuestAccountJson>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Clearing the flag lets the next 800 ms retry send a new request;
                            // each failure shows its message in a toast.
                            isRegistering = false;
                            ToastUtil.showLENGTH_SHORT(e.getMessage());
                        }

                        @Override
                        public void onNext(GuestAccountJson result) {
                            // A null result or user leaves isRegisterSuccess false, so retries go
                            // on.
                            if (result != null && result.user != null) {
                                isRegisterSuccess = true;
                                AccountManager.getInstance().saveToPreference(result.user);
                                iv_open_ad.postDelayed(splashOverRunable, 1000);
                            }
                            isRegistering = false;
                        }
                    });

        }
    }

    @Override
    public void finish() {
        super.finish();
        // The slide transition applies to every finish, including a permission denial and an ad
        // click.
        overridePendingTransition(R.anim.swipe_slide_in_right, R.anim.swipe_slide_out_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tv_open_ad != null) {
            tv_open_ad.removeCallbacks(runnable);
        }
        if (iv_open_ad != null) {
            iv_open_ad.removeCallbacks(guestRegisterRunnable);
            iv_open_ad.removeCallbacks(splashOverRunable);
        }
        if (registerSubscription != null && !registerSubscription.isUnsubscribed()) {
            registerSubscription.unsubscribe();
        }
    }
}
