package io.ixrizo.community.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.ixrizo.community.AppController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether the app is in the foreground from its activities' lifecycle and tells listeners
 * when it comes to the foreground or goes to the background. The app counts as gone to the
 * background when no activity has resumed within CHECK_DELAY of the last pause, so moving from
 * one screen to the next does not count.
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    /** Notified on the main thread. */
    public interface Listener {

        void onBecameForeground();

        void onBecameBackground();
    }

    private static final long CHECK_DELAY = 600;

    private static ForegroundCallbacks sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private boolean foreground;
    private boolean paused;
    private Runnable check;

    /**
     * Registers the one instance with the Application; called from Application.onCreate, before
     * any activity, so the app starts out as background.
     */
    public static synchronized ForegroundCallbacks init(Application application) {
        if (sInstance == null) {
            sInstance = new ForegroundCallbacks(false);
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    /**
     * The one instance. Without init, the first call registers it; it is then called from a
     * screen that is showing, so the app starts out as foreground.
     */
    public static synchronized ForegroundCallbacks get() {
        if (sInstance == null) {
            sInstance = new ForegroundCallbacks(true);
            Context app = AppController.getAppContext().getApplicationContext();
            if (app instanceof Application) {
                ((Application) app).registerActivityLifecycleCallbacks(sInstance);
            }
        }
        return sInstance;
    }

    private ForegroundCallbacks(boolean foreground) {
        this.foreground = foreground;
        this.paused = !foreground;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;
        if (check != null) {
            handler.removeCallbacks(check);
            check = null;
        }
        if (wasBackground) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if (check != null) {
            handler.removeCallbacks(check);
        }
        check = new Runnable() {
            @Override
            public void run() {
                check = null;
                if (foreground && paused) {
                    foreground = false;
                    for (Listener listener : listeners) {
                        listener.onBecameBackground();
                    }
                }
            }
        };
        handler.postDelayed(check, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
