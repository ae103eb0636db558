/*
 * Runs a combined search for the word in SearchActivity.key and shows tags, users and posts in one
 * list through SearchAllAdapter. Becoming visible starts a fresh search, and the load-more
 * callback asks for the next page using the stored posts cursor; only posts are paged. Each reply
 * becomes a flat list of SearchJson rows whose type field picks the row layout. Replies for a word
 * that has since changed are dropped, and hiding the fragment clears the adapter.
 */
package io.ixrizo.community.ui.search.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.api.ServerHelper;
import io.ixrizo.community.api.search.SearchService;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.json.search.SearchAllDataJson;
import io.ixrizo.community.json.search.SearchJson;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.search.SearchActivity;
import io.ixrizo.community.ui.search.adapter.SearchAllAdapter;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SearchAllFragment extends SearchBaseFragment {

    /**
     * Created in onViewCreated, so it is null until the view exists.
     */
    private SearchAllAdapter adapter;

    public static SearchAllFragment newInstance() {
        SearchAllFragment fragment = new SearchAllFragment();
        return fragment;
    }

    /**
     * Posts cursor from the last accepted reply. A refresh clears it so the first request carries
     * none, and each load-more sends it as "posts_cursor".
     */
    private String cursor;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new SearchAllAdapter(getActivity());
        refreshLayout.setAdapter(adapter);
        // Pull-to-refresh is off: fresh results come only from a visibility change or the error
        // view's retry, and paging comes only from load-more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                search(((SearchActivity) getActivity()).key, false);
            }
        });
        // Touches on the list hide the soft keyboard. Returning false leaves the event to the
        // list, so scrolling still works.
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
        // When the fragment becomes visible, the search restarts from the first page. When it is
        // hidden, the list is emptied, but only while the fragment is added.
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
        // A refresh drops the cursor, so the request below omits "posts_cursor" and asks for the
        // first page.
        if (isRefresh) {
            cursor = null;
        }
        JSONObject object = new JSONObject();
        object.put("word", key);
        if (!TextUtils.isEmpty(cursor)) {
            object.put("posts_cursor", cursor);
        }
        // "ptypes" limits which post types are returned and is taken from
        // ServerHelper.getPostType.
        object.put("ptypes", ServerHelper.getPostType());
        HttpEngine.getInstance()
                .create(SearchService.class)
                .searchAll(object)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SearchAllDataJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        // A failed first page shows the error view, whose retry reruns a fresh
                        // search for the current word. A failed load-more only ends the footer's
                        // loading state with an error.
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
                    public void onNext(SearchAllDataJson searchPostDataJson) {
                        // A reply for a word that is no longer typed is dropped.
                        if (!TextUtils.equals(key, SearchActivity.key)) {
                            // The footer is still released on a stale load-more reply so its
                            // loading indicator stops.
                            if (!isRefresh) {
                                refreshLayout.finishLoadmore();
                            }
                            return;
                        }
                        // The cursor is stored before rows are built so the next load-more
                        // continues from this reply.
                        cursor = searchPostDataJson.posts_cursor;

                        List<SearchJson> data = new ArrayList<>();

                        // Tag and user sections, the scroll reset and the empty check happen only
                        // for a first page. Load-more replies add post rows alone.
                        if (isRefresh) {
                            refreshLayout.getRecyclerView().scrollToPosition(0);

                            // Load-more follows posts_has_more only. tags_has_more and
                            // users_has_more just add a "more" row to their sections.
                            if (searchPostDataJson.posts_has_more) {
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }

                            // The empty view shows only when tags, users and posts are all empty.
                            // Any non-empty section hides it.
                            if (searchPostDataJson.posts.isEmpty() && searchPostDataJson.users.isEmpty() && searchPostDataJson.tags.isEmpty()) {
                                empty_view.setVisibility(View.VISIBLE);
                                empty_view.showEmpty();
                            } else {
                                empty_view.setVisibility(View.GONE);
                            }


                            // Rows go in a fixed order: tags, then users, then posts. Each section
                            // is a title row, one row per item, and a trailing more row when the
                            // server reports more. Example: 2 tags with tags_has_more true give 4
                            // rows: title, tag, tag, more.
                            if (!searchPostDataJson.tags.isEmpty()) {
                                SearchJson tagTitle = new SearchJson();
                                tagTitle.type = R.layout.item_search_title;
                                data.add(tagTitle);

                                for (BaseTagJson tagJson : searchPostDataJson.tags) {
                                    SearchJson tagContent = new SearchJson();
                                    tagContent.tagJson = tagJson;
                                    tagContent.type = R.layout.item_search_tag;
                                    data.add(tagContent);
                                }

                                if (searchPostDataJson.tags_has_more) {
                                    SearchJson tagMore = new SearchJson();
                                    tagMore.type = R.layout.item_search_more;
                                    data.add(tagMore);
                                }
                            }

                            if (!searchPostDataJson.users.isEmpty()) {

                                SearchJson userTitle = new SearchJson();
                                // user section title
                                userTitle.type = 101;
                                data.add(userTitle);

                                for (MemberJson memberJson : searchPostDataJson.users) {
                                    SearchJson userContent = new SearchJson();
                                    userContent.memberJson = memberJson;
                                    userContent.type = R.layout.item_search_user;
                                    data.add(userContent);
                                }

                                if (searchPostDataJson.users_has_more) {
                                    SearchJson userMore = new SearchJson();
                                    // "more users" entry
                                    userMore.type = 102;
                                    data.add(userMore);
                                }
                            }
                        }

                        // On a load-more the post title row is skipped because the first page
                        // already added it, so only post rows are appended.
                        if (!searchPostDataJson.posts.isEmpty()) {
                            if (isRefresh) {
                                SearchJson postTitle = new SearchJson();
                                postTitle.type = R.layout.item_search_post_title;
                                data.add(postTitle);
                            }

                            for (PostJson postJson : searchPostDataJson.posts) {
                                SearchJson postContent = new SearchJson();
                                // The post's type picks the row layout: 1 or 3 gives the article
                                // layout, 10 the retweet layout, and anything else the common
                                // layout.
                                if (postJson.type == 1 || postJson.type == 3) {
                                    postContent.type = R.layout.item_post_article;
                                } else if (postJson.type == 10) {
                                    postContent.type = R.layout.item_post_retweet;
                                } else {
                                    postContent.type = R.layout.item_post_common;
                                }
                                postContent.postJson = postJson;
                                data.add(postContent);
                            }
                        }

                        // On a load-more, the footer shows no more data when posts_has_more is
                        // false, and the rows are appended. On a refresh, the no-more state is
                        // reset and the list replaced. The word check guards each adapter write as
                        // well.
                        if (!isRefresh) {
                            if (searchPostDataJson.posts_has_more == false) {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            } else {
                                refreshLayout.finishLoadmore();
                            }
                            if (key.equals(SearchActivity.key)) {
                                adapter.addData(data);
                            }
                        } else {
                            refreshLayout.resetNoMoreData();
                            if (key.equals(SearchActivity.key)) {
                                adapter.setData(data);
                            }
                        }
                    }
                });
    }
}
