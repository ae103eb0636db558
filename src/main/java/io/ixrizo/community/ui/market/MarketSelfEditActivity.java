/*
 * Screen that shows a watch-list of quote pairs for editing and lets rows be reordered by
 * dragging. The caller hands over the list through open, and initViews reads it back from the
 * intent, fills the adapter and attaches an ItemTouchHelper to the refresh layout's RecyclerView.
 * Drags start when the adapter calls startDragItem through the StartDragListener registered on it.
 */
package io.ixrizo.community.ui.market;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.json.quote.QuotePairJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.SimpleItemTouchHelperCallback;
import io.ixrizo.community.widget.EmptyView;

import java.util.ArrayList;

public class MarketSelfEditActivity extends BaseActivity implements StartDragListener {
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_option)
    TextView tv_option;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    private ArrayList<QuotePairJson> list;
    private MarketSelfEditAdapter adapter;
    private ItemTouchHelper mTouchHelper;


    /**
     * The list travels as a parcelable extra under the key "list", which must match the key read
     * in initViews. A null list yields a null extra on the other side.
     */
    public static void open(Context context, ArrayList<QuotePairJson> list) {
        Intent intent = new Intent(context, MarketSelfEditActivity.class);
        intent.putParcelableArrayListExtra("list", list);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_market_self_edit;
    }

    @Override
    protected void initViews() {
        tv_title.setText(R.string.market_edit_tag);
        tv_option.setVisibility(View.VISIBLE);
        tv_option.setText("完成");
        // Null when the activity is started without the extra, which the check below handles.
        list = getIntent().getParcelableArrayListExtra("list");
        // Both pull-to-refresh and load-more are turned off, because the list comes entirely from
        // the intent.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        adapter = new MarketSelfEditAdapter(this);
        adapter.setStartDragListener(this);
        refreshLayout.setAdapter(adapter);
        // For a null or empty list setData is skipped, so the adapter keeps whatever it started
        // with.
        if(list!=null && !list.isEmpty()){
            adapter.setData(list);
        }
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        // Drags are started explicitly through startDragItem rather than by this flag.
        callback.setCanDrag(false);
        mTouchHelper = new ItemTouchHelper(callback);
        mTouchHelper.attachToRecyclerView(refreshLayout.getRecyclerView());
    }

    /**
     * Both the back button and the "完成" option only close the screen. Nothing shown here passes
     * the reordered list back.
     */
    @OnClick({R.id.back,R.id.tv_option})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tv_option:
                finish();
                break;
        }
    }

    /**
     * mTouchHelper is created in initViews, so this relies on the adapter calling it only after
     * views are initialised.
     */
    @Override
    public void startDragItem(RecyclerView.ViewHolder holder) {
        mTouchHelper.startDrag(holder);
    }
}
