package io.ixrizo.community.ui.post;

import static io.ixrizo.community.Accounts.call;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.Screens;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.post.PostService;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.server.StandInServer;
import io.ixrizo.community.server.Store;
import io.ixrizo.community.utils.ToastEvent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;

/**
 * Helpers of the post screen tests: the app's toasts (ToastUtil posts a ToastEvent that the
 * screen shows as a banner for 2 s), clicks by view or text, a picture as an upload the stand-in
 * server holds, a post made through the api classes, and the last post of the signed-in user as
 * the server stored it.
 */
final class PostScreens {

    /** Messages of the app's toasts since {@link #listen()}. */
    static final List<String> toasts = new ArrayList<>();
    private static final ToastListener LISTENER = new ToastListener();

    /** Public, as EventBus calls the subscriber method by reflection. */
    public static final class ToastListener {
        @Subscribe
        public void onToast(ToastEvent event) {
            toasts.add(event.message);
        }
    }

    private PostScreens() {
    }

    static void listen() {
        toasts.clear();
        if (!EventBus.getDefault().isRegistered(LISTENER)) {
            EventBus.getDefault().register(LISTENER);
        }
    }

    static String lastToast() {
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }

    static Activity open(Class<? extends Activity> screen) {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The screen the app started last, started as the system would. */
    static Activity next() {
        return Screens.start(Screens.nextStarted());
    }

    static void click(View view) {
        view.performClick();
        Screens.settle();
    }

    /** Clicks the view showing exactly this text, or its nearest clickable parent. */
    static void click(View root, String text) {
        View v = textView(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in\n" + Screens.dump(root));
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        click(v);
    }

    static TextView textView(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row showing this text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.dump(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in\n" + Screens.dump(list));
    }

    /** A one-colour 40x30 PNG as the signed-in user's upload under this name; its image info. */
    static JSONObject upload(String name, int color) {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        String key = "public/" + AccountManager.getInstance().getId() + "/" + name;
        Store store = StandInServer.start().store();
        synchronized (store) {
            store.files.put(key, png.toByteArray());
        }
        JSONObject img = new JSONObject();
        img.put("url", key);
        img.put("w", 40);
        img.put("h", 30);
        return img;
    }

    /** A picture post (images optional) of the signed-in user, made through the app's api classes. */
    static PostJson post(String text, JSONArray imgs) {
        JSONObject body = new JSONObject();
        body.put("text", text);
        body.put("ptype", 2);
        body.put("tids", new JSONArray());
        if (imgs != null) {
            body.put("img_infos", imgs);
        }
        return call(HttpEngine.getInstance().create(PostService.class).postCreate(body));
    }

    /** The newest post of the signed-in user, waiting for uploads and the create call. */
    static Store.Post lastPost() {
        Store store = StandInServer.start().store();
        String uid = AccountManager.getInstance().getId();
        for (int i = 0; i < 10; i++) {
            synchronized (store) {
                Store.Post last = null;
                for (Store.Post p : store.posts.values()) {
                    if (p.uid.equals(uid)) {
                        last = p;
                    }
                }
                if (last != null) {
                    return last;
                }
            }
            Screens.settle();
        }
        throw new AssertionError("no post was created");
    }
}
