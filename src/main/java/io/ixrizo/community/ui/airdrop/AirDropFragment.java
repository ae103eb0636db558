/*
 * Shows one page of a mission list whose kind is set by the integer qtype argument, loaded page by
 * page from AirDropApi.miningWall using a cursor. A full refresh clears the cursor and replaces
 * the adapter data, and load-more sends the stored cursor and appends. While the page is visible,
 * a runnable reposts itself every second to count down each mission's timers and to trigger
 * reloads when they run out. Becoming visible, onResume, the retry button and an event-bus refresh
 * (only for qtype 5) all go through the same full-refresh path.
 */
package io.ixrizo.community.ui.airdrop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.ixrizo.community.R;
import io.ixrizo.community.api.airdrop.AirDropApi;
import io.ixrizo.community.event.AirdropRefreshEvent;
import io.ixrizo.community.json.airdrop.MissionDataJson;
import io.ixrizo.community.json.airdrop.MissionJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class AirDropFragment extends BaseFragment
{

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;

    private AirDropWallAdapter adapter;

    @BindView(R.id.empty_view)
    EmptyView empty_view;

    /**
     * Set to null on a full refresh so the first page is requested; each response overwrites it,
     * so the next load-more continues from the last page received.
     */
    private String cursor;

    /**
     * Read from the arguments in onViewCreated, so the fragment must be built with newInstance;
     * otherwise getArguments() returns null.
     */
    private int qtype;


    private AirDropApi airDropApi = new AirDropApi();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated with a null parent, so no layout params from the container are applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_base_top, null);
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(rootView, savedInstanceState);
        qtype = getArguments().getInt("qtype");
        adapter = new AirDropWallAdapter(getActivity());
        refreshLayout.setAdapter(adapter);

        // Pull-to-refresh is turned off, which is why onRefresh is empty and only load-more
        // reaches fetchMission.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener()
        {
            @Override
            public void onRefresh()
            {

            }

            @Override
            public void onLoadMore()
            {
                fetchMission(false, qtype);
            }
        });
        refreshLayout.getRecyclerView().addItemDecoration(new BHItemDecoration());

        // The first load runs whether or not the page is visible, but the countdown ticker starts
        // only on the visible page.
        fetchMission(true, qtype);
        if (getUserVisibleHint())
        {
            refreshLayout.postDelayed(runnable, 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void airdropRefresh(AirdropRefreshEvent event)
    {
        // Only the visible page reloads, and only when it is the qtype 5 list.
        if(getUserVisibleHint()){
            if(qtype==5){
                fetchMission(true, qtype);
            }

        }
    }

    /**
     * Lets the qtype 4 start check reload only once: the ticker clears it after firing, and a
     * successful full refresh sets it back.
     */
    private boolean isNeedRefresh = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // refreshLayout is null until the view is bound, so a hint change that arrives before
        // onCreateView only updates the hint.
        if (refreshLayout != null)
        {
            if (isVisibleToUser)
            {
                fetchMission(true, qtype);
                // The request is asynchronous and its result is delivered later on the main
                // thread, so this clear runs first and setData fills the list again afterwards.
                adapter.clear();
                // Removing any pending tick before posting keeps a single ticker chain; without
                // it, each visibility change would add a chain and the timers would count down
                // faster.
                refreshLayout.removeCallbacks(runnable);
                refreshLayout.postDelayed(runnable, 1000);
            }
            else
            {
                adapter.clear();
                refreshLayout.removeCallbacks(runnable);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (getUserVisibleHint())
        {
            fetchMission(true, qtype);
        }
    }

    // Ticks the countdowns once per second and reloads when a mission starts or times out
    Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            for (MissionJson json : adapter.getData())
            {

                    // For qtype 4, a mission whose countdown has reached 0 with status 10 triggers
                    // one full reload; the flag stops the same reload from firing on every later
                    // tick before the response arrives.
                    if (qtype == 4&&json.secs_to_start==0&&json.status==10&& isNeedRefresh)
                    {
                        fetchMission(true, qtype);
                        isNeedRefresh=false;
                    }
                    // The start countdown stops at zero: a value of 2 becomes 1, then 0, then
                    // stays 0.
                    if (json.secs_to_start > 0)
                    {
                        json.secs_to_start--;
                    }
                    if (qtype == 5)
                    {
                        if (json.secs_to_mining_timeout == 0)
                        {
                            fetchMission(true, qtype);
                        }

                        // The timeout has no floor and is checked before it is decremented: 1
                        // becomes 0 on one tick, the next tick reloads and sets it to -1, and
                        // later ticks no longer match 0.
                        json.secs_to_mining_timeout--;
                    }

            }
            // The adapter is told about the time change once, after all missions are updated, and
            // then the next tick is scheduled one second later.
            adapter.notifyTime();
            refreshLayout.postDelayed(runnable, 1000);
        }
    };


    /**
     * isRefresh decides three things: whether the cursor is reset, whether the data replaces or
     * extends the list, and which finish call the refresh layout receives.
     */
    private void fetchMission(boolean isRefresh, int qtype)
    {
        if (isRefresh)
        {
            cursor = null;
        }
        airDropApi.miningWall(cursor, qtype)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MissionDataJson>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // When a full refresh fails, the error view is shown and its button
                        // retries a full refresh; a failed load-more only marks the load-more as
                        // failed.
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        if (isRefresh)
                        {
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener()
                            {
                                @Override
                                public void onErrorClick()
                                {
                                    fetchMission(true, qtype);
                                }
                            });
                        }
                        else
                        {
                            refreshLayout.finishLoadmoreWithError();
                        }
                    }

                    @Override
                    public void onNext(MissionDataJson missionDataJson)
                    {
                        // The cursor is stored before the branch, so both refresh and load-more
                        // responses move the paging position forward.
                        cursor = missionDataJson.cursor;
                        if (isRefresh)
                        {
                            isNeedRefresh=true;
                            adapter.setData(missionDataJson.list);
                            // When a refresh returns a null list, the empty view keeps its current
                            // state.
                            if (missionDataJson.list!=null) {
                                if (missionDataJson.list.size() == 0) {
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                } else {
                                    empty_view.setVisibility(View.GONE);
                                }
                            }
                        }
                        else
                        {
                            adapter.addData(missionDataJson.list);
                        }

                        // After a refresh, has_more re-enables load-more and clears any earlier
                        // no-more-data state; after a load-more, it decides between a normal
                        // finish and the no-more-data footer.
                        if(isRefresh){
                            refreshLayout.finishRefresh();
                            if(missionDataJson.has_more){
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);

                            }else{
                                refreshLayout.setEnableLoadmore(false);
                            }
                        }else{
                            if(missionDataJson.has_more){
                                refreshLayout.finishLoadmore();
                            }else{
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }
                });
    }


    @Override
    public void onDestroyView()
    {
        adapter.clear();
        // Stops the ticker so it does not run against a view that has been destroyed.
        refreshLayout.removeCallbacks(runnable);
        super.onDestroyView();
    }

    /**
     * Stores qtype in the argument bundle that onViewCreated reads back.
     */
    public static AirDropFragment newInstance(int qtype)
    {

        AirDropFragment fragment = new AirDropFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("qtype", qtype);
        fragment.setArguments(bundle);
        return fragment;
    }
}
