/*
 * Shows paged user search results for the word held in SearchActivity.key, loading the first page
 * each time the fragment becomes visible and more pages when the list is scrolled to its end.
 * search builds a JSON body with the word and, after the first page, the cursor from the previous
 * reply, then handles the reply on the main thread. The shared cursor field links the pages: a
 * refresh clears it, and every accepted reply replaces it. Replies for a word that no longer
 * equals SearchActivity.key are discarded, so a slow answer cannot overwrite results for a newer
 * word.
 */
package io.ixrizo.community.ui.search.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.api.search.SearchService;
import io.ixrizo.community.json.search.SearchUserDataJson;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.search.SearchActivity;
import io.ixrizo.community.ui.search.adapter.SearchUserAdapter;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SearchUserFragment extends SearchBaseFragment {
    private SearchUserAdapter adapter;
    /**
     * Paging token from the last accepted reply; null means the next request asks for the first
     * page.
     */
    private String cursor;

    public static SearchUserFragment newInstance() {
        SearchUserFragment fragment = new SearchUserFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new SearchUserAdapter(getActivity());
        refreshLayout.setAdapter(adapter);

        // Pull-to-refresh is turned off, so the empty onRefresh below is not reached by a gesture;
        // first pages come from setUserVisibleHint or the error view's retry.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                search(SearchActivity.key, false);
            }
        });

        refreshLayout.getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                UIUtils.hideSoftInput(getActivity());
                // Returning false leaves the touch to the list, so it still scrolls while the
                // keyboard is hidden.
                return false;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab is shown, the first page is fetched again for the current word.
        if (isVisibleToUser) {
            search(SearchActivity.key, true);
        } else if (isAdded()) {
            // The isAdded check skips clearing when the fragment is not attached; hiding the tab
            // empties the list so old users are not seen when it is shown again.
            adapter.setData(null);
        }
    }

    @Override
    public void search(final String key, final boolean isRefresh) {
        if (isRefresh) {
            cursor = null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("word", key);
        // A null or empty cursor is left out of the body, which is how a refresh gets the first
        // page after clearing it.
        if (!TextUtils.isEmpty(cursor)) {
            jsonObject.put("cursor", cursor);
        }
        HttpEngine.getInstance().create(SearchService.class)
                .searchUser(jsonObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SearchUserDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());

                        // A failed first page shows the error view, whose retry repeats a refresh
                        // with the current word; a failed later page only ends the loading footer
                        // with an error.
                        if (isRefresh) {
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    search(SearchActivity.key, true);
                                }
                            });
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                    }

                    @Override
                    public void onNext(SearchUserDataJson data) {
                        // A reply for a word that is no longer typed is dropped.
                        if (!TextUtils.equals(key, SearchActivity.key)) {
                            // The load-more footer is still closed for a dropped reply so it does
                            // not keep spinning.
                            if (!isRefresh) {
                                refreshLayout.finishLoadmore();
                            }
                            return;
                        }
                        // Stored before the footer is updated, so the next onLoadMore sends the
                        // cursor from this reply.
                        cursor = data.cursor;

                        if (!isRefresh) {
                            if (data.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        } else {
                            // A refresh clears any earlier no-more-data state and enables
                            // load-more only when the reply reports more pages.
                            refreshLayout.resetNoMoreData();
                            refreshLayout.setEnableLoadmore(data.has_more);
                        }
                        if (isRefresh) {
                            refreshLayout.getRecyclerView().scrollToPosition(0);
                            // A null list leaves the empty view as it was; an empty list, such as
                            // a word with no matching users, shows it.
                            if (data.list != null) {
                                if (data.list.size() == 0) {
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                } else {
                                    empty_view.setVisibility(View.GONE);
                                }
                            }
                            adapter.setData(data.list);
                        } else {
                            // Later pages are appended to the rows already shown.
                            adapter.addData(data.list);
                        }
                    }
                });
    }
}
