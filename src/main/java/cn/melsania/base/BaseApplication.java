package cn.melsania.base;

import android.app.Application;
import android.content.Context;

/**
 * Application base of the app: keeps the application context for code that has no other context
 * at hand ({@link #getAppContext()}).
 */
public class BaseApplication extends Application {

    private static Context sAppContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The Application itself is the application context, and usable from here on (content
        // providers are created before onCreate).
        sAppContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = this;
    }

    /** The running application's context; null only before the Application is attached. */
    public static Context getAppContext() {
        return sAppContext;
    }
}
