/*
 * Shows the tags the user follows and, when that list comes back empty, swaps in a picker of
 * recommended tags sized to fit the screen. refresh() loads the followed list, and an empty result
 * leads to getRecTag(), which keeps the whole recommendation list in recTagItems, shows one page
 * of itemCount entries, and lets tv_update_batch page through it. While the picker is visible,
 * TagFollowEvent posts toggle tids in tagTids, and resetOkState selects tv_ok once any shown tag
 * is favored. Pressing tv_ok sets isChooseTag and reloads, and the visibility callbacks reload
 * only when the followed list is shown or a choice has been submitted.
 */
package io.ixrizo.community.ui.follow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.api.follow.FollowService;
import io.ixrizo.community.api.recommend.RecommendApi;
import io.ixrizo.community.event.RefreshTagTopEvent;
import io.ixrizo.community.json.RecListJson;
import io.ixrizo.community.json.folllow.FollowMyTagListJson;
import io.ixrizo.community.json.post.RecommendCardJson;
import io.ixrizo.community.ui.auth.LoginStateChangeEvent;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.post.event.TagFollowEvent;
import io.ixrizo.community.ui.post.event.TagRefreshEvent;
import io.ixrizo.community.ui.tag.SearchTagActivity;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.BHItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * One layout holds two lists: refreshLayout for the followed tags, and empty_refreshlayout inside
 * ll_empty_follow for the recommendation picker.
 */
