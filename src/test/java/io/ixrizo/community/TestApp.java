package io.ixrizo.community;

import com.facebook.soloader.SoLoader;
import com.qiniu.android.common.AutoZone;

import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.server.StandInServer;
import io.ixrizo.community.utils.AppInstances;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * The Application Robolectric creates (robolectric.properties): the app's own AppController, with
 * SoLoader in test mode, since Robolectric has no native libraries for Fresco, and the app's API
 * and web domain settings pointed at the stand-in server running in this JVM, as is the Qiniu SDK's
 * zone query (https://uc.qbox.me), so image uploads reach the stand-in too. Each test is a new
 * start of the app: the static fields that hold the stored account, config, preferences and the
 * event bus (with the last test's screens on it) are dropped.
 */
public class TestApp extends AppController {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        forget(AppInstances.class, "commonPreference");
        forget(AccountManager.class, "sInstance");
        forget(ConfigManager.class, "sInstance");
        forget(EventBus.class, "defaultInstance");
        String domain = "[\"" + StandInServer.start().host() + "\"]";
        try {
            Field uc = AutoZone.class.getDeclaredField("ucServer");
            uc.setAccessible(true);
            uc.set(AutoZone.autoZone, "https://" + StandInServer.start().host());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppInstances.getCommonPreference().edit()
                .putString("key_domain_api", domain)
                .putString("key_domain_web", domain)
                .commit();
        super.onCreate();
    }

    private static void forget(Class<?> singleton, String field) {
        try {
            Field instance = singleton.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
