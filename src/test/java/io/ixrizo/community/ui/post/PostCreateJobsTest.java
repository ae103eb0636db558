/*
 * Publishes each kind of post through its composer screen under Robolectric, then checks the post
 * that the StandInServer store holds last, via lastPost. The image test serves one picture from a
 * local MediaStore provider, drives the Matisse picker and hands its result back to the composer.
 * The link test fetches a server page and feeds its HTML to the composer's script interface
 * through reflection. The article test picks a topic in TagSelectActivity, and the vote test
 * checks that publishing waits for two options. The other composers go through
 * publishWithoutTopic, and PostScreens.listen() runs before every test, ahead of any lastToast
 * check.
 */
package io.ixrizo.community.ui.post;

import static io.ixrizo.community.Accounts.register;
import static io.ixrizo.community.ui.post.PostScreens.click;
import static io.ixrizo.community.ui.post.PostScreens.lastPost;
import static io.ixrizo.community.ui.post.PostScreens.lastToast;
import static io.ixrizo.community.ui.post.PostScreens.next;
import static io.ixrizo.community.ui.post.PostScreens.open;
import static io.ixrizo.community.ui.post.PostScreens.post;
import static io.ixrizo.community.ui.post.PostScreens.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;

import io.ixrizo.community.R;
import io.ixrizo.community.Screens;
import io.ixrizo.community.server.StandInServer;
import io.ixrizo.community.server.Store;
import io.ixrizo.community.ui.post.create.PostCreateImageActivity;
import io.ixrizo.community.ui.post.create.PostCreateLinkActivity;
import io.ixrizo.community.ui.post.create.PostCreateTextActivity;
import io.ixrizo.community.ui.post.create.PostCreateVoteActivity;
import io.ixrizo.community.ui.post.tag.TagSelectActivity;
import io.ixrizo.community.ui.rich.RichTextEditor;
import io.ixrizo.community.utils.AppInstances;

