package skin.support;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for skin-support 3.x (com.ximsfei:skin-support): keeps the current skin. This app
 * never loads another skin, so the skin is the default one (name ""), which is the light mode.
 */
public class SkinCompatManager {

    /** Name of the skin that isNightMode() reports as night. */
    public static final String SKIN_NAME_NIGHT = "night";

    private static volatile SkinCompatManager sInstance;

    private Context mAppContext;
    private String mCurSkinName = "";

    private SkinCompatManager() {
    }

    /** Binds the manager to the application (optional: otherwise the current application is used). */
    public static SkinCompatManager init(Context context) {
        SkinCompatManager manager = getInstance();
        manager.mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return manager;
    }

    public static SkinCompatManager getInstance() {
        if (sInstance == null) {
            synchronized (SkinCompatManager.class) {
                if (sInstance == null) {
                    sInstance = new SkinCompatManager();
                }
            }
        }
        return sInstance;
    }

    /** The context whose resources the skin reads; null before any application exists. */
    public Context getContext() {
        if (mAppContext != null) {
            return mAppContext;
        }
        try {
            // The running application, as android.app.ActivityThread knows it.
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Application) app;
        } catch (Exception e) {
            return null;
        }
    }

    /** The current skin's name; "" for the default skin. */
    public String getCurSkinName() {
        return mCurSkinName;
    }

    public boolean isNightMode() {
        return SKIN_NAME_NIGHT.equalsIgnoreCase(mCurSkinName);
    }

    public boolean isLightMode() {
        return !isNightMode();
    }
}
