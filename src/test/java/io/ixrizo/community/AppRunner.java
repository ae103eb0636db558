package io.ixrizo.community;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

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
    private static Activity follow(Activity activity) throws Exception {
        show(activity);
        Intent next;
        while ((next = Screens.nextStarted()) != null && next.getComponent() != null) {
            activity = Screens.start(next);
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