import com.zhihu.matisse.ui.MatisseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/**
 * The post composers, the topic picker and the image picker with its upload,
 * through the real screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PostCreateJobsTest {

    @Before
    public void listen() {
        // Runs before each test, so it precedes every lastToast and lastPost check below.
        PostScreens.listen();
    }

    /** An image picked from the device's MediaStore is uploaded (Qiniu) and posted. */
    @Test
    public void imagePostUploadsThePickedImage() throws Exception {
        register("secret1");
        // Permissions are allowed before the add-image click that starts the picker.
        Screens.allowPermissions();
        // Writes a 40×30 PNG into the cache dir. Its bytes are later compared with what the server
        // stored, and OneImage reports the same width, height and file length.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Routes the media authority to OneImage, so the picker's MediaStore queries return its
        // single row.
        ShadowContentResolver.registerProviderInternal("media", new OneImage(png));
        Activity create = open(PostCreateImageActivity.class);
        create.findViewById(R.id.iv_img_add).performClick();
        Intent pick = Screens.nextStarted();
        Activity picker = Screens.start(pick);
        assertTrue(picker instanceof MatisseActivity);
        GridView grid = picker.findViewById(com.zhihu.matisse.R.id.matisse_grid);
        // The grid holds 2 items for the one image row, and the test picks the item at position 1.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        picker.findViewById(com.zhihu.matisse.R.id.matisse_done).performClick();
        // The two activities are started separately here, so the picker's result intent is
        // delivered to the composer by hand, as the result of the pick intent.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Screens.settle();

        ((EditText) create.findViewById(R.id.et_content)).setText("图文帖" + System.nanoTime());
        publishWithoutTopic(create);
        Store.Post post = lastPost();
        // Type 2 is the same ptype that createPost in the Me tests sends.
        assertEquals(2, post.type);
        String key = post.imgs.getJSONObject(0).getString("url");
        // The stored key begins with "public/", the poster's uid and a slash.
        assertTrue(key.startsWith("public/" + post.uid + "/"));
        // The upload stored exactly the bytes of the picked file under that key.
        assertArrayEquals(Files.readAllBytes(png.toPath()), StandInServer.start().store().files.get(key));
        assertEquals("发帖成功", lastToast());
        assertTrue(create.isFinishing());
    }

    /** A link post from a page with an image: the page's title and image make its card. */
    @Test
    public void linkPostWithThePagesImage() throws Exception {
        register("secret1");
        JSONArray imgs = new JSONArray();
        // The page is the server's /h5/post page for a post by the first account carrying a green
        // image; the second account then makes the link post.
        imgs.add(PostScreens.upload("page.png", Color.GREEN));
        String page = "https://" + StandInServer.start().host() + "/h5/post/" + post("有图的页面", imgs).pid;
        register("secret2");
        Activity create = open(PostCreateLinkActivity.class);
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText url = sheet.findViewById(R.id.et_url);
        // An ftp address is refused with a toast, and the same field is then reused for the valid
        // page.
        url.setText("ftp://example.org/a");
        click(sheet.findViewById(R.id.tv_add));
        assertEquals("链接不符合规则，请重新输入", lastToast());
        url.setText(page);
        sheet.findViewById(R.id.tv_add).performClick();
        // Robolectric's WebView runs no page: the page goes to the app's script interface as the
        // injected script would hand it over.
        Field fetch = PostCreateLinkActivity.class.getDeclaredField("fetchLinkData");
        fetch.setAccessible(true);
        Request get = new Request.Builder().url(page).build();
        // Fetches the page synchronously on the test thread, through the app's own HTTP client.
        String html = HttpEngine.getInstance().getClient().newCall(get).execute().body().string();
        ((FetchLinkData) fetch.get(create)).new InJavaScriptLocalObj().getSource(html);
        Screens.settle();

        publishWithoutTopic(create);
        Store.Post post = lastPost();
        assertEquals(3, post.type);
        assertEquals(page, post.cardUrl);
        assertEquals("有图的页面", post.cardTitle);
        Store store = StandInServer.start().store();
        // Compares the stored bytes under the two keys, so the test passes whether or not the card
        // reuses the page image's key.
        assertArrayEquals(store.files.get(imgs.getJSONObject(0).getString("url")),
                store.files.get(post.cardImgs.getJSONObject(0).getString("url")));
        assertEquals("发帖成功", lastToast());
    }

    /** An article whose topic is found by searching in the topic picker. */
    @Test
    public void articleWithATopicFromThePicker() {
        register("secret1");
        Activity create = open(PostCreateTextActivity.class);
        // nanoTime keeps the title unique, for the post.title check.
        String title = "长文" + System.nanoTime();
        ((EditText) create.findViewById(R.id.et_content)).setText(title);
        RichTextEditor body = create.findViewById(R.id.rich_text_editor);
        ((EditText) body.getChildAt(0)).setText("正文第一段");

        click(create.findViewById(R.id.iv_add_tag));
        Activity picker = next();
        assertTrue(picker instanceof TagSelectActivity);
        ((EditText) picker.findViewById(R.id.et_search)).setText("区块链");
        Screens.settle();
        // The row is found by its dumped text, where the tag name appears in quotes.
        click(row(picker.findViewById(R.id.recycler_view), "\"区块链\""));
        assertTrue(picker.isFinishing());
        assertTrue(Screens.dump(create.findViewById(R.id.fl_tags)).contains("\"区块链\""));
        // Choosing the tag also records it in key_tag_history.
        assertTrue(AppInstances.getCommonPreference().getString("key_tag_history", "").contains("区块链"));

        click(create.findViewById(R.id.tv_option));
        // With a topic chosen, publishing shows no topic dialog.
        assertNull(ShadowDialog.getLatestDialog());
        Store.Post post = lastPost();
        assertEquals(title, post.title);
        assertTrue(post.isPhone);
        assertEquals("正文第一段", post.articleItems.getJSONObject(0).getString("text"));
        // tids holds ids, so the name is looked up in the store's tag table.
        assertEquals("区块链", StandInServer.start().store().tags.get(post.tids.get(0)).name);
    }

    /** A vote can be published only once the title and two options are filled. */
    @Test
    public void votePostWithTwoOptions() {
        register("secret1");
        Activity create = open(PostCreateVoteActivity.class);
        ((EditText) create.findViewById(R.id.et_content)).setText("选哪个？");
        click(create.findViewById(R.id.tv_option));
        // With only a title filled in, the tap shows no dialog; the post is checked only after
        // both options are filled.
        assertNull(ShadowDialog.getLatestDialog());

        // The option inputs are the first two children of input_vote_option, each holding an
        // ed_option field.
        ViewGroup options = create.findViewById(R.id.input_vote_option);
        ((EditText) options.getChildAt(0).findViewById(R.id.ed_option)).setText("甲");
        ((EditText) options.getChildAt(1).findViewById(R.id.ed_option)).setText("乙");
        Screens.settle();
        publishWithoutTopic(create);
        Store.Post post = lastPost();
        assertEquals(20, post.type);
        assertEquals("选哪个？", post.title);
        assertEquals("甲", post.options.get(0).text);
        assertEquals("乙", post.options.get(1).text);
    }

    /** Publish, and in the "选个话题吧" dialog choose "直接发布". */
    private static void publishWithoutTopic(Activity create) {
        // Used by the image, link and vote tests; the article test picks a topic first and never
        // sees this dialog.
        click(create.findViewById(R.id.tv_option));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        // Checks that the latest dialog is the topic question, by its text, before tapping "直接发布"
        // inside it.
        assertTrue(Screens.dump(ask.getWindow().getDecorView()).contains("选个话题吧"));
        click(ask.getWindow().getDecorView(), "直接发布");
    }

    /** The device's MediaStore as the picker reads it: one image file. */
    private static final class OneImage extends ContentProvider {
        /**
         * The file whose path, length and fixed 40×30 size the cursor reports.
         */
        private final File image;

        OneImage(File image) {
            this.image = image;
        }

        /**
         * Answers every query with the same one-row cursor, whatever the uri, projection or
         * selection. The row holds id 1, the file's path, image/png, 40, 30 and the file's length.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Files.FileColumns._ID,
                    MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.WIDTH,
                    MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.SIZE});
            rows.addRow(new Object[]{1L, image.getPath(), "image/png", 40, 30, image.length()});
            return rows;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider as loaded, so it can answer queries.
            return true;
        }

        /**
         * Type lookups and writes are not used by the picker here; these methods return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
