/*
 * Lets the user search the people they favor and page through them, so that they can be added to a
 * user group. The group id, name and existing member uids arrive as intent extras and are passed
 * to the adapter. initViews wires the refreshable list, the search box and keyboard handling, then
 * starts an unfiltered first load. Every request goes through fetchFavoredPeople, which shares the
 * cursor and searchWord fields with the listeners. A refresh clears the cursor and replaces the
 * list, while a load-more continues from the stored cursor and appends.
 */
package io.ixrizo.community.ui.follow;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.member.MemberFavoredDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.widget.BHItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class GroupAddMemberActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.et_search)
    EditText et_search;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.tv_option)
    TextView tv_option;
    @BindView(R.id.iv_delete)
    ImageView iv_delete;

    private GroupAddMemberAdapter adapter;
    private FollowApi followApi;
    /**
     * Paging token taken from the last accepted reply; null asks the server for the first page,
     * and every refresh resets it to null before requesting.
     */
    private String cursor;

    /**
     * Trimmed search text last acted on; it starts as null, and clearing the box later sets it to
     * "" rather than null.
     */
    private String searchWord;

    private String user_group_id, name;
    private List<String> uids;

    /**
     * Extra keys and types must match the ones initViews reads back; uids goes in as a string
     * ArrayList so it can be read with getStringArrayListExtra.
     */
    public static void open(Context context, String user_group_id, String name, ArrayList<String> uids) {
        Intent intent = new Intent(context, GroupAddMemberActivity.class);
        intent.putExtra("user_group_id", user_group_id);
        intent.putExtra("name", name);
        intent.putStringArrayListExtra("uids", uids);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_add_member;
    }

    @Override
    protected void initViews() {
        user_group_id = getIntent().getStringExtra("user_group_id");
        name = getIntent().getStringExtra("name");
        uids = getIntent().getStringArrayListExtra("uids");
        tv_title.setText(getResources().getString(R.string.group_add_member));
        tv_option.setText(getResources().getString(R.string.group_complete));
        tv_option.setVisibility(View.VISIBLE);

        followApi = new FollowApi();
        adapter = new GroupAddMemberAdapter(this);
        // The adapter receives the group id, name and current member uids before any rows arrive.
        adapter.setUserGroupId(user_group_id, name, uids);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.getRecyclerView().addItemDecoration(new BHItemDecoration());
        refreshLayout.setAdapter(adapter);
        // Pull-to-refresh and load-more both reuse the current searchWord, so paging stays inside
        // the active query.
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchFavoredPeople(true, searchWord);
            }

            @Override
            public void onLoadMore() {
                fetchFavoredPeople(false, searchWord);
            }
        });

        // Touching the list hides the keyboard; returning false leaves the event unconsumed, so
        // scrolling and item clicks still work.
        refreshLayout.getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtils.hideSoftInput(GroupAddMemberActivity.this);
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
                // Trimming means "ann " and "ann" count as the same word, so adding a trailing
                // space starts no new request.
                String newWord = et_search.getText().toString().trim();
                // Only a real change of word triggers a refresh, which also restarts paging
                // because fetchFavoredPeople clears the cursor.
                if (!newWord.equals(searchWord)) {
                    searchWord = newWord;
                    fetchFavoredPeople(true, searchWord);
                }
            }
        });
        // Starts with a null word, which matches the initial null searchWord, so this reply passes
        // the staleness check in onNext.
        fetchFavoredPeople(true, null);
    }

    /**
     * Both back and the completion option just close the screen. Clearing the box with iv_delete
     * goes through the text watcher, which refreshes with "" when the previous word was non-empty.
     */
    @OnClick({R.id.back, R.id.tv_option, R.id.et_search, R.id.iv_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_option:
                finish();
                break;
            case R.id.et_search:
                et_search.setFocusable(true);
                et_search.requestFocus();
                Util.showSoftInput(et_search, this);
                break;
            case R.id.iv_delete:
                et_search.setText("");
                break;
        }
    }

    /**
     * Used by refresh, load-more, the text watcher and the error retry. Results are applied on the
     * main thread, because the subscriber touches views.
     */
    private void fetchFavoredPeople(final boolean isRefresh, final String word) {
        if (isRefresh) {
            // Without this reset, a new query would continue from the previous query's page
            // position.
            cursor = null;
        }
        followApi
                .myFavoredPeople(cursor, word)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberFavoredDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // After a failed refresh the error view with retry appears only when the
                        // list is empty, so rows already shown stay visible; retry repeats the
                        // same refresh with the same word.
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            if (adapter.getData().isEmpty()) {
                                empty_view.setVisibility(View.VISIBLE);
                                empty_view.showError(new EmptyView.OnErrorClickListener() {
                                    @Override
                                    public void onErrorClick() {
                                        fetchFavoredPeople(isRefresh, word);
                                    }
                                });
                            }
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(MemberFavoredDataJson memberFavoredDataJson) {
                        // Drops a reply for a word the user has since changed, so a slow earlier
                        // query cannot replace newer results or their cursor. TextUtils.equals
                        // treats two nulls as equal.
                        if (!TextUtils.equals(searchWord, word)) {
                            // A stale load-more still has to stop its loading footer. A stale
                            // refresh is left alone because a word change has already started a
                            // newer refresh.
                            if (!isRefresh) {
                                refreshLayout.finishLoadmore();
                            }
                            return;
                        }
                        // The cursor is stored only for replies that match the current word, so
                        // the next load-more continues this query.
                        cursor = memberFavoredDataJson.cursor;

                        if (isRefresh) {
                            adapter.setData(memberFavoredDataJson.users);
                            // An empty list shows the empty placeholder, and a non-empty list
                            // hides it; a null list leaves the empty view as it was.
                            if (memberFavoredDataJson.users != null) {
                                if (memberFavoredDataJson.users.size() == 0) {
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                } else {
                                    empty_view.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            adapter.addDataRange(memberFavoredDataJson.users);
                        }

                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            // has_more decides whether load-more stays enabled. resetNoMoreData
                            // clears a no-more-data state left by an earlier query that ran out of
                            // pages.
                            if (memberFavoredDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            // When has_more is false, the load-more ends in the no-more-data
                            // state, so the list stops requesting further pages.
                            if (memberFavoredDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }
                });
    }
}
