/*
 * Shows a paged list of posts for one type and optional tid, with an optional banner header and a
 * block of pinned posts above the list. onViewCreated reads the arguments, connects the refresh
 * layout's pull-to-refresh and load-more callbacks to fetchPost and fetchBanner, and starts the
 * first load. fetchPost keeps a cursor that a refresh resets and each reply moves forward.
 * EventBus handlers remove or replace posts by pid and start refreshes, and becoming visible again
 * refetches once the last successful load is more than four hours old. Every pending request sits
 * in one CompositeSubscription, which onDestroyView clears.
 */
package io.ixrizo.community.ui.follow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.api.ad.AdService;
import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.event.RefreshRecEvent;
import io.ixrizo.community.json.RecListDataJson;
import io.ixrizo.community.json.RecListJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.json.post.PostListJson;
import io.ixrizo.community.ui.TabIconRefreshEvent;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.ui.post.event.DeletePostEvent;
import io.ixrizo.community.ui.post.event.HomeRefreshEvent;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.ui.tagdetail.TagDetailRefreshEvent;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.DataUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.EmptyView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * describe: 项目列表fragment
 * type参数是区分推荐页里的项目列表
 */

public class ProjectFragment extends BaseFragment {

    /**
     * Filled in by ButterKnife through ProjectFragment_ViewBinding, which is why these two fields
     * are package-private and not private.
     */
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;

    @BindView(R.id.empty_view)
    EmptyView empty_view;

    /**
     * Sent as the list type to postFreshQuery and as show_flag to the banner request; the values
     * 10 and 20 also pick the preference key used for the refresh timer.
     */
    private int mType;
    /**
     * Passed to postFreshQuery as it is; it stays null when the one-argument newInstance is used.
     */
    private String mTid;
    /**
     * When true, each refresh also loads the banner header; it defaults to true if the argument is
     * missing.
     */
    private boolean mHasHead;
    /**
     * Decides only whether pull-to-refresh is enabled; it defaults to true.
     */
    private boolean isNeedRefreshPage;


    private PostAdapter adapter;

    /**
     * Paging token for postFreshQuery: null asks for the first page, and each successful reply
     * replaces it with the server's next cursor.
     */
    private String cursor;
    /** The pending post and banner requests, dropped with the view. */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Created in onViewCreated, so refreshByTimeInterval checks it for null and does nothing if
     * visibility changes before the view exists.
     */
    private PostApi postApi;

    /**
     * Banner header: inflated once by initHeaderView, then attached to or removed from the adapter
     * depending on each banner reply.
     */
    private View headerView;
    private RecyclerView headerRecyclerView;
    private ProjectHeaderAdapter headerAdapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout stick_container;
    /**
     * Becomes true once the first visible row index is above 7; a TabIconRefreshEvent carries it
     * whenever the value changes or the tab is shown again.
     */
    private boolean isNeedRefreshTabIcon;

    //切换tab时间间隔，间隔4 hour刷新当前列表
    private String mTypeKey;

    /**
     * Leaves tid null and omits hasHead and isNeedRefreshPage, so both flags fall back to true in
     * onViewCreated.
     */
    public static ProjectFragment newInstance(int type) {
        ProjectFragment pf = new ProjectFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        pf.setArguments(args);
        return pf;
    }

    public static ProjectFragment newInstance(int type, String tid, boolean hasHead, boolean isNeedRefreshPage) {
        ProjectFragment pf = new ProjectFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("tid", tid);
        args.putBoolean("hasHead", hasHead);
        args.putBoolean("isNeedRefreshPage", isNeedRefreshPage);
        pf.setArguments(args);
        return pf;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_base,null);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built before the listeners and fetches below, because every callback and event handler
        // writes into it.
        adapter = new PostAdapter(getActivity());
        Bundle args = getArguments();
        mType = args.getInt("type");
        mTid = args.getString("tid");
        mHasHead = args.getBoolean("hasHead", true);
        isNeedRefreshPage = args.getBoolean("isNeedRefreshPage", true);

        refreshLayout.setEnableRefresh(isNeedRefreshPage);

