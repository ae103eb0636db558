/*
 * Runs once at process start: it stores itself for getInstance, initializes foreground tracking,
 * skins and HTTP DNS, then builds one OkHttpClient that the three HTTP engines and Fresco share.
 * Download, push and config setup come after that. ConfigManager.fetch calls
 * HttpEngine.getInstance, so it has to come after HttpEngine.initialize.
 */
package io.ixrizo.community;

import cn.galbelor.appbase.network.HttpCommonEngine;
import cn.galbelor.appbase.network.HttpEngine;
import cn.galbelor.appbase.network.UploadEngine;
import cn.jpush.android.api.JPushInterface;
import cn.melsania.base.BaseApplication;

import io.ixrizo.community.api.ServerHelper;
import io.ixrizo.community.common.fresco.FrescoHelper;
import io.ixrizo.community.common.uudid.UUDidHelper;
import io.ixrizo.community.network.HttpDnsUtil;
import io.ixrizo.community.network.HttpRequestFilter;
import io.ixrizo.community.network.OkHttpDns;
import io.ixrizo.community.network.RequestErrorHandler;
import io.ixrizo.community.network.filedownload.FileDownloadManager;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.ForegroundCallbacks;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;

import io.ixrizo.community.network.interceptor.ConnectInterceptor;

import skin.support.SkinCompatManager;

/**
 * The app's Application: sets up networking on ServerHelper's API address, images, downloads,
 * skin, push and the remote config, and keeps the device id and the market coin unit.
 */
public class AppController extends BaseApplication {

    /**
     * Charset of the data files cached on disk.
     */
    public static final Charset kDataCacheCharsetUTF8 = Charset.forName("UTF-8");

    private static final String kMarketCoinUnit = "key_market_coin_unit";

    /**
     * Set in onCreate; getInstance returns null before the Application's onCreate has run.
     */
    private static AppController sInstance;

    public static AppController getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ForegroundCallbacks.init(this);
        SkinCompatManager.init(this);
        HttpDnsUtil.getInstance().init(this);

        // Allows 15 s to connect and 30 s to read; the OkHttpDns resolver and ConnectInterceptor
        // apply to every engine built on this client.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .dns(OkHttpDns.getInstance(this))
                .addInterceptor(ConnectInterceptor.instance())
                .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .build();
        // An empty suffix gives ServerHelper's bare API base URL, which all three engines share.
        String baseUrl = ServerHelper.getUrlWithSuffix("");
        HttpRequestFilter filter = new HttpRequestFilter();
        RequestErrorHandler errorHandler = new RequestErrorHandler();
        HttpEngine.initialize(baseUrl, client, filter, errorHandler);
        HttpCommonEngine.initialize(baseUrl, client, filter, errorHandler);
        // newBuilder keeps the shared settings and interceptor but allows 60 s to write the upload
        // body.
        UploadEngine.initialize(baseUrl, client.newBuilder().writeTimeout(60, TimeUnit.SECONDS).build(), filter, errorHandler);

        FrescoHelper.initFresco(this, client);
        FileDownloadManager.init(this);
        JPushInterface.init(this);
        ConfigManager.instance().fetch();
    }

    public String deviceID() {
        return UUDidHelper.getUUDid(this);
    }

    /**
     * "CNY" unless the user chose "USD" in the settings.
     */
    public String getMarketCoinUnit() {
        // Reads the key that setMarketCoinUnit writes; with nothing stored yet the answer is
        // "CNY".
        return AppInstances.getCommonPreference().getString(kMarketCoinUnit, "CNY");
    }

    public void setMarketCoinUnit(String unit) {
        // The value is stored as given without any check, and apply writes it to disk in the
        // background.
        AppInstances.getCommonPreference().edit().putString(kMarketCoinUnit, unit).apply();
    }
}
