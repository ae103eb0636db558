package io.ixrizo.community;

import com.facebook.soloader.SoLoader;

/**
 * The Application Robolectric creates (robolectric.properties): the app's own AppController, with
 * SoLoader in test mode, since Robolectric has no native libraries for Fresco.
 */
public class TestApp extends AppController {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
