/*
 * Lists the tags of one group so the user can pick them, through a TagSelectAdapter built with the
 * type argument. A gid of "history" reads previously used tags from the common preferences with no
 * network call or paging. Any other gid fetches pages from TagService.tagGroupQuery: the first
 * page when the view is created, later pages on scroll, using the returned cursor. enableProgerss
 * and hideProgerss link the fetch to the base class's progress handling, and onCreateView runs
 * through a FragmentAspectj around advice by way of TagSelectClosure.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.api.tag.TagService;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.tag.TagDiscoverJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.post.tag.TagSelectAdapter;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class TagSelectFragment extends BaseFragment {

    /**
     * Static descriptor of onCreateView, built once in initJoinPoints and reused for each call's
     * join point.
     */
    private static JoinPoint.StaticPart joinPoint0 = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("TagSelectFragment.java", TagSelectFragment.class);
        joinPoint0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.tag.TagSelectFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 58);
    }

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    private TagSelectAdapter adapter;

    /**
     * Set in onViewCreated; either the literal "history" or a group id sent to the server.
     */
    private String gid;
    private int type;
    /**
     * Paging position from the last response: null for a first page, sent back as "cursor" on
     * load-more.
     */
    private String cursor;

    public static TagSelectFragment newInstance(String gid, int type) {
        TagSelectFragment fragment = new TagSelectFragment();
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
            JoinPoint point = Factory.makeJP(joinPoint0, this, this, new Object[]{inflater, container, savedInstanceState});
            // The order of this array must match the indexes TagSelectClosure.run reads.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new TagSelectClosure(new Object[]{this, inflater, container, savedInstanceState, point}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static final View onCreateViewAroundBody(TagSelectFragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, JoinPoint point) {
        // Inflates fragment_tag_select with a null root and binds the @BindView fields to it.
        View view = inflater.inflate(R.layout.fragment_tag_select, (ViewGroup) null);
        ButterKnife.bind(fragment, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        gid = bundle.getString("gid");
        type = bundle.getInt("type");

        adapter = new TagSelectAdapter(getActivity(), type);

        refreshLayout.setAdapter(adapter);
        refreshLayout.setEnableRefresh(false);

        // The literal "history" selects the local list: load-more is disabled and no refresh
        // listener is set, so this path makes no request.
        if (TextUtils.equals("history", gid)) {
            adapter.setData(loadHistory());
            refreshLayout.setEnableLoadmore(false);
        } else {
            refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
                @Override
                public void onRefresh() {

                }

                @Override
                public void onLoadMore() {
                    fetchTags(false, gid);
                }
            });

            fetchTags(true, gid);
        }


    }

    @Override
    public boolean enableProgerss() {
        Bundle bundle = getArguments();
        String gid = bundle.getString("gid");
        return !TextUtils.equals("history", gid);
    }

    private List<BaseTagJson> loadHistory() {
        List<BaseTagJson> tagList = new ArrayList<>();
        // History is a JSON array string of BaseTagJson under key_tag_history; a missing or empty
        // value keeps the empty ArrayList.
        String tagHistory = AppInstances.getCommonPreference().getString("key_tag_history", null);
        if (!TextUtils.isEmpty(tagHistory)) {
            tagList = JSON.parseArray(tagHistory, BaseTagJson.class);
        }
        // The empty state is set here because the history path never reaches the empty handling in
        // fetchTags.
        if (tagList.isEmpty()) {
            empty_view.setVisibility(View.VISIBLE);
            empty_view.showEmpty();
        }
        return tagList;
    }

    /**
     * Same paging as in TagGidFragment: a first-page call drops the cursor and sends only gid, a
     * later call sends the last cursor, and isRefresh chooses between replacing the list and
     * appending to it.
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
        HttpEngine.getInstance().create(TagService.class)
                .tagGroupQuery(jsonObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TagDiscoverJson>() {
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
                                    fetchTags(true, gid);
                                }
                            });
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                        // Progress is hidden after the error view or load-more failure is shown,
                        // so it does not stay up after a failed request.
                        hideProgerss();
                    }

                    @Override
                    public void onNext(TagDiscoverJson tagDiscoverJson) {
                        hideProgerss();
                        cursor = tagDiscoverJson.cursor;
                        if (isRefresh) {
                            adapter.setData(tagDiscoverJson.list);
                            // A null list leaves the empty view as it was.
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

                        // has_more after a first page decides whether load-more is enabled; after
                        // a later page, has_more false ends paging until the next first-page
                        // fetch.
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
                });
    }

    // Rethrows any throwable from the aspect unchanged, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
