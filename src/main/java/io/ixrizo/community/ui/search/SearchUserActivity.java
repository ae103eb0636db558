/*
 * Shows a paged list of users. While the search box is empty it lists the accounts the signed-in
 * user follows; otherwise it sends the trimmed box text to the user search service. Both paths
 * share one cursor field and one adapter. A refresh clears the cursor and replaces the list, and a
 * load-more sends the stored cursor and appends the next page. Each edit that leaves non-empty
 * text starts a new first-page search, and replies that arrive after the text has changed are not
 * applied.
 */
package io.ixrizo.community.ui.search;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.api.search.SearchService;
import io.ixrizo.community.json.folllow.FunsDataJson;
import io.ixrizo.community.json.search.SearchUserDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.search.adapter.SearchUserAdapter;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SearchUserActivity extends BaseActivity {

    /**
     * When true, initViews skips the initial load, so the list stays empty until the user types
     * something.
     */
    private boolean isFirstNoRefresh;
    /**
     * Read from the intent with a default of 0 and passed only to the adapter; this class does
     * nothing else with it.
     */
    private long chooseTime;
    public boolean forContent;

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;

    @BindView(R.id.empty_view)
    EmptyView empty_view;

    @BindView(R.id.et_search)
    EditText et_search;

    @BindView(R.id.iv_delete)
    ImageView iv_delete;

    private SearchUserAdapter adapter;

    /**
     * Trimmed text of the search box; an empty value sends search(boolean) to the follow list, so
     * starting as "" makes the first load list follows.
     */
    private String searchKey = "";

    private FollowApi followApi = new FollowApi();
    /**
     * Paging token shared by the follow and search requests; null means first page. Because the
     * two paths share it, a switch between them is only correct through a refresh, which nulls it.
     */
    private String cursor;

    /**
     * Each open overload starts the activity with a different set of extras; any extra left out
     * takes its default in initViews.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, SearchUserActivity.class);
        context.startActivity(intent);
    }
    public static void open(Context context, boolean isFirstNoRefresh) {
        Intent intent = new Intent(context, SearchUserActivity.class);
        intent.putExtra("isFirstNoRefresh", isFirstNoRefresh);
        context.startActivity(intent);
    }
    public static void open(Context context, long chooseTime) {
        Intent intent = new Intent(context, SearchUserActivity.class);
        intent.putExtra("chooseTime", chooseTime);
        context.startActivity(intent);
    }

    public static void open(Context context, long chooseTime, boolean forContent) {
        Intent intent = new Intent(context, SearchUserActivity.class);
        intent.putExtra("chooseTime", chooseTime);
        intent.putExtra("forContent", forContent);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_search_list;
    }

    @Override
    protected void initViews() {
        // Defaults apply when an extra is absent: no skip of the first load, chooseTime 0,
        // forContent false.
        isFirstNoRefresh = getIntent().getBooleanExtra("isFirstNoRefresh", false);
        chooseTime = getIntent().getLongExtra("chooseTime", 0);
        forContent = getIntent().getBooleanExtra("forContent", false);
        et_search.setHint("搜索用户");
        adapter = new SearchUserAdapter(this, true, chooseTime, forContent);
        refreshLayout.setAdapter(adapter);
        // Pull-to-refresh is turned off, so first pages come from the initial load, text edits and
        // error retries; the listener's load-more fetches the next page with the stored cursor.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                search(true);
            }

            @Override
            public void onLoadMore() {
                search(false);
            }
        });

        refreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch still reach the list, so scrolling works while
                // the keyboard is being hidden.
                UIUtils.hideSoftInput(SearchUserActivity.this);
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty; for example "   " hides the
                // delete icon and sends no request.
                searchKey = s.toString().trim();
                iv_delete.setVisibility(TextUtils.isEmpty(searchKey) ? View.INVISIBLE : View.VISIBLE);
                if (!TextUtils.isEmpty(searchKey)) {
                    // No debounce: typing "a" then "ab" sends two requests, and the key check in
                    // onNext drops the "a" reply if it arrives later.
                    search(true);
                }
            }
        });

        et_search.setOnKeyListener(new View.OnKeyListener() {//按下搜索键执行
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH
                        || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Only hides the keyboard, because the text watcher has already searched;
                    // returning false leaves the key to the EditText's default handling.
                    Util.hideSoftInput(SearchUserActivity.this);
                }
                return false;
            }
        });

        // With searchKey still empty, this first load goes to fetchFollows for the current account
        // id.
        if(!isFirstNoRefresh){
            search(true);
        }
    }

    @OnClick({R.id.back, R.id.iv_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_delete:
                // Clearing the text fires afterTextChanged with an empty key, which hides the
                // delete icon but sends no request, so the previous results stay on screen.
                et_search.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Picks the follow list or the keyword search from the current searchKey.
     */
    private void search(boolean isRefresh) {
        if (TextUtils.isEmpty(searchKey)) {
            fetchFollows(isRefresh, AccountManager.getInstance().getId());

        } else {
            search(searchKey, isRefresh);
        }
    }

    /**
     * Does nothing for an empty key. On refresh the cursor is nulled, so the body carries no
     * cursor and the server returns the first page.
     */
    public void search(final String key, final boolean isRefresh) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (isRefresh) {
            cursor = null;
        }
        // Request body is {"word": key}, plus "cursor" only when a non-empty cursor is stored from
        // an earlier applied reply.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("word", key);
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
                         // A failed first page covers the list with the error view. Its retry uses
                         // searchKey as it is at click time, not the key of the failed request.
                         if (isRefresh) {
                             empty_view.setVisibility(View.VISIBLE);
                             empty_view.showError(new EmptyView.OnErrorClickListener() {
                                 @Override
                                 public void onErrorClick() {
                                     search(searchKey, true);
                                 }
                             });
                         } else {
                             refreshLayout.finishLoadmoreWithError();
                         }
                     }

                     @Override
                     public void onNext(SearchUserDataJson searchUserDataJson) {
                         // A reply is applied only if the box still holds the key it was sent for,
                         // and the cursor is left as it was for dropped replies. A dropped
                         // load-more reply still stops the load-more spinner; a dropped refresh
                         // reply changes nothing.
                         if (TextUtils.equals(searchKey, key)) {
                             cursor = searchUserDataJson.cursor;
                             if (!isRefresh) {
                                 if (searchUserDataJson.has_more) {
                                     refreshLayout.finishLoadmore();
                                 } else {
                                     refreshLayout.finishLoadmoreWithNoMoreData();
                                 }
                             } else {
                                 // After a refresh, a previous "no more data" state is cleared and
                                 // load-more is enabled only when the server reports more pages.
                                 refreshLayout.resetNoMoreData();
                                 refreshLayout.setEnableLoadmore(searchUserDataJson.has_more);
                             }
                             if (isRefresh) {
                                 // The list is being replaced, so it jumps back to the top.
                                 refreshLayout.getRecyclerView().scrollToPosition(0);
                                 // When the list is null the empty view keeps whatever state it
                                 // had; a non-empty list also hides an error view left from an
                                 // earlier failure.
                                 if (searchUserDataJson.list != null) {
                                     if (searchUserDataJson.list.size() == 0) {
                                         empty_view.setVisibility(View.VISIBLE);
                                         empty_view.showEmpty();
                                     } else {
                                         empty_view.setVisibility(View.GONE);
                                     }
                                 }
                                 adapter.setData(searchUserDataJson.list);
                             } else {
                                 adapter.addData(searchUserDataJson.list);
                             }
                         } else if (!isRefresh) {
                             refreshLayout.finishLoadmore();
                         }
                     }
                 });
    }

    /**
     * Same cursor rules as the keyword search, but the cursor is passed to followApi even when it
     * is null.
     */
    private void fetchFollows(boolean isRefresh, final String uid) {
        if (isRefresh) {
            cursor = null;
        }
        followApi.userFollowsData(uid, cursor)
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new Subscriber<FunsDataJson>() {
                     @Override
                     public void onCompleted() {

                     }

                     @Override
                     public void onError(Throwable e) {
                         ToastUtil.showLENGTH_SHORT(e.getMessage());
                         if (isRefresh) {
                             empty_view.setVisibility(View.VISIBLE);
                             empty_view.showError(new EmptyView.OnErrorClickListener() {
                                 @Override
                                 public void onErrorClick() {
                                     // Retries the first page for the same uid captured in the
                                     // failed call.
                                     fetchFollows(true, uid);
                                 }
                             });
                         } else {
                             refreshLayout.finishLoadmoreWithError();
                         }
                     }

                     @Override
                     public void onNext(FunsDataJson funsDataJson) {
                         // Once a search key is set, the follow list no longer owns the list or
                         // the cursor, so a late reply is dropped.
                         if (!TextUtils.isEmpty(searchKey)) {
                             if (!isRefresh) {
                                 refreshLayout.finishLoadmore();
                             }
                             return;
                         }
                         // The cursor is taken from every applied reply, even when the page is empty.
                         cursor = funsDataJson.cursor;
                         if (isRefresh) {
                             adapter.setData(funsDataJson.list);
                             if (funsDataJson.list != null) {
                                 if (funsDataJson.list.size() == 0) {
                                     empty_view.setVisibility(View.VISIBLE);
                                     empty_view.showEmpty();
                                 } else {
                                     empty_view.setVisibility(View.GONE);
                                 }
                             }
                         } else {
                             adapter.addData(funsDataJson.list);
                         }
                         // Unlike the keyword search, the follow refresh calls finishRefresh
                         // before setting load-more from has_more.
                         if (isRefresh) {
                             refreshLayout.finishRefresh();
                             if (funsDataJson.has_more) {
                                 refreshLayout.resetNoMoreData();
                                 refreshLayout.setEnableLoadmore(true);
                             } else {
                                 refreshLayout.setEnableLoadmore(false);
                             }
                         }
                         else {
                             // On load-more, has_more decides between allowing another page and
                             // marking the list as ending.
                             if (funsDataJson.has_more) {
                                 refreshLayout.finishLoadmore();
                             } else {
                                 refreshLayout.finishLoadmoreWithNoMoreData();
                             }
                         }

                     }
                 });
    }
}
