/*
 * Shows one still image in a zoomable large-image view, loaded either from a name starting with
 * res or from a URI. onViewCreated configures zoom and scaling, starts the load, drives the round
 * progress bar from the view's progress callbacks, and passes the view's over-scroll state to the
 * root layout. A tap on the image or on the root closes the browser through the activity's back
 * handling. As in GifBrowseFragment, view creation and clicks go through analytics join points
 * built in the static initializer.
 */
package io.ixrizo.community.ui.mediabrowse;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.davemorrissey.labs.subscaleview.OnOverScrollListener;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.MediaBrowseLayout;
import io.ixrizo.community.widget.RoundProgressBar;
import io.ixrizo.community.widget.bigImage.BigImageView;
import io.ixrizo.community.widget.bigImage.ProgressIndicator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ImageBrowseFragment extends BaseFragment{

    @BindView(R.id.big_image)
    BigImageView big_image;
    @BindView(R.id.roundPBar)
    RoundProgressBar progressView;
    @BindView(R.id.root)
    MediaBrowseLayout root;

    public final static String INTENT_URL = "url";
    private String url;
    private boolean isOverScroll;

    /**
     * Stores the URL in the arguments bundle; onViewCreated depends on getArguments being
     * non-null, which only this factory guarantees.
     */
    public static ImageBrowseFragment newInstance(String url) {
        ImageBrowseFragment fragment = new ImageBrowseFragment();
        Bundle args = new Bundle();
        args.putString(INTENT_URL,url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // View creation runs through the analytics aspect, which calls onCreateViewBody
        try {
            // The state array order must match the casts in ImageBrowseOnCreateViewClosure.run.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(
                    new ImageBrowseOnCreateViewClosure(new Object[]{this, inflater, container, savedInstanceState, Factory.makeJP(onCreateViewJoinPoint, this, this, new Object[]{inflater, container, savedInstanceState})}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw ImageBrowseFragment.<RuntimeException>rethrow(throwable);
        }
    }

    static {
        // Assigns fields declared further down, which Java allows for plain assignments; it runs
        // once at class load.
        Factory factory = new Factory("ImageBrowseFragment.java", ImageBrowseFragment.class);
        onCreateViewJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.mediabrowse.ImageBrowseFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 51);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "io.ixrizo.community.ui.mediabrowse.ImageBrowseFragment", "android.view.View", "view", "", "void"), 110);
    }

    /**
     * Inflated with no parent, so the root element's layout parameters are not applied; the
     * closure calls this static method directly.
     */
    static final View onCreateViewBody(ImageBrowseFragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, JoinPoint joinPoint) {
        return inflater.inflate(R.layout.fragment_media_img, null);
    }

    /**
     * Declared without initializers; an initializer here would run after the static block above
     * and overwrite the join point it set.
     */
    private static JoinPoint.StaticPart onCreateViewJoinPoint;
    private static JoinPoint.StaticPart onClickJoinPoint;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        url = getArguments().getString(INTENT_URL);
        big_image.setInitScaleType(3);
        big_image.getImageView().setZoomEnabled(true);
        big_image.getImageView().setMinimumScaleType(1);
        big_image.setOptimizeDisplay(true);
        // A null or empty url skips loading, but the indicator and listeners below are still
        // installed.
        if(!TextUtils.isEmpty(url)){
            // The toast is only a warning; loading still goes ahead below.
            if(url.contains(".bmp")){
                ToastUtil.show("不支持查看此类型图片");
            }
            if(url.startsWith("res")){
                big_image.showResImage(url);
            }else{
                big_image.showImage(Uri.parse(url));
            }
        }

        // getView supplies no indicator view of its own; the callbacks drive the fragment's round
        // bar instead.
        big_image.setProgressIndicator(new ProgressIndicator() {
            @Override
            public View getView(BigImageView parent) {
                return null;
            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(10);
            }

            @Override
            public void onProgress(int progress) {
                progressView.setProgress(progress);
                // Values under 10 are raised to 10 to match onStart, so 4 shows 10 and 37 shows
                // 37.
                if(progress<10){
                    progressView.setProgress(10);
                }
            }

            @Override
            public void onFinish() {
                progressView.setVisibility(View.GONE);
            }
        });

        // A tap on the image also closes the browser; isAdded keeps getActivity from being used
        // after the fragment is detached.
        big_image.setOnClickListener(new View.OnClickListener() {
            // Each listener instance builds its own join point when it is created.
            private final JoinPoint.StaticPart onClickJoinPoint = initJoinPoint();

            @Override
            public void onClick(View v) {
                JoinPoint makeJP = Factory.makeJP(onClickJoinPoint, this, this, v);
                try {
                    if (isAdded()) {
                        getActivity().onBackPressed();
                    }
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(makeJP);
                }
            }

            // Join point of this listener's onClick for the analytics aspect
            private JoinPoint.StaticPart initJoinPoint() {
                Factory factory = new Factory("ImageBrowseFragment.java", getClass());
                return factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "io.ixrizo.community.ui.mediabrowse.ImageBrowseFragment$2", "android.view.View", "v", "", "void"), 96);
            }
        });
        // Passes every over-scroll change from the image view straight to the root layout.
        big_image.setOnOverScrollListener(new OnOverScrollListener() {
            @Override
            public void onOverScroll(boolean overScroll) {
                root.setOverScroll(overScroll);
            }
        });
    }

    /**
     * A tap on the root closes the browser; the analytics call in finally runs even if
     * onBackPressed throws.
     */
    @OnClick({R.id.root})
    public void onClick(View view) {
        JoinPoint makeJP = Factory.makeJP(onClickJoinPoint, this, this, view);
        try {
            getActivity().onBackPressed();
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(makeJP);
        }
    }

    /**
     * Rethrows any Throwable unwrapped, checked ones included; it never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
