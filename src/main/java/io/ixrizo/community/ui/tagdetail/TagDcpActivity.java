/*
 * Shows a fixed, non-refreshing vertical list of ShowJson items under a title. Callers start it
 * through open, which packs the list and title into the Intent under INTENT_LIST and INTENT_TITLE.
 * initViews reads both back with the same keys and hands the list once to a TagDcpAdapter. Nothing
 * reloads it afterwards.
 */
package io.ixrizo.community.ui.tagdetail;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.ixrizo.community.R;
import io.ixrizo.community.json.tagdetail.ShowJson;
import io.ixrizo.community.ui.base.BaseActivity;

import java.util.ArrayList;

public class TagDcpActivity extends BaseActivity {
    public static final String INTENT_LIST = "list";
    public static final String INTENT_TITLE = "title";

    @BindView(R.id.srl) SmartRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.tv_title) TextView tv_title;

    private ArrayList<ShowJson> list = new ArrayList<>();

    /**
     * The list travels as a Parcelable array extra, so its items are parceled into the Intent
     * rather than shared by reference with the caller.
     */
    public static void open(Context context, ArrayList<ShowJson> list, String title){
        Intent intent = new Intent(context, TagDcpActivity.class);
        intent.putParcelableArrayListExtra(INTENT_LIST, list);
        intent.putExtra(INTENT_TITLE, title);
        context.startActivity(intent);
    }

    @Override protected int getLayoutResId() { return R.layout.activity_tag_dcp; }

    @Override protected void initViews() {
        // Replaces the empty initial list. The result is null if the activity was started without
        // the INTENT_LIST extra.
        list = getIntent().getParcelableArrayListExtra(INTENT_LIST);
        tv_title.setText(getIntent().getStringExtra(INTENT_TITLE));
        // Pull-to-refresh and load-more are both off because the whole list arrives in the Intent.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        TagDcpAdapter adapter = new TagDcpAdapter(this);
        adapter.setData(list);
        recyclerView.setAdapter(adapter);
    }

    @OnClick(R.id.back) public void onClick(View view){
        finish();
    }
}
