/*
 * Shows the home recommendation feed: a refreshable, paged post list whose loading runs through
 * RecommendModel, with an optional banner carousel placed in the adapter as a header view. The
 * model reports back through loadSuccess/loadFailed, onRefreshed and onLoadMore, which close the
 * refresh layout's state, store refresh timestamps and request banners again. EventBus handlers on
 * the main thread edit the adapter in place when posts are deleted, replaced or dismissed, or when
 * the home tab asks for a refresh. Each time the fragment becomes visible it refreshes if the last
 * stored refresh is over four hours old, and it rebroadcasts whether the list is scrolled far
 * enough to change the tab icon.
 */
package io.ixrizo.community.ui.home;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import cn.galbelor.appbase.network.HttpEngine;

import io.ixrizo.community.R;
import io.ixrizo.community.api.ad.AdService;
import io.ixrizo.community.common.RefreshListener;
import io.ixrizo.community.event.RefreshRecEvent;
import io.ixrizo.community.json.ad.BannerDataJson;
import io.ixrizo.community.json.ad.BannerJson;
import io.ixrizo.community.ui.TabIconRefreshEvent;
import io.ixrizo.community.ui.auth.LoginStateChangeEvent;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.guide.BannerViewHolder;
import io.ixrizo.community.ui.post.event.ClearRedCircleEvent;
import io.ixrizo.community.ui.post.event.DeletePostEvent;
import io.ixrizo.community.ui.post.event.HomeRefreshEvent;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.ui.recommend.event.DeleteAllInterestEvent;
import io.ixrizo.community.ui.recommend.model.RecommendModel;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.DataUtils;
import io.ixrizo.community.utils.ForegroundCallbacks;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.PostLoadedTipsView;
import io.ixrizo.community.widget.mzbanner.MZBannerView;
import io.ixrizo.community.widget.mzbanner.holder.MZHolderCreator;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Implements both callback interfaces so the model can report cache, refresh and load-more results
 * straight back to this fragment.
 */
