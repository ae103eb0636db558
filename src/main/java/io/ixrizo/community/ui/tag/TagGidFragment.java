/*
 * Shows a paged list of tags for one group id taken from the fragment arguments, fetched from
 * TagService.tagGroupQuery and shown through a SearchTagAdapter inside a BHRefreshLayout.
 * onViewCreated reads the arguments, wires the list and starts the first fetch. onResume,
 * onHiddenChanged, setUserVisibleHint and a TagRefreshEvent each start a fresh first-page fetch
 * when the fragment is visible and gid is set, while scrolling to the end loads further pages with
 * the saved cursor. The lifecycle methods run inside AspectJ join points reported to
 * FragmentAspectj, and pending requests share one CompositeSubscription that onDestroyView clears.
 */
package io.ixrizo.community.ui.tag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.api.tag.TagService;
import io.ixrizo.community.json.tag.TagDiscoverJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.post.event.TagRefreshEvent;
import io.ixrizo.community.ui.search.adapter.SearchTagAdapter;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class TagGidFragment extends BaseFragment {

    /**
     * Static join point descriptors for the four advised lifecycle methods, filled once by
     * initJoinPoints from the static block and reused on every call to build that call's runtime
     * join point.
     */
    private static JoinPoint.StaticPart joinPoint0 = null;

    private static JoinPoint.StaticPart joinPoint1 = null;

    private static JoinPoint.StaticPart joinPoint2 = null;

    private static JoinPoint.StaticPart joinPoint3 = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("TagGidFragment.java", TagGidFragment.class);
        // Each makeSJP call describes one method by modifiers, name, declaring type, parameter
        // types and names, and return type, so the aspect can tell which method ran.
        joinPoint0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.tag.TagGidFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 66);
        joinPoint1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onResume", "io.ixrizo.community.ui.tag.TagGidFragment", "", "", "", "void"), 93);
        joinPoint2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onHiddenChanged", "io.ixrizo.community.ui.tag.TagGidFragment", "boolean", "hidden", "", "void"), 102);
        joinPoint3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setUserVisibleHint", "io.ixrizo.community.ui.tag.TagGidFragment", "boolean", "isVisibleToUser", "", "void"), 112);
    }

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    /**
     * Created in onViewCreated and null before that, which tagRefresh checks before touching it.
     */
    private SearchTagAdapter adapter;

    /**
     * Set only in onViewCreated from the arguments, so it stays null until the list exists; the
     * visibility callbacks test it with TextUtils.isEmpty so they do not fetch before the view is
     * wired.
     */
    private String gid;
    private int type;
    /**
     * Paging position returned by the last response; a first-page fetch resets it to null, and
     * each load-more sends it back as "cursor".
     */
    private String cursor;
    /** The pending tag requests, dropped with the view. */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Mirrors the last onHiddenChanged value so that onResume can skip fetching while the fragment
     * is hidden.
     */
    private boolean isHidden;

    /**
     * gid and type go into the arguments bundle rather than fields, so they come back if the
     * system recreates the fragment; onViewCreated reads them under the same keys.
     */
    public static TagGidFragment newInstance(String gid, int type) {
        TagGidFragment fragment = new TagGidFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gid", gid);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Builds the runtime join point from the three arguments, then hands FragmentAspectj's
            // around advice a closure holding this, the arguments and the join point, through
            // which the advice reaches onCreateViewAroundBody; the advice's result is cast back to
            // View.
            JoinPoint point = Factory.makeJP(joinPoint0, this, this, new Object[]{inflater, container, savedInstanceState});
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new OnCreateViewClosure(new Object[]{this, inflater, container, savedInstanceState, point}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static final View onCreateViewAroundBody(TagGidFragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, JoinPoint point) {
        // The real view-creation body: fragment_base is inflated with a null root, so it is not
        // attached to container here, and the @BindView fields are then bound to the new view.
        View view = inflater.inflate(R.layout.fragment_base, (ViewGroup) null);
        ButterKnife.bind(fragment, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bundle is expected to come from newInstance; a fragment created without arguments
        // would fail here.
        Bundle bundle = getArguments();
        gid = bundle.getString("gid");
        type = bundle.getInt("type");

        adapter = new SearchTagAdapter(getActivity());

        refreshLayout.getRecyclerView().addItemDecoration(new BHItemDecoration());
        refreshLayout.setAdapter(adapter);
        // Pull-to-refresh is off, so onRefresh is left empty and only load-more drives paging.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Load-more keeps the current cursor and appends the next page.
                fetchTags(false, gid);
            }
        });

        // Loads the first page for the newly created view.
        fetchTags(true, gid);
    }

    @Override
    public void onResume() {
        try {
            JoinPoint point = Factory.makeJP(joinPoint1, this, this);

            try {
                super.onResume();
                // Reloads the first page on each resume while not hidden, user-visible and with a
                // known gid, so the list is fetched again every time the fragment comes back.
                if (!isHidden && getUserVisibleHint() && !TextUtils.isEmpty(gid)) {
                    fetchTags(true, gid);
                }
            } finally {
                // The finally block reports the join point to the aspect even when the body
                // throws.
                FragmentAspectj.aspectOf().onResumeMethod(point);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            JoinPoint point = Factory.makeJP(joinPoint2, this, this, Conversions.booleanObject(hidden));
            try {
                super.onHiddenChanged(hidden);
                // Stored before the check so that a later onResume sees the same hidden state.
                isHidden = hidden;
                if (!hidden && getUserVisibleHint() && !TextUtils.isEmpty(gid)) {
                    fetchTags(true, gid);
                }
            } finally {
                FragmentAspectj.aspectOf().onHiddenChangedMethod(point);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            JoinPoint point = Factory.makeJP(joinPoint3, this, this, Conversions.booleanObject(isVisibleToUser));

            try {
                super.setUserVisibleHint(isVisibleToUser);
                // Only the visibility hint and gid are checked here, not isHidden.
                if (isVisibleToUser && !TextUtils.isEmpty(gid)) {
                    fetchTags(true, gid);
                }
            } finally {
                FragmentAspectj.aspectOf().setUserVisibleHintMethod(point);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Runs on the main thread; only when the views and adapter exist, the fragment is user-visible
     * and the list already has items does it scroll to the top and reload the first page, so an
     * empty list ignores the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tagRefresh(TagRefreshEvent event) {
        if (refreshLayout != null && getUserVisibleHint() && adapter != null && adapter.getData().size() > 0) {
            refreshLayout.getRecyclerView().scrollToPosition(0);
            if (TextUtils.isEmpty(gid)) {
                return;
            }
            fetchTags(true, gid);
        }
    }


    /**
     * Builds the request body from gid and the optional cursor, observes the result on the main
     * thread, and uses isRefresh to choose between replacing and appending. Example: the first
     * call sends {"gid": g}; a response with cursor "c1" and has_more true lets the next
     * onLoadMore send {"gid": g, "cursor": "c1"}; a later response with has_more false ends paging
     * with finishLoadmoreWithNoMoreData.
     */
    private void fetchTags(final boolean isRefresh, final String gid) {
        if (isRefresh) {
            cursor = null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("gid", gid);
        if (!TextUtils.isEmpty(cursor)) {
            jsonObject.put("cursor", cursor);
        }
        // Kept in subscriptions so that onDestroyView can unsubscribe it before its callbacks
        // touch released views.
        subscriptions.add(HttpEngine.getInstance().create(TagService.class)
                .tagGroupQuery(jsonObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TagDiscoverJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure shows its message; a failed first page shows an error view
                        // whose click retries from the start, while a failed later page only marks
                        // the load-more as failed and leaves the cursor unchanged.
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        if (isRefresh) {
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    fetchTags(true, gid);
                                }
                            });
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }

                    }

                    @Override
                    public void onNext(TagDiscoverJson tagDiscoverJson) {
                        // The cursor is taken even when the page is empty.
                        cursor = tagDiscoverJson.cursor;
                        if (isRefresh) {
                            adapter.setData(tagDiscoverJson.list);
                            // A null list leaves the empty view in whatever state it had.
                            if (tagDiscoverJson.list != null) {
                                if (tagDiscoverJson.list.size() == 0) {
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                } else {
                                    empty_view.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            adapter.addData(tagDiscoverJson.list);
                        }

                        // After a first page, load-more is re-enabled with its no-more state reset
                        // only when the server reports more; after a later page, has_more false
                        // stops paging until the next first-page fetch.
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            if (tagDiscoverJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            if (tagDiscoverJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        // clear unsubscribes the pending requests but keeps the set usable, since a recreated view
        // reuses this fragment instance and adds new requests to it.
        subscriptions.clear();
        super.onDestroyView();
    }

    // Rethrows any throwable from the aspect unchanged, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
