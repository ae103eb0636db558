package io.ixrizo.community.ui.home;

import static io.ixrizo.community.Accounts.call;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.Screens;
import io.ixrizo.community.api.post.PostService;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.server.StandInServer;
import io.ixrizo.community.server.Store;
import io.ixrizo.community.ui.MainActivity;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.utils.AppInstances;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers for the home and follow tests: the main screen on one home page, views found by their
 * text, the rows of a feed (public for the post tests that start from one), the latest dialog or
 * popup.
 */
public final class HomeScreen {

    /**
     * A private constructor; the class only has static helpers.
     */
    private HomeScreen() {
    }

    /** The main screen past the first-run guide, its home tab on the given page (0 关注 .. 5 新鲜). */
    public static MainActivity main(int page) {
        // The guide flag skips the first-run guide, and key_home_index picks the page the home tab
        // opens on. commit() writes synchronously, so both values are in place before MainActivity
        // reads them.
        AppInstances.getCommonPreference().edit().putBoolean("key_is_guide_follow", true)
                .putInt("key_home_index", page).commit();
        return (MainActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The view of the home page at that index (FragmentPagerAdapter's tag). */
    public static View page(MainActivity main, int index) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        // A page carries this tag only after the pager has created it; otherwise the assertion
        // below fails and names the index.
        Fragment page = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
        assertNotNull("no home page " + index, page);
        return page.getView();
    }

    /** The list of a page (its BHRefreshLayout #refreshlayout). */
    public static RecyclerView list(View root) {
        return ((BHRefreshLayout) root.findViewById(R.id.refreshlayout)).getRecyclerView();
    }

    /** The shown post list that holds the post. */
    static RecyclerView listWith(View root, String pid) {
        // The search is depth-first. A view that is not VISIBLE is skipped with its whole subtree,
        // so lists on hidden tabs are never returned.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only RecyclerViews backed by HeaderAdapter are checked, and among their items only
        // PostJson entries are compared.
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() instanceof HeaderAdapter) {
            for (Object item : data((RecyclerView) root)) {
                if (item instanceof PostJson && pid.equals(((PostJson) item).pid)) {
                    return (RecyclerView) root;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = listWith(((ViewGroup) root).getChildAt(i), pid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> data(RecyclerView list) {
        // The cast is unchecked: the caller's T is not verified, and a wrong T fails with
        // ClassCastException where an item is used.
        return ((HeaderAdapter<T>) list.getAdapter()).getData();
    }

    /** The row showing the post, scrolled into view. */
    public static View row(RecyclerView list, String pid) {
        List<PostJson> posts = data(list);
        int index = -1;
        // The loop does not stop at the first match, so when pids repeat the last one is used.
        for (int i = 0; i < posts.size(); i++) {
            if (pid.equals(posts.get(i).pid)) {
                index = i;
            }
        }
        if (index < 0) {
            throw new AssertionError("post " + pid + " not in the list");
        }
        // Adapter positions count the head views first; with one head view, data index 3 is
        // position 4.
        int position = index + ((HeaderAdapter<?>) list.getAdapter()).getHeadViewCount();
        list.scrollToPosition(position);
        // Scrolling only requests a layout. The main looper is idled and the list is measured and
        // laid out at its current size, so the holder for that position exists when it is asked
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not laid out", holder);
        return holder.itemView;
    }

    /** The list row (item view) holding the view. */
    static View item(View v) {
        View row = v;
        // Climbs until the parent is a RecyclerView, so v must sit inside a list row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The shown views whose text is the given text. */
    static List<TextView> all(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View v, String text, List<TextView> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // contentEquals compares the whole text, so "删除" does not match a longer text that
        // contains it.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            found.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, found);
            }
        }
    }

    /** The shown views with that id. */
    static List<View> byId(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    static TextView find(View root, String text) {
        List<TextView> found = all(root, text);
        // On failure the message carries Screens.dump of the searched tree. Otherwise the first
        // match in depth-first order is returned.
        if (found.isEmpty()) {
            throw new AssertionError("no \"" + text + "\" in\n" + Screens.dump(root));
        }
        return found.get(0);
    }

    /** Clicks the view, or the nearest parent that takes clicks, and lets the app answer. */
    static void click(View v) {
        View target = v;
        // Texts often sit inside a clickable row or button, so the first ancestor with a click
        // listener is the one clicked. If no ancestor has a listener, the topmost view is clicked.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        // settle lets the app's answer, such as a started screen or a server reply, arrive before
        // the caller asserts.
        Screens.settle();
    }

    static void click(View root, String text) {
        click(find(root, text));
    }

    static View dialog() {
        // The decor view of the dialog that Robolectric saw shown last; callers search it by text
        // for confirmation buttons.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static Store store() {
        // The store of the server that StandInServer.start() returns; tests read and change its
        // records directly.
        return StandInServer.start().store();
    }

    /** A text post of the signed-in user, in the given tags. */
    static PostJson post(String text, String... tids) {
        // The post is created with ptype 2 and the given tag ids; with no tids the array stays
        // empty. The server's reply is returned as the post.
        JSONObject body = new JSONObject();
        body.put("text", text);
        body.put("ptype", 2);
        JSONArray tags = new JSONArray();
        for (String tid : tids) {
            tags.add(tid);
        }
        body.put("tids", tags);
        return call(HttpEngine.getInstance().create(PostService.class).postCreate(body));
    }

    static String unique(String text) {
        // Appends the last six decimal digits of System.nanoTime(); e.g. 12345678901 gives text +
        // "678901", and leading zeros are dropped.
        return text + System.nanoTime() % 1000000;
    }
}
