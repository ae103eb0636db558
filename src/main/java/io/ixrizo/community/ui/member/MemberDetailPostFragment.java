/*
 * Shows one member's posts in a list whose header holds two tabs and an empty/error view. The
 * selected tab becomes query type 1 (new tab) or 2 (other tab) and is sent with the uid to a
 * fragment-scoped view model. The model fills the shared PostAdapter and reports back through the
 * RefreshListener callbacks, which set load-more state and header layout. Event bus handlers
 * remove or replace single posts by pid, or refetch the whole list. The uid, the header views and
 * the tab selection must all be set before the first fetch, because fetch reads them.
 */
package io.ixrizo.community.ui.member;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.common.RefreshListener;
import io.ixrizo.community.event.RefreshRecEvent;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.post.event.DeletePostEvent;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.utils.DataUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于展示圈友发表的所有帖子
 */
public class MemberDetailPostFragment extends BaseFragment implements RefreshListener {
    /**
     * Argument key that newInstance writes and onViewCreated reads back.
     */
    public static final String INTENT_UID = "uid";

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    /**
     * Lives inside the list header, so the empty or error state shows below the tabs and they stay
     * clickable.
     */
    private EmptyView header_empty_view;
    private PostAdapter adapter;
    private LinearLayoutManager layoutManager;

    // 用于最新和最热的切换
    private View llHeader;
    private TextView tvNew;
    private TextView tvHot;

    // 透传数据
    private String uid;

    private MemberDetailPostModel model;


    /**
     * Keeps uid in the fragment arguments instead of a field, so it is still there when the system
     * recreates the fragment.
     */
    public static MemberDetailPostFragment newInstance(String uid){
        MemberDetailPostFragment fragment = new MemberDetailPostFragment();
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_UID, uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_base, null);
        return view;
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 读取透传数据
        uid = getArguments().getString(INTENT_UID);

        // The model outlives the view, so the listener and adapter are handed to it again each
        // time the view is created.
        model = ViewModelProviders.of(this).get(MemberDetailPostModel.class);
        model.setListener(this);
        adapter = new PostAdapter(getActivity(), 10);
        refreshLayout.setAdapter(adapter);
        model.setAdapter(adapter);
        // Pull-to-refresh is off, which is why onRefresh below is empty; only load-more paging is
        // used.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Uses the same tab-to-type mapping as fetch, so the next page belongs to the tab
                // on screen.
                model.loadMore(tvNew.isSelected() ? 1 : 2, uid);
            }
        });
        // Passing the RecyclerView as parent without attaching gives the header
        // RecyclerView.LayoutParams, which onRefreshed casts and resizes.
        llHeader = LayoutInflater.from(getActivity()).inflate(R.layout.layout_member_detail_header, refreshLayout.getRecyclerView(), false);
        tvNew = (TextView) llHeader.findViewById(R.id.tv_new);
        tvHot = (TextView) llHeader.findViewById(R.id.tv_hot);
        header_empty_view = (EmptyView) llHeader.findViewById(R.id.header_empty_view);

        // Selection is changed before fetch because fetch derives the query type from
        // tvNew.isSelected().
        tvNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvNew.setSelected(true);
                tvHot.setSelected(false);
                fetch();
            }
        });
        tvHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvNew.setSelected(false);
                tvHot.setSelected(true);
                fetch();
            }
        });

        // The header is added and the new tab selected before the first fetch, so the first query
        // is type 1.
        adapter.addHeaderView(llHeader);
        tvNew.setSelected(true);
        fetch();
    }

    // 表示删除某条帖子， 删除后会发送该事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(DeletePostEvent event) {
        // findPostPositionByPid returns an index into the data list, or -1 when the post is not
        // shown. Adapter positions count header views first, so with one header a post at data
        // index 3 is removed at position 4.
        if (event != null && adapter!=null) {
            int index = DataUtils.findPostPositionByPid(adapter.getData(), event.postJson.pid);
            if (index != -1) {
                adapter.remove(adapter.getHeadViewCount()+ index);
            }
        }
    }

    // 表示某条贴子的信息更新，刷新列表中对应的项
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPost(RefreshRecEvent event) {
        if (event != null && adapter!=null) {
            int index = DataUtils.findPostPositionByPid(adapter.getData(), event.pid);
            if (index != -1) {
                if (event.postJson == null) {
                    // 删除操作
                    adapter.remove(adapter.getHeadViewCount() + index);
                } else {
                    // 置顶状态以本地列表为准
                    event.postJson.is_top = adapter.getData().get(index).is_top;

                    // refreshData gets the raw data index, while remove gets the index plus the
                    // header count.
                    adapter.refreshData(DataUtils.copy(event.postJson), index);
                }
            }
        }
    }

    /**
     * Refetches the currently selected tab, dropping pages already loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void postUpdateTop(MemberDetailPostRefreshEvent event) {
        // 得到通知后可以触发刷新
        if(event != null){
            fetch();
        }
    }

    @Override
    public void onRefreshed(boolean success, String errorMsg, int refreshCount, boolean hasMore) {
        // Callbacks can arrive after the fragment detaches, so the refresh layout is touched only
        // while it is still attached.
        if(refreshLayout != null && !isDetached()) {
            refreshLayout.finishRefresh();
            // A fresh list with more pages clears an earlier no-more-data state, for example one
            // left by the other tab.
            if(hasMore){
                refreshLayout.resetNoMoreData();
                refreshLayout.setEnableLoadmore(true);
            }else{
                refreshLayout.setEnableLoadmore(false);
            }
        }
        if (success) {
            // With zero posts the header is stretched to MATCH_PARENT so the empty view fills the
            // list area. Any other count shrinks it to WRAP_CONTENT and hides the empty view.
            if(refreshCount == 0){
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) llHeader.getLayoutParams();
                layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
                llHeader.setLayoutParams(layoutParams);
                header_empty_view.setVisibility(View.VISIBLE);
                header_empty_view.showEmpty();
            }else {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) llHeader.getLayoutParams();
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                llHeader.setLayoutParams(layoutParams);
                header_empty_view.setVisibility(View.GONE);
            }
        }
        // The error view's retry runs fetch, which queries whichever tab is selected at that
        // moment.
        if (!success) {
            header_empty_view.setVisibility(View.VISIBLE);
            header_empty_view.showError(new EmptyView.OnErrorClickListener() {
                @Override
                public void onErrorClick() {
                    fetch();
                }
            });
            ToastUtil.showLENGTH_SHORT(errorMsg);
        }
    }

    @Override
    public void onLoadMore(boolean success, String errorMsg, boolean hasMore) {
        if(refreshLayout != null && !isDetached()) {
            // With no more pages, the no-more-data state stops further load-more calls until a
            // refresh resets it.
            if(hasMore){
                refreshLayout.finishLoadmore();
            }else{
                refreshLayout.finishLoadmoreWithNoMoreData();
            }
        }
        // Failure shows the message and then puts the load-more footer into its error state.
        if (!success) {
            ToastUtil.showLENGTH_SHORT(errorMsg);
            if (refreshLayout != null && !isDetached()) {
                refreshLayout.finishLoadmoreWithError();
            }
        }
    }

    /**
     * Selected new tab gives 1; otherwise 2.
     */
    private void fetch() {
        model.refresh(tvNew.isSelected() ? 1 : 2, uid);
    }
}
