package io.ixrizo.community;

import com.facebook.soloader.SoLoader;

import io.ixrizo.community.server.StandInServer;
import io.ixrizo.community.utils.AppInstances;

/**
 * The Application Robolectric creates (robolectric.properties): the app's own AppController, with
 * SoLoader in test mode, since Robolectric has no native libraries for Fresco, and the app's API
 * and web domain settings pointed at the stand-in server running in this JVM.
 */
public class TestApp extends AppController {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        String domain = "[\"" + StandInServer.start().host() + "\"]";
        AppInstances.getCommonPreference().edit()
                .putString("key_domain_api", domain)
                .putString("key_domain_web", domain)
                .commit();
        super.onCreate();
    }
}
