/*
 * Shows a vertical list of discover tags loaded through TagService.tagDiscover, with
 * pull-to-refresh and load-more driven by a SmartRefreshLayout. onCreateView passes inflation and
 * view binding through the FragmentAspectj analytics aspect via DiscoverTagsFragment$AjcClosure1,
 * then onViewCreated sets up the list and starts a fresh load. Every load goes through refresh,
 * whose subscriber keeps the returned cursor for the next page, replaces or appends adapter data
 * and settles the refresh and load-more state.
 */
package io.ixrizo.community.ui.follow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.api.tag.TagService;
import io.ixrizo.community.json.tag.TagDiscoverJson;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.search.adapter.SearchTagAdapter;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * <p>Description 发现页面
 */
public class DiscoverTagsFragment extends BaseFragment {

    /**
     * Static description of the onCreateView execution, built once in the static initializer and
     * shared by every join point this fragment makes.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("DiscoverTagsFragment.java", DiscoverTagsFragment.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.follow.DiscoverTagsFragment",
                        "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                        "inflater:container:savedInstanceState", "", "android.view.View"), 53);
    }

    public static DiscoverTagsFragment newInstance() {
        DiscoverTagsFragment fragment = new DiscoverTagsFragment();
        return fragment;
    }

    @BindView(R.id.srl)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SearchTagAdapter adapter;
    private String cursor;

    static final View onCreateView_aroundBody0(DiscoverTagsFragment ajc$this, LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState, JoinPoint point) {
        View view = inflater.inflate(R.layout.fragment_base, null);
        ButterKnife.bind(ajc$this, view);
        return view;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // view creation runs through the analytics aspect
        try {
            // Each call gets its own join point carrying the three arguments for the aspect to
            // read.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] os = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new DiscoverTagsFragment$AjcClosure1(os)
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must be attached before the first refresh so its results have somewhere to
        // land.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchTagAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new BHItemDecoration());

        refreshLayout.setOnRefreshListener(new OnRefreshListener(){

            @Override
            public void onRefresh(RefreshLayout refreshL){
                refresh(true);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener(){
            @Override
            public void onLoadmore(RefreshLayout refreshlayout){
                refresh(false);
            }
        });
        refresh(true);
    }

    private void refresh(final boolean isRefresh) {
        if (isRefresh)
            cursor = null;

        final JSONObject object = new JSONObject();
        // The cursor key is sent only when an earlier response left a non-empty cursor; a fresh
        // load, which cleared it above, sends an empty object.
        if (!TextUtils.isEmpty(cursor))
            object.put("cursor", cursor);
        Subscriber<TagDiscoverJson> subscriber = new Subscriber<TagDiscoverJson>() {
            @Override
            public void onCompleted(){

            }

            @Override
            public void onError(Throwable e){
                // A failed load-more only closes the footer and toasts, leaving the list and empty
                // view as they are.
                if (!isRefresh) {
                    if (refreshLayout != null) refreshLayout.finishLoadmore();
                    ToastUtil.showLENGTH_SHORT(e.getMessage());
                    return;
                }
                // A failed fresh load shows the error state, whose click retries with another
                // fresh load.
                if (refreshLayout != null) refreshLayout.finishRefresh();
                empty_view.setVisibility(View.VISIBLE);
                empty_view.showError(new EmptyView.OnErrorClickListener(){
                    @Override
                    public void onErrorClick(){
                        refresh(true);
                    }
                });
                ToastUtil.showLENGTH_SHORT(e.getMessage());
            }

            @Override
            public void onNext(TagDiscoverJson tagDiscoverJson){
                // Stored first, so the next load-more sends exactly the cursor from this response.
                cursor = tagDiscoverJson.cursor;

                if (isRefresh) {
                    // A fresh load replaces the adapter data; the empty view shows for a
                    // zero-length list, hides for a non-empty one and is left untouched when the
                    // list is null.
                    adapter.setData(tagDiscoverJson.list);
                    if (tagDiscoverJson.list != null)
                        if (tagDiscoverJson.list.size() == 0){
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showEmpty();
                        }else {
                            empty_view.setVisibility(View.GONE);
                        }
                }else
                    adapter.addData(tagDiscoverJson.list);

                // After a fresh load, load-more is enabled only when has_more is true, with any
                // earlier no-more state reset; after a load-more, has_more false ends the footer
                // in the no-more state.
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                    if (tagDiscoverJson.has_more) {
                        refreshLayout.resetNoMoreData();
                        refreshLayout.setEnableLoadmore(true);
                    } else {
                        refreshLayout.setEnableLoadmore(false);
                    }
                } else {
                    if (tagDiscoverJson.has_more)
                        refreshLayout.finishLoadmore();
                    else
                        refreshLayout.finishLoadmoreWithNoMoreData();
                }
            }
        };
        // Results arrive on the main thread, so the subscriber can touch views and the adapter
        // directly.
        HttpEngine.getInstance().create(TagService.class).tagDiscover(object)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw rethrow(...) to end the
        // method.
        throw (T) thrown;
    }

}
