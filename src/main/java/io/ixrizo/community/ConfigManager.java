/*
 * A lazily created singleton that fetches the app config on an RxJava io thread. apply copies the
 * config's parts into the common preferences, mostly as JSON strings, and swaps in the
 * never-follow uid list. It then caches the open-screen ad image and posts an UpdateEvent when
 * update data is present. Request errors are ignored, so a failed fetch leaves earlier stored
 * values in place. All of apply, including the blocking image download, runs on that io thread.
 */
package io.ixrizo.community;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSON;

import io.ixrizo.community.api.config.BaseService;
import io.ixrizo.community.event.UpdateEvent;
import io.ixrizo.community.json.config.ConfigJson;
import io.ixrizo.community.json.config.OpenAdJson;
import io.ixrizo.community.manager.PathManager;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.StringUtil;
import io.ixrizo.community.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The app config from /api/backstage/get_app_conf: stores the entries the screens read from the
 * common preferences, caches the open-screen ad image, and answers isHiderFaver.
 */
public class ConfigManager {

    /**
     * volatile makes the double-checked locking in instance() publish a fully built object.
     */
    private static volatile ConfigManager sInstance;

    /**
     * The list is only ever replaced as a whole, never changed in place; volatile makes the swap
     * in apply visible to readers on other threads.
     */
    private volatile List<String> mNeverFavorUids = new ArrayList<>();

    public static ConfigManager instance() {
        if (sInstance == null) {
            synchronized (ConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new ConfigManager();
                }
            }
        }
        return sInstance;
    }

    private ConfigManager() {
    }

    /**
     * A user whose follow button is never shown.
     */
    public boolean isHiderFaver(String uid) {
        return uid != null && mNeverFavorUids.contains(uid);
    }

    /**
     * Fetches the config and stores it; the ad image is downloaded on the same worker thread.
     */
    public void fetch() {
        // There is no observeOn, so onNext and apply run on the io thread.
        HttpEngine.getInstance().create(BaseService.class).config()
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ConfigJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Failures are dropped without notice; whatever was stored earlier stays.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ConfigJson config) {
                        apply(config);
                    }
                });
    }

    void apply(ConfigJson config) {
        // A config without the list keeps the previous one instead of clearing it.
        if (config.never_favor_uids != null) {
            mNeverFavorUids = config.never_favor_uids;
        }
        SharedPreferences.Editor editor = AppInstances.getCommonPreference().edit();
        // A null domain leaves both domain keys untouched, whereas each later putJson with a null
        // value stores null.
        if (config.domain != null) {
            putJson(editor, "key_domain_api", config.domain.api);
            putJson(editor, "key_domain_web", config.domain.web);
        }
        // putString with null acts as a remove in SharedPreferences, so a part missing from this
        // config clears its older stored value.
        putJson(editor, "key", config.activity);
        putJson(editor, "key_airdrop", config.mission);
        putJson(editor, "key_update_data", config.update);
        putJson(editor, "key_link_data", config.list);
        putJson(editor, "key_flash_share", config.flash_share_info);
        putJson(editor, "key_tag_share", config.tag_share_info);
        putJson(editor, "key_comment_share", config.comment_share_info);
        putJson(editor, "key_open_ad", config.open_ad);
        editor.putString("key_report_post", config.report_post_reasons)
                .putString("key_report_comment", config.report_comment_reasons)
                .putString("key_report_user", config.report_user_reasons)
                .putString("key_invite_url", config.invite_url)
                .putString("key_community", config.community_url)
                .putString("key_mini_id", config.pivot_mini_program_id)
                .putBoolean("key_geetest", config.geetest)
                .putBoolean("key_airdrop_geetest", config.mission_geetest)
                .putLong("key_rec_refresh_time", config.refreshTime)
                .putLong("key_flash_refresh_time", config.flash_flush_period)
                .apply();
        // The image is downloaded after the preferences are committed.
        if (config.open_ad != null) {
            cacheOpenAd(config.open_ad);
        }
        if (config.update != null) {
            // Posted from the io thread; each subscriber's thread mode decides where it is
            // handled.
            EventBus.getDefault().post(new UpdateEvent(config.update));
        }
    }

    private static void putJson(SharedPreferences.Editor editor, String key, Object value) {
        editor.putString(key, value == null ? null : JSON.toJSONString(value));
    }

    /**
     * Saves the ad image that SplashActivity will show on this screen, under the name it looks
     * for, and records its size.
     */
    private void cacheOpenAd(OpenAdJson ad) {
        String url = ad.img_short;
        // Screens taller than 16:9 get img_long: 2340 by 1080 gives about 2.17 and takes it, while
        // 1920 by 1080 equals 16/9, is not greater, and keeps img_short.
        if ((float) UIUtils.getScreenHeight() / UIUtils.getScreenWidth() > 16f / 9f) {
            url = ad.img_long;
        }
        // Without a dot there is no extension to copy into the file name.
        if (TextUtils.isEmpty(url) || url.lastIndexOf('.') < 0) {
            return;
        }
        // The name is the URL's MD5 in hex plus the part from its last dot, so the same URL always
        // maps to the same file.
        File file = new File(PathManager.instance().getSavePicDir() + StringUtil.toMD5Hex(url)
                + url.substring(url.lastIndexOf('.')));
        // The default of -1 never equals a real file length, so the first download always runs.
        if (file.exists() && file.length() == AppInstances.getCommonPreference().getLong("key_open_ad_size", -1)) {
            return;
        }
        Request request = new Request.Builder().url(url).build();
        // execute blocks, which works here only because apply runs on the io thread;
        // try-with-resources closes the response.
        try (Response response = HttpEngine.getInstance().getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, and the loop also stops on 0.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // The size is recorded only after a full copy, so a cut-off file fails the size check
            // on the next fetch.
            AppInstances.getCommonPreference().edit().putLong("key_open_ad_size", file.length()).apply();
        } catch (IOException | RuntimeException e) {
            // Any failure deletes the partial file, so the next fetch downloads it again.
            file.delete();
        }
    }
}