public class RecommendFragment extends BaseFragment implements RecommendModel.LoadCacheCallback, RefreshListener {
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.tips_view)
    PostLoadedTipsView tipsView;

    private RecommendModel model;
    private PostAdapter adapter;
    //控制标示,是否需要刷新推荐按钮
    private boolean isNeedRefreshTabIcon;

    /**
     * Built lazily by initBanner and kept in a field across view recreation; bannerContainer is
     * the header view that wraps it.
     */
    private MZBannerView mzBannerView;
    private View bannerContainer;
    /**
     * The list last handed to the banner, after padding; initBanner compares new results against
     * it to skip rebuilding.
     */
    private List<BannerJson> mBannerList;
    private static final String NAVIGATOR = "fragment_navigator";
    /**
     * Set by loadFailed and cleared by loadSuccess or a successful refresh.
     */
    private boolean isLoadCacheFailed;
    /**
     * Keeps at most one banner request in flight; cleared in onNext or onError.
     */
    private boolean isBannerLoading;
    /** Reloads the banners when the app comes back; registered with the view and removed with it. */
    private ForegroundCallbacks.Listener foregroundListener;

    public static RecommendFragment newInstance() {
        RecommendFragment fragment = new RecommendFragment();
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rec, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ViewModel is scoped to this fragment, so the same model instance returns when the
        // view is rebuilt.
        model = ViewModelProviders.of(this).get(RecommendModel.class);
        model.setListener(this, this);
        // The adapter outlives the view, so a recreated view only reattaches it; the cache is
        // loaded only when the adapter is first created.
        if (adapter == null) {
            adapter = new PostAdapter(getActivity(), 1);
            refreshLayout.setAdapter(adapter);
            model.setAdapter(adapter);
            model.loadCache();
        } else {
            refreshLayout.setAdapter(adapter);
            model.setAdapter(adapter);
        }

        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                model.refresh();
            }

            @Override
            public void onLoadMore() {
                model.loadMore();
            }
        });
        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastEvent = -1;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more once scrolling stops near the end, for example with 20 items: a last
                // visible index of 16 gives 20 > 20, which is false, while 17 gives 21 > 20 and
                // triggers loadMore; lists of 7 or fewer items never trigger it here.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();
                    int totalItem = layoutManager.getItemCount();
                    int lastVisiableItem = layoutManager.findLastVisibleItemPosition();
                    if (totalItem > 7 && lastVisiableItem + 4 > totalItem) {
                        model.loadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();
                // The event is posted only when the flag changes and the fragment is visible to
                // the user, so repeated scroll callbacks don't flood the bus.
                boolean isRefreshTabIcon = layoutManager.findFirstVisibleItemPosition() > 7;
                if (isNeedRefreshTabIcon != isRefreshTabIcon) {
                    isNeedRefreshTabIcon = isRefreshTabIcon;
                    if (getUserVisibleHint()) {
                        EventBus.getDefault().post(new TabIconRefreshEvent(isNeedRefreshTabIcon));
                    }
                }
            }
        });
        // A new listener is added on each onViewCreated, so onDestroyView removes it again to keep
        // one per live view.
        foregroundListener = new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                loadBanner();
            }

            @Override
            public void onBecameBackground() {

            }
        };
        ForegroundCallbacks.get().addListener(foregroundListener);
    }

    @Override
    public void onDestroyView() {
        ForegroundCallbacks.get().removeListener(foregroundListener);
        super.onDestroyView();
    }

    /**
     * 删除帖子事件，从列表中移除该帖子
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(DeletePostEvent event) {
        if (event != null) {
            if (adapter != null) {
                // The helper returns an index into the data list, or -1 when absent, but adapter
                // positions count header views first, so with a banner header (count 1) data index
                // 3 is removed at adapter position 4.
                int position = DataUtils.findPostPositionByPid(adapter.getData(), event.postJson.pid);
                if (position != -1) {
                    adapter.remove(adapter.getHeadViewCount() + position);
                }
            }
        }
    }

    /**
     * 刷新单条帖子，帖子为空时移除
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPost(RefreshRecEvent event) {
        if (event != null) {
            if (adapter != null) {
                int position = DataUtils.findPostPositionByPid(adapter.getData(), event.pid);
                if (position != -1) {
                    if (event.postJson == null) {
                        adapter.remove(adapter.getHeadViewCount() + position);
                    } else {
                        // Keeps the pinned flag the list already shows; refreshData receives the
                        // data index, not the header-offset position.
                        event.postJson.is_top = adapter.getData().get(position).is_top;
                        adapter.refreshData(DataUtils.copy(event.postJson), position);
                    }
                }
            }
        }
    }

    /**
     * 删除全部兴趣事件，移除推荐条目
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleceRecItem(DeleteAllInterestEvent event) {
        if (event != null) {
            if (adapter != null) {
                // Removes only the first item whose type is 1000, then stops.
                for (int i = 0; i < adapter.getData().size(); i++) {
                    if (adapter.getData().get(i).type == 1000) {
                        adapter.remove(adapter.getHeadViewCount() + i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 首页刷新事件，回到顶部并刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(HomeRefreshEvent event) {
        // Acts only for the visible tab; it jumps to the top when there is data and then starts
        // the layout's refresh.
        if (getUserVisibleHint()) {
            if (refreshLayout != null) {
                if (adapter != null) {
                    if (adapter.getData().size() > 0) {
                        refreshLayout.getRecyclerView().scrollToPosition(0);
                    }
                }
                refreshLayout.autoRefresh();
            }
        }
    }

    /**
     * 用户登录事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginStateChange(LoginStateChangeEvent event) {
        if (refreshLayout != null) {
        }
    }

    /**
     * 不感兴趣事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dislike(RecommendDislikeEvent event) {
        // Only removes the post id from the cache through DataUtils; the item shown in the list is
        // left as it is.
        if (getUserVisibleHint()) {
            if (event != null) {
                if (adapter.getData() != null && !adapter.getData().isEmpty()) {
                    DataUtils.deleteCache(event.pid);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged covers show/hide transactions and setUserVisibleHint covers pager
        // switches; both run the interval check and repost the tab icon flag.
        if (!hidden && getUserVisibleHint()) {
            refreshByTimeInterval();
            EventBus.getDefault().post(new TabIconRefreshEvent(isNeedRefreshTabIcon));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is resumed, so work waits until it is;
        // refreshByTimeInterval also tolerates a null model.
        if (isVisibleToUser && isResumed()) {
            refreshByTimeInterval();
            EventBus.getDefault().post(new TabIconRefreshEvent(isNeedRefreshTabIcon));
        }
    }

    private void refreshByTimeInterval() {
        long currentTime = System.currentTimeMillis();
        // With no stored time the default is the current time, so the difference is 0 and nothing
        // refreshes; a time stored 5 hours earlier gives 18,000,000 ms, which exceeds the
        // 14,400,000 ms limit.
        long lastRefreshTime = AppInstances.getCommonPreference().getLong("key_home_recommend", currentTime);
        if (currentTime - lastRefreshTime > 1000 * 60 * 60 * 4) {
            if (model != null) {
                model.refresh();
            }
        }
    }

    private void saveRefreshTime() {
        // Stored in milliseconds, unlike "key_rec_refresh_last_time", which is stored in seconds.
        AppInstances.getCommonPreference().edit().putLong("key_home_recommend", System.currentTimeMillis()).apply();
    }

    @Override
    public void onRefreshed(boolean success, String msg, int recCount, boolean canLoadMore) {
        if (refreshLayout != null && !isDetached()) {
            // Resetting the no-more-data state lets paging start over after a refresh ended it.
            refreshLayout.finishRefresh();
            refreshLayout.resetNoMoreData();
        }
        if (!success) {
            ToastUtil.showLENGTH_SHORT(msg);
        }
        if (success) {
            // Both timestamps are written only on success, so a failed refresh leaves the
            // four-hour check counting from the last good one.
            AppInstances.getCommonPreference().edit().putLong("key_rec_refresh_last_time", System.currentTimeMillis() / 1000).apply();
            saveRefreshTime();
            refreshLayout.getRecyclerView().scrollToPosition(0);
            if (isLoadCacheFailed) {
                isLoadCacheFailed = false;
            }
            // Passing null tips makes the text depend only on the count.
            showRecommendTips(null, recCount);
            ReportManager.getInstance().refreshRecommend(recCount);
        }
        if (!success) {
            if (isLoadCacheFailed) {
            }
        }
        // The banner is requested after every refresh, successful or not, and the red-dot clearing
        // event is posted each time.
        loadBanner();
        EventBus.getDefault().post(new ClearRedCircleEvent(0));
    }

    @Override
    public void onLoadMore(boolean success, String msg, boolean canLoadMore) {
        if (refreshLayout != null && !isDetached()) {
            // More pages: plain finish; no more pages and success: mark the end; a failure is
            // finished with an error state below.
            if (canLoadMore) {
                refreshLayout.finishLoadmore();
            } else {
                if (success) {
                    refreshLayout.finishLoadmoreWithNoMoreData();
                }
            }
        }
        if (success) {
            AppInstances.getCommonPreference().edit().putLong("key_rec_refresh_last_time", System.currentTimeMillis() / 1000).apply();
            saveRefreshTime();
        }
        if (!success) {
            ToastUtil.showLENGTH_SHORT(msg);
            if (refreshLayout != null && !isDetached()) {
                refreshLayout.finishLoadmoreWithError();
            }
        }
        EventBus.getDefault().post(new ClearRedCircleEvent(0));
    }

    @Override
    public void loadSuccess() {
        isLoadCacheFailed = false;
        // Banners are fetched once cached posts are shown; on cache failure they wait for a
        // refresh or a return to the foreground.
        loadBanner();
    }

    @Override
    public void loadFailed() {
        isLoadCacheFailed = true;
    }

    private void loadBanner() {
        if (!isBannerLoading) {
            isBannerLoading = true;
            // Results are observed on the main thread so initBanner can modify views and the
            // adapter directly.
            HttpEngine.getInstance().create(AdService.class).banner()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BannerDataJson>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            isBannerLoading = false;
                        }

                        @Override
                        public void onNext(BannerDataJson bannerDataJson) {
                            initBanner(bannerDataJson.list);
                            isBannerLoading = false;
                        }
                    });
        }
    }

    private void initBanner(List<BannerJson> bannerList) {
        // No banners means the header is removed and any existing banner state is left unchanged.
        if (bannerList == null || bannerList.isEmpty()) {
            adapter.removeHeaderView(bannerContainer);
            return;
        }
        int headViewCount = adapter.getHeadViewCount();
        // The banner counts as unchanged when every new item is contained in the previous list and
        // the sizes match, for example old [A, B, C] and new [C, A, B]; then nothing is rebuilt.
        if (headViewCount > 0 && bannerContainer != null) {
            boolean isSame = true;
            if (mBannerList != null) {
                for (BannerJson bannerJson : bannerList) {
                    if (!mBannerList.contains(bannerJson)) {
                        isSame = false;
                        break;
                    }
                }
                if (isSame && bannerList.size() == mBannerList.size()) {
                    return;
                }
            }

            if (mzBannerView != null) {
                mzBannerView.pause();
            }
            // The old header is paused and removed before being added again below, so at most one
            // copy of bannerContainer is in the adapter.
            adapter.removeHeaderView(bannerContainer);
        }
        // 少于三张时重复填充，保证轮播可循环
        if (bannerList.size() == 1) {
            BannerJson bannerJson = bannerList.get(0);
            bannerList.add(bannerJson);
            bannerList.add(bannerJson);
        } else if (bannerList.size() == 2) {
            BannerJson bannerJson = bannerList.get(0);
            BannerJson bannerJson1 = bannerList.get(1);
            bannerList.add(bannerJson);
            bannerList.add(bannerJson1);
        }

        if (mzBannerView == null) {
            bannerContainer = LayoutInflater.from(getActivity()).inflate(R.layout.layout_banner, null);
            mzBannerView = bannerContainer.findViewById(R.id.banner);
            ViewGroup.LayoutParams lp = mzBannerView.getLayoutParams();
            // Height is 40% of 80% of screen width, truncated by the cast: a 1080 px screen gives
            // 864 × 0.4 = 345.6, so 345 px.
            lp.height = (int) ((UIUtils.getScreenWidth() * 0.8) * 0.4f);
            mzBannerView.setLayoutParams(lp);
            mzBannerView.setIndicatorVisible(false);
        }
        mBannerList = bannerList;
        mzBannerView.setPages(bannerList, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        // Starts the carousel only when it isn't running, as a replaced banner was paused above.
        if (!mzBannerView.isPlay()) {
            mzBannerView.start();
        }
        adapter.addHeaderView(bannerContainer);
    }

    private void showRecommendTips(String tips, int recommendNum) {
        String tipsViewContent = tips;
        if (TextUtils.isEmpty(tips)) {
            if (recommendNum > 0) {
                // A count of 12 gives "为你推荐12条好内容" ("12 good posts recommended for you"); zero or
                // a negative count shows the text pointing the user to topics instead.
                tipsViewContent = "为你推荐" + recommendNum + "条好内容";
            } else {
                tipsViewContent = "暂无推荐，到话题里看看";
            }
        }
        tipsView.setText(tipsViewContent);
        tipsView.setVisibility(View.VISIBLE);
        // The tip hides itself 1500 ms after being shown.
        tipsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipsView.setVisibility(View.GONE);
            }
        }, 1500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner view survives view recreation in a field, so it is released only when the
        // fragment itself is destroyed.
        if (mzBannerView != null) {
            mzBannerView.destory();
        }
    }
}
