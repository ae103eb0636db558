/*
 * Shows a feed of posts for one followed user group (type 2) or one followed topic (type 3), with
 * the selection restored from a JSON string cached in the common preferences and then changed
 * through EventBus events. Loading is delegated to FollowPostModel, which fills the shared
 * PostAdapter and reports back through onRefreshed and onLoadMore. A header view above the list is
 * filled from fetchGroupDetail or fetchTagDetail, and each network reply is dropped when the
 * selection has moved on since the request. When a refresh returns no posts and no group or topic
 * id is set, a panel of recommended users or topics replaces the feed. The user follows from that
 * panel, then confirms with tv_ok, which reloads the feed.
 */
package io.ixrizo.community.ui.follow;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.api.follow.FollowService;
import io.ixrizo.community.api.recommend.RecommendApi;
import io.ixrizo.community.api.tag.TagApi;
import io.ixrizo.community.common.RefreshListener;
import io.ixrizo.community.event.RefreshRecEvent;
import io.ixrizo.community.json.RecListJson;
import io.ixrizo.community.json.UserGroupJson;
import io.ixrizo.community.json.post.RecommendCardJson;
import io.ixrizo.community.json.tagdetail.TagDetailDataJson;
import io.ixrizo.community.json.tagdetail.TagDetailJson;
import io.ixrizo.community.network.exception.ClientErrorException;
import io.ixrizo.community.ui.TabIconRefreshEvent;
import io.ixrizo.community.ui.auth.LoginStateChangeEvent;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.follow.event.DeleteSelectedGroupTagEvent;
import io.ixrizo.community.ui.follow.event.FollowUserGroupEvent;
import io.ixrizo.community.ui.follow.event.RefreshGroupTagEvent;
import io.ixrizo.community.ui.follow.event.ResetSelectedEvent;
import io.ixrizo.community.ui.follow.event.TagTidEvent;
import io.ixrizo.community.ui.follow.event.UpdateGroupNameEvent;
import io.ixrizo.community.ui.market.CoinDetailActivity;
import io.ixrizo.community.ui.post.event.DeletePostEvent;
import io.ixrizo.community.ui.post.event.HomeRefreshEvent;
import io.ixrizo.community.ui.post.event.InsertHomeEvent;
import io.ixrizo.community.ui.post.event.TagFollowEvent;
import io.ixrizo.community.ui.post.event.UserFollowEvent;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.ui.search.SearchActivity;
import io.ixrizo.community.ui.tagdetail.TagDetailActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.DataUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.EmptyView;
import io.ixrizo.community.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class FollowPostFragment extends BaseFragment implements RefreshListener {
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;

    @BindView(R.id.empty_view)
    EmptyView empty_view;

    /**
     * Header primary title for user groups, read once in onViewCreated and reused by every place
     * that fills the group header.
     */
    private String manageStr;

    public static FollowPostFragment newInstance() {
        FollowPostFragment fragment = new FollowPostFragment();
        return fragment;
    }

    private PostAdapter adapter;
    /**
     * Index in recFollowItems or recTagItems of the next recommendation to show; one counter
     * serves both lists and is reset to 0 by each recommendation fetch.
     */
    private int currentIndex;
    /**
     * Number of recommendation rows that fit on screen, set by resetEmptyRefreshlayoutHeight; 0
     * means no page has been laid out yet, and tv_update_batch ignores taps then.
     */
    private int itemCount;
    private FollowPostModel model;
    private boolean isNeedRefresh;
    /**
     * True once the first visible list position is past 7; it is posted in a TabIconRefreshEvent
     * whenever it flips and again each time this tab becomes visible.
     */
    private boolean isNeedRefreshTabIcon;
    private LinearLayoutManager layoutManager;

    //头部组的相关数据
    private WebImageView wiv_avatar;
    private TextView tv_primary_title, tv_group_name, tv_group_member_count;
    /**
     * Selects which feed the model loads and which header and empty state apply; it starts at 2
     * whenever nothing else decides it.
     */
    private int type;//2:用户组群， 3:话题
    /**
     * A null or empty id means nothing of that kind is selected; every check goes through
     * TextUtils.isEmpty, so null and "" behave the same.
     */
    private String user_group_id, tid, name;

    /**
     * Set by insert() so that the next onResume returns at once instead of reloading the list over
     * the post that was just placed at the top.
     */
    private boolean isInsert;

    /**
     * Shown instead of the feed when the selected group has no members, or when a type 2 load
     * fails and the list has no data.
     */
    @BindView(R.id.empty_view_group)
    View empty_view_group;

    //空关注的相关数据
    @BindView(R.id.ll_empty_follow)
    View ll_empty_follow;
    /**
     * List inside ll_empty_follow that holds one page of recommendations; its height is set by
     * resetEmptyRefreshlayoutHeight to fit exactly itemCount rows.
     */
    @BindView(R.id.empty_refreshlayout)
    BHRefreshLayout empty_refreshlayout;
    @BindView(R.id.tv_follow_hint)
    View tv_follow_hint;
    @BindView(R.id.tv_follow_benefit)
    View tv_follow_benefit;
    @BindView(R.id.tv_ok)
    TextView tv_ok;

    /**
     * Both recommendation adapters are created only when onRefreshed first needs the matching
     * panel.
     */
    private FollowEmptyAdapter followEmptyAdapter;
    private TagEmptyAdapter tagEmptyAdapter;
    private RecommendApi recommendApi;
    /**
     * Full recommendation lists from the last fetch; each tv_update_batch tap shows the next
     * itemCount entries of them.
     */
    private List<RecListJson> recFollowItems = new ArrayList<>();
    private List<RecListJson> recTagItems = new ArrayList<>();
    /**
     * Uids the user has followed from the panel; updateFollow toggles entries, and tv_ok refuses
     * to confirm while the list is empty.
     */
    private List<String> followUids = new ArrayList<>();
    /**
     * Topic ids joined from the panel, kept by updateTag in the same toggle way as followUids.
     */
    private List<String> tagTids = new ArrayList<>();

    /**
     * False while a recommendation panel waits for confirmation; tv_ok sets it back to true, and
     * onResume and onHiddenChanged reload the feed only when it is true and something has been
     * followed.
     */
    private boolean isChooseFollow = true, isChooseTag = true;

    private View header;
    /**
     * Cached selection; it stays null when the preference is empty or cannot be parsed.
     */
    private GroupTagSaveJson groupTag;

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
        manageStr = getActivity().getString(R.string.group_manage);
        // A parse failure is swallowed, so a corrupt cache behaves like an empty one and the
        // fragment falls back to type 2 with no group.
        String groupTagJson = AppInstances.getCommonPreference().getString("key_group_tag_json", "");
        if (!TextUtils.isEmpty(groupTagJson)) {
            try {
                groupTag = JSON.parseObject(groupTagJson, GroupTagSaveJson.class);
            } catch (JSONException e1) {
            }
        }
        adapter = new PostAdapter(getActivity());
        type = 2;
        model = ViewModelProviders.of(this).get(FollowPostModel.class);
        // Precedence is userGroup, then memberTag, then defaultGroup; only the first two set an
        // id, so a default group picks the type and leaves both ids empty.
        if (groupTag != null) {
            if (groupTag.userGroup != null) {
                type = 2;
                user_group_id = groupTag.userGroup.user_group_id;
                model.setUserGroupId(user_group_id);
            } else if (groupTag.memberTag != null) {
                type = 3;
                tid = groupTag.memberTag.tid;
                model.setTid(tid);
            } else if (groupTag.defaultGroup != null) {
                // Any defaultId other than "2" selects topics; for example "3" gives type 3 and
                // "2" gives type 2.
                if (!TextUtils.equals(groupTag.defaultGroup.defaultId, "2")) {
                    type = 3;
                } else {
                    type = 2;
                }
            } else {
                type = 2;
            }
        }
        // The listener and adapter must be set before the first model.refresh, or the first
        // results would have nowhere to go.
        model.setListener(this);
        model.setAdapter(adapter);
        // The detail fetch comes after type is set because fetchGroupDetail and fetchTagDetail
        // return early unless type matches their kind.
        if (!TextUtils.isEmpty(user_group_id)) {
            type = 2;
            model.setUserGroupId(user_group_id);
            fetchGroupDetail(user_group_id);
        } else if (!TextUtils.isEmpty(tid)) {
            type = 3;
            model.setTid(tid);
            fetchTagDetail(tid);
        }

        // Initial load for the chosen type; results arrive in onRefreshed.
        model.refresh(type);

        // The header is inflated against the list with attachToRoot false so it gets list layout
        // params but is attached only through adapter.addHeaderView.
        header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_follow_post_header,
            refreshLayout.getRecyclerView(), false);
        wiv_avatar = header.findViewById(R.id.wiv_avatar);
        tv_primary_title = header.findViewById(R.id.tv_primary_title);
        tv_group_name = header.findViewById(R.id.tv_group_name);
        tv_group_member_count = header.findViewById(R.id.tv_group_member_count);

        //用缓存的用户组群填充头部
        if (null != groupTag) {
            // Only a cached user group fills the header here, so it shows before the network
            // reply; a topic header stays blank until fetchTagDetail answers.
            if (null != groupTag) {
                if (null != groupTag.userGroup) {
                    name = groupTag.userGroup.name;
                    wiv_avatar.setActualImageResource(R.drawable.ic_group_manage);
                    tv_primary_title.setText(manageStr);
                    tv_group_name.setText(name);
                    tv_group_member_count.setText(getResources().getString(R.string.group_member_count_format, BHUtils.getNumStyle(groupTag.userGroup.member_count)));
                }
            }
        }

        refreshLayout.setAdapter(adapter);
        // Any touch on the list hides the soft keyboard; returning false lets the list still
        // scroll and deliver clicks.
        refreshLayout.getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtils.hideSoftInput(getActivity());
                return false;
            }
        });
        // Pull-to-refresh reloads the group list, the header detail for whichever id is set, and
        // the feed itself.
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                model.refreshGroup();
                if (!TextUtils.isEmpty(user_group_id)) {
                    fetchGroupDetail(user_group_id);
                }
                if (!TextUtils.isEmpty(tid)) {
                    fetchTagDetail(tid);
                }
                model.refresh(type);
            }

            @Override
            public void onLoadMore() {
                model.loadMore(type);
            }
        });
        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                layoutManager = (LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();
                // Despite the variable name this is the first visible position; for example first
                // position 8 gives save true, and scrolling back to 7 gives false, and each flip
                // posts one event.
                int lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                boolean save = lastVisibleItem > 7;
                if (isNeedRefreshTabIcon != save) {
                    isNeedRefreshTabIcon = save;
                    if (getUserVisibleHint()) {
                        EventBus.getDefault().post(new TabIconRefreshEvent(isNeedRefreshTabIcon));
                    }
                }
            }
        });
        // A topic header is always attached, a group header only when the group has members;
        // removing first keeps the header from being added twice.
        if (groupTag != null) {
            if (groupTag.memberTag != null) {
                if (adapter.getHeadViewCount() > 0) {
                    adapter.removeHeaderView(header);
                }
                adapter.addHeaderView(header);
            }
            if (groupTag.userGroup != null) {
                if (adapter.getHeadViewCount() > 0) {
                    adapter.removeHeaderView(header);
                }
                if (groupTag.userGroup.member_count > 0) {
                    adapter.addHeaderView(header);
                }
            }
        }
    }

    /**
     * Removes a deleted post; DataUtils returns an index into the data only, while adapter.remove
     * counts headers, so with one header a post at data index 3 is removed at position 4.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(DeletePostEvent event) {
        if (event == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        int position = DataUtils.findPostPositionByPid(adapter.getData(), event.postJson.pid);
        if (position != -1) {
            adapter.remove(adapter.getHeadViewCount() + position);
        }
    }

    /**
     * Handles the empty-group image, the recommendation batch button, the self-add link and the
     * confirm button; the last three act only while the panel of the current type has no id
     * selected.
     */
    @OnClick({R.id.iv_empty, R.id.tv_update_batch, R.id.tv_self_add, R.id.tv_ok})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_empty: {
                // Opens the add-member screen for the currently selected group.
                GroupAddMemberActivity.open(getActivity(), user_group_id, name, null);
            }
            break;
            case R.id.tv_ok: {
                // The confirm button only reacts when resetOkState has marked it selected, which
                // needs at least one favored row on the current page.
                if (tv_ok.isSelected()) {
                    if (type == 2 && TextUtils.isEmpty(user_group_id)) {
                        // A toast is shown when nothing has been followed or the choice was
                        // already confirmed; otherwise the flag is set and the reload runs, and
                        // onRefreshed then hides ll_empty_follow.
                        if (followUids == null || followUids.isEmpty() || isChooseFollow) {
                            ToastUtil.showLENGTH_SHORT("请至少关注一个用户");
                        } else {
                            isChooseFollow = true;
                            model.refresh(type);
                        }
                    } else if (type == 3 && TextUtils.isEmpty(tid)) {
                        if (tagTids == null || tagTids.isEmpty() || isChooseTag) {
                            ToastUtil.showLENGTH_SHORT("请至少加入一个话题");
                        } else {
                            isChooseTag = true;
                            model.refresh(type);
                        }
                    }
                }
            }
            break;
            case R.id.tv_self_add: {
                // The search screen is opened with a different mode argument for users and for
                // topics, matching the panel that is shown.
                if (type == 2 && TextUtils.isEmpty(user_group_id)) {
                    SearchActivity.open(getActivity(), true, 2);
                } else if (type == 3 && TextUtils.isEmpty(tid)) {
                    SearchActivity.open(getActivity(), true, 1);
                }
            }
            break;
            // Shows the next itemCount recommendations, wrapping to the start of the cached list.
            // For example, with 10 items and itemCount 4, the page 4-7 is shown and currentIndex
            // goes from 4 to 8. On the next tap 8 + 4 > 10, so a new batch is fetched instead.
            case R.id.tv_update_batch: {
                if (type == 2 && TextUtils.isEmpty(user_group_id)) {
                    // Without fetched items or a computed page size there is nothing to page
                    // through, so the tap is ignored.
                    if (recFollowItems.isEmpty() || itemCount == 0) {
                        return;
                    }
                    //数据列表已经翻到最后一页
                    if (currentIndex + itemCount > recFollowItems.size()) {
                        // getRecFollow resets currentIndex and itemCount and replaces
                        // recFollowItems, so paging starts again from a fresh list.
                        getRecFollow();
                    } else {
                        List<RecListJson> recList = new ArrayList<>();
                        for (int i = 0; i < itemCount; i++) {
                            //达到了数据列表边界，重新从头开始
                            if (currentIndex >= recFollowItems.size()) {
                                currentIndex = 0;
                            }
                            recList.add(recFollowItems.get(currentIndex));
                            currentIndex++;
                        }
                        followEmptyAdapter.setData(recList);
                        // The button state is recomputed from the new page, since the followed
                        // rows may no longer be on screen.
                        resetOkState(false);
                    }
                } else if (type == 3 && TextUtils.isEmpty(tid)) {
                    if (recTagItems.isEmpty() || itemCount == 0) {
                        return;
                    }
                    //数据列表已经翻到最后一页
                    if (currentIndex + itemCount > recTagItems.size()) {
                        getRecTag();
                    } else {
                        List<RecListJson> recList = new ArrayList<>();
                        for (int i = 0; i < itemCount; i++) {
                            //达到了数据列表边界，重新从头开始
                            if (currentIndex >= recTagItems.size()) {
                                currentIndex = 0;
                            }
                            recList.add(recTagItems.get(currentIndex));
                            currentIndex++;
                        }
                        tagEmptyAdapter.setData(recList);
                        resetOkState(false);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume right after an insert is skipped once, so the inserted post is not
        // overwritten by a reload.
        if (isInsert) {
            isInsert = false;
            return;
        }
        // The group list is reloaded on every resume, even when this tab is not visible.
        model.refreshGroup();
        if (getUserVisibleHint() && isAdded()) {
            if (isNeedRefresh) {
                isNeedRefresh = false;
                if (!TextUtils.isEmpty(user_group_id)) {
                    fetchGroupDetail(user_group_id);
                }
                if (!TextUtils.isEmpty(tid)) {
                    fetchTagDetail(tid);
                }
            }
            // A visible empty view means the last load showed nothing, so the feed is retried;
            // with the panel visible, a reload only happens after the user confirmed and something
            // is followed.
            if (empty_view.getVisibility() == View.VISIBLE) {
                model.refresh(type);
            } else if (ll_empty_follow.getVisibility() == View.VISIBLE) {
                if (type == 3 && TextUtils.isEmpty(tid) && !tagTids.isEmpty() && isChooseTag) {
                    model.refresh(type);
                } else if (type == 2 && TextUtils.isEmpty(user_group_id) && !followUids.isEmpty() && isChooseFollow) {
                    model.refresh(type);
                }
            }
        }
    }

    /**
     * Runs when the fragment is shown or hidden by a transaction; on show it applies the
     * time-based refresh, reposts the tab icon state and reloads the feed under rules like
     * onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getUserVisibleHint()) {
            refreshByTimeInterval();
            EventBus.getDefault().post(new TabIconRefreshEvent(isNeedRefreshTabIcon));
            // Unlike onResume, the panel branches here do not require followUids or tagTids to be
            // non-empty.
            if (empty_view.getVisibility() == View.VISIBLE) {
                model.refresh(type);
            } else if (type == 3 && TextUtils.isEmpty(tid) && ll_empty_follow.getVisibility() == View.VISIBLE && isChooseTag) {
                model.refresh(type);
            } else if (type == 2 && TextUtils.isEmpty(user_group_id) && ll_empty_follow.getVisibility() == View.VISIBLE && isChooseFollow) {
                model.refresh(type);
            }
        }
    }

    /**
     * Handles tab switches that do not go through onResume; the isResumed check keeps this from
     * running before onViewCreated has set up the model and views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            refreshByTimeInterval();
            EventBus.getDefault().post(new TabIconRefreshEvent(isNeedRefreshTabIcon));
        }
    }

    /**
     * 超过4小时，刷新一次
     */
    private void refreshByTimeInterval() {
        // The default is the current time, so when no refresh was ever saved the difference is
        // about 0 and nothing reloads.
        long last = AppInstances.getCommonPreference().getLong("key_home_follow", System.currentTimeMillis());
        // 14,400,000 ms is four hours; for example a save at 10:00 and a call at 15:00 is
        // 18,000,000 ms apart, so everything is reloaded.
        if (System.currentTimeMillis() - last <= 14400000L) {
            return;
        }
        // The model is created in onViewCreated, so calls that arrive before it exists do nothing.
        if (null != model) {
            model.refreshGroup();
            model.refresh(type);
            if (!TextUtils.isEmpty(user_group_id)) {
                fetchGroupDetail(user_group_id);
            }
            if (!TextUtils.isEmpty(tid)) {
                fetchTagDetail(tid);
            }
        }
    }

    /**
     * Called only after a successful refresh, which makes refreshByTimeInterval count from the
     * last good load.
     */
    private void saveRefreshTime() {
        AppInstances.getCommonPreference().edit().putLong("key_home_follow", System.currentTimeMillis()).apply();
    }

    //插入状态显示在首页中
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void insert(InsertHomeEvent event) {
        // The post goes in at the header count so it lands directly under the header; an empty
        // feed ignores it because an empty state is showing instead.
        if (event.postJson == null || adapter.getData().isEmpty()) {
            return;
        }
        refreshLayout.getRecyclerView().scrollToPosition(0);
        adapter.insertPosition(event.postJson, adapter.getHeadViewCount());
        isInsert = true;
    }

    //刷新状态,收藏状态和评论列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPost(RefreshRecEvent event) {
        // A null postJson in the event means the post was removed; otherwise the stored item is
        // replaced.
        if (event == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        int index = DataUtils.findPostPositionByPid(adapter.getData(), event.pid);
        if (index == -1) {
            return;
        }
        if (event.postJson == null) {//删除状态操作
            adapter.remove(adapter.getHeadViewCount() + index);
        } else {//刷新某一条状态的操作
            // The pinned flag is taken from the item already in the list, so the replacement keeps
            // this list's pinned state.
            event.postJson.is_top = adapter.getData().get(index).is_top;
            adapter.refreshData(DataUtils.copy(event.postJson), index);
        }
    }

    //登录切换
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginStateChange(LoginStateChangeEvent event) {
        // autoRefresh runs the OnBHRefreshListener set in onViewCreated; clearData also reacts to
        // LoginStateChangeEvent and resets the selection.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Only the visible tab reacts; the list scrolls to the top first when it has data, then runs a
     * full pull-to-refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(HomeRefreshEvent event) {
        if (!getUserVisibleHint()) {
            return;
        }
        empty_view_group.setVisibility(View.GONE);
        if (refreshLayout != null) {
            if (adapter != null && adapter.getData().size() > 0) {
                refreshLayout.getRecyclerView().scrollToPosition(0);
            }
            refreshLayout.autoRefresh();
        }
    }

    /**
     * tid为String类型
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tagTid(TagTidEvent event) {
        // Switches the feed to a topic; events for a tab that is not visible are ignored.
        if (!getUserVisibleHint()) {
            return;
        }
        empty_view_group.setVisibility(View.GONE);
        // The old header is removed before the null check, so a null event still leaves the list
        // without a header.
        if (adapter.getHeadViewCount() > 0) {
            adapter.removeHeaderView(header);
        }
        if (event == null) {
            return;
        }

        refreshLayout.setEnableRefresh(true);
        tid = event.tid;
        if (!TextUtils.isEmpty(tid)) {
            adapter.addHeaderView(header);
        }
        model.setTid(tid);
        // The group selection is cleared so later refreshes and header fetches follow only the
        // topic.
        user_group_id = "";
        name = "";
        // type must be 3 before fetchTagDetail, which returns early for any other type.
        type = 3;
        model.refresh(type);
        fetchTagDetail(tid);
    }

    /**
     * Switches to a user group when event.type is 2, or to the plain followed-users feed
     * otherwise; in both cases type becomes 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void followUserGroup(FollowUserGroupEvent event) {
        if (!getUserVisibleHint()) {
            return;
        }
        if (event == null) {
            return;
        }
        type = 2;
        refreshLayout.setEnableRefresh(true);
        if (event.type == 2) {
            if (adapter.getHeadViewCount() > 0) {
                adapter.removeHeaderView(header);
            }
            // The header is attached only when the group reports members, matching
            // fetchGroupDetail.
            if (event.userGroup.member_count > 0) {
                adapter.addHeaderView(header);
            }
            user_group_id = event.userGroup.user_group_id;
            tid = "";
            name = event.userGroup.name;
            model.setUserGroupId(user_group_id);
            tv_primary_title.setText(manageStr);
            tv_group_name.setText(name);
            tv_group_member_count.setText(getResources().getString(R.string.group_member_count_format, BHUtils.getNumStyle(event.userGroup.member_count)));
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupDetailActivity.open(getActivity(), user_group_id, name);
                }
            });

            // The member count shown at the end comes from the members list, not member_count; for
            // example member_count 5 with 3 members shows 5 briefly and then 3, and a null list
            // shows 0.
            int memberCount = 0;
            if (event.userGroup.members != null && event.userGroup.members.size() > 0) {
                memberCount = event.userGroup.members.size();
                empty_view_group.setVisibility(View.GONE);
                model.refresh(type);
                fetchGroupDetail(user_group_id);
            } else {
                // A group with no members gets the group empty state: pull-to-refresh disabled,
                // the list cleared and nothing loaded.
                refreshLayout.setEnableRefresh(false);
                empty_view.setVisibility(View.GONE);
                adapter.clear();
                empty_view_group.setVisibility(View.VISIBLE);
            }
            wiv_avatar.setActualImageResource(R.drawable.ic_group_manage);
            tv_primary_title.setText(manageStr);
            tv_group_name.setText(name);
            tv_group_member_count.setText(getResources().getString(R.string.group_member_count_format, BHUtils.getNumStyle(memberCount)));
        } else {
            // With no group selected the feed reloads as type 2 with an empty id; the detail fetch
            // returns early on the empty id.
            if (adapter.getHeadViewCount() > 0) {
                adapter.removeHeaderView(header);
            }
            empty_view_group.setVisibility(View.GONE);
            user_group_id = "";
            name = "";
            model.setUserGroupId(user_group_id);
            model.refresh(type);
            fetchGroupDetail(user_group_id);
        }
    }

    /**
     * 删除的是当前选中的用户组群或话题时，重置选中
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteSelectedGroupTag(DeleteSelectedGroupTagEvent event) {
        // Resets only when the deleted group or topic is the one currently selected; other
        // deletions are ignored.
        if (event == null) {
            return;
        }
        if (event.userGroup != null && TextUtils.equals(user_group_id, event.userGroup.user_group_id)) {
            resetSelectedFollowedPeople();
        } else if (event.memberTag != null && TextUtils.equals(tid, event.memberTag.tid)) {
            resetSelectedFollowedPeople();
        }

    }

    /**
     * 当前用户组群有变化时，刷新头部和列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUI(RefreshGroupTagEvent event) {
        // A matching single id or membership in the id list reloads the group list and the header;
        // any other event reloads the group list only when isOnlyRefreshGroup is set.
        if (event == null) {
            return;
        }
        if (!TextUtils.isEmpty(user_group_id) && TextUtils.equals(user_group_id, event.user_group_id)) {
            model.refreshGroup();
            if (!TextUtils.isEmpty(user_group_id)) {
                fetchGroupDetail(user_group_id);
            }
            if (!TextUtils.isEmpty(tid)) {
                fetchTagDetail(tid);
            }
        } else if (!TextUtils.isEmpty(user_group_id) && event.user_group_ids != null && event.user_group_ids.contains(user_group_id)) {
            model.refreshGroup();
            if (!TextUtils.isEmpty(user_group_id)) {
                fetchGroupDetail(user_group_id);
            }
            if (!TextUtils.isEmpty(tid)) {
                fetchTagDetail(tid);
            }
        } else {
            if (event.isOnlyRefreshGroup) {
                model.refreshGroup();
            }
        }
    }

    //当切换账号的时候，需要清除群组缓存tag
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearData(LoginStateChangeEvent event) {
        // The cached selection is emptied so that the next onViewCreated starts at the default
        // type 2 with no group.
        AppInstances.getCommonPreference().edit().putString("key_group_tag_json", "").apply();
        resetSelectedFollowedPeople();
    }

    /**
     * Returns to type 2 with no group or topic and reloads both the group list and the feed; the
     * model's tid is left as it was.
     */
    private void resetSelectedFollowedPeople() {
        type = 2;
        user_group_id = "";
        tid = "";
        name = "";
        model.refreshGroup();
        model.setUserGroupId(user_group_id);
        model.refresh(type);
    }

    /**
     * Result of a model refresh; a count of 0 picks an empty state by type and selection, a
     * non-zero count clears any pending recommendation choices, and a failure shows the error.
     */
    @Override
    public void onRefreshed(boolean success, String errorMsg, int refreshCount, boolean hasMore) {
        refreshLayout.setEnableRefresh(true);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            if (hasMore) {
                refreshLayout.resetNoMoreData();
                refreshLayout.setEnableLoadmore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
            }
        }
        // The recommendation panel is hidden on every result; getRecFollow or getRecTag shows it
        // again only when recommendations arrive.
        ll_empty_follow.setVisibility(View.GONE);
        if (success) {
            // Only successful loads update the time used by refreshByTimeInterval.
            saveRefreshTime();
            if (refreshCount == 0) {
                if (type == 2 && !TextUtils.isEmpty(user_group_id)) { //用户组群的显示
                    // With the group header present the generic empty view is used and pushed 65dp
                    // down so the header stays visible above it.
                    if (adapter.getHeadViewCount() > 0) {//有头部
                        empty_view_group.setVisibility(View.GONE);
                        empty_view.setVisibility(View.VISIBLE);
                        empty_view.showEmpty();
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) empty_view.getLayoutParams();
                        params.topMargin = UIUtils.dpToPx(65);
                        empty_view.setLayoutParams(params);
                    } else {
                        empty_view_group.setVisibility(View.VISIBLE);
                        empty_view.setVisibility(View.GONE);
                    }
                } else if (type == 2 && TextUtils.isEmpty(user_group_id)) { //用户组群
                    // No group selected and no posts: the list is cleared, pull-to-refresh
                    // disabled, and recommended users are fetched for the panel.
                    if (followEmptyAdapter == null) {
                        followEmptyAdapter = new FollowEmptyAdapter(getActivity());
                    }
                    empty_refreshlayout.setAdapter(followEmptyAdapter);
                    tv_follow_hint.setVisibility(View.VISIBLE);
                    tv_follow_benefit.setVisibility(View.VISIBLE);
                    adapter.clear();
                    refreshLayout.setEnableRefresh(false);
                    // The panel becomes visible only when getRecFollow's reply has items;
                    // otherwise an empty or error view is shown.
                    getRecFollow();
                } else if (type == 3 && TextUtils.isEmpty(tid)) {//话题
                    // Same flow for topics, but the follow hint and benefit texts are hidden.
                    if (tagEmptyAdapter == null) {
                        tagEmptyAdapter = new TagEmptyAdapter(getActivity());
                    }
                    empty_refreshlayout.setAdapter(tagEmptyAdapter);
                    tv_follow_hint.setVisibility(View.GONE);
                    tv_follow_benefit.setVisibility(View.GONE);
                    adapter.clear();
                    refreshLayout.setEnableRefresh(false);
                    getRecTag();
                } else {
                    // Reached for a selected topic with no posts and for other type values; only
                    // the generic empty view is shown.
                    empty_view.setVisibility(View.VISIBLE);
                    empty_view_group.setVisibility(View.GONE);
                    empty_view.showEmpty();
                }
            } else {
                // Posts arrived, so the panel's pending selections and rows are thrown away and
                // the list is shown from the top.
                if (tagTids != null) {
                    tagTids.clear();
                }
                if (followUids != null) {
                    followUids.clear();
                }
                if (followEmptyAdapter != null) {
                    followEmptyAdapter.clear();
                }
                if (tagEmptyAdapter != null) {
                    tagEmptyAdapter.clear();
                }
                empty_view.setVisibility(View.GONE);
                empty_view_group.setVisibility(View.GONE);
                refreshLayout.getRecyclerView().scrollToPosition(0);
            }
        } else {
            ToastUtil.showLENGTH_SHORT(errorMsg);
        }
        // On failure a non-empty list stays as it is; only an empty list gets an empty or error
        // view.
        if (!success) {
            if (adapter.getData().isEmpty()) {
                if (type == 2) {
                    empty_view_group.setVisibility(View.VISIBLE);
                    empty_view.setVisibility(View.GONE);
                } else {
                    empty_view_group.setVisibility(View.GONE);
                    empty_view.setVisibility(View.VISIBLE);
                    empty_view.showError(new EmptyView.OnErrorClickListener() {
                        @Override
                        public void onErrorClick() {
                            // Retry restores the type from whichever id is set, reloads that
                            // header, then reloads the feed.
                            if (!TextUtils.isEmpty(user_group_id)) {
                                type = 2;
                                fetchGroupDetail(user_group_id);
                            } else if (!TextUtils.isEmpty(tid)) {
                                type = 3;
                                fetchTagDetail(tid);
                            }
                            model.refresh(type);
                        }
                    });
                }
            } else {
                empty_view_group.setVisibility(View.GONE);
                empty_view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Result of a model load-more; pull-to-refresh is enabled again and the footer shows
     * no-more-data or an error.
     */
    @Override
    public void onLoadMore(boolean success, String errorMsg, boolean hasMore) {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(true);
            if (!hasMore) {
                refreshLayout.finishLoadmoreWithNoMoreData();
            }
        }
        // On failure the toast and finishLoadmoreWithError are used together, so the footer allows
        // another attempt.
        if (!success) {
            ToastUtil.showLENGTH_SHORT(errorMsg);
            refreshLayout.finishLoadmoreWithError();
        }
    }

    /**
     * dataCount 数据 count
     */
    private void resetEmptyRefreshlayoutHeight(int dataCount) {
        // The panel list never pulls or loads more; its height is sized so the page fits on screen
        // without scrolling.
        empty_refreshlayout.setEnableRefresh(false);
        empty_refreshlayout.setEnableLoadmore(false);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) empty_refreshlayout.getLayoutParams();
        // Space taken by the status bar and the fixed 298dp around the list; the user panel adds
        // another 79dp for its hint and benefit texts.
        int otherHeight = UIUtils.getStatusHeightByDecor(getActivity()) + UIUtils.dpToPx(298);
        if (type == 2 && TextUtils.isEmpty(user_group_id)) {
            otherHeight += UIUtils.dpToPx(79);
        }
        int currentHeight = UIUtils.getScreenHeight() - otherHeight;
        int ironHeight = UIUtils.dpToPx(62);
        // Integer division rounds down to whole rows; for example 794px left and 186px per row
        // gives itemCount 4.
        itemCount = currentHeight / ironHeight;
        // With fewer items than rows the list shrinks to the data; for example 3 items and room
        // for 4 gives height 3 rows and itemCount 3.
        if (dataCount < itemCount) {
            params.height = dataCount * ironHeight;
            itemCount = dataCount;
        } else {
            params.height = itemCount * ironHeight;
        }
        empty_refreshlayout.setLayoutParams(params);
    }

    /**
     * 重置 ok 状态，文本颜色和背景颜色
     */
    private void resetOkState(boolean selected) {
        // The passed value is applied at once, so even a hidden button gets it; the value is only
        // the starting point for the check below.
        tv_ok.setSelected(selected);
        if (null != tv_ok && tv_ok.getVisibility() == View.VISIBLE) {
            if (ll_empty_follow.getVisibility() == View.VISIBLE) {
                // While the panel is visible and something was followed, the button is selected
                // when any row on the current page is favored, even if the passed value was false.
                if (type == 3 && TextUtils.isEmpty(tid) && !tagTids.isEmpty()) {
                    if (tagEmptyAdapter.getData() != null) {
                        for (RecListJson recListJson : tagEmptyAdapter.getData()) {
                            if (recListJson.tag != null) {
                                if (recListJson.tag.favored) { //被关注的话题
                                    selected = true;
                                    break;
                                }
                            }
                        }
                    }
                } else if (type == 2 && TextUtils.isEmpty(user_group_id) && !followUids.isEmpty()) {
                    if (followEmptyAdapter.getData() != null) {
                        for (RecListJson recListJson : followEmptyAdapter.getData()) {
                            if (recListJson.user != null) {
                                if (recListJson.user.favored) {//被关注的人
                                    selected = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Selected uses the CB text on the CM background, unselected uses CT_3 text on CB, so
            // the button looks enabled only when it can confirm.
            tv_ok.setSelected(selected);
            tv_ok.setTextColor(selected ? getResources().getColor(R.color.CB) : getResources().getColor(R.color.CT_3));
            tv_ok.setBackgroundColor(selected ? getResources().getColor(R.color.CM) : getResources().getColor(R.color.CB));
        }
    }

    /**
     * Tracks follows made from the user panel; events are ignored while the panel is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFollow(UserFollowEvent event) {
        if (null == followUids || event == null) {
            return;
        }
        if (ll_empty_follow.getVisibility() == View.VISIBLE) {
            // Each event toggles the uid, for example a uid already in the list is removed and its
            // row shows unfavored.
            if (followUids.contains(event.uid)) {
                followUids.remove(event.uid);
            } else {
                followUids.add(event.uid);
            }
            // Every row with the same uid gets the same favored flag, so the page and followUids
            // stay in step.
            if (null != followEmptyAdapter.getData()) {
                for (RecListJson recList : followEmptyAdapter.getData()) {
                    if (TextUtils.equals(recList.user.uid, event.uid)) {
                        if (followUids.contains(event.uid)) {
                            recList.user.favored = true;
                        } else {
                            recList.user.favored = false;
                        }
                    }
                }
            }
            // Recomputes the confirm button after the toggle.
            resetOkState(false);
        }
    }

    //话题关注状态变化
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTag(TagFollowEvent event) {
        // The group list is reloaded on any topic follow change, before the null checks and
        // whether or not the panel is shown.
        model.refreshGroup();
        if (null == tagTids || event == null) {
            return;
        }
        // Same toggle as updateFollow, applied to tagTids and the topic rows.
        if (ll_empty_follow.getVisibility() == View.VISIBLE) {
            if (tagTids.contains(event.tid)) {
                tagTids.remove(event.tid);
            } else {
                tagTids.add(event.tid);
            }
            if (null != tagEmptyAdapter.getData()) {
                for (RecListJson recList : tagEmptyAdapter.getData()) {
                    if (TextUtils.equals(recList.tag.tid, event.tid)) {
                        if (tagTids.contains(event.tid)) {
                            recList.tag.favored = true;
                        } else {
                            recList.tag.favored = false;
                        }
                    }
                }
            }
            resetOkState(false);
        }
    }

    /**
     * Loads the group header; calls are ignored unless a group id is given and the fragment is on
     * type 2.
     */
    private void fetchGroupDetail(final String userGroupId) {
        if (TextUtils.isEmpty(userGroupId) || type != 2) {
            return;
        }

        JSONObject params = new JSONObject();
        params.put("user_group_id", userGroupId);
        HttpEngine.getInstance().create(FollowService.class)
            .followUserGroupDetail(params)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<UserGroupJson>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Error code -11 from the server resets the selection to the plain type 2 feed
                    // and posts ResetSelectedEvent for other listeners.
                    if (e instanceof ClientErrorException && -11 == ((ClientErrorException) e).errCode()) {
                        resetSelectedFollowedPeople();
                        //通知重置选中
                        ResetSelectedEvent event = new ResetSelectedEvent();
                        EventBus.getDefault().post(event);
                    } else {
                        if (user_group_id.equals(userGroupId) || type != 2) {
                            return;
                        }
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }
                }

                @Override
                public void onNext(UserGroupJson userGroupJson) {
                    // userGroupId is the id captured at request time, so a reply that arrives
                    // after the user switched to another group or type is dropped.
                    if (!userGroupId.equals(user_group_id) || type != 2) {
                        return;
                    }
                    if (userGroupJson.user_group == null) {
                        return;
                    }
                    // The header is removed first and re-added only when members exist, so it
                    // never appears twice.
                    if (adapter.getHeadViewCount() > 0) {
                        adapter.removeHeaderView(header);
                    }
                    //有人的时候，才显示
                    if (userGroupJson.user_group.member_count > 0) {
                        adapter.addHeaderView(header);
                    }
                    // A changed group name is broadcast in UpdateGroupNameEvent before the local
                    // name is replaced.
                    if (!name.equals(userGroupJson.user_group.name)) {
                        //通知群名变化
                        UpdateGroupNameEvent event = new UpdateGroupNameEvent(userGroupJson.user_group);
                        EventBus.getDefault().post(event);
                    }
                    name = userGroupJson.user_group.name;
                    wiv_avatar.setActualImageResource(R.drawable.ic_group_manage);
                    tv_primary_title.setText(manageStr);
                    tv_group_name.setText(name);
                    int memberCount = userGroupJson.user_group.member_count;
                    tv_group_member_count.setText(getResources().getString(R.string.group_member_count_format, BHUtils.getNumStyle(memberCount)));
                    // The click opens the group detail with the field values at click time, not
                    // the ones from this reply.
                    header.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GroupDetailActivity.open(getActivity(), user_group_id, name);
                        }
                    });

                    // Zero members switch to the group empty state with pull-to-refresh disabled
                    // and the list cleared; any members re-enable pull-to-refresh.
                    empty_view_group.setVisibility(memberCount <= 0 ? View.VISIBLE : View.GONE);
                    if (empty_view_group.getVisibility() == View.VISIBLE) {
                        refreshLayout.setEnableRefresh(false);
                        empty_view.setVisibility(View.GONE);
                        adapter.clear();
                    } else {
                        refreshLayout.setEnableRefresh(true);
                    }
                    //刷新数据
                    if (memberCount > 0) {
                        // A group with members reloads its feed; without members the header is
                        // removed again, since the empty state stands in for it.
                        model.refresh(type);
                    } else {
                        if (adapter.getHeadViewCount() > 0) {
                            adapter.removeHeaderView(header);
                        }
                    }
                }
            });
    }

    /**
     * Loads the topic header; ignored unless a tid is given and the fragment is on type 3, with
     * the same -11 reset rule as fetchGroupDetail.
     */
    private void fetchTagDetail(final String p_tid) {
        if (TextUtils.isEmpty(p_tid) || type != 3) {
            return;
        }
        new TagApi().tagDetail(p_tid, false)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<TagDetailDataJson>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    if (e instanceof ClientErrorException && -11 == ((ClientErrorException) e).errCode()) {
                        resetSelectedFollowedPeople();
                        //通知重置选中
                        ResetSelectedEvent event = new ResetSelectedEvent();
                        EventBus.getDefault().post(event);
                    } else {
                        if (TextUtils.equals(tid, p_tid) || type != 3) {
                            return;
                        }
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }
                }

                @Override
                public void onNext(TagDetailDataJson tagDetailDataJson) {
                    // p_tid is the id captured at request time, so replies for a topic that is no
                    // longer selected, or after leaving type 3, are ignored.
                    if (!p_tid.equals(tid) || type != 3) {
                        return;
                    }
                    if (tagDetailDataJson == null || tagDetailDataJson.tag == null) {
                        return;
                    }
                    // A topic header is shown whenever the detail arrives, unlike a group header,
                    // which depends on members.
                    if (adapter.getHeadViewCount() > 0) {
                        adapter.removeHeaderView(header);
                    }
                    adapter.addHeaderView(header);

                    final TagDetailJson tag = tagDetailDataJson.tag;
                    tv_group_name.setText(tag.name);

                    // ttype 2 shows a price line, and other topics show the favor count.
                    if (tag.ttype == 2) {
                        wiv_avatar.setActualImageResource(R.drawable.ic_tag_entry);
                        tv_primary_title.setText(getString(R.string.group_coin_tag));
                        // 价格(人民币 & 美元)
                        if (tag.quote!= null) {
                            tv_group_member_count.setText(BHUtils.getFormatUSDCNY(getActivity(), BHUtils.getMarketMoney(tag.quote.price)));
                        }
                        // With no quote, or a negative price, the line falls back to a zero amount
                        // in the money format.
                        if (tag.quote == null || tag.quote.price < 0) {
                            tv_group_member_count.setText(String.format(getString(R.string.money), "0.0000"));
                        }
                    } else {
                        wiv_avatar.setActualImageResource(R.drawable.ic_tag_entry);
                        tv_primary_title.setText(getString(R.string.group_tag));
                        tv_group_member_count.setText(getResources().getString(R.string.group_member_count_format, BHUtils.getNumStyle(tag.favor_num)));
                    }

                    // The click target follows the same ttype split: the coin detail for ttype 2
                    // and the topic detail otherwise.
                    header.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tag.ttype == 2) {
                                CoinDetailActivity.open(getActivity(), p_tid, null, 0);
                            } else {
                                TagDetailActivity.open(getActivity(), p_tid);
                            }

                        }
                    });
                }
            });

    }

    /**
     * Fetches recommended users for the empty-follow panel and shows the first page; retry from
     * the error view calls it again.
     */
    private void getRecFollow() {
        if (recommendApi == null) {
            recommendApi = new RecommendApi();
        }
        // Zeroing the page size and index first makes tv_update_batch ignore taps until this reply
        // has been laid out.
        itemCount = 0;
        currentIndex = 0;
        if (recFollowItems == null) {
            recFollowItems = new ArrayList<>();
        }
        if (followUids == null) {
            followUids = new ArrayList<>();
        }
        // Requests recommendations with argument 1 here and argument 3 in getRecTag, one for each
        // panel.
        recommendApi.recommendFollowTag(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<RecommendCardJson>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // On failure the panel and group empty view are hidden and the generic view
                    // shows an error whose retry repeats this fetch.
                    ll_empty_follow.setVisibility(View.GONE);
                    empty_view_group.setVisibility(View.GONE);
                    empty_view.setVisibility(View.VISIBLE);
                    empty_view.showError(new EmptyView.OnErrorClickListener() {
                        @Override
                        public void onErrorClick() {
                            getRecFollow();
                        }
                    });
                }

                @Override
                public void onNext(RecommendCardJson recFollowDataJson) {
                    // Only a reply with a non-empty item list shows the panel; anything else shows
                    // an empty message instead.
                    if (recFollowDataJson != null && recFollowDataJson.rec_card != null &&
                        recFollowDataJson.rec_card.rec_items != null && !recFollowDataJson.rec_card.rec_items.isEmpty()) {

                        empty_view.setVisibility(View.GONE);
                        empty_view_group.setVisibility(View.GONE);
                        ll_empty_follow.setVisibility(View.VISIBLE);
                        // A fresh panel needs confirmation again, and followUids is cleared so
                        // earlier toggles do not count.
                        isChooseFollow = false;
                        resetOkState(false);
                        followUids.clear();
                        recFollowItems.clear();
                        recFollowItems.addAll(recFollowDataJson.rec_card.rec_items);

                        //处理列表高度
                        resetEmptyRefreshlayoutHeight(recFollowItems.size());
                        // itemCount is never above the item count after
                        // resetEmptyRefreshlayoutHeight, so subList stays in range; for example 10
                        // items and 4 rows show items 0 to 3.
                        followEmptyAdapter.setData(recFollowDataJson.rec_card.rec_items.subList(0, itemCount));
                        resetOkState(false);
                        // The next tv_update_batch page starts right after the shown one, at index
                        // 4 in that example.
                        currentIndex = itemCount;
                    } else {
                        // With nothing to recommend, the panel stays hidden and the empty view
                        // shows a no-recommendations message.
                        ll_empty_follow.setVisibility(View.GONE);
                        empty_view_group.setVisibility(View.GONE);

                        empty_view.setVisibility(View.VISIBLE);
                        empty_view.showEmpty("暂无相关推荐用户");
                    }
                }
            });
    }

    /**
     * Topic version of getRecFollow, with the same reset, paging and error handling over
     * recTagItems and tagTids.
     */
    private void getRecTag() {
        if (recommendApi == null) {
            recommendApi = new RecommendApi();
        }
        itemCount = 0;
        currentIndex = 0;
        if (recTagItems == null) {
            recTagItems = new ArrayList<>();
        }
        if (tagTids == null) {
            tagTids = new ArrayList<>();
        }
        // The argument 3 asks for the topic recommendations.
        recommendApi.recommendFollowTag(3)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<RecommendCardJson>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    empty_view_group.setVisibility(View.GONE);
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
                    if (recTagDataJson != null && recTagDataJson.rec_card != null && recTagDataJson.rec_card.rec_items != null && !recTagDataJson.rec_card.rec_items.isEmpty()) {
                        empty_view.setVisibility(View.GONE);
                        empty_view_group.setVisibility(View.GONE);
                        ll_empty_follow.setVisibility(View.VISIBLE);
                        // Marks the topic panel as awaiting confirmation and drops any earlier
                        // joined topics.
                        isChooseTag = false;
                        resetOkState(false);
                        tagTids.clear();
                        recTagItems.clear();
                        recTagItems.addAll(recTagDataJson.rec_card.rec_items);

                        //处理列表高度
                        resetEmptyRefreshlayoutHeight(recTagItems.size());
                        // As in getRecFollow, itemCount is no more than the item count, so the
                        // first page is items 0 to itemCount minus 1.
                        tagEmptyAdapter.setData(recTagDataJson.rec_card.rec_items.subList(0, itemCount));
                        resetOkState(false);
                        currentIndex = itemCount;
                    } else {
                        // No topic recommendations: the panel stays hidden and the empty view
                        // shows a message.
                        ll_empty_follow.setVisibility(View.GONE);
                        empty_view_group.setVisibility(View.GONE);

                        empty_view.setVisibility(View.VISIBLE);
                        empty_view.showEmpty("暂无相关推荐话题");
                    }
                }
            });
    }

    /**
     * Clears the recommendation list's child views before the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        // Any exception from the cleanup is swallowed, for example when the list has no layout
        // manager, so super.onDestroyView always runs.
        try {
            if (empty_refreshlayout != null) {
                empty_refreshlayout.getRecyclerView().getLayoutManager().removeAllViews();
            }
        } catch (Exception e) {

        }
        super.onDestroyView();
    }
}
