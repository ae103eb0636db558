package io.ixrizo.community.ui.my;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import io.ixrizo.community.R;
import io.ixrizo.community.Screens;
import io.ixrizo.community.server.StandInServer;
import io.ixrizo.community.server.Store;
import io.ixrizo.community.ui.MainActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.ToastEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * For the account and Me tests: what the app posts on EventBus while a test runs (its toasts are
 * ToastEvents), and the steps they repeat: a screen to call open(context, ...) from, the main
 * screen on a tab, typing, clicking and reading views, confirming a dialog.
 */
public final class Steps {

    private final List<Object> events = new CopyOnWriteArrayList<>();
    final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    public Steps() {
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void on(Object event) {
        events.add(event);
    }

    public void close() {
        EventBus.getDefault().unregister(this);
    }

    boolean posted(Class<?> type) {
        return events.stream().anyMatch(type::isInstance);
    }

    List<String> toasts() {
        return events.stream().filter(e -> e instanceof ToastEvent).map(e -> ((ToastEvent) e).message)
                .collect(Collectors.toList());
    }

    /** The main screen with a tab (tag "home", "me", ...) chosen; the tab's view. */
    View tab(int tabId, String tag) {
        AppInstances.getCommonPreference().edit().putBoolean("key_is_guide_follow", true).commit();
        MainActivity.open(host);
        MainActivity main = (MainActivity) Screens.start(Screens.nextStarted());
        click(main, tabId);
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Starts the screen the app asked for last, which must be the given one. */
    static Activity next(Class<? extends Activity> screen) {
        Intent intent = Screens.nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Screens.start(intent);
    }

    static Store store() {
        return StandInServer.start().store();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        Screens.settle();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the confirm button of the BHAlertDialog on screen. */
    static void confirm() {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_confirm);
    }
}
