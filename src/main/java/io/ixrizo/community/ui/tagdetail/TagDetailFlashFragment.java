/*
 * Shows a paged list of posts for one tag id, fetched through PostApi.postFlash with a cursor.
 * newInstance stores the id in the arguments; onViewCreated reads it back, wires a PostAdapter
 * into the refresh layout with gesture refresh turned off, and loads the first page. The layout's
 * load-more callback and each TagDetailRefreshEvent from the bus both go through fetchMyPost. That
 * method resets the cursor on a refresh, then updates the adapter, the empty view and the
 * load-more state from each page. onCreateView hands inflation to the FragmentAspectj aspect
 * through TagDetailFlashFragment$AjcClosure1.
 */
package io.ixrizo.community.ui.tagdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.json.post.PostListJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class TagDetailFlashFragment extends BaseFragment  {
    public static final String INTENT_TID = "tid";
    /**
     * Static join-point description for onCreateView, filled once by ajc$preClinit when the class
     * initialises and reused for every view creation.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;

    @BindView(R.id.empty_view)
    EmptyView empty_view;
    private PostAdapter adapter;
    private PostApi postApi;
    /**
     * Paging position returned with the last page; null asks for the first page. Each response
     * overwrites it and a refresh clears it.
     */
    private String cursor;
    private int type;
    /**
     * Tag id read from the arguments in onViewCreated and sent with every request.
     */
    private String tid;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("TagDetailFlashFragment.java", TagDetailFlashFragment.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.tagdetail.TagDetailFlashFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 52);
    }

    /**
     * The tag id travels in the arguments Bundle under INTENT_TID, so onViewCreated can read it
     * back even after the framework re-creates the fragment.
     */
    public static TagDetailFlashFragment newInstance(String tid) {
        TagDetailFlashFragment fragment = new TagDetailFlashFragment();
        Bundle args = new Bundle();
        args.putString(INTENT_TID, tid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflation body that the aspect reaches through the closure; it inflates fragment_base
     * without attaching it to a parent.
     */
    static final View onCreateView_aroundBody0(TagDetailFlashFragment ajc$this, LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState, JoinPoint point) {
        return inflater.inflate(R.layout.fragment_base, null);
    }

    // view creation runs through the analytics aspect
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Builds the join point for this call with its three arguments, then packs this, the
            // arguments and the join point into the array whose slot order the closure's run
            // method reads back.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] os = {this, inflater, container, savedInstanceState, point};
            // linkClosureAndJoinPoint ties the join point to the closure; the aspect's around
            // advice then runs it and returns the inflated view.
            return (View) aspectj.fragmentOnCreateViewMethod(new TagDetailFlashFragment$AjcClosure1(os)
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            // Any Throwable from the aspect, checked ones included, passes through rethrow$
            // unchanged, so onCreateView needs no throws clause.
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // tid must be set before the first fetchMyPost below, which sends it with the request.
        tid = arguments.getString(INTENT_TID);
        postApi = new PostApi();
        adapter = new PostAdapter(getActivity());
        refreshLayout.setAdapter(adapter);
        // Gesture refresh is off, so reloads come from the first call below, the error retry and
        // TagDetailRefreshEvent.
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
        // First page: isRefresh true clears the cursor and replaces the adapter data.
        fetchMyPost(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPage(TagDetailRefreshEvent event) {
        if (event != null) {
            if (getUserVisibleHint()) {
                empty_view.setVisibility(View.GONE);
                refreshLayout.getRecyclerView().scrollToPosition(0);
                fetchMyPost(true);
            }
        }
    }

    /**
     * Loads one page. isRefresh true restarts from the first page and replaces the list; false
     * sends the saved cursor and appends. Results are observed on the main thread because every
     * callback touches views.
     */
    private void fetchMyPost(final boolean isRefresh) {
        if (isRefresh) {
            cursor = null;
        }
        postApi.postFlash(cursor, tid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostListJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed first page shows the error state, and clicking it retries as a
                        // refresh; a failed later page only ends the load-more with an error. The
                        // exception message is toasted in both cases.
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
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(PostListJson postDataJson) {
                        // Saved first, so the next load-more continues after this page.
                        cursor = postDataJson.cursor;
                        if (isRefresh) {
                            adapter.setData(postDataJson.list);
                            // A null list leaves the empty view as it was. Example: a refresh with
                            // 0 posts shows the empty state, and one with 5 posts hides it.
                            if (postDataJson.list != null) {
                                if (postDataJson.list.size() == 0) {
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                } else {
                                    empty_view.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            adapter.addData(postDataJson.list);
                        }
                        // After a refresh, load-more is enabled only when has_more is set, and
                        // resetNoMoreData clears an earlier no-more mark. After a load-more, the
                        // footer finishes normally or in its no-more-data state.
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            if (postDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            if (postDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }
                });
    }

    /**
     * The cast to a type parameter skips the compile-time check on checked exceptions; the throw
     * always happens, and the return type only lets callers write throw rethrow$(...).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
