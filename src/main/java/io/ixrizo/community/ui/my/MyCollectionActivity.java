/*
 * Shows the user's collected posts as a paged list with a search box in the list header. Opening
 * the screen, editing the search text or retrying after an error each reload the first page.
 * Reaching the end of the list loads the next page using the cursor from the previous response.
 * The cursor, the search key and the single in-flight Subscription are shared by every fetch.
 * Starting any fetch cancels the previous one, so only the newest request updates the adapter.
 */
package io.ixrizo.community.ui.my;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.api.collection.CollectApi;
import io.ixrizo.community.json.my.CollectDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.post.event.CancelCollectEvent;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.BHBottomItemDecoration;
import io.ixrizo.community.widget.DeleteEditText;
import io.ixrizo.community.widget.EmptyView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class MyCollectionActivity extends BaseActivity {


    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;

    @BindView(R.id.empty_view)
    EmptyView empty_view;
    private int mType;

    private PostAdapter adapter;
    private CollectApi collectApi;
    private DeleteEditText et_search;

    public static void open(Context context) {
        Intent intent = new Intent(context, MyCollectionActivity.class);

        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_collect;
    }

    @Override
    protected void initViews() {
        tv_title.setText("我的收藏");
        adapter = new PostAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.getRecyclerView().addItemDecoration(new BHBottomItemDecoration());
        collectApi = new CollectApi();
        // Pull-to-refresh is off, which is why onRefresh below does nothing. The first page is
        // reloaded only by a search change or the error retry.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                fetchMyPost(false);
            }
        });
        fetchMyPost(true);

        initHeader();
    }

    private void initHeader() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_collect_search, refreshLayout.getRecyclerView(), false);
        et_search = (DeleteEditText) view.findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change starts a new first-page search, even when the trimmed key
                // stays the same (typing a trailing space). Before any typing, key is null.
                key = s.toString().trim();
                fetchMyPost(true);
            }
        });
        adapter.addHeaderView(view);
        // The touch listener returns false, so the list still scrolls and handles taps after the
        // soft keyboard is hidden.
        refreshLayout.setDescendantFocusability();
        refreshLayout.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                UIUtils.hideSoftInput(MyCollectionActivity.this);
                return false;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(CancelCollectEvent event) {
        if (event == null || adapter == null) return;
        // Event positions count header rows, so the data index is position minus the header count.
        // With one header, position 3 checks data item 2. The pid comparison stops a position that
        // went stale after a reload from removing a different post.
        if (event.position >= adapter.getHeadViewCount() && event.position < adapter.getItemCount() && event.postJson.pid.equals(adapter.getData().get(event.position - adapter.getHeadViewCount()).pid)) {
            adapter.remove(event.position);
        }
    }


    @OnClick(R.id.iv_back)
    public void onClick(View view) {
        finish();
    }

    private String cursor;
    private String key;
    private Subscription searchSubscription;

    @Override
    protected void onDestroy() {
        // Cancelling here stops a pending response from touching the adapter or views after the
        // activity is destroyed.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        super.onDestroy();
    }


    private void fetchMyPost(final boolean isRefresh) {

        // A null cursor requests the first page. Load-more calls keep the cursor from the last
        // response.
        if (isRefresh) {
            cursor = null;
        }

        // Without this, a slower earlier search could arrive after a newer one and replace its
        // results, or append to a list that was just reset.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        searchSubscription = collectApi.collectSearch(cursor, key)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CollectDataJson>() {
                    @Override
                    public void onCompleted() {

                    }


                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        // A failed first page shows the error view, whose click retries the first
                        // page. A failed next page only marks the footer as failed, which keeps
                        // the rows already loaded.
                        if (isRefresh) {
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    fetchMyPost(true);
                                }
                            });
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                    }

                    @Override
                    public void onNext(CollectDataJson collectDataJson) {
                        // The cursor is saved before the rows are applied, so the next onLoadMore
                        // continues from this page.
                        cursor = collectDataJson.cursor;
                        if (isRefresh) {
                            adapter.setData(collectDataJson.list);
                            // When the list is null, setData still runs, but the empty view keeps
                            // its previous visibility.
                            if (collectDataJson.list != null) {
                                if (collectDataJson.list.size() == 0) {
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                } else {
                                    empty_view.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            adapter.addData(collectDataJson.list);
                        }
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            // resetNoMoreData clears a "no more data" footer left by an earlier
                            // query, so a new search that has more pages can load them again.
                            if (collectDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            // When has_more is false, the footer switches to its no-more-data
                            // state instead of waiting for another load.
                            if (collectDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }


                });
    }
}
