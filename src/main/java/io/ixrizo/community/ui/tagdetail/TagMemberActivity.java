/*
 * Shows a tag's members as a paged, pull-to-refresh list whose header holds the tag's cover, name,
 * description, member count and a section listing its bartenders. initViews reads the tag from the
 * launching Intent, builds the adapter and header, and starts fetchUsers, which keeps a server
 * cursor in a field so that a refresh restarts from the first page and load-more continues from
 * there. The join button, the bartender follow buttons and the quit-job action call the server
 * through lazily created static API objects. Join results are posted as TagFollowEvent, and
 * updateFollowState uses them to adjust the local tag copy, the count and the list.
 */
package io.ixrizo.community.ui.tagdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.ServerHelper;
import io.ixrizo.community.api.bartender.BartenderApi;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.api.tag.TagApi;
import io.ixrizo.community.common.RefreshListener;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.MedalJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.UserDataJson;
import io.ixrizo.community.json.member.BartenderJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.follow.FollowChooseGroupDialog;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.member.funs.FunsAdapter;
import io.ixrizo.community.ui.post.event.TagFollowEvent;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.webview.WebActivity;
import io.ixrizo.community.widget.EmptyView;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.avatar.BigAvatarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class TagMemberActivity extends BaseActivity implements RefreshListener {

    @BindView(R.id.tv_title)
    TextView tv_title;
    /**
     * Join toggle whose selected state is kept as the inverse of mTag.favored, both here and in
     * updateFollowState; onClickTvJoin reads it back to learn the current membership.
     */
    public @BindView(R.id.tv_join)
    TextView tv_join;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    private FunsAdapter adapter;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    private TagApi tagApi;
    /**
     * Static and created on first use by getFollowApi, so one instance is shared by every
     * TagMemberActivity; bartenderApi below works the same way through getBartenderApi.
     */
    private static FollowApi followApi;
    /**
     * Paging cursor from the last server reply; null asks for the first page, and fetchUsers
     * clears it on every refresh.
     */
    private String cursor;
    private static final String EXTRA_KEY_TAG = "extra-key-tag";
    private BaseTagJson mTag;
    /**
     * countView, container and applyBtn are set only in initHeaderView; container and applyBtn
     * stay null when the bartender section is hidden.
     */
    private TextView countView;
    private LinearLayout container;
    private TextView applyBtn;
    private static BartenderApi bartenderApi;
    /**
     * True when the current user is one of the tag's bartenders; it is set only in
     * inflateBartenderViews, so it stays false when the header has no bartender section.
     */
    private boolean isCurrentAdmin;

    /**
     * The tag travels as a Parcelable extra, and initViews reads it back under the same key.
     */
    public static void open(Context context, BaseTagJson tag) {
        Intent intent = new Intent(context, TagMemberActivity.class);
        intent.putExtra(EXTRA_KEY_TAG, tag);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tag_member;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            mTag = intent.getParcelableExtra(EXTRA_KEY_TAG);
        }
        // Without a tag nothing is built and the screen closes at once through onBackPressed.
        if (mTag != null) {
            tv_join.setSelected(!mTag.favored);
            tv_join.setText(mTag.favored ? R.string.tag_joined : R.string.tag_join);
            adapter = new FunsAdapter(this);
            refreshLayout.setAdapter(adapter);
            tagApi = new TagApi();
            refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
                @Override
                public void onRefresh() {
                    fetchUsers(true);
                }

                @Override
                public void onLoadMore() {
                    fetchUsers(false);
                }
            });
            initHeaderView();
            // The header is added before the first page is requested, so it shows above the list
            // while members load.
            fetchUsers(true);
        } else {
            onBackPressed();
        }
    }

    @OnClick(R.id.iv_back)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @OnClick(R.id.tv_join)
    public void onClickTvJoin() {
        // tv_join is selected while the tag is not joined
        final boolean isFollow = !tv_join.isSelected();
        // The request is sent unless the user is a bartender and the tag is currently joined
        // (isFollow true); in that case only a fixed toast appears, so a bartender cannot leave
        // the tag from this screen.
        if (!this.isCurrentAdmin || !isFollow) {
            // isFollow is true when the tag is currently joined; the second argument is false for
            // this tag call and true for the user follow call on a bartender row.
            getFollowApi().follow(isFollow, false, mTag.tid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<EmptyJson>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showLENGTH_SHORT(e.getMessage());
                        }

                        @Override
                        public void onNext(EmptyJson json) {
                            // Posted once the server reply succeeds. Follow code 0 means the tag
                            // was left and 1 means it was joined.
                            EventBus.getDefault().post(new TagFollowEvent(mTag.tid, isFollow ? 0 : 1));
                        }
                    });
        } else {
            ToastUtil.showLENGTH_SHORT("请先卸任话事人");
        }
    }

    private void initHeaderView() {
        // Built once and added as an adapter header, so it stays above the paged member rows
        // across refreshes.
        View view = LayoutInflater.from(this).inflate(R.layout.item_head_tag_member, null);
        WebImageView iv = (WebImageView) view.findViewById(R.id.topic_icon);
        iv.setImageURI(mTag.cover);
        TextView title = (TextView) view.findViewById(R.id.topic_title);
        title.setText(mTag.name);
        TextView des = (TextView) view.findViewById(R.id.topic_des);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            des.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }
        des.setText(mTag.desc);
        countView = (TextView) view.findViewById(R.id.member_count);
        // The count is shaped by BHUtils.getNumStyle inside full-width brackets; updateFollowState
        // rewrites it with the same pattern after each join change.
        countView.setText(String.format(Locale.getDefault(), "（%s人）", BHUtils.getNumStyle((mTag.favor_num))));
        View bb_container = view.findViewById(R.id.bb_container);
        // The section is hidden only when applying is not allowed and there are no bartenders; for
        // example, can_apply_bartender false with a null or empty list hides it, while a single
        // bartender keeps it shown.
        if (!mTag.can_apply_bartender && (mTag.bartenders == null || mTag.bartenders.size() <= 0)) {
            bb_container.setVisibility(View.GONE);
        } else {
            applyBtn = (TextView) view.findViewById(R.id.btn_apply_admin);
            container = (LinearLayout) view.findViewById(R.id.bartender_container);
            initBartenderContainer();
        }
        adapter.addHeaderView(view);
    }

    private void initBartenderContainer() {
        boolean hasBartenders = mTag.bartenders != null && mTag.bartenders.size() > 0;
        container.setVisibility(hasBartenders ? View.VISIBLE : View.GONE);
        // The apply button shows only when applying is allowed and the current user is not already
        // in the bartender list drawn below.
        applyBtn.setVisibility(mTag.can_apply_bartender && !TagDetailActivity.isCurrentUserBartender(mTag.bartenders) ? View.VISIBLE : View.GONE);
        if (hasBartenders) {
            inflateBartenderViews();
        }
        // The listener is set on every call, including the redraw after quitting the job, and each
        // call replaces the previous one.
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ServerHelper.getHeaderWebAddress("/app/partner/tagadmin");
                // The tag id is joined with "&", so this relies on the base address already
                // carrying a query part.
                url = url + "&tid=" + mTag.tid;
                WebActivity.open(TagMemberActivity.this, url);
            }
        });
    }

    private void inflateBartenderViews() {
        if (container != null) {
            // Clearing first lets this run again after the bartender list changes without
            // duplicating rows.
            container.removeAllViews();
            isCurrentAdmin = TagDetailActivity.isCurrentUserBartender(mTag.bartenders);
            // index counts only rows actually added, so the first drawn row hides its divider even
            // when earlier list entries were null or had no user.
            int index = 0;
            for (final BartenderJson bartenderJson : mTag.bartenders) {
                if (bartenderJson != null && bartenderJson.user != null) {
                    final MemberJson user = bartenderJson.user;
                    // The user's own row gets no click-through to a profile page.
                    final boolean isMe = user.uid.equals(AccountManager.getInstance().getId());
                    View item = LayoutInflater.from(this).inflate(R.layout.item_funs, null);
                    if (!isMe) {
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MemberDetailActivity.open(TagMemberActivity.this, user.uid);
                            }
                        });
                    }
                    View line = item.findViewById(R.id.view_line);
                    if (index == 0) {
                        line.setVisibility(View.INVISIBLE);
                    }
                    BigAvatarView bigAvatarView = (BigAvatarView) item.findViewById(R.id.avatarView);
                    bigAvatarView.setAdmin(true);
                    bigAvatarView.setUser(user);
                    TextView name = (TextView) item.findViewById(R.id.tv_name);
                    name.setText(user.nick);
                    TextView tv_dcp = (TextView) item.findViewById(R.id.tv_dcp);
                    if (TextUtils.isEmpty(user.sign)) {
                        tv_dcp.setVisibility(View.GONE);
                    } else {
                        tv_dcp.setVisibility(View.VISIBLE);
                        tv_dcp.setText(user.sign);
                    }
                    setMedal(user, (LinearLayout) item.findViewById(R.id.ll_medal));
                    final TextView tv_follow = (TextView) item.findViewById(R.id.tv_follow);
                    // On the user's own row a bartender gets the quit action; every other row
                    // shows follow state from favored and fans_to_viewer, with mutual-follow text
                    // when both are true.
                    if (isCurrentAdmin && isMe) {
                        tv_follow.setText("申请辞职");
                    } else {
                        tv_follow.setSelected(user.favored);
                        if (user.favored && user.fans_to_viewer) {
                            tv_follow.setText("互相关注");
                        } else if (user.favored && !user.fans_to_viewer) {
                            tv_follow.setText("已关注");
                        } else {
                            tv_follow.setText(getString(R.string.follow_text));
                        }
                    }
                    tv_follow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isCurrentAdmin && isMe) {
                                // Quit request for this tag; nothing changes locally unless the
                                // server reply succeeds.
                                getBartenderApi().quitJob(mTag.tid).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyJson>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                                    }

                                    @Override
                                    public void onNext(EmptyJson emptyJson) {
                                        // drop the current user from the bartender list
                                        List<BartenderJson> list = mTag.bartenders;
                                        List<BartenderJson> newList = new ArrayList<BartenderJson>();
                                        for (BartenderJson b : list) {
                                            if (b != null && b.user != null && !b.user.uid.equals(AccountManager.getInstance().getId())) {
                                                newList.add(b);
                                            }
                                        }
                                        // The filtered list also drops null entries; the container
                                        // is redrawn from it, QuitBartenderJobEvent is posted for
                                        // any subscriber, and finish closes this screen.
                                        mTag.bartenders = newList;
                                        initBartenderContainer();
                                        EventBus.getDefault().post(new QuitBartenderJobEvent());
                                        finish();
                                    }
                                });
                            } else {
                                // The group dialog opens only when starting a follow, and the
                                // follow request below is sent at the same time without waiting
                                // for it.
                                if (!tv_follow.isSelected()) {
                                    new FollowChooseGroupDialog().chooseGroup(TagMemberActivity.this, user.uid);
                                }
                                // The selected state passed is the one before the click;
                                // updateFollowBtn flips it only after a successful reply, so a
                                // failed request leaves the button unchanged.
                                getFollowApi().follow(tv_follow.isSelected(), true, user.uid)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<EmptyJson>() {
                                            @Override
                                            public void onCompleted() {
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                ToastUtil.showLENGTH_SHORT(e.getMessage());
                                            }

                                            @Override
                                            public void onNext(EmptyJson followData) {
                                                updateFollowBtn(user, tv_follow);
                                            }
                                        });
                            }
                        }
                    });
                    index++;
                    container.addView(item);
                }
            }
        }
    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    private static FollowApi getFollowApi() {
        if (followApi == null) {
            followApi = new FollowApi();
        }
        return followApi;
    }

    private static BartenderApi getBartenderApi() {
        if (bartenderApi == null) {
            bartenderApi = new BartenderApi();
        }
        return bartenderApi;
    }

    /**
     * Flips the button from its state before the request: unselected becomes followed, or mutual
     * when fans_to_viewer is true, and records a follow report; selected goes back to the plain
     * follow text. Writing user.favored keeps the row's MemberJson in step with the button.
     */
    private void updateFollowBtn(MemberJson user, TextView tv_follow) {
        if (!tv_follow.isSelected()) {
            tv_follow.setText("已关注");
            tv_follow.setSelected(true);
            user.favored = true;
            if (user.fans_to_viewer) {
                tv_follow.setText("互相关注");
            }
            ReportManager.getInstance().clickFollowUser(BHUtils.getSimpleName(this), user.uid);
        } else {
            tv_follow.setText(getResources().getString(R.string.follow_text));
            tv_follow.setSelected(false);
            user.favored = false;
        }
    }

    private void setMedal(MemberJson user, LinearLayout ll_medal) {
        // A null user or a null or empty medal list hides the medal row.
        if (user != null && user.medals != null && !user.medals.isEmpty()) {
            ll_medal.setVisibility(View.VISIBLE);
            // Old icons are removed first so a rebind does not stack duplicates.
            ll_medal.removeAllViews();

            for (MedalJson medalJson : user.medals) {
                WebImageView webImageView = new WebImageView(this);
                // Each medal is a 15dp square followed by a 2dp gap on its right.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtils.dpToPx(15), UIUtils.dpToPx(15));
                webImageView.setImageURI(medalJson.url);
                layoutParams.setMargins(0, 0, UIUtils.dpToPx(2), 0);
                webImageView.setLayoutParams(layoutParams);
                ll_medal.addView(webImageView);
            }
        } else {
            ll_medal.setVisibility(View.GONE);
        }
    }


    /**
     * A refresh clears the cursor and replaces the adapter data, while load-more sends the stored
     * cursor and appends. For example, refresh returns cursor "a" with has_more true, then
     * load-more sends "a" and appends the next page.
     */
    private void fetchUsers(final boolean isRefresh) {
        if (isRefresh) {
            cursor = null;
        }
        tagApi.tagJoinUsers(cursor, mTag.tid).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Subscriber<UserDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        // A refresh error shows the error view, whose click retries a full
                        // refresh; a load-more error only tells the refresh layout, and the
                        // existing rows stay.
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    fetchUsers(true);
                                }
                            });
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                    }

                    @Override
                    public void onNext(UserDataJson funsDataJson) {
                        // The cursor is stored before either branch, so the next load-more
                        // continues after this page.
                        cursor = funsDataJson.cursor;
                        if (isRefresh) {
                            adapter.setData(funsDataJson.list);
                            // A null list on refresh leaves the empty view as it was.
                            if (funsDataJson.list != null) {
                                if (funsDataJson.list.size() == 0) {
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                } else {
                                    empty_view.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            adapter.addData(funsDataJson.list);
                        }
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            // After a refresh, has_more clears any earlier no-more-data state and
                            // enables load-more; without it load-more is switched off entirely.
                            if (funsDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            // After a load-more, the layout is told whether further pages exist,
                            // so it stops asking when has_more is false.
                            if (funsDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Both RefreshListener callbacks are empty; paging is driven by the OnBHRefreshListener set in
     * initViews.
     */
    @Override
    public void onRefreshed(boolean success, String errorMsg, int itemCount, boolean hasMore) {

    }

    @Override
    public void onLoadMore(boolean success, String errorMsg, boolean hasMore) {

    }


    /**
     * Runs on the main thread, and only events whose tid matches this tag change anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFollowState(final TagFollowEvent event) {
        if (mTag != null && TextUtils.equals(mTag.tid, event.tid)) {
            // Leaving sets favored false, lowers the count by one and removes the current user's
            // first entry from crt_favored_users; for example, favor_num 10 with the user at
            // position 2 becomes 9 with that entry removed.
            if (event.follow == 0) {
                mTag.favored = false;
                mTag.favor_num--;
                int index = -1;
                // A null list is replaced by an empty one so the search and later setData work on
                // a real list.
                if (mTag.crt_favored_users == null) {
                    mTag.crt_favored_users = new ArrayList<>();
                }
                for (int i = 0; i < mTag.crt_favored_users.size(); i++) {
                    if (mTag.crt_favored_users.get(i) != null && TextUtils.equals(AccountManager.getInstance().getId(),
                            mTag.crt_favored_users.get(i).uid)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    mTag.crt_favored_users.remove(index);
                }
            } else if (event.follow == 1) {
                // Joining builds a MemberJson from the current account, puts it first and raises
                // the count by one. Any other follow value leaves the tag unchanged but still
                // redraws the header, button and list below.
                if (mTag.crt_favored_users == null) {
                    mTag.crt_favored_users = new ArrayList<>();
                }
                MemberJson memberJson = new MemberJson();
                memberJson.vtype = AccountManager.getInstance().getAccount().getVtype();
                memberJson.uid = AccountManager.getInstance().getId();
                memberJson.avatar = AccountManager.getInstance().getAccount().getAvatar();
                memberJson.nick = AccountManager.getInstance().getAccount().getNick();
                mTag.crt_favored_users.add(0, memberJson);
                mTag.favor_num++;
                mTag.favored = true;
            }
            if (countView != null) {
                countView.setText(String.format(Locale.getDefault(), "（%s人）", BHUtils.getNumStyle((mTag.favor_num))));
            }

            tv_join.setSelected(!mTag.favored);
            tv_join.setText(mTag.favored ? R.string.tag_joined : R.string.tag_join);
            // The adapter is reset to the tag's local member list at once; the refresh then
            // replaces it from the first page, so load-more continues from the right cursor.
            adapter.setData(mTag.crt_favored_users);
            fetchUsers(true);
        }
    }
}
