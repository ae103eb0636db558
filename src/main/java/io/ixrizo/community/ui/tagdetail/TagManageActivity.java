/*
 * Shows a tag's cover, name and description for management, and routes its buttons to editing,
 * top-post management, removed-post history and a web rules page. open sends the tag and its top
 * posts through the Intent; initViews reads them back and fills the views. Each click handler runs
 * its action, then reports the click to ViewOnClickListenerAspectj in a finally block, using a
 * join point prepared once in ajc$preClinit. Two bus subscribers keep the screen current: one
 * updates the description and cover, and the other drops a post that is no longer stuck to the
 * top.
 */
package io.ixrizo.community.ui.tagdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.api.ServerHelper;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.webview.WebActivity;
import io.ixrizo.community.widget.WebImageView;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagManageActivity extends BaseActivity {

    private static final String EXTRA_KEY_TAG = "extra-key-tag";
    private static final String EXTRA_KEY_TOP_POST = "extra-key-top-post";
    /**
     * Static join-point descriptions, one per click handler, built once when the class
     * initialises.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_1 = null;
    private static JoinPoint.StaticPart ajc$tjp_2 = null;
    private static JoinPoint.StaticPart ajc$tjp_3 = null;
    private static JoinPoint.StaticPart ajc$tjp_4 = null;
    /**
     * The tag being managed, read from the Intent; when the extra is missing it stays null and
     * initViews leaves the views unfilled.
     */
    private BaseTagJson mTag;
    /**
     * Top posts handed on to TagTopManageActivity; refreshTopStick replaces this list with a
     * filtered copy.
     */
    private ArrayList<PostJson> mTopPost;
    @BindView(R.id.topic_icon)
    public WebImageView avatar;
    @BindView(R.id.topic_title)
    public TextView title;
    @BindView(R.id.topic_des)
    public TextView description;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("TagManageActivity.java", TagManageActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onBackPressed", "io.ixrizo.community.ui.tagdetail.TagManageActivity", "", "",
                "", "void"), 60);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClickEdit", "io.ixrizo.community.ui.tagdetail.TagManageActivity", "", "",
                "", "void"), 64);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClickTopManage", "io.ixrizo.community.ui.tagdetail.TagManageActivity", "",
                "", "", "void"), 68);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClickRemovedManage", "io.ixrizo.community.ui.tagdetail.TagManageActivity",
                "", "", "", "void"), 72);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClickRuleToBeBartender",
                "io.ixrizo.community.ui.tagdetail.TagManageActivity", "", "", "", "void"), 76);
    }

    /**
     * The tag and the list travel as Parcelable extras under the two keys that initViews reads.
     */
    public static void open(Context context, BaseTagJson tagJson, ArrayList<PostJson> tagPosts) {
        Intent intent = new Intent(context, TagManageActivity.class);
        intent.putExtra(EXTRA_KEY_TAG, tagJson);
        intent.putParcelableArrayListExtra(EXTRA_KEY_TOP_POST, tagPosts);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tag_manage;
    }

    @Override
    protected void initViews() {
        Intent i = getIntent();
        // Without an Intent, both fields stay null.
        if (i != null) {
            mTag = i.getParcelableExtra(EXTRA_KEY_TAG);
            mTopPost = i.getParcelableArrayListExtra(EXTRA_KEY_TOP_POST);
        }
        if (mTag != null) {
            avatar.setImageURI(mTag.cover);
            title.setText(mTag.name);
            // setBreakStrategy exists only from API 23, so older versions keep their default line
            // breaking.
            if (Build.VERSION.SDK_INT >= 23) {
                description.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            }
            description.setText(mTag.desc);
        }
    }

    // click handlers report to the analytics aspect after running
    @Override
    @OnClick(R.id.back)
    public void onBackPressed() {
        try {
            // The join point carries this as both this and target, with no arguments.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
            try {
                // The finally block makes the aspect record the click even when the action throws;
                // the throwable then passes through rethrow$ unchanged.
                super.onBackPressed();
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @OnClick(R.id.topic_edit)
    public void onClickEdit() {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
            try {
                // Opens the edit screen with the current mTag, which is null if the Intent lacked
                // it.
                BartenderEditActivity.open(this, mTag);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @OnClick(R.id.btn_manage_top_stick)
    public void onClickTopManage() {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
            try {
                // Passes the current mTopPost, so posts already dropped by refreshTopStick are
                // left out.
                TagTopManageActivity.open(this, mTag, mTopPost);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @OnClick(R.id.btn_manage_removed)
    public void onClickRemovedManage() {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
            try {
                TagManageHistoryActivity.open(this, 1, mTag);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @OnClick(R.id.btn_to_be_admin)
    public void onClickRuleToBeBartender() {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this);
            try {
                // The web address is built by ServerHelper from a fixed path.
                WebActivity.open(this, ServerHelper.getWebAddress("/app/partner/tagadmin2"));
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTagUi(RefreshTagDescEvent e) {
        if (e != null) {
            if (!TextUtils.isEmpty(e.desc)) {
                description.setText(e.desc);
            }
            if (e.uri != null) {
                avatar.setImageURI(e.uri);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTopStick(RefreshStickTopEvent e) {
        if (e != null && !e.top) {
            ArrayList<PostJson> newList = new ArrayList<>();
            for (PostJson postJson : mTopPost) {
                if (!postJson.pid.equals(e.pid)) {
                    newList.add(postJson);
                }
            }
            mTopPost = newList;
        }
    }

    /**
     * Rethrows any Throwable unchanged past the compile-time checked-exception check, the same way
     * as in TagDetailFlashFragment.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
