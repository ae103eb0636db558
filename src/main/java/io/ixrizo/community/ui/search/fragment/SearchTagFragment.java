/*
 * Shows tag search results as a paged list that only loads more, with pull-to-refresh turned off.
 * Becoming visible starts a first-page search for SearchActivity.key, becoming hidden clears the
 * rows, and each load-more asks for the next page with the cursor saved from the previous reply.
 * The request body carries only the word and, when one is held, the cursor. Refresh replies
 * replace the rows and scroll to the top, while load-more replies append.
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
import io.ixrizo.community.json.search.SearchTagDataJson;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.search.SearchActivity;
import io.ixrizo.community.ui.search.adapter.SearchTagAdapter;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SearchTagFragment extends SearchBaseFragment {

    private SearchTagAdapter adapter;
    /**
     * Paging token from the last applied reply; null or empty means the next request is for the
     * first page.
     */
    private String cursor;

    public SearchTagFragment() {
        super();
    }

    public static SearchTagFragment newInstance() {
        SearchTagFragment searchTagFragment = new SearchTagFragment();
        return searchTagFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new SearchTagAdapter(getActivity());
        refreshLayout.setAdapter(adapter);
        // Refresh comes only from becoming visible or from the error page's retry, so the pull
        // gesture is off and onRefresh does nothing.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Load-more uses the activity's key at scroll time, matching the key check done in
                // onNext.
                search(SearchActivity.key, false);
            }
        });
        refreshLayout.getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touching the list hides the keyboard; returning false lets the touch through so
                // the list still scrolls.
                UIUtils.hideSoftInput(getActivity());
                return false;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            search(SearchActivity.key, true);
        } else if (isAdded()) {
            adapter.setData(null);
        }
    }

    /**
     * No in-flight guard. Every call sends a request; a response is applied only while its key is
     * still SearchActivity.key.
     */
    @Override
    public void search(final String key, final boolean isRefresh) {

        if (isRefresh) {
            // A refresh forgets the cursor, so the body below omits it and page one is returned.
            cursor = null;
        }

        JSONObject jo = new JSONObject();
        jo.put("word", key);

        // The cursor key is sent only when a token is held; a first-page body holds only the word.
        if (!TextUtils.isEmpty(cursor)) {
            jo.put("cursor", cursor);
        }


        HttpEngine.getInstance().create(SearchService.class)
                .searchTag(jo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SearchTagDataJson>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are not checked against the current key; a failed refresh shows
                        // the error page, and its retry searches the key current at click time.
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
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
                    public void onNext(SearchTagDataJson searchTagDataJson) {
                        // A reply for a word that is no longer typed is dropped.
                        if (!TextUtils.equals(key, SearchActivity.key)) {
                            // A stale load-more still ends the footer's loading state before the
                            // reply is dropped.
                            if (!isRefresh) {
                                refreshLayout.finishLoadmore();
                            }
                            return;
                        }
                        // Saved before the rows change so the next load-more continues after this
                        // page.
                        cursor = searchTagDataJson.cursor;

                        if (!isRefresh) {
                            if (searchTagDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        } else {
                            // A refresh clears a no-more footer left by an earlier word and
                            // enables load-more only when has_more is true.
                            refreshLayout.resetNoMoreData();
                            refreshLayout.setEnableLoadmore(searchTagDataJson.has_more);
                        }

                        if (isRefresh) {
                            // Jumps to the top so the new first page is seen from its start.
                            refreshLayout.getRecyclerView().scrollToPosition(0);
                            // A null list leaves the empty view unchanged, while an empty list
                            // shows the empty state.
                            if (searchTagDataJson.list != null) {
                                if (searchTagDataJson.list.size() == 0) {
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                } else {
                                    empty_view.setVisibility(View.GONE);
                                }
                            }
                            adapter.setData(searchTagDataJson.list);
                        } else {
                            adapter.addData(searchTagDataJson.list);
                        }
                    }
                });
    }
}