public class FollowTagsFragment extends BaseFragment {
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.empty_refreshlayout)
    BHRefreshLayout empty_refreshlayout;
    @BindView(R.id.tv_ok)
    TextView tv_ok;
    @BindView(R.id.tv_follow_hint)
    View tv_follow_hint;
    @BindView(R.id.tv_follow_benefit)
    View tv_follow_benefit;
    @BindView(R.id.ll_empty_follow)
    View ll_empty_follow;


    /**
     * Holds the followed tags; refresh()'s onError checks whether it is empty to decide if the
     * full error panel is needed.
     */
    private FollowTagsAdapter adapter;
    private TagEmptyAdapter tagEmptyAdapter;
    /**
     * Full recommendation list from the last successful getRecTag; the picker shows a window of
     * itemCount entries from it.
     */
    private List<RecListJson> recTagItems = new ArrayList<>();
    /**
     * Tids the user toggled in the picker since the last recommendation load; getRecTag clears it
     * and updateTag adds or removes entries.
     */
    private List<String> tagTids = new ArrayList<>();
    private int currentIndex;// 换一批集合 当前 游标
    /**
     * Rows per picker page, worked out from the free screen height and capped at the number of
     * recommendations; getRecTag resets it to 0 until a response arrives.
     */
    private int itemCount;
    private RecommendApi recommendApi;
    private boolean isHidden;
    /**
     * False while the picker waits for a choice, true after tv_ok submits one; together with a
     * non-empty tagTids it lets the visibility callbacks reload.
     */
    private boolean isChooseTag = true;
    private Subscription followSubscription;
    private Subscription recSubscription;

    public static FollowTagsFragment newInstance() {
        FollowTagsFragment fragment = new FollowTagsFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_tag_empty, null);
        ButterKnife.bind(this, view);
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new FollowTagsAdapter(getActivity());
        refreshLayout.setAdapter(adapter);
        refreshLayout.getRecyclerView().addItemDecoration(new BHItemDecoration());
        // Pull-to-refresh and load-more are turned off, so this list reloads only through events,
        // visibility changes and tv_ok.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        initEmptyRefreshLayout();
    }

    private void initEmptyRefreshLayout(){
        // The cast assumes the parent of ll_empty_follow is a FrameLayout; any other parent throws
        // ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ll_empty_follow.getLayoutParams();
        layoutParams.topMargin = UIUtils.dpToPx(20f);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.bottomMargin = UIUtils.dpToPx(20f);
        ll_empty_follow.setLayoutParams(layoutParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginStateChange(LoginStateChangeEvent event){
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTop(RefreshTagTopEvent event){
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when the followed list is showing, or when the picker has picks and tv_ok was
        // pressed; otherwise a picker in progress is left alone so the current page and picks
        // survive.
        if(!isHidden&&getUserVisibleHint()) {
            if (ll_empty_follow.getVisibility() == View.GONE) {//FollowTagsFragment可刷新标签列表
                refresh();
            } else if(!tagTids.isEmpty()&&isChooseTag){
                refresh();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stored so that onResume skips reloading while the fragment is hidden.
        isHidden = hidden;
        if (!hidden&&getUserVisibleHint()) {
            if (ll_empty_follow.getVisibility() == View.GONE) {//FollowTagsFragment可刷新标签列表
                refresh();
            }else if(!tagTids.isEmpty()&&isChooseTag){
                refresh();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed() keeps a visibility hint that arrives before resume from reloading; onResume
        // applies the same rule once the fragment resumes.
        if (isVisibleToUser && isResumed()) {
            if (ll_empty_follow.getVisibility() == View.GONE) {//FollowTagsFragment可刷新标签列表
                refresh();
            }else if(!tagTids.isEmpty()&&isChooseTag){
                refresh();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tagRefresh(TagRefreshEvent event) {
        // The refreshLayout null check guards against events that arrive before views are bound.
        if (null != refreshLayout && getUserVisibleHint()) {
            if (null != adapter && adapter.getData().size() > 0) {
                refreshLayout.getRecyclerView().scrollToPosition(0);
            }
            refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTag(TagFollowEvent event){
        // Toggles apply only while the picker is visible: if tagTids holds "a" and an event for
        // "a" arrives, "a" is removed and the matching row's favored flag becomes false.
        if(tagTids!=null&&event!=null&&ll_empty_follow.getVisibility()==View.VISIBLE){
            if(tagTids.contains(event.tid)) {
                tagTids.remove(event.tid);
            }else {
                tagTids.add(event.tid);
            }
            if(tagEmptyAdapter.getData()!=null){
                for(RecListJson tag:tagEmptyAdapter.getData()){
                    if(TextUtils.equals(tag.tag.tid,event.tid)){
                        if(tagTids.contains(event.tid)) {
                            tag.tag.favored = true;
                        }else {
                            tag.tag.favored = false;
                        }
                    }
                }
            }
            resetOkState(false);
        }
        // isEmpty reloads whether or not the picker is visible.
        if(event!=null&&event.isEmpty){
            refresh();
        }
    }

    @OnClick({R.id.tv_self_add,R.id.tv_ok,R.id.tv_update_batch})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_self_add:
                SearchTagActivity.open(getActivity());
                break;
            case R.id.tv_ok://空列表 关注后刷新列表
                // tv_ok is selected only when a shown tag is favored; the toast also covers a
                // choice that was already submitted, where isChooseTag is true.
                if(tv_ok.isSelected()) {
                    if (tagTids == null ||tagTids.isEmpty()||isChooseTag) {
                        ToastUtil.showLENGTH_SHORT("请至少加入一个话题");
                    }else{
                        isChooseTag = true;
                        refresh();
                    }
                }
                break;
            case R.id.tv_update_batch:
                // Does nothing before recommendations are loaded or when no row fits on screen
                // (itemCount of 0).
                if(!recTagItems.isEmpty()&&itemCount>0) {
                    List<RecListJson> data = new ArrayList<>();
                    // If fewer than a page's worth of items remain, refetch instead. With 8 items
                    // and 3 per page, the click after the page 3-5 finds 6 + 3 > 8 and triggers
                    // getRecTag.
                    if(currentIndex+itemCount>recTagItems.size()){
                        //重新获取 推荐话题列表
                        getRecTag();
                    }else {
                        // Copies the next itemCount items starting at currentIndex, leaving
                        // currentIndex just past the page for the following click.
                        for(int i = 0;i<itemCount;i++) {
                            if (currentIndex >= recTagItems.size()) {
                                currentIndex = 0;
                            }
                            data.add(recTagItems.get(currentIndex));
                            currentIndex++;
                        }
                        tagEmptyAdapter.setData(data);
                        // The OK state is recomputed from the favored flags on the new page only.
                        resetOkState(false);
                    }
                }
                break;
        }
    }

    /**
     * 根据屏幕剩余高度计算推荐话题显示数量，并设置列表高度
     */
    private void resetEmptyRefreshlayoutHeight(int backCount){
        empty_refreshlayout.setEnableRefresh(false);
        empty_refreshlayout.setEnableLoadmore(false);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) empty_refreshlayout.getLayoutParams();
        // 247dp is reserved for the rest of the screen besides the status bar, and each row is
        // taken as 62dp.
        int otherHeight = UIUtils.getStatusHeightByDecor(getActivity())+UIUtils.dpToPx(247f);
        int remainHeight = UIUtils.getScreenHeight()-otherHeight;
        int unitHeight = UIUtils.dpToPx(62f);
        // Integer division drops the partial row: with remainHeight 1107 px and unitHeight 186 px,
        // itemCount is 5; if only 3 recommendations came back, the height becomes 3 × 186 = 558 px
        // and itemCount becomes 3.
        itemCount = remainHeight/unitHeight;
        if(backCount<itemCount){
            params.height = backCount*unitHeight;//RecyclerView无法自适应内容高度 需要手动计算并设置
            itemCount = backCount;
        }else {
            params.height = itemCount*unitHeight;//RecyclerView无法自适应内容高度 需要手动计算并设置
        }
        empty_refreshlayout.setLayoutParams(params);
    }

    /**
     * 关注话题列表加载
     */
    private void refresh() {
        JSONObject object = new JSONObject();
        // The request sends an empty JSON body.
        followSubscription = HttpEngine.getInstance().create(FollowService.class).followTags(object)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FollowMyTagListJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        // If earlier results are still on screen they stay, and only the toast
                        // reports the failure.
                        if (adapter.getData().isEmpty()) {
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    refresh();
                                }
                            });
                        }
                    }

                    @Override
                    public void onNext(FollowMyTagListJson followMyTagListJson) {
                        if (null != followMyTagListJson && null != followMyTagListJson.list && !followMyTagListJson.list.isEmpty()) {
                            ll_empty_follow.setVisibility(View.GONE);
                            empty_view.setVisibility(View.GONE);
                            adapter.setData(followMyTagListJson.list);
                            // Once the user follows some tags, picker state is dropped so an old
                            // page or old picks cannot come back.
                            if (null != tagEmptyAdapter)
                                tagEmptyAdapter.clear();
                            if(tagTids!=null)
                                tagTids.clear();
                        } else {
                            // getRecTag's success handler writes to tagEmptyAdapter, so it is
                            // created here before the recommendation request starts.
                            if (null == tagEmptyAdapter)
                                tagEmptyAdapter = new TagEmptyAdapter(getActivity());
                            adapter.clear();
                            empty_refreshlayout.setAdapter(tagEmptyAdapter);
                            tv_follow_hint.setVisibility(View.GONE);
                            tv_follow_benefit.setVisibility(View.GONE);
                            //推荐话题加载
                            getRecTag();
                        }
                    }
                });
    }

    /**
     * 推荐话题列表加载
     */
    private void getRecTag(){
        if(null ==recommendApi)
            recommendApi = new RecommendApi();
        // Paging state is zeroed before the request so a batch click cannot index a stale page
        // while the fetch is in flight.
        itemCount = 0;
        currentIndex = 0;
        if(null ==recTagItems)
            recTagItems = new ArrayList<>();
        if(null ==tagTids)
            tagTids = new ArrayList<>();
        recSubscription = recommendApi.recommendFollowTag(3).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RecommendCardJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the picker is hidden and the error panel retries only the
                        // recommendation request, not the followed list.
                        ll_empty_follow.setVisibility(View.GONE);
                        empty_view.setVisibility(View.VISIBLE);
                        empty_view.showError(new EmptyView.OnErrorClickListener() {
                            @Override
                            public void onErrorClick() {
                                getRecTag();
                            }
                        });
                    }

                    @Override
                    public void onNext(RecommendCardJson recTagDataJson) {
                        if(recTagDataJson!=null&&recTagDataJson.rec_card!=null&&recTagDataJson.rec_card.rec_items!=null&&!recTagDataJson.rec_card.rec_items.isEmpty()){
                            empty_view.setVisibility(View.GONE);
                            if(ll_empty_follow.getVisibility()!=View.VISIBLE)
                                ll_empty_follow.setVisibility(View.VISIBLE);
                            isChooseTag = false;//isChooseTag变量 用于解决 resume刷新导致 当前标签数据丢失
                            resetOkState(false);
                            // A new recommendation set discards earlier picks, so tagTids
                            // describes only the current list.
                            tagTids.clear();
                            recTagItems.clear();
                            recTagItems.addAll(recTagDataJson.rec_card.rec_items);
                            // Fixes itemCount before the slice below; because it is capped at the
                            // list size, subList(0, itemCount) stays in range, e.g. 4 items with
                            // room for 5 gives itemCount 4.
                            resetEmptyRefreshlayoutHeight(recTagItems.size());
                            // subList returns a view of the response list, not of recTagItems.
                            tagEmptyAdapter.setData(recTagDataJson.rec_card.rec_items.subList(0,itemCount));
                            resetOkState(false);
                            // The next batch click starts right after the page just shown.
                            currentIndex = itemCount;
                        }else {//推荐关注为空
                            ll_empty_follow.setVisibility(View.GONE);
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showEmpty("暂无相关推荐话题");
                        }
                    }
                });
    }

    /**
     * 选标签界面 选中OK刷新
     */
    private void resetOkState(boolean select){
        // Applies the caller's value even when tv_ok is hidden; when tv_ok is visible, any favored
        // tag on the shown page forces it on.
        tv_ok.setSelected(select);
        if(tv_ok!=null&&tv_ok.getVisibility()==View.VISIBLE){
            if(tagEmptyAdapter.getData()!=null){
                for(RecListJson tag:tagEmptyAdapter.getData()){
                    if(tag.tag!=null&&tag.tag.favored){
                        select = true;
                        break;
                    }
                }
            }
            tv_ok.setSelected(select);
            // The selected state swaps text and background colors so the button reads as enabled.
            tv_ok.setTextColor(select ? getResources().getColor(R.color.CB) : getResources().getColor(R.color.CT_3));
            tv_ok.setBackgroundColor(select ? getResources().getColor(R.color.CM) : getResources().getColor(R.color.CB));
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops pending responses from touching views after they are torn down.
        if (null != followSubscription)
            followSubscription.unsubscribe();
        if (null != recSubscription)
            recSubscription.unsubscribe();
        // Any exception while clearing the picker's child views is swallowed so
        // super.onDestroyView() always runs.
        try {
            if (null != empty_refreshlayout)
                empty_refreshlayout.getRecyclerView().getLayoutManager().removeAllViews();
        }catch (Exception e){}
        super.onDestroyView();
    }
}
