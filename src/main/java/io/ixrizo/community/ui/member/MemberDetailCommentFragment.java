/*
 * Shows one member's comments in a paged list whose header holds two filter tabs and an
 * empty/error view. Clicking a tab sets `status` and reloads from the first page, while reaching
 * the end of the list asks for the next page using the `cursor` saved from the previous response.
 * `fetchMyComments` is the single request path, and it shares `cursor`, `status` and
 * `subscription` with the tab, retry and teardown handlers. A delivered `DeleteCommentEvent`
 * removes the matching row when it still lines up with the adapter data.
 */
package io.ixrizo.community.ui.member;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.api.comment.CommentApi;
import io.ixrizo.community.json.comment.PostCommentJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.my.MyCommentAdapter;
import io.ixrizo.community.ui.post.event.DeleteCommentEvent;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Use the {@link MemberDetailCommentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MemberDetailCommentFragment extends BaseFragment {
    private MyCommentAdapter adapter;
    private CommentApi commentApi;
    /**
     * Paging position taken from the last response; null requests the first page, and every
     * refresh resets it to null.
     */
    private String cursor;
    /**
     * Holds the most recent request so that a refresh or view teardown can cancel it.
     */
    private Subscription subscription;

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    private LinearLayoutManager layoutManager;
    private View llHeader;
    private TextView tvAll, tvFine;
    private EmptyView header_empty_view;
    /**
     * Sent as the status argument of `userComment`: -1 while the all tab is selected (the starting
     * state), 20 after the other tab is clicked.
     */
    private int status = -1;

    public static final String INTENT_UID = "uid";
    private String uid;

    /**
     * The uid goes into the arguments Bundle, which the platform restores when it recreates the
     * fragment; `onViewCreated` reads it back from there.
     */
    public static MemberDetailCommentFragment newInstance(String uid) {
        MemberDetailCommentFragment fragment = new MemberDetailCommentFragment();
        Bundle args = new Bundle();
        args.putString(INTENT_UID, uid);
        fragment.setArguments(args);
        return fragment;
    }

    public MemberDetailCommentFragment() {
        // Required empty public constructor
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // `uid` must be set before the first fetch at the end of this method, because every
        // request is built from it.
        uid = getArguments().getString(INTENT_UID);

        adapter = new MyCommentAdapter(getActivity());
        commentApi = new CommentApi();

        // Pull-to-refresh is off and `onRefresh` is empty, so a reload starts only from a header
        // tab or the error view's retry.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                fetchMyComments(false);
            }
        });

        // The RecyclerView is passed as parent without attaching, so the header gets
        // `RecyclerView.LayoutParams`, the type `onNext` casts to when it resizes the header.
        llHeader = LayoutInflater.from(getActivity()).inflate(R.layout.layout_member_detail_header, refreshLayout.getRecyclerView(), false);
        tvAll = (TextView) llHeader.findViewById(R.id.tv_new);
        tvFine = (TextView) llHeader.findViewById(R.id.tv_hot);
        header_empty_view = (EmptyView) llHeader.findViewById(R.id.header_empty_view);
        tvAll.setText(R.string.comment_all);
        tvFine.setText(R.string.comment_fine);
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvAll.setSelected(true);
                tvFine.setSelected(false);
                // `status` is set before the fetch because `fetchMyComments` reads the field when
                // it builds the request.
                status = -1;
                fetchMyComments(true);
            }
        });
        tvFine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvAll.setSelected(false);
                tvFine.setSelected(true);
                status = 20;
                fetchMyComments(true);
            }
        });
        // The header occupies adapter positions ahead of the data, which is why `delete` subtracts
        // the header count.
        adapter.addHeaderView(llHeader);
        // Matches the default `status` of -1, so the all tab is selected for the first load.
        tvAll.setSelected(true);
        fetchMyComments(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(DeleteCommentEvent event) {
        // The event position includes header rows, so with one header, position 3 checks data
        // index 2; the cid comparison confirms that index still holds the deleted comment before
        // `remove` is given the raw position.
        if (event != null && adapter != null && event.position - adapter.getHeadViewCount() < adapter.getData().size() && event.commentJson.cid.equals(adapter.getData().get(event.position - adapter.getHeadViewCount()).cid)) {
            adapter.remove(event.position);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending response so its callbacks do not touch views that are being torn down.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroyView();
    }

    private void fetchMyComments(final boolean isRefresh) {
        // A refresh starts again from the first page and cancels the previous request, so a late
        // reply for the old filter cannot replace the new list.
        if (isRefresh) {
            cursor = null;
            if (subscription != null) subscription.unsubscribe();
        }
        // Callbacks are moved to the main thread because every branch updates views.
        subscription = commentApi.userComment(uid, cursor, status)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostCommentJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed first page shows the header error view, whose retry calls this
                        // method again; a failed next page only marks the load-more as failed.
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            header_empty_view.setVisibility(View.VISIBLE);
                            header_empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    fetchMyComments(true);
                                }
                            });
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(PostCommentJson commentJson) {
                        // The cursor is saved before branching, so the next load-more continues
                        // after this page.
                        cursor = commentJson.cursor;
                        if (isRefresh) {
                            adapter.setData(commentJson.list);
                            if (commentJson.list != null) {
                                // For an empty result the header is stretched to MATCH_PARENT, so
                                // its empty view fills the list area.
                                if (commentJson.list.size() == 0) {
                                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) llHeader.getLayoutParams();
                                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                    llHeader.setLayoutParams(layoutParams);
                                    header_empty_view.setVisibility(View.VISIBLE);
                                    header_empty_view.showEmpty();
                                } else {
                                    // Restores WRAP_CONTENT and hides the empty view, undoing an
                                    // earlier empty result; a null list leaves the header as it
                                    // was.
                                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) llHeader.getLayoutParams();
                                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    llHeader.setLayoutParams(layoutParams);

                                    header_empty_view.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            adapter.addData(commentJson.list);
                        }
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            if (commentJson.has_more) {
                                // Clears any no-more-data state left by the previous filter before
                                // load-more is enabled again.
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            // The page just appended is ended either normally or with
                            // no-more-data, depending on `has_more`.
                            if (commentJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }
                });
    }
}
