/*
 * Shows one tag's removal history as a paged post list that reloads on pull and loads more on
 * scroll. initViews reads the tag and page type from the intent and gets a TagManageHistoryModel
 * scoped to this activity. It gives the model this activity as listener and the shared
 * PostAdapter, then starts the first refresh. Refresh and load-more gestures go to the model with
 * the same type and tid. The model answers through onRefreshed and onLoadMore, which set the
 * layout's load-more state and the empty view.
 */
package io.ixrizo.community.ui.tagdetail;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.common.RefreshListener;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;

public class TagManageHistoryActivity extends BaseActivity implements RefreshListener {

    @BindView(R.id.tv_title)
    public TextView tv_title;

    @BindView(R.id.empty_view)
    EmptyView empty_view;

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;

    private PostAdapter adapter;

    /**
     * open() writes and initViews reads these keys, so both sides must use the same constants.
     */
    private static final String EXTRA_KEY_PAGE_TYPE = "extra-key-page-type";
    private static final String EXTRA_KEY_TAG = "extra-key-tag";

    private String type;
    private TagManageHistoryModel model;

    /**
     * Returns null when no tag extra was passed or initViews has not yet run.
     */
    public String getTid() {
        return mTag != null ? mTag.tid : null;
    }

    private BaseTagJson mTag;

    /**
     * page is stored as an int and initViews turns it into a type string: open(ctx, 1, tag) leads
     * to type "tag", and open(ctx, 0, tag) to "top".
     */
    public static void open(Context context, int page, BaseTagJson tagJson) {
        Intent intent = new Intent(context, TagManageHistoryActivity.class);
        intent.putExtra(EXTRA_KEY_PAGE_TYPE, page);
        intent.putExtra(EXTRA_KEY_TAG, tagJson);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    protected void initViews() {
        // Every request needs mTag.tid, so without a tag the activity finishes and returns before
        // any view or model is set up.
        mTag = getIntent().getParcelableExtra(EXTRA_KEY_TAG);
        if (mTag == null) {
            finish();
            return;
        }
        int page = getIntent().getIntExtra(EXTRA_KEY_PAGE_TYPE, 0);
        // A missing page extra defaults to 0, so it becomes "top".
        type = page == 0 ? "top" : "tag";

        tv_title.setText("移除详情");

        // The listener and adapter are set again on each initViews, so the model's callbacks reach
        // the current activity and list.
        model = ViewModelProviders.of(this).get(TagManageHistoryModel.class);
        model.setListener(this);

        adapter = new PostAdapter(this, 12);
        refreshLayout.setAdapter(adapter);

        // The model writes fetched posts straight into this adapter, so the activity never handles
        // the post list itself.
        model.setAdapter(adapter);

        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                model.refresh(type, mTag.tid);
            }

            @Override
            public void onLoadMore() {
                model.loadMore(type, mTag.tid);
            }
        });
        // The first load runs only after the listener and adapter are set, because the model calls
        // both when the response arrives.
        model.refresh(type, mTag.tid);

    }

    @Override
    public void onRefreshed(boolean success, String errorMessage, int postSize, boolean hasMore) {
        // The layout is only touched while the activity is alive. The empty view below is still
        // updated without this check.
        if (null != refreshLayout && !isFinishing()) {
            refreshLayout.finishRefresh();
            // A failed refresh comes in with hasMore true, so load-more stays on after an error.
            if (hasMore) {
                refreshLayout.resetNoMoreData();
                refreshLayout.setEnableLoadmore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
            }
        }
        // Failure shows the retry view. Success with postSize 0 shows the empty message, and any
        // posts hide the empty view.
        if (!success) {
            showError();
        } else {
            if (postSize == 0) {
                showEmpty();
            } else {
                empty_view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadMore(boolean success, String errorMessage, boolean hasMore) {
        if (null != refreshLayout && !isFinishing()) {
            if (hasMore) {
                refreshLayout.finishLoadmore();
            } else {
                refreshLayout.finishLoadmoreWithNoMoreData();
            }
        }
        // On failure the model passes hasMore true, so the layout first gets finishLoadmore and
        // then finishLoadmoreWithError. The error text also shows as a toast.
        if (!success) {
            ToastUtil.showLENGTH_SHORT(errorMessage);
            if (null != refreshLayout && !isFinishing()) {
                refreshLayout.finishLoadmoreWithError();
            }
        }
    }

    @Override
    @OnClick({R.id.iv_back})
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showEmpty() {
        empty_view.setVisibility(View.VISIBLE);
        empty_view.showEmpty("暂无移除");
    }

    private void showError() {
        empty_view.setVisibility(View.VISIBLE);
        empty_view.showError(new EmptyView.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                // Retry does a full refresh with the same type and tid, so the request goes out
                // with no cursor.
                model.refresh(type, mTag.tid);
            }
        });
    }
}
