/*
 * Uploads a list of local files to Qiniu storage one at a time on a background thread. getKeys
 * first builds one storage key per file into keyArrar, and the keys are sent to the server, whose
 * reply fills tokenList with upload tokens. Each file is then put with the key and token at its
 * own index. The worker thread waits on mLock until that put completes before starting the next
 * file. A failed put or cancel() stops the loop, and success is reported with the key array only
 * when no put failed.
 */
package io.ixrizo.community.upload;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.galbelor.appbase.network.UploadEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.zhihu.matisse.ResultItem;

import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.upload.UploadService;
import io.ixrizo.community.json.upload.UploadTokenJson;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.StringUtil;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

import rx.Subscriber;

/**
 * 上传多个文件
 */
public class Uploader {
    private String bucket = "ixrizo";
    private UploadManager uploadManager;

    private Logger logger = Logger.getLogger("upload");

    /**
     * Written by cancel() or by a completion handler on another thread and read by the worker
     * loop, hence volatile.
     */
    private volatile boolean isCancelled = false;
    /**
     * Monitor shared by the worker loop and each put's completion handler to hand over the done
     * flag.
     */
    private Object mLock = new Object();
    private Handler mHandler;

    private List<String> tokenList;
    /**
     * Filled by getKeys before the token request and read afterwards on the worker and main
     * threads. Index i matches the i-th item and the i-th token.
     */
    private volatile JSONArray keyArrar;

    public Uploader() {
        // Both timeouts are in seconds, and AutoZone lets the SDK pick the upload region.
        Configuration config = new Configuration.Builder()
                .connectTimeout(15)
                .useHttps(true)                 // 是否使用https上传域名
                .responseTimeout(60)            // 服务器响应超时时间. 单位：秒
                .zone(AutoZone.autoZone)
                .build();
        uploadManager = new UploadManager(config);
    }

    /**
     * The work runs on a background pool thread, and both finish callbacks are posted to the main
     * thread. Any list of ResultItems is taken, LocalMedia lists included.
     */
    public void upload(List<? extends ResultItem> list, IndexProgressCallback progressCallback, UploadFinishCallback uploadFinishCallback){
        // Created on each call so the finish callbacks run on the main thread whatever thread
        // called upload.
        mHandler = new Handler(Looper.getMainLooper());
        Runnable uploadTask = new Runnable() {
            @Override
            public void run() {
                //先获取token
                JSONObject params = getKeys(list);
                UploadService uploadService = UploadEngine.getInstance().create(UploadService.class);

                //该请求在子线程里运行，不阻塞UI
                uploadService.uploadTokens(params).subscribe(new Subscriber<UploadTokenJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(uploadFinishCallback != null){
                                    uploadFinishCallback.onUploadFailed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(UploadTokenJson uploadTokenJson) {
                        // The checks below read tokenList as soon as subscribe returns, so they
                        // see only a value set here by that time.
                        tokenList = uploadTokenJson.tokens;
                    }
                });

                //检查是否成功获取到token
                if(null == tokenList || tokenList.isEmpty() || null == keyArrar || keyArrar.size() == 0){
                    return;
                }
                // One token per key is required because both lists are indexed by item position.
                // For example, three files with two tokens fail before any put.
                if(tokenList != null && tokenList.size() != keyArrar.size()){
                    //服务器生成的上传token和key size不匹配
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(uploadFinishCallback != null){
                                uploadFinishCallback.onUploadFailed();
                            }
                        }
                    });
                    return;
                }
                for(int i = 0;i<list.size();i++){
                    // Checked only before each file starts, so after a cancel or failure the
                    // current put finishes and the remaining files are skipped.
                    if(isCancelled){
                        break;
                    }
                    final ResultItem item = list.get(i);
                    // A one-element array so that the completion handler, an inner class, can set
                    // the flag that the wait below reads.
                    final boolean[] done = {false};
                    uploadManager.put(item.path, keyArrar.getString(i), tokenList.get(i), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                            if (!info.isOK()) {
                                // Marks the run as failed, so the loop stops and the success
                                // callback below is never posted.
                                isCancelled = true;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(uploadFinishCallback != null){
                                            uploadFinishCallback.onUploadFailed();
                                        }
                                    }
                                });
                            }
                            // Setting the flag and notifying under the lock, together with the
                            // while loop below, means a completion that lands before the wait
                            // begins is not missed.
                            synchronized (mLock){
                                done[0] = true;
                                mLock.notify();
                            }
                        }
                    }, new UploadOptions(null, null, false, new UpProgressHandler() {
                        @Override
                        public void progress(String key, double percent) {
                            Log.i("upload", "percent---" + Thread.currentThread());
                        }
                    }, new UpCancellationSignal() {
                        @Override
                        public boolean isCancelled() {
                            return false;
                        }
                    }));

                    synchronized (mLock){
                        try {
                            while (!done[0]) {
                                mLock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Also false after cancel(), in which case neither callback is posted.
                if(!isCancelled){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(uploadFinishCallback != null){
                                uploadFinishCallback.onUploadSuccess(keyArrar);
                            }
                        }
                    });
                }
            }
        };
        AppInstances.getPoolExecutor().forBackgroundTasks().execute(uploadTask);
    }

    public void cancel() {
        isCancelled = true;
    }

    private JSONObject getKeys(List<? extends ResultItem> items){
        JSONObject obj = new JSONObject();
        keyArrar = new JSONArray();
        for(ResultItem item : items){
            String fileName = item.path;
            // The name is the MD5 hex of the current epoch second followed by the file name. For
            // example, photo.jpg at second t hashes the text t followed by photo.jpg.
            String encodeName = StringUtil.toMD5Hex(System.currentTimeMillis()/1000 + new File(fileName).getName());
            // Keys take the form public/<user id>/<hash>.<extension>, one per item in list order.
            String key =  "public/" + AccountManager.getInstance().getAccount().getUserId() + "/" + encodeName + "." + UploadUtil.getExtension(item);
            keyArrar.add(key);
        }
        obj.put("keys", keyArrar);
        return obj;
    }
}
