package io.ixrizo.community;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a person would: the stand-in server runs in this JVM (TestApp), Robolectric
 * creates the Application from the manifest and launches the launcher activity; each screen the app
 * opens is followed, its view tree printed and a PNG saved under target/screens/. Not a *Test, so
 * `mvn test` skips it. See the README for the options.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    private final Deque<Activity> screens = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        Context app = RuntimeEnvironment.getApplication();
        Screens.allowPermissions();
        Intent intent;
        String wanted = System.getProperty("activity", "");
        if (wanted.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            String cls = wanted.startsWith(".") ? app.getPackageName() + wanted : wanted;
            intent = new Intent().setComponent(new ComponentName(app.getPackageName(), cls));
        }
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        Activity activity = follow(Screens.start(intent));
        String clicks = System.getProperty("click", "");
        for (String id : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            if (id.trim().equals("back")) {
                System.out.println("> back");
                activity.onBackPressed();
                Screens.settle();
                if (activity.isFinishing() && screens.size() > 1) {
                    screens.pop();
                    activity = screens.peek();
                }
                activity = follow(activity);
                continue;
            }
            int resId = app.getResources().getIdentifier(id.trim(), "id", app.getPackageName());
            View v = resId == 0 ? null : activity.findViewById(resId);
            if (v == null) {
                throw new IllegalArgumentException("no view with id " + id + " on screen");
            }
            System.out.println("> click " + id);
            v.performClick();
            Screens.settle();
            activity = follow(activity);
        }
    }

    /**
     * Shows this screen, then each screen it opens in turn; returns the last one.
     */
    private Activity follow(Activity activity) throws Exception {
        if (screens.peek() != activity) {
            screens.push(activity);
        }
        show(activity);
        Intent next;
        while ((next = Screens.nextStarted()) != null && next.getComponent() != null) {
            activity = Screens.start(next);
            screens.push(activity);
            show(activity);
        }
        return activity;
    }

    private static void show(Activity activity) throws Exception {
        File png = Screens.savePng(activity, activity.getClass().getSimpleName());
        System.out.println("== " + activity.getClass().getName() + "  (screenshot: " + png.getAbsolutePath() + ")");
        System.out.print(Screens.dump(activity.getWindow().getDecorView()));
    }
}
