/*
 * Shows the pinned posts of one tag in a fixed list. open packs the tag and the posts into the
 * intent, and initViews reads them back, sets the title, and either shows the empty view or hands
 * the posts to a PostAdapter. While the screen lives, refreshTopStick drops a post when an event
 * reports it is no longer pinned. It replaces both the adapter data and mTopPost with a new list,
 * and shows the empty view once no posts remain.
 */
package io.ixrizo.community.ui.tagdetail;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.widget.EmptyView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagTopManageActivity extends BaseActivity {
    private static final String EXTRA_KEY_TAG = "extra-key-tag";
    private static final String EXTRA_KEY_TOP_POST = "extra-key-top-post";

    @BindView(R.id.tv_title)
    public TextView tv_title;

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    private BaseTagJson mTag;
    private ArrayList<PostJson> mTopPost;
    private PostAdapter adapter;

    /**
     * Returns null when the activity was started without a tag.
     */
    public String getTid() {
        return mTag != null ? mTag.tid : null;
    }

    public static void open(Context context, BaseTagJson tag, ArrayList<PostJson> tagPosts) {
        final Intent intent = new Intent(context, TagTopManageActivity.class);
        intent.putExtra(EXTRA_KEY_TAG, tag);
        intent.putParcelableArrayListExtra(EXTRA_KEY_TOP_POST, tagPosts);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    protected void initViews() {
        mTopPost = getIntent().getParcelableArrayListExtra(EXTRA_KEY_TOP_POST);
        mTag = getIntent().getParcelableExtra(EXTRA_KEY_TAG);

        tv_title.setText("置顶管理");

        if(mTag == null || mTopPost == null || mTopPost.size() == 0){
            showEmpty();
            return;
        }
        adapter = new PostAdapter(this, 11);

        refreshLayout.setAdapter(adapter);
        // Refresh and load-more are off because the list comes only from the intent and is never
        // fetched again.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        adapter.setData(mTopPost);
    }

    @OnClick(R.id.back)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTopStick(RefreshStickTopEvent e){
        // adapter stays null when initViews returned early, so this check also keeps the loop from
        // reading a null mTopPost. Events with top set to true are ignored.
        if(e != null && !e.top && adapter != null){
            // Builds a new list instead of removing in place. For example, with posts A, B and C
            // and an event for B, the adapter gets A and C.
            ArrayList<PostJson> newList = new ArrayList<>();
            for(PostJson postJson : mTopPost){
                if(!postJson.pid.equals(e.pid)){
                    newList.add(postJson);
                }
            }
            adapter.setData(newList);
            mTopPost = newList;
            if(newList.size() == 0){
                showEmpty();
            }
        }
    }

    private void showEmpty(){
        empty_view.setVisibility(View.VISIBLE);
        empty_view.showEmpty("暂无置顶");
    }
}
