/*
 * Searches posts of the flash types for the word in SearchActivity.key and shows them in a
 * PostAdapter. Becoming visible restarts the search, load-more continues from the stored cursor,
 * and hiding clears the list. Replies for a word that has since changed are dropped, and the
 * server's list goes to the adapter as it is, with no section rows.
 */
package io.ixrizo.community.ui.search.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.api.ServerHelper;
import io.ixrizo.community.api.search.SearchService;
import io.ixrizo.community.json.search.SearchPostDataJson;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.ui.search.SearchActivity;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SearchFlashFragment extends SearchBaseFragment {

    private PostAdapter adapter;


    public static SearchFlashFragment newInstance() {
        SearchFlashFragment fragment = new SearchFlashFragment();
        return fragment;
    }

    /**
     * Cursor from the last accepted reply. Load-more sends it as "cursor", and a refresh clears
     * it.
     */
    private String cursor;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new PostAdapter(getActivity());
        refreshLayout.setAdapter(adapter);
        // Refresh is off: fresh results come only from becoming visible or from the error view's
        // retry.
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
        // Touches on the list hide the keyboard. Returning false lets the list still scroll.
        refreshLayout.getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtils.hideSoftInput(getActivity());
                return false;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When visible, the search starts from the first page. When hidden, the list is emptied,
        // only while the fragment is added.
        if (isVisibleToUser) {
            search(SearchActivity.key, true);
        } else {
            if (isAdded()) {
                adapter.setData(null);
            }
        }
    }

    @Override
    public void search(final String key, final boolean isRefresh) {
        if (isRefresh) {
            cursor = null;
        }
        JSONObject object = new JSONObject();
        object.put("word", key);
        if (!TextUtils.isEmpty(cursor)) {
            object.put("cursor", cursor);
        }
        // Unlike the combined tab, this one takes "ptypes" from getFlashType and calls searchPost.
        object.put("ptypes", ServerHelper.getFlashType());
        HttpEngine.getInstance()
                .create(SearchService.class)
                .searchPost(object)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SearchPostDataJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        // A failed first page shows the error view with a retry for the current
                        // word. A failed load-more only ends the footer with an error.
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
                    public void onNext(SearchPostDataJson searchPostDataJson) {
                        // A reply for a word that is no longer typed is dropped.
                        if (!TextUtils.equals(key, SearchActivity.key)) {
                            // Releases the footer on a stale load-more reply so loading does not
                            // hang.
                            if (!isRefresh) {
                                refreshLayout.finishLoadmore();
                            }
                            return;
                        }
                        cursor = searchPostDataJson.cursor;

                        // On a load-more, the footer finishes normally while has_more is true and
                        // otherwise marks no more data. On a refresh, any no-more state is cleared
                        // and load-more is enabled only if has_more is true.
                        if (!isRefresh) {
                            if(searchPostDataJson.has_more){
                                refreshLayout.finishLoadmore();
                            }else{
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }else{
                            refreshLayout.resetNoMoreData();
                            refreshLayout.setEnableLoadmore(searchPostDataJson.has_more);
                        }

                        if(isRefresh) {
                            refreshLayout.getRecyclerView().scrollToPosition(0);
                            // The empty view changes only for a non-null list; a null list leaves
                            // it as it was. Example: an empty list shows the empty view, and three
                            // posts hide it.
                            if (searchPostDataJson.list != null) {
                                if (searchPostDataJson.list.size() == 0) {
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                } else {
                                    empty_view.setVisibility(View.GONE);
                                }
                            }
                            // A refresh replaces the adapter's data, while a load-more appends to
                            // it.
                            adapter.setData(searchPostDataJson.list);
                        }else{
                            adapter.addData(searchPostDataJson.list);
                        }
                    }
                });
    }
}
