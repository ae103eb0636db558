/*
 * Shows a fixed list of posts passed in through the launching Intent, with no refresh or paging.
 * open() puts the list under the "list" extra, and initViews reads it back. initViews then either
 * shows the empty view, or puts the count in the title and gives the list to a PostAdapter.
 */
package io.ixrizo.community.ui.post;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.widget.BHBottomItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class MarketFlashActivity extends BaseActivity {

    @BindView(R.id.tv_title) TextView tv_title;

    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.refreshlayout) BHRefreshLayout refreshLayout;

    private List<PostJson> postJsonList;
    private PostAdapter adapter;

    /**
     * PostJson must be Parcelable for putParcelableArrayListExtra, and the key "list" must match
     * the one read in initViews.
     */
    public static void open(Context context, ArrayList<PostJson> postJsonList) {
        Intent intent = new Intent(context, MarketFlashActivity.class);
        intent.putParcelableArrayListExtra("list", postJsonList);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    protected void initViews() {
        postJsonList = getIntent().getParcelableArrayListExtra("list");
        // A missing extra or an empty list shows the empty state and leaves the adapter unset.
        if(postJsonList == null || postJsonList.isEmpty()){
            empty_view.showEmpty();
        } else {
            // The count is passed as a string into the market_flash_count format resource.
            tv_title.setText(getResources().getString(R.string.market_flash_count,String.valueOf(postJsonList.size())));

            adapter = new PostAdapter(this);
            refreshLayout.setAdapter(adapter);
            // Refresh and load-more are disabled because the whole list arrives with the Intent.
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadmore(false);
            refreshLayout.getRecyclerView().addItemDecoration(new BHBottomItemDecoration());
            adapter.setData(postJsonList);
        }
    }

    /**
     * The back icon closes the screen.
     */
    @OnClick(R.id.iv_back)
    public void onClick(View view){
        finish();
    }
}