        if (mType == 10) {
            mTypeKey = "key_home_project_10";
        } else if (mType == 20) {
            mTypeKey = "key_home_project_20";
        }
        postApi = new PostApi();
        refreshLayout.setAdapter(adapter);
        // A pull refresh restarts the posts from page one and, with a header, reloads the banner;
        // load more only asks for the next page of posts.
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPost(true);
                if (mHasHead) {
                    fetchBanner();
                }
            }

            @Override
            public void onLoadMore() {
                fetchPost(false);
            }
        });

        // Tracks whether the user has scrolled deep into the list: for example, the first visible
        // row moving from 7 to 8 turns the flag on, and the event is posted only on that change
        // and only while this tab is visible to the user.
        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                boolean needRefresh = firstVisibleItemPosition > 7;

                if (isNeedRefreshTabIcon != needRefresh) {
                    isNeedRefreshTabIcon = needRefresh;
                    if (getUserVisibleHint()) {
                        EventBus.getDefault().post(new TabIconRefreshEvent(isNeedRefreshTabIcon));
                    }
                }
            }
        });

        // Must run before fetchBanner, whose reply attaches headerView and fills headerAdapter.
        initHeaderView();

        fetchPost(true);
        if (mHasHead) {
            fetchBanner();
        }
    }

    /**
     * The header is inflated against the list's RecyclerView but not attached; it reaches the list
     * only when a banner reply has items.
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_project_header, refreshLayout.getRecyclerView(), false);
        headerRecyclerView = (RecyclerView) headerView.findViewById(R.id.recycler_view);
        headerAdapter = new ProjectHeaderAdapter(getActivity());
        headerRecyclerView.setAdapter(headerAdapter);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        headerRecyclerView.setLayoutManager(layoutManager);

        stick_container = (LinearLayout) headerView.findViewById(R.id.stick_container);
    }

    /**
     * Removes a deleted post from the list. findPostPositionByPid returns an index in the data
     * list, so the header count is added to get the adapter position: data index 2 with one header
     * removes adapter position 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(DeletePostEvent event) {
        if (event == null || adapter == null) {
            return;
        }

        int pos = DataUtils.findPostPositionByPid(adapter.getData(), event.postJson.pid);
        if (pos != -1) {
            adapter.remove(pos + adapter.getHeadViewCount());
        }
    }


    /**
     * Updates an edited post in place, or removes it when the event carries no post. The list's
     * own is_top value is copied onto the new post so its pinned state is kept, and the adapter
     * stores a copy, not the event's object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPost(RefreshRecEvent event) {
        if (event != null && adapter != null) {
            int pos = DataUtils.findPostPositionByPid(adapter.getData(), event.pid);
            if (pos != -1) {
                if (event.postJson == null) {
                    adapter.remove(pos + adapter.getHeadViewCount());
                } else {
                    event.postJson.is_top = adapter.getData().get(pos).is_top;
                    adapter.refreshData(DataUtils.copy(event.postJson), pos);
                }
            }
        }
    }

    /**
     * Acts only on the tab the user is looking at: it hides any empty or error view, jumps to the
     * top and reloads the posts, but not the banner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPage(TagDetailRefreshEvent event) {
        if (event != null && getUserVisibleHint()) {
            empty_view.setVisibility(View.GONE);
            refreshLayout.getRecyclerView().scrollToPosition(0);
            fetchPost(true);
        }
    }

    /**
     * Showing the fragment again may refetch a stale list and tells the tab icon the current
     * scroll state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getUserVisibleHint()) {
            refreshByTimeInterval();
            EventBus.getDefault().post(new TabIconRefreshEvent(isNeedRefreshTabIcon));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before the fragment is resumed and before its view exists,
        // so the refetch and the event run only once it is resumed.
        if (isVisibleToUser && isResumed()) {
            refreshByTimeInterval();
            EventBus.getDefault().post(new TabIconRefreshEvent(isNeedRefreshTabIcon));
        }
    }

    /**
     * With no stored time, the default of the current time makes the interval 0, so nothing is
     * fetched. Stored five hours ago: 18,000,000 ms is above 14,400,000 ms (four hours), so page
     * one is reloaded.
     */
    private void refreshByTimeInterval() {
        long curTime = System.currentTimeMillis();
        long refreshTime = AppInstances.getCommonPreference().getLong(mTypeKey, curTime);
        long interval = curTime - refreshTime;
        if (postApi != null && interval > 14400000L) {
            fetchPost(true);
        }
    }

    /**
     * Runs on every successful post reply, load-more included, so any load restarts the four-hour
     * timer for this type.
     */
    private void saveRefreshTime() {
        AppInstances.getCommonPreference().edit().putLong(mTypeKey, System.currentTimeMillis()).apply();
    }

    /**
     * Only the visible tab responds: it jumps to the top when it has posts, then asks the refresh
     * layout to start its refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(HomeRefreshEvent event) {
        if (getUserVisibleHint() && refreshLayout != null) {
            if (adapter != null && adapter.getData().size() > 0) {
                refreshLayout.getRecyclerView().scrollToPosition(0);
            }
            refreshLayout.autoRefresh();
        }
    }

    /**
     * The container is cleared first, so a null or empty list removes any pinned rows shown
     * before. Otherwise it adds a 10dp spacer and a 1px line, then one row per non-null post that
     * has some text.
     */
    public void refreshStickView(List<PostJson> postTopList){
        if (stick_container == null) {
            return;
        }

        stick_container.removeAllViews();

        if (postTopList == null || postTopList.size() == 0) {
            return;
        }

        View topSpace = new View(getActivity());
        topSpace.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.CG));
        LinearLayout.LayoutParams lpTopSpace = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(10f));
        stick_container.addView(topSpace, lpTopSpace);

        View topLine = new View(getActivity());
        topLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.CL));
        LinearLayout.LayoutParams lpTopLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        stick_container.addView(topLine, lpTopLine);

        for (final PostJson topPost : postTopList) {
            if (topPost != null) {
                String topStr = topPost.title;
                // A row's text is the title, then the post text, then the card title: a post with
                // an empty title and text "abc" shows "abc". A post with none of the three gets no
                // row.
                if (TextUtils.isEmpty(topStr)) topStr = topPost.text;
                if (TextUtils.isEmpty(topStr) && topPost.card != null) topStr = topPost.card.title;
                if (!TextUtils.isEmpty(topStr)) {
                    View topItemView = createTopStickView(topPost, topStr);
                    stick_container.addView(topItemView);
                }
            }
        }

        // Hides the divider inside the last row so the block does not end with a line. If no row
        // was added, the last child is the plain line view, which has no stick_line, so nothing is
        // hidden.
        View lastChild = stick_container.getChildAt(stick_container.getChildCount() - 1);
        if (lastChild != null) {
            View hideLine = lastChild.findViewById(R.id.stick_line);
            if (hideLine != null) {
                hideLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one pinned row; tapping anywhere on its root opens the detail screen for that post.
     */
    private View createTopStickView(final PostJson topPost, String topStr){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_stick_view, null);

        RelativeLayout root = (RelativeLayout) view.findViewById(R.id.isv_root);
        TextView title = (TextView) view.findViewById(R.id.stick_title);
        title.setText(topStr);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostDetailActivity.open(getActivity(), topPost, false);
            }
        });

        return view;
    }

    /**
     * A refresh sets the cursor back to null so the query starts again at the first page; load
     * more sends the cursor saved from the previous reply.
     */
    private void fetchPost(final boolean isRefresh) {
        if (isRefresh){
            cursor = null;
        }

        Observable<PostListJson> observable = postApi.postFreshQuery(cursor, mType, mTid);
        // Replies are delivered on the main thread, since every callback below changes views.
        subscriptions.add(observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostListJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    fetchPost(true);
                                    if (mHasHead) {
                                        fetchBanner();
                                    }
                                }
                            });
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                    }

                    @Override
                    public void onNext(PostListJson postListJson) {
                        saveRefreshTime();
                        if (isRefresh) {
                            refreshLayout.getRecyclerView().scrollToPosition(0);
                        }
                        cursor = postListJson.cursor;

                        if (isRefresh) {
                            // A refresh replaces all posts. The empty view changes only when the
                            // list is not null: an empty list shows it, a non-empty list hides it,
                            // and a null list leaves it as it was.
                            adapter.setData(postListJson.list);
                            if (postListJson.list != null) {
                                if (postListJson.list.size() == 0){
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                }else{
                                    empty_view.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // On load more, DataUtils.removeDup runs against the adapter and the
                            // new page before the page is appended.
                            DataUtils.removeDup(adapter, postListJson.list);
                            adapter.addData(postListJson.list);
                        }

                        // After a refresh, has_more decides whether load more is switched back on
                        // (clearing any earlier no-more-data state) or switched off. After a load
                        // more, it decides between finishing normally and marking the end of the
                        // list.
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            if (postListJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            if (postListJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }
                }));
    }

    /**
     * Sends the type as show_flag in a JSON body to AdService.showBanner. Errors are ignored, so a
     * failed request leaves the header as it was.
     */
    private void fetchBanner() {
        JSONObject obj = new JSONObject();
        obj.put("show_flag", mType);
        Observable<RecListDataJson> observable = HttpEngine.getInstance().create(AdService.class).showBanner(obj);
        subscriptions.add(observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RecListDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(RecListDataJson json) {
                        // A missing or empty banner list takes the header out of the list.
                        if (json == null || json.list == null || json.list.isEmpty()) {
                            adapter.removeHeaderView(headerView);
                        } else {
                            // The header is added only when the adapter has no header yet, so
                            // repeated refreshes do not add it twice.
                            if (adapter.getHeadViewCount() <= 0) {
                                adapter.addHeaderView(headerView);
                            }

                            // A blank RecListJson carrying only content_type is put in front of
                            // the banner items before they reach headerAdapter: three banners
                            // become four items, with the blank one at index 0.
                            RecListJson listJson = new RecListJson();
                            listJson.content_type = mType;
                            json.list.add(0, listJson);

                            headerAdapter.setData(json.list);
                            // The same reply's top_posts build the pinned-post block inside the
                            // header.
                            refreshStickView(json.top_posts);
                        }
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        // clear() cancels pending post and banner requests so no callback touches the destroyed
        // views, and it keeps the CompositeSubscription usable if the view is created again.
        subscriptions.clear();
        try {
            // Detaches the header list's item views. Any exception from this cleanup is swallowed
            // so that super.onDestroyView still runs.
            if (headerRecyclerView != null) {
                RecyclerView.LayoutManager lm = headerRecyclerView.getLayoutManager();
                lm.removeAllViews();
            }
        } catch (Exception e) {
            //ignore
        }
        super.onDestroyView();
    }
}
