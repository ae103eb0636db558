/*
 * Shows the landscape version of a tag market view. TagMarketView inserts it into the activity's
 * content frame under the id view_market. setTag shows the tag name and installs a global-layout
 * listener that calls refreshCache whenever the right edge of the visible window frame changes.
 * The listener is registered again on attach and removed on detach. setOrientation takes the view
 * out again, switches the requested orientation unless isLandscapeOut is set, refreshes the
 * portrait TagMarketView and restores the normal window UI. tagDetail fetches a tag and applies it
 * only when it passes three checks.
 */
package io.ixrizo.community.widget.chart;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;

import com.android.support.statusbar.StatusBarCompat;

import io.ixrizo.community.R;
import io.ixrizo.community.api.tag.TagApi;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.tagdetail.TagDetailDataJson;
import io.ixrizo.community.json.tagdetail.TagDetailJson;
import io.ixrizo.community.utils.ToastUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class TagMarketLandscapeView extends BaseTagMarketView {

    @BindView(R.id.tv_name)
    TextView tv_name;

    /**
     * This colour is read once at construction and applied to the status bar when leaving
     * landscape in setOrientation.
     */
    public int statusBarColor = this.getResources().getColor(R.color.CC_11);
    /**
     * When true, setOrientation only removes the view; it leaves the requested orientation and the
     * window flags unchanged.
     */
    public boolean isLandscapeOut = false;
    private TagApi tagApi = new TagApi();


    /**
     * This stores the right edge of the visible frame, not the bottom. It starts at 0, so the
     * first layout with a non-zero right edge triggers a refresh.
     */
    int lastBottom;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public TagMarketLandscapeView(@NonNull Context context) {
        super(context);
    }

    public TagMarketLandscapeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TagMarketLandscapeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_tag_market_landscape, this);
    }

    @Override
    public void setTitleVisible() {
    }

    @Override
    public void setTag(BaseTagJson json) {
        super.setTag(json);
        // This is set after super.setTag, so the view ends up flagged as landscape whatever the
        // base class sets.
        isOrientationPortrait = false;
        tv_name.setText(mTag.name);
        // The listener is created on the first setTag only, and later calls reuse it.
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final Rect r = new Rect();
                    getWindowVisibleDisplayFrame(r);
                    // The right edge moves when the visible width changes, for example after
                    // rotation, and only such a change refreshes the cache.
                    if (lastBottom != r.right){
                        refreshCache();
                    }
                    lastBottom = r.right;
                }
            };
        }
        registerLayoutListener();
    }

    private void registerLayoutListener() {
        ViewTreeObserver observer = getViewTreeObserver();
        // Removing before adding keeps a repeated call from registering the same listener twice on
        // this observer.
        observer.removeGlobalOnLayoutListener(layoutListener);
        observer.addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view tree observer can differ after a re-attach, so the listener is added again once
        // one exists.
        if (layoutListener != null) registerLayoutListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (layoutListener != null) getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    /**
     * This view keeps no refresh-time label, so time ticks are ignored.
     */
    @Override
    public void onTime() {

    }

    @Override
    public void setOrientation(View v) {
        try {
            Activity activity = getActivity();
            if (null != activity) {
                ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);

                // This removes the view carrying R.id.view_market, which is the id TagMarketView
                // gives this landscape view, so the view removes itself.
                viewGroup.removeView(viewGroup.findViewById(R.id.view_market));
                if (!isLandscapeOut) {
                    // The current configuration is flipped: portrait asks for landscape and
                    // anything else asks for portrait.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
                // The portrait view is found in the same content frame and refreshed only if it is
                // present.
                TagMarketView tagMarketView = (TagMarketView) viewGroup.findViewById(R.id.tagMarketView);
                if (tagMarketView != null) tagMarketView.refreshCache();
                if (!isLandscapeOut) {
                    // This undoes the fullscreen flag that TagMarketView sets when entering
                    // landscape.
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                StatusBarCompat.setStatusBarColor(activity, statusBarColor);
            }
        }catch (IllegalStateException e){
            ToastUtil.showLENGTH_SHORT("旋转屏幕出现异常，稍后再试");
        }
    }

    public void tagDetail(String tid) {
        // Results are delivered on the main thread, so onNext and onError can touch views.
        tagApi.tagDetail(tid, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TagDetailDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(TagDetailDataJson tagDetailDataJson) {
                        TagDetailJson tag = tagDetailDataJson.tag;
                        // The tag is applied only when it has a quote and price ticks and its
                        // ttype is 2; any other response is silently dropped.
                        if (tag.quote == null) return;
                        if (tag.price_ticks == null) return;
                        if (tag.ttype != 2) return;
                        setTag(tag);
                        // mPid is passed back unchanged, so the base class's setPid runs again for
                        // the newly applied tag.
                        setPid(mPid);
                    }
                });
    }
}
