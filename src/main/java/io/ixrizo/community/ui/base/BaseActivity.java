/*
 * Base for the app's screens. onCreate runs in a fixed order: status bar and swipe-back setup,
 * EventBus registration, layout, then the initData gate, and only after that view binding and the
 * in-window banner. Event handlers for a banner message, a red-packet screen, an update prompt and
 * a bonus toast act only while isResume is true. isResume is set in onResume and cleared in
 * onPause, onStop and onDestroy. Back presses go first to an open bottom sheet, then to a
 * MainActivity parent, then to the fragment back stack. onDestroy undoes swipe-back, detaches list
 * item views and unregisters from EventBus.
 */
package io.ixrizo.community.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.support.statusbar.StatusBarCompat;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import io.ixrizo.community.R;
import io.ixrizo.community.event.BonusToastEvent;
import io.ixrizo.community.event.RedPacketEvent;
import io.ixrizo.community.event.UpdateEvent;
import io.ixrizo.community.json.config.UpdateJson;
import io.ixrizo.community.network.filedownload.FileDownloadManager;
import io.ixrizo.community.ui.MainActivity;
import io.ixrizo.community.ui.mediabrowse.MediaBrowseController;
import io.ixrizo.community.ui.mediabrowse.MediaInfo;
import io.ixrizo.community.ui.reward.RedPacketActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ToastEvent;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.BHBottomSheet;
import io.ixrizo.community.widget.BHUpdateDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.SkinCompatManager;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * True only between onResume and onPause/onStop. Every event handler checks it before touching
     * views.
     */
    public boolean isResume;
    private static Object mThreadLock = new Object();
    private static Thread mResetHttpStrategyThread;
    private static long sAppEnterForegroundClockTime;
    private static long sAppEnterForegroundUnixTime;
    private static long sAppEnterBackgroundClockTime;
    private static long sAppEnterBackgroundUnixTime;
    private static boolean sIsInBackground = true;
    private String skinName;

    private Animation mTopInAnimation;
    private Animation mTopOutAnimation;
    private View toastView;
    private TextView tv_message;
    /**
     * Set while a banner is on screen. A ToastEvent arriving during those 2000 ms is dropped, not
     * queued.
     */
    private boolean isToastShow;
    private ViewGroup container;
    /**
     * True from showDialog until the update dialog is dismissed. While it is set, updateApp
     * ignores further UpdateEvents.
     */
    private boolean isDialogShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The light or dark status bar icons follow the current skin's light mode. Subclasses can
        // opt out through enableStatusBarColor.
        if (enableStatusBarColor()) {
            StatusBarCompat.setLightStatusBar(getWindow(), SkinCompatManager.getInstance().isLightMode());
        }
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        super.onCreate(savedInstanceState);
        if (useSwipeBack()) {
            // The return value decides translucency: the page is marked translucent only when this
            // conversion returned false.
            boolean translucent = SwipeUtils.convertActivityFromTranslucent(this);
            SwipeBackHelper.onCreate(this);
            SwipeBackHelper.getCurrentPage(this)//获取当前页面的SwipeBackLayout
                    .setSwipeEdgePercent(0.15f)//可滑动的区域，基于屏幕宽度的百分比
                    .setSwipeSensitivity(1f)//对横向滑动手势的敏感程度
                    .setSwipeRelateEnable(true)
                    .setPageTranslucent(!translucent);
        }
        skinName = SkinCompatManager.getInstance().getCurSkinName();
        // Registration happens before initData, so it also occurs for a screen that finishes right
        // away. onDestroy balances it.
        EventBus.getDefault().register(this);

        // A subclass returning 0 sets no content view here.
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }

        // When initData returns false the activity finishes, and ButterKnife, initViews and
        // initToast are skipped. onResume then never runs, so isResume stays false and the
        // handlers never reach the unset container or banner view.
        if (!initData(savedInstanceState)) {
            finish();
        } else {
            ButterKnife.bind(this);
            initViews();
            initToast();
        }
    }

    /**
     * One banner view is inflated and reused for every ToastEvent. Its height is 44 dp plus the
     * status bar height, and its top padding equals the status bar height. For example, if
     * dpToPx(44) gives 132 and the status bar is 72 px, the view is 204 px tall and the text area
     * is 132 px.
     */
    private void initToast() {
        mTopInAnimation = AnimationUtils.loadAnimation(this, R.anim.top_dialog_in);
        mTopOutAnimation = AnimationUtils.loadAnimation(this, R.anim.top_dialog_out);
        // The banner is added to and removed from the window's content frame, so it overlays
        // whatever layout the subclass set.
        container = (ViewGroup) findViewById(android.R.id.content);

        toastView = LayoutInflater.from(this).inflate(R.layout.dialog_toast, null);
        tv_message = (TextView) toastView.findViewById(R.id.tv_message);
        toastHeight = UIUtils.dpToPx(44) + getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toastHeight);
        toastView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.status_bar_height), 0, 0);
        toastView.setLayoutParams(params);
    }

    private int toastHeight;

    /**
     * The banner slides in, stays 2000 ms, starts the out animation and is removed from the
     * container. Then isToastShow is cleared for the next event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toast(final ToastEvent event) {
        if (event != null && isResume && !isToastShow) {
            tv_message.setText(event.message);
            container.addView(toastView);
            toastView.startAnimation(mTopInAnimation);
            isToastShow = true;
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toastView.startAnimation(mTopOutAnimation);
                    container.removeView(toastView);
                    isToastShow = false;
                }
            }, 2000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void redPacket(final RedPacketEvent event) {
        if (event != null && isResume && event.redPacket != null) {
            // The red-packet screen opens 1000 ms after the event and receives its desc and pvt
            // values.
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RedPacketActivity.open(BaseActivity.this, event.redPacket.desc, event.redPacket.pvt);
                }
            }, 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void emptyEvent(EmptyEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateApp(UpdateEvent event) {
        if (event.updateJson != null && isResume && !isDialogShow) {
            update(event.updateJson);
        }
    }

    /**
     * When the version needs no update, the preference entry keyed by that version string is
     * removed. A stale shown-flag is thus cleared.
     */
    private void update(UpdateJson update) {
        if (update == null || TextUtils.isEmpty(update.ver)) {
            return;
        }
        if (BHUtils.checkNeedUpdate(update.ver)) {
            if (isResume) {
                showUpdateDialog(update);
            }
        } else {
            AppInstances.getCommonPreference().edit().remove(update.ver).apply();
        }

    }

    /**
     * The shown-flag is keyed by the version string and checked before either branch. The forced
     * branch is not cancelable and never writes the flag, so it reappears on each event. The
     * optional branch writes the flag after showing, so each version is offered once. A flag
     * already set for a version also suppresses the forced dialog.
     */
    private void showUpdateDialog(final UpdateJson update) {
        // 是否已显示过
        if (!AppInstances.getCommonPreference().getBoolean(update.ver, false)) {
            // 判断强制更新
            if (!TextUtils.isEmpty(update.force_version) && BHUtils.checkNeedUpdate(update.force_version)) {
                BHUpdateDialog dialog = new BHUpdateDialog(this);
                dialog.setCancelable(false);
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showLENGTH_SHORT("开始下载");
                        FileDownloadManager.startAPKDownload(update.url);
                    }
                });
                dialog.showDialog(update.log, update.ver);
                isDialogShow = true;
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isDialogShow = false;
                    }
                });
            } else {
                BHUpdateDialog dialog = new BHUpdateDialog(this);
                dialog.setCancelable(true);
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showLENGTH_SHORT("开始下载");
                        FileDownloadManager.startAPKDownload(update.url);
                    }
                });
                dialog.showDialog(update.log, update.ver);
                isDialogShow = true;
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isDialogShow = false;
                    }
                });
                AppInstances.getCommonPreference().edit().putBoolean(update.ver, true).apply();
            }
        }
    }

    /**
     * The custom centered toast shows 300 ms after the event and is cancelled 1800 ms after it
     * appears. The count gets a "PVT" suffix, so "5" shows as "5PVT". An empty title keeps the
     * layout's own text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bonusEvent(BonusToastEvent event) {
        if (event != null && isResume && !TextUtils.isEmpty(event.pvt)) {
            View view = LayoutInflater.from(this).inflate(R.layout.toast_pvt, null);
            TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
            tv_count.setText(event.pvt + "PVT");
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            if (!TextUtils.isEmpty(event.title)) {
                tv_title.setText(event.title);
            }
            final Toast toast = new Toast(this);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);

            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.show();
                    container.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, 1800);
                }
            }, 300);
        }
    }

    protected abstract int getLayoutResId();

    protected abstract void initViews();

    /**
     * Constructing the controller is the whole call; no reference is kept here.
     */
    public void medidBrowse(MediaInfo mediaInfo) {
        new MediaBrowseController(this, mediaInfo);
    }



    /**
     * Swipe-back needs both the subclass opt-in and API 21 or higher. It is final, so onCreate,
     * onPostCreate and onDestroy always agree on whether the helper is active.
     */
    public final boolean useSwipeBack() {
        return enableSwipeBack() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public boolean enableSwipeBack() {
        return true;
    }

    protected boolean enableStatusBarColor() {
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (useSwipeBack()) {
            SwipeBackHelper.onPostCreate(this);
        }
    }

    /**
     * Hook run after the layout is set. Returning false finishes the activity before any views are
     * bound.
     */
    protected boolean initData(Bundle savedInstanceState) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // The analytics page is named by the concrete class's simple name and closed by the
        // matching call in onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResume = false;
    }

    /**
     * When this activity is embedded in a MainActivity parent, the bottom sheet is looked up on
     * the parent. True means a sheet consumed the back press.
     */
    protected boolean dismissDialogIfNeeded() {
        Activity activity = this;
        Activity parentActivity = null;
        parentActivity = this.getParent();
        if (parentActivity instanceof MainActivity) {
            activity = parentActivity;
        }
        return BHBottomSheet.onBackPressed(activity);
    }

    /**
     * With exactly one fragment back-stack entry, the activity finishes instead of popping to an
     * empty screen. With more than one, one entry is popped. Otherwise the default handling runs,
     * and any exception from it is ignored.
     */
    @Override
    public void onBackPressed() {
        if (dismissDialogIfNeeded()) {
            return;
        }

        Activity parentActivity = this.getParent();
        if (parentActivity instanceof MainActivity) {
            parentActivity.onBackPressed();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            if (!isFinishing() && getSupportFragmentManager().getBackStackEntryCount() > 1) {
                try {
                    getSupportFragmentManager().popBackStack();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                super.onBackPressed();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the share library receives the outcome of screens it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        isResume = false;
        if (useSwipeBack()) {
            SwipeBackHelper.onDestroy(this);
        }

        try {
            // If a view with id refreshlayout exists, its list's item views are detached before
            // destruction. Any failure, such as a missing layout manager or a different view type,
            // is ignored.
            BHRefreshLayout refreshLayout = (BHRefreshLayout) findViewById(R.id.refreshlayout);
            if (refreshLayout != null) {
                RecyclerView.LayoutManager layoutManager = refreshLayout.getRecyclerView().getLayoutManager();
                layoutManager.removeAllViews();
            }
        } catch (Exception e) {
        }

        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
