/*
 * Loads a paged list of users for one post id and type into a refreshable list, using a cursor
 * from each response to request the next page. newInstance stores pid and type in the arguments,
 * and onViewCreated reads them back, builds the adapter and API object, and starts the first load.
 * Pull-to-refresh and load-more both go through fetchUsers. On a refresh it resets the cursor; it
 * then replaces or appends the adapter data and moves the refresh layout and empty view into their
 * loading, empty, error or no-more state.
 */
package io.ixrizo.community.ui.member;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.ixrizo.community.R;
import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.json.UserDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.member.funs.FunsAdapter;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class FlashBBFragment extends BaseFragment {
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    /**
     * cursor holds the value from the last response and is sent with the next load-more request;
     * null means start from the first page.
     */
    private String cursor, pid;
    private int type;
    private FunsAdapter adapter;
    private PostApi postApi;


    /**
     * The values go into the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so onViewCreated can always read them back.
     */
    public static FlashBBFragment newInstance(String pid,int type){
        FlashBBFragment fragment = new FlashBBFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pid",pid);
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base,null);
        // Binds the annotated view fields to the inflated layout; they stay null until this runs.
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        pid = bundle.getString("pid");
        type = bundle.getInt("type");

        // adapter and postApi are created here, before the first fetchUsers call below, which uses
        // both.
        adapter = new FunsAdapter(getActivity());
        refreshLayout.setAdapter(adapter);
        postApi = new PostApi();

        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchUsers(true);
            }

            @Override
            public void onLoadMore() {
                fetchUsers(false);
            }
        });
        fetchUsers(true);
    }

    /**
     * isRefresh true starts over from the first page; false asks for the page after the stored
     * cursor.
     */
    private void fetchUsers(final boolean isRefresh) {
        if (isRefresh){
            cursor = null;
        }
        // Callbacks are moved to the main thread because they change views and the adapter.
        postApi.flashBBUsers(cursor,pid,type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserDataJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        // A failed refresh shows the error state in the empty view, and its retry
                        // click runs a fresh refresh; a failed load-more only tells the refresh
                        // layout it failed and keeps the rows already shown.
                        if (isRefresh){
                            refreshLayout.finishRefresh();
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    fetchUsers(true);
                                }
                            });
                        }else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                    }

                    @Override
                    public void onNext(UserDataJson funsDataJson) {
                        // The new cursor is stored first, on refresh and load-more alike, so the
                        // next load-more continues after this page.
                        cursor = funsDataJson.cursor;
                        if (isRefresh){
                            adapter.setData(funsDataJson.list);
                            // A null list leaves the empty view as it was; a list with zero items
                            // shows the empty state, and a non-empty list hides it.
                            if (funsDataJson.list != null) {
                                if (funsDataJson.list.size() == 0) {
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                } else {
                                    empty_view.setVisibility(View.GONE);
                                }
                            }
                        }else {
                            adapter.addData(funsDataJson.list);
                        }

                        if (isRefresh){
                            refreshLayout.finishRefresh();
                            // After a refresh, load-more is enabled only if the response reports
                            // more items, and any earlier no-more-data state is cleared first so
                            // that paging can start again.
                            if (funsDataJson.has_more){
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            }else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        }else {
                            // After a load-more, has_more false puts the layout into its
                            // no-more-data state, which the next successful refresh with has_more
                            // true resets.
                            if (funsDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            }else {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }
                });
    }
}
