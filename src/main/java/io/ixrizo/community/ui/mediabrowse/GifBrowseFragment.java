/*
 * Shows one animated image full screen, either from a local cache file or, when none exists, by
 * downloading it first. onViewCreated asks isLocal for the cache path. A hit goes straight to a
 * Fresco controller with autoplay. A miss calls download, which streams the body to that same path
 * on an IO thread and posts Progress events to the main thread. Those events drive the round
 * progress bar and, on type 3, load the finished file exactly as a cache hit would. View creation
 * and root clicks pass through analytics join points that the static initializer prepares.
 */
package io.ixrizo.community.ui.mediabrowse;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.manager.PathManager;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.utils.StringUtil;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.MediaBrowseLayout;
import io.ixrizo.community.widget.RoundProgressBar;
import io.ixrizo.community.widget.WebImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GifBrowseFragment extends BaseFragment{
    @BindView(R.id.wiv)
    WebImageView wiv;
    @BindView(R.id.roundPBar)
    RoundProgressBar progressView;
    @BindView(R.id.root)
    MediaBrowseLayout root;
    /**
     * Argument key shared by newInstance and onViewCreated; the stored string is both the download
     * source and the input to the cache file name.
     */
    public final static String INTENT_URL = "url";
    private String url;

    /**
     * Keeps the URL in the arguments bundle so it survives fragment re-creation; onViewCreated
     * reads it back through getArguments, which is null if the fragment was built with the plain
     * constructor instead.
     */
    public static GifBrowseFragment newInstance(String url) {
        GifBrowseFragment fragment = new GifBrowseFragment();
        Bundle args = new Bundle();
        args.putString(INTENT_URL, url);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // View creation runs through the analytics aspect, which calls onCreateViewBody
        try {
            // The state array order (fragment, inflater, container, bundle, join point) must match
            // the casts in GifBrowseOnCreateViewClosure.run.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(
                    new GifBrowseOnCreateViewClosure(new Object[]{this, inflater, container, savedInstanceState, Factory.makeJP(onCreateViewJoinPoint, this, this, new Object[]{inflater, container, savedInstanceState})}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any Throwable from the aspect, checked ones included, leaves through rethrow without
            // being wrapped.
            throw GifBrowseFragment.<RuntimeException>rethrow(throwable);
        }
    }

    /**
     * Explicit null initializers run in textual order, so these must stay above the static block
     * that fills them; placed below it, they would reset both join points to null.
     */
    private static JoinPoint.StaticPart onCreateViewJoinPoint = null;
    private static JoinPoint.StaticPart onClickJoinPoint = null;

    /**
     * Builds the static join-point descriptions handed to the aspect; it runs once at class load,
     * before any onCreateView or onClick can read them.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("GifBrowseFragment.java", GifBrowseFragment.class);
        onCreateViewJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.mediabrowse.GifBrowseFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 73);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "io.ixrizo.community.ui.mediabrowse.GifBrowseFragment", "android.view.View", "view", "", "void"), 214);
    }

    static {
        initJoinPoints();
    }

    /**
     * Inflates with no parent, so layout parameters on the layout's root element are not applied.
     * The method must stay static with this exact signature because the closure calls it directly.
     */
    static final View onCreateViewBody(GifBrowseFragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, JoinPoint joinPoint) {
        return inflater.inflate(R.layout.fragment_media_gif, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        url = getArguments().getString(INTENT_URL);
        // isLocal returns a path only for a cache file that already exists, so null or empty here
        // means the image must be downloaded.
        String isLocal = isLocal(url);
        if (TextUtils.isEmpty(isLocal)) {
            download();
        } else {
            String uri = "file://" + isLocal;
            DraweeController mDraweeController = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(uri)).setAutoPlayAnimations(true).build();
            // FIT_CENTER inside a centred MATCH_PARENT frame keeps the whole animation visible at
            // any aspect ratio; the download path repeats this setup in case 3.
            wiv.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams lp =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            wiv.setLayoutParams(lp);
            wiv.setController(mDraweeController);
        }
        // Over-scroll is always on for GIFs, whereas ImageBrowseFragment makes it follow the
        // zoomable view's state.
        root.setOverScroll(true);
    }
    /**
     * Assigned inside download's subscribe callback on the IO thread, a new client for each
     * download.
     */
    private OkHttpClient okHttpClient;


    /**
     * Fetches url into the cache path on Schedulers.io and reports progress back to the main
     * thread as Progress events of types 1, 2 and 3.
     */
    private void download() {
        // Shows 10 before any byte arrives; the type 1 event later sets the bar's max to the body
        // length.
        progressView.setProgress(10);
        // Must match the formula in isLocal, or a finished download would never be found as a
        // cache hit: picUrlDir plus the first 16 hex characters of the MD5 of the full url, any !
        // suffix included.
        final String path = PathManager.instance().picUrlDir() + StringUtil.toMD5Hex(url).substring(0, 16);
        // The callback only emits onNext and onError; success is signalled by a type 3 event
        // rather than by completion.
        Observable.unsafeCreate(new Observable.OnSubscribe<Progress>() {
            @Override
            public void call(Subscriber<? super Progress> observer) {
                File targetPath = new File(path);
                Response response = null;
                // Everything from the first ! onward is dropped from the request, so a.gif!w300
                // fetches a.gif, while the cache name still hashes the whole string.
                int cut = url.indexOf("!");
                String url1 = cut < 0 ? url : url.substring(0, cut);
                Request request = new Request.Builder().url(url1).build();
                okHttpClient = new OkHttpClient();
                try {
                    // execute blocks, which is acceptable here because subscribeOn runs this
                    // callback on the IO scheduler.
                    response = okHttpClient.newCall(request).execute();
                    // On an HTTP error status the subscriber gets onError, and the same
                    // isSuccessful test then skips the write block, so nothing is written.
                    if(!response.isSuccessful()){
                        observer.onError(new Exception());
                    }
                    if (response != null && response.isSuccessful()) {
                        // OkHttp reports -1 when the length is unknown; the int casts below also
                        // wrap for bodies larger than Integer.MAX_VALUE bytes.
                        long total = response.body().contentLength();
                        // Opened in append mode, so bytes are added after whatever the file
                        // already holds.
                        FileOutputStream outStream = new FileOutputStream(targetPath, true);
                        try {
                            final InputStream inStream = response.body().byteStream();

                            long length = 0;
                            int byteRead;
                            byte[] buffer = new byte[BUF_SIZE];

                            long tempTime = 0;
                            // A new Progress instance is made for every event, because the consumer
                            // reads it later on the main thread.
                            Progress progress = new Progress();
                            // Sent before the first read, so the bar is shown and its max is set
                            // before any progress value arrives.
                            progress.type = 1;
                            progress.total = (int) total;
                            observer.onNext(progress);
                            while (-1 != (byteRead = inStream.read(buffer))) {
                                outStream.write(buffer, 0, byteRead);
                                length += byteRead;

                                // 按200ms回调
                                long curTime = System.currentTimeMillis();
                                // tempTime starts at 0, so the first chunk always reports. After
                                // that, a type 2 event goes out only when more than 200 ms have
                                // passed since the last one, so the final chunk may go unreported;
                                // type 3 hides the bar anyway.
                                if (curTime > tempTime + 200) {
                                    tempTime = curTime;
                                    progress = new Progress();
                                    progress.type = 2;
                                    progress.total = (int) total;
                                    progress.length = (int) length;
                                    observer.onNext(progress);
                                }
                            }
                            // Forces the written bytes to storage before the type 3 event lets
                            // Fresco open the file.
                            outStream.getFD().sync();
                            inStream.close();
                        } finally {
                            outStream.close();
                        }
                        // Reached only after a complete copy; an IOException anywhere above jumps
                        // to the catch instead.
                        Progress done = new Progress();
                        done.type = 3;
                        observer.onNext(done);
                    }

                } catch (IOException e) {
                    // After an IOException the subscriber receives onError.
                    e.printStackTrace();
                    observer.onError(e);
                } finally {
                    // Releases the connection whether the copy succeeded, threw, or the status was
                    // an error.
                    if (response != null) {
                        response.close();
                    }
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Progress>() {
            // Nothing to do here; success arrives as a type 3 onNext.
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Hides the bar and shows a short failure toast; the image view stays empty.
                progressView.setVisibility(View.GONE);
                ToastUtil.showLENGTH_SHORT("图片下载失败");
            }



            @Override
            public void onNext(Progress progress) {

                switch (progress.type) {
                    case 1:
                        progressView.setVisibility(View.VISIBLE);
                        progressView.setMax(progress.total);
                        break;
                    case 2:
                        // Below 10% the bar is held at a tenth of total, matching the 10 shown at
                        // start. With total 50000 and length 3000, the ratio is 0.06, so 5000 is
                        // shown; at length 20000 it shows 20000. With total -1 the ratio is
                        // negative and the bar gets (int)(-0.1) = 0.
                        float percentage = (float) progress.length / (float) progress.total;
                        if (percentage < 0.1) {
                            progressView.setProgress((int) (0.1 * progress.total));
                            break;
                        }
                        progressView.setProgress(progress.length);
                        break;
                    case 3:
                        // Loads the finished file with the same settings as a cache hit.
                        progressView.setVisibility(View.GONE);
                        String uri = "file://" + path;
                        DraweeController mDraweeController = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(uri)).setAutoPlayAnimations(true).build();
                        wiv.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                        FrameLayout.LayoutParams lp =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
                        lp.gravity = Gravity.CENTER;
                        wiv.setLayoutParams(lp);
                        wiv.setController(mDraweeController);
                        break;
                }

            }
        });

    }

    /**
     * Returns the cache path for url only when that file exists, otherwise null; each call hashes
     * url with MD5 and checks the file system.
     */
    public String isLocal(String url) {
        String path = PathManager.instance().picUrlDir() + StringUtil.toMD5Hex(url).substring(0, 16);
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            path = null;
        }
        return path;
    }

    /**
     * Any tap on the root closes the browser through the activity's back handling; the analytics
     * call sits in finally, so it runs even if onBackPressed throws.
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
     * The cast to T is erased, so any Throwable, checked or not, is thrown as it is; the
     * RuntimeException return type only lets callers write throw rethrow(t), and the method never
     * returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Size of the copy buffer, 16 KiB per read call.
     */
    protected static final int BUF_SIZE = 16384;
    /**
     * Event passed from the IO thread to the main thread; total is read for types 1 and 2, and
     * length only for type 2.
     */
    public static class Progress {
        // 1 = started, 2 = in progress, 3 = finished
        int type;
        int length;
        int total;
    }
}
