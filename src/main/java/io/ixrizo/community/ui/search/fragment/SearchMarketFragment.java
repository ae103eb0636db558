/*
 * Shows trading-pair search results for one exchange and price symbol in a paged list with
 * pull-to-refresh and load-more. A key reaches search when the tab becomes visible or from other
 * callers, and only a changed key starts a first-page request through searchPairs. searchPairs
 * runs one request at a time through isLoading; a response or error whose key no longer equals
 * searchKey is discarded and a fresh first-page request for the current key is sent instead, so
 * quick typing ends with results for the last key. The cursor from each reply feeds the next
 * load-more request.
 */
package io.ixrizo.community.ui.search.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import io.ixrizo.community.R;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.json.quote.QuotePairDataJson;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.market.MarketSimpleAdapter;
import io.ixrizo.community.ui.search.SearchActivity;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SearchMarketFragment extends SearchBaseFragment {

    private MarketSimpleAdapter adapter;
    /**
     * cursor is the paging token from the last reply, and null asks for the first page;
     * exchange_tid and price_symbol are read from the arguments in onViewCreated.
     */
    private String cursor, exchange_tid, price_symbol;

    private QuoteApi quoteApi = new QuoteApi();
    /**
     * The key the list currently belongs to; callbacks compare their own key against it to decide
     * whether to apply or re-request.
     */
    private String searchKey;
    private String newSearchKey;
    /**
     * Set before a request and cleared first in both callbacks; while set, further searchPairs
     * calls are ignored, not queued.
     */
    private boolean isLoading;
    private View headerView;

    public SearchMarketFragment() {
        super();
    }

    /**
     * onViewCreated reads both values back from the arguments, so the fragment has to be created
     * through this factory.
     */
    public static SearchMarketFragment newInstance(String exchange_tid, String price_symbol) {
        SearchMarketFragment searchMarketFragment = new SearchMarketFragment();
        Bundle bundle = new Bundle();
        bundle.putString("exchange_tid", exchange_tid);
        bundle.putString("price_symbol", price_symbol);
        searchMarketFragment.setArguments(bundle);
        return searchMarketFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        exchange_tid = getArguments().getString("exchange_tid");
        price_symbol = getArguments().getString("price_symbol");
        newSearchKey = searchKey;
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        adapter = new MarketSimpleAdapter(getActivity());
        refreshLayout.setAdapter(adapter);
        // Inflated with no parent and attached to the adapter once, on the first non-null reply.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_market_search, null);
        // Touching the list hides the keyboard; returning false lets the list still receive the
        // touch and scroll.
        refreshLayout.getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtils.hideSoftInput(getActivity());
                return false;
            }
        });
        // Both gestures use searchKey, the key of the rows on screen, not the activity's latest
        // text.
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                searchPairs(true, searchKey);
            }

            @Override
            public void onLoadMore() {
                searchPairs(false, searchKey);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Passes the activity's current key; search sends nothing if it equals searchKey, so
            // returning to the tab with the same key keeps the old rows.
            search(SearchActivity.key, true);
        }
    }

    /**
     * Sends one page request for key and applies the reply, with isRefresh choosing between
     * replacing the rows and appending them.
     */
    private void searchPairs(final boolean isRefresh, final String key) {
        if (!isLoading) {
            isLoading = true;
            if (isRefresh) {
                // Dropping the cursor makes the request return the first page.
                cursor = null;
            }
            // An empty or null price_symbol falls back to "CNY".
            quoteApi.quoteTagSearchPairs(key, exchange_tid, cursor,
                    TextUtils.isEmpty(price_symbol) ? "CNY" : price_symbol)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<QuotePairDataJson>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            isLoading = false;
                            // The failed request was for an older key, and searches made meanwhile
                            // were dropped by isLoading, so the error is not shown and the current
                            // key is fetched from page one.
                            if (!TextUtils.equals(key, searchKey)) {
                                searchPairs(true, searchKey);
                                return;
                            }
                            if (TextUtils.equals(key, searchKey)) {
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                    // The error page with retry appears only when the list is
                                    // empty; with rows on screen only the toast reports the
                                    // failure.
                                    if (adapter.getData().isEmpty()) {
                                        empty_view.setVisibility(View.VISIBLE);
                                        empty_view.showError(new EmptyView.OnErrorClickListener() {
                                            @Override
                                            public void onErrorClick() {
                                                searchPairs(true, searchKey);
                                            }
                                        });
                                    }
                                } else {
                                    refreshLayout.finishLoadmoreWithError();
                                }
                                ToastUtil.showLENGTH_SHORT(e.getMessage());
                            }
                        }

                        @Override
                        public void onNext(QuotePairDataJson quotePairDataJson) {

                            isLoading = false;
                            // A reply for an older key is thrown away and replaced by a first-page
                            // request for searchKey, the same recovery as in onError.
                            if (!TextUtils.equals(key, searchKey)) {
                                searchPairs(true, searchKey);
                                return;
                            }

                            if (TextUtils.equals(key, searchKey)) {
                                // A null body ends a refresh with the empty state and ends a
                                // load-more with the error footer.
                                if (quotePairDataJson == null) {
                                    if (isRefresh) {
                                        refreshLayout.finishRefresh();
                                        empty_view.setVisibility(View.VISIBLE);
                                        empty_view.showEmpty();
                                    } else {
                                        refreshLayout.finishLoadmoreWithError();
                                    }
                                } else {

                                    if (adapter.getHeadViewCount() <= 0) {
                                        adapter.addHeaderView(headerView);
                                    }

                                    // Stored before the rows so the next onLoadMore continues
                                    // after this page.
                                    cursor = quotePairDataJson.cursor;

                                    if (isRefresh) {
                                        adapter.setData(quotePairDataJson.xch_pairs);
                                        // A null list leaves the empty view as it was.
                                        if (quotePairDataJson.xch_pairs != null) {
                                            if (quotePairDataJson.xch_pairs.size() == 0) {
                                                empty_view.setVisibility(View.VISIBLE);
                                                empty_view.showEmpty();
                                            } else {
                                                empty_view.setVisibility(View.GONE);
                                            }
                                        }
                                    } else {
                                        adapter.addData(quotePairDataJson.xch_pairs);
                                    }

                                    if (isRefresh) {
                                        refreshLayout.finishRefresh();
                                        // resetNoMoreData clears a no-more footer left by an
                                        // earlier key; for example a one-page key disables
                                        // load-more, and a later key with has_more true turns it
                                        // back on.
                                        if (quotePairDataJson.has_more) {
                                            refreshLayout.resetNoMoreData();
                                            refreshLayout.setEnableLoadmore(true);
                                        } else {
                                            refreshLayout.setEnableLoadmore(false);
                                        }
                                    } else {
                                        // On the last page the footer switches to its no-more
                                        // state instead of a plain finish.
                                        if (quotePairDataJson.has_more) {
                                            refreshLayout.finishLoadmore();
                                        } else {
                                            refreshLayout.finishLoadmoreWithNoMoreData();
                                        }
                                    }
                                }
                            }
                        }
                    });
        }

    }

    @Override
    public void search(String key, boolean isRefresh) {

        // For example, with searchKey "eth" a call with "eth" does nothing, while "btc" while
        // visible sends searchPairs(true, "btc"); while hidden the key is only recorded.
        newSearchKey = key;

        if (!TextUtils.equals(newSearchKey, searchKey)) {
            if (getUserVisibleHint()) {
                searchPairs(true, newSearchKey);
            }
        }

        // Assigned after searchPairs returns, but observeOn(mainThread) delivers the callbacks
        // later, so by then searchKey already equals the requested key and the reply is applied.
        searchKey = newSearchKey;

    }
}
