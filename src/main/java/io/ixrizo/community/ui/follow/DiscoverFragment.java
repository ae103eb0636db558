/*
 * Shows the discover feed of posts in a BHRefreshLayout, paging through PostApi.postDiscoverQuery
 * with a server cursor. A refresh clears the cursor and replaces the list, while load-more appends
 * the next page. Each successful page stores the time under key_home_discover. When the page
 * becomes shown and user-visible, it reloads only if that time is over four hours old. EventBus
 * events remove or replace single posts or scroll up and refresh. TabIconRefreshEvent reports
 * whether the list is scrolled past its first eight items.
 */
package io.ixrizo.community.ui.follow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.event.RefreshRecEvent;
import io.ixrizo.community.json.post.PostListJson;
import io.ixrizo.community.ui.TabIconRefreshEvent;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.post.event.DeletePostEvent;
import io.ixrizo.community.ui.post.event.HomeRefreshEvent;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.DataUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class DiscoverFragment extends BaseFragment {
    /**
     * These descriptors cover this class's own overrides. BaseFragment's descriptors are still
     * used when these methods call super.
     */
    private static JoinPoint.StaticPart onCreateViewPart = null;
    private static JoinPoint.StaticPart onHiddenChangedPart = null;
    private static JoinPoint.StaticPart setUserVisibleHintPart = null;

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    private PostAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * The cursor is set to null on every refresh so the query starts over; otherwise it holds the
     * value from the last response.
     */
    private String cursor;
    /**
     * Created in onViewCreated. refreshByTimeInterval checks it for null, so visibility callbacks
     * that arrive before the view exists do not fetch.
     */
    private PostApi postApi;

    static {
        initJoinPoints();
    }

    // Static join point descriptors consumed by the analytics aspect
    private static void initJoinPoints() {
        Factory factory = new Factory("DiscoverFragment.java", DiscoverFragment.class);
        onCreateViewPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.follow.DiscoverFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 59);
        onHiddenChangedPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onHiddenChanged", "io.ixrizo.community.ui.follow.DiscoverFragment",
                "boolean", "hidden", "", "void"), 125);
        setUserVisibleHintPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setUserVisibleHint", "io.ixrizo.community.ui.follow.DiscoverFragment",
                "boolean", "isVisibleToUser", "", "void"), 133);
    }

    public static DiscoverFragment newInstance() {
        DiscoverFragment fragment = new DiscoverFragment();
        return fragment;
    }

    /**
     * DiscoverFragmentOnCreateViewClosure calls this when the aspect proceeds. It inflates
     * fragment_base with no parent, so the root's XML layout params are not applied against the
     * container. It binds views at once, so refreshLayout and empty_view are set before
     * onViewCreated.
     */
    static final View onCreateViewBody(DiscoverFragment fragment, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint joinPoint) {
        View view = inflater.inflate(R.layout.fragment_base, null);
        ButterKnife.bind(fragment, view);
        return view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onCreateViewPart, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            // The index order must match what DiscoverFragmentOnCreateViewClosure.run reads.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) aspectj.fragmentOnCreateViewMethod(new DiscoverFragmentOnCreateViewClosure(state)
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The superclass binds the views again and stores the root view for teardown.
        super.onViewCreated(view, savedInstanceState);
        // The adapter has to exist before fetchPost below. The event handlers check it for null
        // until then.
        adapter = new PostAdapter(getActivity());
        refreshLayout.setAdapter(adapter);
        postApi = new PostApi();
        refreshLayout.setAdapter(adapter);
        // Pull-to-refresh restarts from the first page; load-more continues from the saved cursor.
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPost(true);
            }

            @Override
            public void onLoadMore() {
                fetchPost(false);
            }
        });
        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast assumes a LinearLayoutManager. For example, first visible item 8 sets
                // the flag true and scrolling back to 7 sets it false. An event is posted only on
                // such a flip and only while the page holds the user-visible hint.
                LinearLayoutManager layoutManager = (LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();
                boolean flag = layoutManager.findFirstVisibleItemPosition() > 7;
                if (isNeedRefreshTabIcon != flag) {
                    isNeedRefreshTabIcon = flag;
                    if (getUserVisibleHint()) {
                        EventBus.getDefault().post(new TabIconRefreshEvent(isNeedRefreshTabIcon));
                    }
                }
            }
        });
        // Initial load when the view is created, regardless of the four-hour check.
        fetchPost(true);
    }

    /**
     * Last scroll state sent in TabIconRefreshEvent. It starts false and is posted again when the
     * page is shown, so listeners get this list's state.
     */
    private boolean isNeedRefreshTabIcon;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(DeletePostEvent event) {
        // DataUtils returns -1 for a pid not in the list, and then nothing changes.
        if (event == null || adapter == null)
            return;
        int index = DataUtils.findPostPositionByPid(adapter.getData(), event.postJson.pid);
        if (index != -1) {
            adapter.remove(index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPost(RefreshRecEvent event) {
        if (event == null || adapter == null)
            return;
        int index = DataUtils.findPostPositionByPid(adapter.getData(), event.pid);
        if (index != -1) {
            // A null postJson means the post is gone, so its row is removed. Otherwise the list's
            // own is_top value is written onto the event's post, and the row is replaced with
            // DataUtils.copy of it, so the pinned flag shown here stays.
            if (event.postJson == null) {//删除
                adapter.remove(index);
            } else {
                event.postJson.is_top = adapter.getData().get(index).is_top;//置顶属性替換
                adapter.refreshData(DataUtils.copy(event.postJson), index);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onHiddenChangedPart, this, this, Conversions.booleanObject(hidden));
            try {
                super.onHiddenChanged(hidden);
                // Only a change to shown while holding the hint reloads a stale list and
                // republishes the tab icon state.
                if (!hidden && getUserVisibleHint()) {
                    refreshByTimeInterval();
                    EventBus.getDefault().post(new TabIconRefreshEvent(isNeedRefreshTabIcon));
                }
            } finally {
                FragmentAspectj.aspectOf().onHiddenChangedMethod(joinPoint);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            JoinPoint joinPoint = Factory.makeJP(setUserVisibleHintPart, this, this,
                    Conversions.booleanObject(isVisibleToUser));
            try {
                super.setUserVisibleHint(isVisibleToUser);
                // isResumed stops hints delivered before the fragment resumes from refreshing or
                // posting.
                if (isVisibleToUser && isResumed()) {
                    refreshByTimeInterval();
                    EventBus.getDefault().post(new TabIconRefreshEvent(isNeedRefreshTabIcon));
                }
            } finally {
                FragmentAspectj.aspectOf().setUserVisibleHintMethod(joinPoint);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private void refreshByTimeInterval() {
        // A missing key defaults to now, so the interval is about zero and nothing reloads until a
        // successful fetch saves a time. For example, a time saved five hours ago gives 18,000,000
        // ms, over the 14,400,000 ms limit, so a refresh runs; three hours (10,800,000 ms) does
        // not.
        long lastR = AppInstances.getCommonPreference().getLong("key_home_discover", System.currentTimeMillis());
        long currR = System.currentTimeMillis();
        long interval = currR - lastR;
        if (postApi != null && interval > 1000 * 60 * 60 * 4) {
            fetchPost(true);
        }
    }

    private void saveRefreshTime() {
        // Runs on every successful page, load-more included, so load-more also delays the next
        // automatic refresh.
        AppInstances.getCommonPreference().edit()
                .putLong("key_home_discover", System.currentTimeMillis()).apply();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(HomeRefreshEvent event) {
        // Only the user-visible page reacts, and only after its views are bound. The jump to the
        // top is skipped for an empty list, then autoRefresh is requested.
        if (getUserVisibleHint() && refreshLayout != null) {
            if (adapter != null && adapter.getData().size() > 0)
                refreshLayout.getRecyclerView().scrollToPosition(0);
            refreshLayout.autoRefresh();
        }
    }

    private void fetchPost(final boolean isRefresh) {
        if (isRefresh) {
            cursor = null;
        }
        // observeOn delivers every callback on the main thread, because they all touch views.
        postApi.postDiscoverQuery(cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostListJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        // A failed refresh ends the refresh and shows the error view, whose click
                        // retries a full refresh. A failed load-more only ends the load-more with
                        // an error.
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    fetchPost(true);
                                }
                            });
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                    }

                    @Override
                    public void onNext(PostListJson postListJson) {
                        saveRefreshTime();
                        if (isRefresh)
                            refreshLayout.getRecyclerView().scrollToPosition(0);
                        // The cursor is updated on every page. After a refresh, a zero-size list
                        // shows the empty view, a non-empty one hides it, and a null list leaves
                        // it as it was.
                        cursor = postListJson.cursor;
                        if (isRefresh) {
                            adapter.setData(postListJson.list);
                            if (postListJson.list != null) {
                                if (postListJson.list.size() == 0) {
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                } else
                                    empty_view.setVisibility(View.GONE);
                            }
                        } else {
                            DataUtils.removeDup(adapter, postListJson.list);
                            adapter.addData(postListJson.list);
                        }

                        // has_more decides whether load-more stays enabled after a refresh, and
                        // whether load-more ends normally or with no more data. resetNoMoreData
                        // clears an earlier no-more state before load-more is enabled again.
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
                });
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The return type lets throw sneakyThrow(t) satisfy the compiler; the method itself never
        // returns.
        throw (T) thrown;
    }
}
