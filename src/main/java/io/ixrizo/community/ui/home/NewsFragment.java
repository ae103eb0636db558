/*
 * Shows a paged news feed in a pull-to-refresh list and keeps it current. Pulls, scrolling near
 * the bottom, lifecycle callbacks and bus events all end in fetchMyPost, which loads a page
 * through PostApi, fills or extends the adapter, and stores timestamps in shared preferences that
 * refresh and refreshByTimeInterval later read to decide whether to reload. A self-rescheduling
 * runnable redraws visible item times each second until onDestroyView removes it. Scroll listeners
 * move the sticky header and post tab-icon events. onCreateView, onResume, onHiddenChanged,
 * setUserVisibleHint and the notification confirm click also report a join point to an analytics
 * aspect.
 */
package io.ixrizo.community.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.event.RefreshRecEvent;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.json.post.PostListJson;
import io.ixrizo.community.ui.TabIconRefreshEvent;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.home.news.NewsAdapter;
import io.ixrizo.community.ui.post.event.ClearRedCircleEvent;
import io.ixrizo.community.ui.post.event.HomeRefreshEvent;
import io.ixrizo.community.ui.post.event.NewsRefreshEvent;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.DataUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.EmptyView;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class NewsFragment extends BaseFragment {

    //埋点切面使用的连接点
    private static JoinPoint.StaticPart onCreateViewPart = null;
    /**
     * Each static part describes one method's signature. All are built once in the static
     * initializer, before any instance exists, and shared by every instance.
     */
    private static JoinPoint.StaticPart onResumePart = null;
    private static JoinPoint.StaticPart onHiddenChangedPart = null;
    private static JoinPoint.StaticPart setUserVisibleHintPart = null;
    /**
     * Describes the confirm click of the notification prompt, declared on the nested listener
     * class.
     */
    private static JoinPoint.StaticPart onClickPart = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("NewsFragment.java", NewsFragment.class);
        onCreateViewPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.home.NewsFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 70);
        onResumePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "io.ixrizo.community.ui.home.NewsFragment", "", "", "", "void"),
                179);
        onHiddenChangedPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onHiddenChanged", "io.ixrizo.community.ui.home.NewsFragment", "boolean",
                "hidden", "", "void"), 184);
        setUserVisibleHintPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setUserVisibleHint", "io.ixrizo.community.ui.home.NewsFragment", "boolean",
                "isVisibleToUser", "", "void"), 193);
        onClickPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "io.ixrizo.community.ui.home.NewsFragment$1$1", "android.view.View", "v", "",
                "void"), 89);
    }

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.tv_sticky_header_view)
    TextView tvStickyHeaderView;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    /**
     * Created in onViewCreated before the first fetch, because the fetch callbacks read and write
     * its data.
     */
    private NewsAdapter adapter;
    /**
     * Paging token from the last response. It is cleared for a refresh so the next page request
     * starts from the top.
     */
    private String cursor;
    /**
     * Set while a request is in flight so that overlapping fetches are dropped. Both callbacks
     * clear it.
     */
    private boolean isLoading;
    private PostApi postApi;
    /**
     * Last tab-icon state sent, true once the first visible item is past position 7. Kept so
     * events go out only on a change.
     */
    private boolean isNeedRefreshTabIcon;

    public static NewsFragment newInstance() {

        NewsFragment fragment = new NewsFragment();

        return fragment;
    }

    /**
     * Runs as the body of onCreateView once the aspect lets it proceed. The bind must finish here,
     * because onViewCreated uses the bound views right away.
     */
    static final View onCreateViewAroundBody(NewsFragment fragment, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint point) {

        View rootView = inflater.inflate(R.layout.fragment_news, null);
        ButterKnife.bind(fragment, rootView);

        return rootView;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Packs this fragment, the three arguments and the join point into a closure. The aspect's
        // around advice runs it, and its return value becomes the created view.
        try {
            JoinPoint point = Factory.makeJP(onCreateViewPart, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] args = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new OnCreateViewClosure(args)
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // rethrow passes checked throwables through unchanged instead of wrapping them.
            throw rethrow(thrown);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {

            @Override
            public void onRefresh() {
                // Counts pulls for this view. Only the third pull can show the prompt, so it is
                // offered at most once per view and, because of the stored flag, at most once
                // overall.
                refreshCount++;
                fetchMyPost(true);
                if (refreshCount == 3) {
                    boolean hasShow = AppInstances.getCommonPreference().getBoolean("key_already_show_notification", false);
                    if (!hasShow && !BHUtils.isNotificationEnabled(getActivity())) {
                        new BHAlertDialog.Builder(getActivity())
                                .setMessage("快人一步，接收要闻和行情通知？")
                                .setCancel("以后再说", null)
                                .setConfirm("开启通知", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The join point's target is the listener itself, not
                                            // the fragment. The finally block reports the click
                                            // even if opening settings throws.
                                            JoinPoint point = Factory.makeJP(onClickPart, this, this, v);
                                            try {
                                                BHUtils.openNotificationPermission(getActivity());
                                            } finally {
                                                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                                            }
                                        } catch (Throwable thrown) {
                                            throw rethrow(thrown);
                                        }
                                    }
                                }).show();

                        // Saved only after the dialog is shown, so users with notifications
                        // already on are asked again if they later turn them off.
                        AppInstances.getCommonPreference().edit().putBoolean("key_already_show_notification", true).apply();
                    }

                }
            }

            @Override
            public void onLoadMore() {

                fetchMyPost(false);

            }
        });

        // The API and adapter must exist before the first fetchMyPost below, which calls postApi
        // and fills the adapter.
        postApi = new PostApi();
        addListener();
        adapter = new NewsAdapter(getActivity());
        refreshLayout.setAdapter(adapter);
        fetchMyPost(true);

        // Starts the once-per-second time ticker.
        refreshTime();

        refreshLayout.setProgressViewOffset(true, 0, UIUtils.dpToPx(40));

        //滚动超过一定位置时，通知刷新tab图标
        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();
                // For example, scrolling so that item 8 becomes the first visible one flips the
                // state to true. Returning to item 7 flips it back to false.
                boolean isNeedRefresh = layoutManager.findFirstVisibleItemPosition() > 7;
                if (isNeedRefreshTabIcon != isNeedRefresh) {
                    isNeedRefreshTabIcon = isNeedRefresh;
                    // The change is stored even while hidden, and onHiddenChanged or
                    // setUserVisibleHint re-posts it when the tab is shown.
                    if (getUserVisibleHint()) {
                        EventBus.getDefault().post(new TabIconRefreshEvent(isNeedRefreshTabIcon));
                    }
                }
            }

        });
    }

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Only items currently on screen are updated. Off-screen holders get their time when
            // they are bound again.
            LinearLayoutManager layoutManager = (LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();

            // The layout manager returns -1 when nothing is laid out, for example with an empty
            // list, so the loop is skipped.
            if (start >= 0 && end >= 0) {

                for (int i = start; i <= end; i++) {
                    RecyclerView.ViewHolder holder = refreshLayout.getRecyclerView().findViewHolderForAdapterPosition(i);
                    if (holder instanceof NewsAdapter.NewsHolder) {
                        NewsAdapter.NewsHolder newsHolder = (NewsAdapter.NewsHolder) holder;
                        newsHolder.refreshTime();
                    }
                }
            }

            // Reschedules itself, giving a 1-second tick that runs until onDestroyView removes the
            // callback.
            refreshTime();
        }
    };

    private void refreshTime() {
        refreshLayout.postDelayed(runnable, 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPost(RefreshRecEvent event) {
        if (event == null || adapter == null) {
            return;
        }

        // Updates the feed in place when a post changes elsewhere. A null postJson means the post
        // was deleted, so its row is removed. Otherwise a copy replaces the row, so later edits to
        // the event's object do not reach the adapter. An unknown pid (-1) is ignored.
        int index = DataUtils.findPostPositionByPid(adapter.getData(), event.pid);
        if (index != -1) {
            if (event.postJson == null) {
                adapter.remove(index);
            } else {
                adapter.refreshData(DataUtils.copy(event.postJson), index);
            }
        }
    }

    /**
     * 刷新内容
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(HomeRefreshEvent event) {
        // Runs only when this tab is the visible one, so a home-refresh request does not reload
        // hidden tabs.
        if (getUserVisibleHint() && refreshLayout != null) {

            if (adapter != null && adapter.getData().size() > 0) {
                // Jumps to the top first so the pull-down indicator is visible during the
                // automatic refresh.
                refreshLayout.getRecyclerView().scrollToPosition(0);
            }
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Not reset on refresh, only by recreating the fragment.
     */
    private int refreshCount;//记录刷新次数，用来判断是否需要提醒开启通知

    @Override
    public void onResume() {
        try {
            // The finally block reports resume to the aspect even if the body throws.
            JoinPoint point = Factory.makeJP(onResumePart, this, this);
            try {
                super.onResume();
                // Reloads only when the stored flash interval has elapsed. See refresh().
                refresh();
            } finally {
                FragmentAspectj.aspectOf().onResumeMethod(point);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            JoinPoint point = Factory.makeJP(onHiddenChangedPart, this, this, Conversions.booleanObject(hidden));
            try {
                super.onHiddenChanged(hidden);
                // Acts only when the fragment is both unhidden and the visible page. It may
                // reload, and it re-posts the stored tab-icon state so the tab matches this feed.
                if (!hidden && getUserVisibleHint()) {
                    refresh();
                    refreshByTimeInterval();
                    EventBus.getDefault().post(new TabIconRefreshEvent(isNeedRefreshTabIcon));
                }
            } finally {
                FragmentAspectj.aspectOf().onHiddenChangedMethod(point);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            JoinPoint point = Factory.makeJP(setUserVisibleHintPart, this, this,
                    Conversions.booleanObject(isVisibleToUser));
            try {
                super.setUserVisibleHint(isVisibleToUser);

                //可见且已resume
                if (isVisibleToUser && isResumed()) {
                    refreshByTimeInterval();
                    EventBus.getDefault().post(new TabIconRefreshEvent(isNeedRefreshTabIcon));
                }
            } finally {
                FragmentAspectj.aspectOf().setUserVisibleHintMethod(point);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * 根据时间间隔进行刷新
     */
    private void refreshByTimeInterval() {

        // Both values are milliseconds. With no saved time the default is now, giving about 0, so
        // no reload happens.
        long mTime = System.currentTimeMillis() - AppInstances.getCommonPreference().getLong("key_home_news", System.currentTimeMillis());

        // 4 * 60 * 60 * 1000 = 14,400,000 ms, which is 4 hours. The postApi check skips calls made
        // before onViewCreated.
        if (postApi != null && mTime > 4 * 60 * 60 * 1000) {
            fetchMyPost(true);
        }
    }

    /**
     * Written on each successful page, whether a refresh or a load-more, which resets the 4-hour
     * timer.
     */
    private void saveRefreshTime() {
        AppInstances.getCommonPreference().edit().putLong("key_home_news", System.currentTimeMillis()).apply();
    }

    /**
     * 重新加载feed流
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newsRefresh(NewsRefreshEvent event) {
        // Unlike refresh(HomeRefreshEvent), this does not check visibility, so it reloads even
        // when the tab is not shown.
        if (refreshLayout != null) {

            if (adapter != null && adapter.getData().size() > 0) {
                refreshLayout.getRecyclerView().scrollToPosition(0);
            }
            refreshLayout.autoRefresh();
        }
    }

    /**
     * 刷新内容
     */
    private void refresh() {
        // Both values are in seconds, since onNext stores the last time as millis / 1000. With no
        // stored interval (0), any non-negative elapsed time triggers a reload. For example,
        // interval 60 and last 1000 reload from second 1060 on.
        long interval = AppInstances.getCommonPreference().getLong("key_flash_refresh_time", 0);
        long lastRefresh = AppInstances.getCommonPreference().getLong("key_flash_refresh_last_time", 0);
        if (System.currentTimeMillis() / 1000 - lastRefresh >= interval) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * 获取信息流
     */
    private void fetchMyPost(final boolean isRefresh) {
        // Cleared before the in-flight check, so a refresh always asks for the first page when it
        // does run.
        if (isRefresh) {
            cursor = null;
        }

        if (isLoading) {//防止重复加载
            return;
        }

        isLoading = true;
        // Results are handled on the main thread because the callbacks change views and the
        // adapter.
        postApi.postFlash(cursor).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PostListJson>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                    // The full-screen error with retry appears only when there is nothing to show.
                    // With data already loaded, only the toast appears.
                    if (adapter.getData().isEmpty()) {
                        empty_view.setVisibility(View.VISIBLE);
                        empty_view.showError(new EmptyView.OnErrorClickListener() {
                            @Override
                            public void onErrorClick() {
                                fetchMyPost(true);
                            }
                        });
                    }
                } else {
                    refreshLayout.finishLoadmoreWithError();
                }
                isLoading = false;
                ToastUtil.showLENGTH_SHORT(e.getMessage());
            }

            @Override
            public void onNext(PostListJson postDataJson) {

                // Stores the time in milliseconds for refreshByTimeInterval. The second key below
                // stores it in seconds for refresh().
                saveRefreshTime();

                if (isRefresh) {
                    refreshLayout.getRecyclerView().scrollToPosition(0);
                }

                isLoading = false;
                AppInstances.getCommonPreference().edit().putLong("key_flash_refresh_last_time", System.currentTimeMillis() / 1000).apply();
                cursor = postDataJson.cursor;

                if (isRefresh) {
                    // A refresh replaces all rows. If the list is null, the empty view keeps its
                    // current state.
                    adapter.setData(postDataJson.list);

                    if (postDataJson.list != null) {
                        if (postDataJson.list.size() == 0) {
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showEmpty();
                        } else {
                            empty_view.setVisibility(View.GONE);
                        }
                    }

                    setPostTime(postDataJson.list);

                    // Sent only after a refresh, not after a load-more.
                    EventBus.getDefault().post(new ClearRedCircleEvent(1));
                } else {
                    adapter.addDataRange(postDataJson.list);
                }

                if (isRefresh) {
                    refreshLayout.finishRefresh();
                    // resetNoMoreData clears an earlier end-of-list state so load-more works again
                    // after a refresh.
                    if (postDataJson.has_more) {
                        refreshLayout.resetNoMoreData();
                        refreshLayout.setEnableLoadmore(true);
                    } else {
                        refreshLayout.setEnableLoadmore(false);
                    }
                } else {
                    // Without more pages, the layout shows the end-of-list state.
                    if (postDataJson.has_more) {
                        refreshLayout.finishLoadmore();
                    } else {
                        refreshLayout.finishLoadmoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * 记录内容中最新的发布时间
     */
    private void setPostTime(List<PostJson> list) {
        // Keeps the largest ct seen, starting from the stored value, so the saved time never goes
        // down. For example, stored 100 and list times 90 and 120 save 120, while a list of only
        // 90 keeps 100.
        if (list != null) {
            long ct = AppInstances.getCommonPreference().getLong("key_last_flash", 0);

            for (PostJson json : list) {
                if (json.ct > ct) {
                    ct = json.ct;
                }
            }

            AppInstances.getCommonPreference().edit().putLong("key_last_flash", ct).apply();
        }

    }

    /**
     * 添加监听
     */
    private void addListener() {
        // Triggers paging, alongside the layout's own onLoadMore. Duplicate requests are dropped
        // by isLoading.
        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                refreshHeader();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//接近底部时加载更多
                    LinearLayoutManager layoutManager = (LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();
                    layoutManager.findFirstVisibleItemPosition();

                    int totalCount = layoutManager.getItemCount();
                    int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();

                    // Checked only when scrolling stops. For example, with 20 items, a last
                    // visible index of 16 gives 21 > 20 and loads more, while 15 gives 20 and does
                    // not. Lists of 7 items or fewer never trigger it.
                    if (totalCount > 7 && (lastVisibleIndex + 5) > totalCount) {
                        fetchMyPost(false);
                    }
                }
            }
        });
    }

    /**
     * 刷新头部
     */
    private void refreshHeader() {
        //获取上方view的位置
        View stickInfoView = refreshLayout.getRecyclerView().findChildViewUnder(tvStickyHeaderView.getMeasuredWidth() / 2, 5);
        if (stickInfoView != null) {
            TextView textView = (TextView) stickInfoView.findViewById(R.id.tv_sticky_header_view);
            tvStickyHeaderView.setText(textView.getText());
        }

        //获取下方view的位置
        View transInfoView = refreshLayout.getRecyclerView().findChildViewUnder(tvStickyHeaderView.getMeasuredWidth() / 2, tvStickyHeaderView.getMeasuredHeight() + 1);

        if (transInfoView != null && transInfoView.getTag() != null) {

            int tag = (Integer) transInfoView.getTag();

            // For example, a 40 px header over a tag-2 row whose top is 30 gives -10, so the
            // header slides up by 10 px as the next section's header arrives.
            int dealtY = transInfoView.getTop() - tvStickyHeaderView.getMeasuredHeight();

            if (tag == 2) {
                if (transInfoView.getTop() > 0) {
                    tvStickyHeaderView.setTranslationY(dealtY);
                } else {
                    tvStickyHeaderView.setTranslationY(0);
                }

            } else if (tag == 3) {
                tvStickyHeaderView.setTranslationY(0);
            }

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (refreshLayout != null) {
            // Stops the per-second ticker so it no longer posts to a destroyed view.
            refreshLayout.removeCallbacks(runnable);
        }
        if (adapter != null) {
            adapter.clearMemory();
        }
    }

    //将受检异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
