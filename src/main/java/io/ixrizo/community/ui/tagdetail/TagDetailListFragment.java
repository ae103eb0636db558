/*
 * Shows one tag's posts in a list whose header holds New/Hot sort tabs, a join button, member
 * avatars, pinned posts and an apply button. onViewCreated reads the arguments, wires a
 * TagDetailPostModel and a PostAdapter, starts a refresh and then builds the header. The model
 * reports results back through onRefreshed and onLoadMore, while header data arrives as a
 * RefreshMarketTagHeaderEvent. Main-thread EventBus subscribers keep the list and header in step
 * with deletions, edits, inserts, pin changes and role changes. currentUserIdentity is shared by
 * the header refresh and the pinned rows, and it decides whether edit and unpin controls appear.
 */
package io.ixrizo.community.ui.tagdetail;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.api.ServerHelper;
import io.ixrizo.community.api.bartender.BartenderApi;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.common.RefreshListener;
import io.ixrizo.community.event.RefreshRecEvent;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.member.BartenderJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.market.assets.BottomDialog;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.ui.post.event.DeletePostEvent;
import io.ixrizo.community.ui.post.event.InsertTagDetailEvent;
import io.ixrizo.community.ui.post.event.TagFollowEvent;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.DataUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.webview.WebActivity;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.EmptyView;
import io.ixrizo.community.widget.avatar.ListAvatarView;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class TagDetailListFragment extends BaseFragment implements RefreshListener {

    /**
     * Bundle key for the tag id. Its value is "pid" even though it holds the tid, so always read
     * the argument through this constant.
     */
    public static final String INTENT_TID = "pid";
    public static final String INTENT_TYPE = "type";

    /**
     * Join-point description built once by ajc$preClinit in the static initializer, then passed to
     * Factory.makeJP on every onCreateView call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    private EmptyView header_empty_view;
    private String tid;
    private int type;
    private PostAdapter adapter;
    private TagDetailPostModel model;
    private LinearLayout ll_header_root;

    private TextView tv_new;
    private TextView tv_hot;
    private TextView tv_follow;
    private FollowApi followApi;
    private BartenderApi bartenderApi;
    private LinearLayout ll_container;
    private LinearLayout ll_count;
    private LinearLayout stick_container;
    private FrameLayout apply_bartender;
    private View fl_list;
    /**
     * -1 means the header data has not arrived yet, and refreshTopStickView does nothing in that
     * state. It becomes 1 for a bartender and 0 otherwise, set by refresheHeader or onQuitJob.
     */
    private int currentUserIdentity = -1;
    /**
     * Read from the arguments in onViewCreated. When the two-argument newInstance was used,
     * Bundle.getInt returns the default 0.
     */
    private int ttype;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("TagDetailListFragment.java", TagDetailListFragment.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.tagdetail.TagDetailListFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 116);
    }

    /**
     * Stores only tid and type, so ttype later reads as 0.
     */
    public static TagDetailListFragment newInstance(String tid, int type) {
        TagDetailListFragment fragment = new TagDetailListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_TID, tid);
        bundle.putInt(INTENT_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }
    public static TagDetailListFragment newInstance(String tid, int type,int ttype) {
        TagDetailListFragment fragment = new TagDetailListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_TID, tid);
        bundle.putInt(INTENT_TYPE, type);
        bundle.putInt("ttype", ttype);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The actual view creation that the aspect runs through the closure. Inflating with a null
     * root returns the layout without attaching it to container.
     */
    static final View onCreateView_aroundBody0(TagDetailListFragment fragment, LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState, JoinPoint point) {
        return inflater.inflate(R.layout.fragmeng_tag_post,null);
    }

    // View creation is routed through the analytics aspect
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // state must match the order TagDetailListFragment$AjcClosure1.run unpacks: fragment,
        // inflater, container, bundle, join point. The aspect decides when the body runs. Any
        // Throwable it raises is rethrown unchecked through rethrow$.
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] state = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new TagDetailListFragment$AjcClosure1(state)
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the fragment was built by newInstance; tid, type and ttype all come from these
        // arguments.
        Bundle bundle = getArguments();
        tid = bundle.getString(INTENT_TID);
        type = bundle.getInt(INTENT_TYPE);
        ttype = bundle.getInt("ttype");
        // ViewModelProviders.of(this) scopes the model to this fragment. setListener makes the
        // model call back onRefreshed and onLoadMore here.
        model = ViewModelProviders.of(this).get(TagDetailPostModel.class);
        model.setListener(this);

        // The same adapter is given to the refresh layout for display and to the model, which
        // fills it with posts.
        adapter = new PostAdapter(getActivity(), 7);
        refreshLayout.setAdapter(adapter);
        model.setAdapter(adapter);
        // Pull-to-refresh is off. Reloads come only from the tabs, the error retry and the events
        // below; the layout supplies load-more only.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The sort for paging comes from the tab selection: 1 while New is selected,
                // otherwise 2. tv_new is assigned in initHeaderView, which runs just below.
                if (tv_new.isSelected()) {
                    model.loadMore(1, tid);
                } else {
                    model.loadMore(2, tid);
                }
            }
        });

        // The first load uses the type argument. initHeaderView then selects the tab that matches
        // it.
        model.refresh(type, tid);
        initHeaderView();
    }

    private void initHeaderView() {
        // Inflated with the RecyclerView as parent but not attached, so the view gets the
        // RecyclerView's layout params. The adapter adds it as a header further down.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_tag_post_header, refreshLayout.getRecyclerView(), false);
        ll_header_root = view.findViewById(R.id.ll_header_root);
        stick_container = view.findViewById(R.id.stick_container);
        apply_bartender = view.findViewById(R.id.btn_administrator_apply);
        fl_list = view.findViewById(R.id.fl_list);
        header_empty_view = view.findViewById(R.id.header_empty_view);
        tv_follow = view.findViewById(R.id.tv_follow);
        ll_container = view.findViewById(R.id.ll_container);
        ll_count = view.findViewById(R.id.ll_count);
        tv_new = view.findViewById(R.id.tv_new);
        tv_hot = view.findViewById(R.id.tv_hot);

        // type 1 selects New; any other value selects Hot. This matches the 1/2 mapping used by
        // onLoadMore above.
        if(type ==1){
            tv_new.setSelected(true);
            tv_hot.setSelected(false);
        }else{
            tv_new.setSelected(false);
            tv_hot.setSelected(true);
        }

        tv_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads with the chosen sort, then moves the selection, which later load-more
                // calls read.
                model.refresh(1, tid);
                tv_new.setSelected(true);
                tv_hot.setSelected(false);
            }
        });
        tv_hot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.refresh(2, tid);
                tv_new.setSelected(false);
                tv_hot.setSelected(true);
            }
        });
        apply_bartender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tid is appended with "&", which relies on the address from getHeaderWebAddress
                // already having a query string.
                String url = ServerHelper.getHeaderWebAddress("/app/partner/tagadmin") + "&tid=" + tid;
                WebActivity.open(getActivity(), url);
            }
        });
        // The header takes the first adapter position. That is why delete and refreshPost add
        // getHeadViewCount to data indexes.
        adapter.addHeaderView(view);

        // No header data is loaded here. Whoever answers this request posts a
        // RefreshMarketTagHeaderEvent, which refresheHeader handles.
        RequestRefreshMarketTagHeaderEvent event = new RequestRefreshMarketTagHeaderEvent(tid);
        EventBus.getDefault().post(event);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresheHeader(RefreshMarketTagHeaderEvent event) {
        if (event == null) {
            return;
        }
        final BaseTagJson tag = event.tag;
        // Header events carry a tid, and any event for another tag, or with no tag, is ignored.
        if (tag == null || !TextUtils.equals(tid, tag.tid)) {
            return;
        }
        refreshTvFollow(tag);
        fl_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagMemberActivity.open(getActivity(), tag);
            }
        });

        // Old avatars are cleared first so repeated header events don't stack them.
        ll_container.removeAllViews();
        // measure(0, 0) passes UNSPECIFIED for both dimensions, giving the natural width of the
        // count area before layout.
        ll_count.measure(0, 0);
        int width = UIUtils.getScreenWidth();
        width = width - ll_count.getMeasuredWidth();
        width -= UIUtils.dpToPx(40);

        // Free width is the screen minus the count area minus 40dp, and each avatar slot is 40dp.
        // Example at 3x density (40dp = 120px), screen 1080px and count area 240px: 1080 − 240 −
        // 120 = 720, and 720 / 120 = 6 avatars.
        int count = width / UIUtils.dpToPx(40);

        // Insertion order puts bartenders first. A favoured user already added as a bartender is
        // not added twice, as judged by MemberJson's equals and hashCode.
        Set<MemberJson> temp = new LinkedHashSet<>();

        int bartenderSize;
        if (tag.bartenders != null) {
            for (BartenderJson bartenderJson : tag.bartenders) {
                if (bartenderJson != null) {
                    temp.add(bartenderJson.user);
                }
            }
        }
        // The size is taken before favoured users are added, so only the first bartenderSize
        // entries get the admin badge.
        bartenderSize = temp.size();
        if (tag.crt_favored_users != null) {
            temp.addAll(tag.crt_favored_users);
        }
        Iterator<MemberJson> iterator = temp.iterator();
        // i counts only drawn avatars; null members neither draw nor advance it.
        int i = 0;
        while (iterator.hasNext()) {
            MemberJson memberJson = iterator.next();
            if (memberJson != null) {
                // The last shown avatar also carries the total member count
                boolean isLastOne = i == count - 1 || !iterator.hasNext();
                inflateFavorViews(tag, memberJson, i < bartenderSize, isLastOne);
                i++;
            }
            // Stops once count avatars are drawn. If count is zero or negative, the first non-null
            // member is still drawn before the check breaks out, since i is then 1.
            if (i >= count) {
                break;
            }
        }
        apply_bartender.setVisibility(tag.can_apply_bartender ? View.VISIBLE : View.GONE);
        // refreshTopStickView then shows or hides the edit buttons on pinned rows that were
        // already built.
        currentUserIdentity = TagDetailActivity.isCurrentUserBartender(tag.bartenders) ? 1 : 0;
        refreshTopStickView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(DeletePostEvent event) {
        if (event == null || adapter == null) return;
        // findPostPositionByPid returns a data index, or -1 when the post is absent. Adding the
        // header count turns it into an adapter position.
        int index = DataUtils.findPostPositionByPid(adapter.getData(), event.postJson.pid);
        if (index != -1) {
            adapter.remove(index + adapter.getHeadViewCount());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPost(RefreshRecEvent event) {
        if (event == null || adapter == null) return;

        int index = DataUtils.findPostPositionByPid(adapter.getData(), event.pid);
        if (index != -1) {
            // A null post in the event means removal. Otherwise the stored is_top is carried onto
            // the new post so its pinned state here is kept, and a copy is stored.
            if (event.postJson == null) {
                adapter.remove(index + adapter.getHeadViewCount());
            } else {
                event.postJson.is_top = adapter.getData().get(index).is_top;
                adapter.refreshData(DataUtils.copy(event.postJson), index);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void insert(InsertTagDetailEvent event) {
        if (event.postJson == null) return;
        // The empty view is hidden and the list scrolled to the top before the post is inserted at
        // position 1.
        empty_view.setVisibility(View.GONE);
        refreshLayout.getRecyclerView().scrollToPosition(0);
        adapter.insertPosition(event.postJson, 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitJob(QuitBartenderJobEvent event) {
        if (event != null) {
            // Dropping the role hides the edit buttons on existing pinned rows. New rows get no
            // long-press unpin either.
            currentUserIdentity = 0;
            refreshTopStickView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemovePostFromTag(RemovePostFromTagEvent e) {

        if (e == null) return;
        // Only events for this tag reload the list. The reload uses the type from the arguments,
        // not the current tab.
        if (e.tid.equals(tid)) {
            model.refresh(type, tid);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPage(TagDetailRefreshEvent event) {

        if (event == null) return;
        // Only the fragment whose user-visible hint is true reacts, so off-screen pages are not
        // reloaded.
        if (getUserVisibleHint()) {
            empty_view.setVisibility(View.GONE);
            refreshLayout.getRecyclerView().scrollToPosition(0);
            model.refresh(type, tid);
        }
    }

    @Override
    public void onRefreshed(boolean success, String errorMsg, int size, boolean isDataLeft) {
        // refreshLayout calls are skipped once the fragment is detached.
        if (refreshLayout != null && !isDetached()) {
            refreshLayout.finishRefresh();
            // When more data exists, the no-more flag left by a previous list is cleared and
            // load-more is re-enabled.
            if (isDataLeft) {
                refreshLayout.resetNoMoreData();
                refreshLayout.setEnableLoadmore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
            }
        }

        RecyclerView.LayoutParams layoutParams = null;

        if (success) {
            // With zero posts, the header is stretched to MATCH_PARENT (-1) so its empty view
            // fills the list. Otherwise it returns to WRAP_CONTENT (-2) and the empty view is
            // hidden.
            if (size == 0) {
                layoutParams = (RecyclerView.LayoutParams) ll_header_root.getLayoutParams();
                layoutParams.height = -1;
                ll_header_root.setLayoutParams(layoutParams);
                header_empty_view.setVisibility(View.VISIBLE);
                header_empty_view.showEmpty();
            } else {
                layoutParams = (RecyclerView.LayoutParams) ll_header_root.getLayoutParams();
                layoutParams.height = -2;
                ll_header_root.setLayoutParams(layoutParams);
                header_empty_view.setVisibility(View.GONE);
            }
        }
        // On failure, the header is also stretched full height and shows an error view. Its retry
        // reloads with the type from the arguments.
        if (!success) {
            layoutParams = (RecyclerView.LayoutParams) ll_header_root.getLayoutParams();
            layoutParams.height = -1;
            ll_header_root.setLayoutParams(layoutParams);
            header_empty_view.setVisibility(View.VISIBLE);
            header_empty_view.showError(new EmptyView.OnErrorClickListener() {
                @Override
                public void onErrorClick() {
                    model.refresh(type, tid);
                }
            });
            ToastUtil.showLENGTH_SHORT(errorMsg);
        }
    }

    @Override
    public void onLoadMore(boolean success, String errorMsg, boolean isDataLeft) {
        if (refreshLayout != null && !isDetached()) {
            // Paging ends in one of two ways: a plain finish, or a finish with no more data that
            // stops further load-more.
            if (isDataLeft) {
                refreshLayout.finishLoadmore();
            } else {
                refreshLayout.finishLoadmoreWithNoMoreData();
            }
        }

        // On failure, a toast is shown and the layout is marked as errored after the finish call
        // above.
        if (!success) {
            ToastUtil.showLENGTH_SHORT(errorMsg);
            if (refreshLayout != null && !isDetached()) {
                refreshLayout.finishLoadmoreWithError();
            }
        }
    }

    /*刷新置顶帖子*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTopStick(RefreshStickTopEvent e) {
        // This only triggers a reload. postTopStickOrNot posts it after a successful unpin.
        if (e == null) return;
        if (model != null) {
            model.refresh(type, tid);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshStickView(RefreshStickTopHeaderEvent event) {
        // The area is cleared before the null and empty checks, so an event with no posts leaves
        // the pinned area empty.
        stick_container.removeAllViews();
        if (event == null || event.postJson == null) return;
        if (event.postJson.size() == 0) return;
        // A 1px divider in color CL is added above the rows.
        View topLine = new View(getActivity());
        topLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.CL));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        stick_container.addView(topLine, lp);
        for (PostJson topPost : event.postJson) {
            String topStr;
            if (topPost == null) continue;
            // The row text falls back from title to text to card title. A post with none of these
            // gets no row.
            topStr = topPost.title;

            if (TextUtils.isEmpty(topStr)) {
                topStr = topPost.text;
            }
            if (TextUtils.isEmpty(topStr)) {
                if (topPost.card != null) {
                    topStr = topPost.card.title;
                }
            }
            if (TextUtils.isEmpty(topStr)) continue;
            stick_container.addView(createTopStickView(topPost, topStr));
        }
        // Edit buttons are synced to currentUserIdentity after the rows are built. The last row's
        // stick_line is then hidden. If no row was added, the last child is the divider, which has
        // no stick_line.
        refreshTopStickView();
        View view = stick_container.getChildAt(stick_container.getChildCount() - 1);
        if (view != null) {
            View stick_line = view.findViewById(R.id.stick_line);
            if (stick_line != null) {
                stick_line.setVisibility(View.GONE);
            }
        }
    }

    /**
     * isSuperUser adds the admin badge. isTagCount also shows tag.favor_num, formatted by
     * BHUtils.getNumStyle.
     */
    private void inflateFavorViews(BaseTagJson tag, MemberJson memberJson, boolean isSuperUser, boolean isTagCount) {
        if (memberJson == null) return;
        Activity activity = getActivity();
        // Nothing is added once the fragment has no activity.
        if (activity == null) return;
        ListAvatarView avatarView = new ListAvatarView(getActivity());
        if (isSuperUser) {
            avatarView.setAdmin(true);
        }
        if (isTagCount) {
            avatarView.setTextCountVisibile();
            avatarView.setTextCountValue(BHUtils.getNumStyle(tag.favor_num));
        }
        avatarView.setUser(memberJson);
        ll_container.addView(avatarView);
    }

    private View createTopStickView(final PostJson topPost, String topStr) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_stick_view, null);
        RelativeLayout root = view.findViewById(R.id.isv_root);
        TextView title = view.findViewById(R.id.stick_title);
        title.setText(topStr);
        // The long-press unpin is attached only if the user was a bartender when this row was
        // built.
        if (currentUserIdentity == 1) {
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new BHAlertDialog.Builder(getActivity())
                            .setCancel("取消", null)
                            .setConfirm("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Passing false makes postTopStickOrNot send 2 to doTop, which
                                    // means unpin; true sends 1.
                                    postTopStickOrNot(tid, topPost.pid, false);
                                }
                            })
                            .setMessage("确定取消置顶？")
                            .show();
                    return true;
                }
            });
        }
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostDetailActivity.open(getActivity(), topPost, false);
            }
        });
        // The edit button's visibility is set later by refreshTopStickView, not here.
        View edit = view.findViewById(R.id.btn_stick_edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialog dialog = new BottomDialog();
                dialog.editTitle(getActivity(), "编辑标题", "保存", "取消", "1-20个字", new BottomDialog.DialogOkCallback() {
                    @Override
                    public void ok(String newTitle) {
                        // The title length is checked with String.length; an empty title or one
                        // over 20 chars gets a toast and no request.
                        if (TextUtils.isEmpty(newTitle) || newTitle.length() > 20) {
                            ToastUtil.showLENGTH_SHORT("请输入1-20个字");
                        } else {
                            updateTopTitle(topPost, newTitle);
                        }
                    }
                });
            }
        });
        return view;
    }

    private void postTopStickOrNot(String tid, final String pid, final boolean top) {
        // Uses a local BartenderApi rather than the field shared with updateTopTitle.
        BartenderApi bartenderApi = new BartenderApi();
        bartenderApi.doTop(tid, pid, top ? 1 : 2).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson emptyJson) {
                        // Only on a successful reply is a RefreshStickTopEvent posted, which
                        // refreshTopStick here turns into a reload.
                        EventBus.getDefault().post(new RefreshStickTopEvent(pid, top));
                    }
                });
    }

    private void updateTopTitle(PostJson postJson, String title) {
        // Created lazily and kept in the field for reuse.
        if (bartenderApi == null) {
            bartenderApi = new BartenderApi();
        }
        bartenderApi.updatePostTitle(tid, postJson.pid, title).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson emptyJson) {
                        // Once the server accepts the new title, the list is reloaded with the
                        // argument type.
                        model.refresh(type, tid);
                    }
                });
    }

    private void refreshTopStickView() {
        // While the role is unknown, the edit buttons keep their inflated visibility.
        if (currentUserIdentity == -1) return;
        int childCount = stick_container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = stick_container.getChildAt(i);
            // The plain divider View is not a RelativeLayout and is skipped. Only children that
            // are RelativeLayouts have their edit button shown (bartender) or hidden.
            if (view instanceof RelativeLayout) {
                View edit = view.findViewById(R.id.btn_stick_edit);
                if (edit != null) {
                    edit.setVisibility(currentUserIdentity == 1 ? View.VISIBLE : View.GONE);
                }
            }
        }
    }
    private void refreshTvFollow(final BaseTagJson tag){
        // selected means "not joined", so the click handler's action, the inverse of selected, is
        // true for a tag not yet joined. The unjoined label depends on the tag's ttype: 2 uses
        // tag_coin_join, anything else uses tag_join.
        tv_follow.setSelected(!tag.favored);
        if (tag.favored) {
            tv_follow.setText(getResources().getString(R.string.tag_joined));
        }else{
            if(tag.ttype == 2){
                tv_follow.setText(getResources().getString(R.string.tag_coin_join));
            }else{
                tv_follow.setText(getResources().getString(R.string.tag_join));
            }
        }

        tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                // action is true for joining and false for leaving. The button state itself is not
                // changed here.
                final boolean action = !tv_follow.isSelected();
                if (followApi == null) {
                    followApi = new FollowApi();
                }
                followApi.follow(action, false, tag.tid).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<EmptyJson>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.showLENGTH_SHORT(e.getMessage());
                            }

                            @Override
                            public void onNext(EmptyJson emptyJson) {
                                // Posted once the server reply succeeds: 0 when action is true,
                                // 1 otherwise.
                                EventBus.getDefault().post(new TagFollowEvent(tag.tid, action ? 0 : 1));
                            }
                        });
            }
        });
    }

    /**
     * Throws any Throwable without declaring it, since the cast to T is unchecked. The
     * RuntimeException return type lets callers write "throw rethrow$(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
