/*
 * Shows a paged ranking of users from AdApi.getShowUsers, with the first three drawn in a list
 * header and the rest in the refresh layout's adapter, and can share the ranking as an image.
 * initViews fits the navigation bar under the status bar, reads the ranking type and requests the
 * first page. fetchUsers then continues from the cursor each response returns, and only load-more
 * asks for later pages. mDataList keeps the first page, which the share handler turns into an
 * off-screen view of up to ten ranks plus an invite QR code. Scrolling fades in the navigation
 * background and title.
 */
package io.ixrizo.community.ui.member;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.support.statusbar.StatusBarCompat;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.ad.AdApi;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.search.SearchUserDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.QRCodeUtil;
import io.ixrizo.community.utils.ShareManager;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.BHBottomSheet;
import io.ixrizo.community.widget.CircleImageView;
import io.ixrizo.community.widget.EmptyView;
import io.ixrizo.community.widget.WebImageView;

import java.util.Calendar;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class AllProjectUserActivity extends BaseActivity {
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.nav_layout)
    FrameLayout nav_layout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.view_bg)
    View view_bg;

    private AllProjectAdapter adapter;
    private AdApi adApi;
    /**
     * Ranking type from the launching intent, sent with every fetch; 20 (also the default) selects
     * the media title and icon, and any other value selects the project ones.
     */
    private int mType;
    /**
     * Paging cursor saved from the last response; null asks for the first page.
     */
    private String cursor;
    /**
     * Whole first page from the last refresh, header entries included; the share handler reads it,
     * and load-more pages are never added to it.
     */
    private List<MemberJson> mDataList;
    /**
     * Running sum of vertical scroll deltas, used for the navigation fade.
     */
    private int offset;
    /**
     * Pixel heights: the fade distance, the navigation bar without the status bar, and the status
     * bar.
     */
    private int scrollHeight;
    private int navHeight;
    private int statusHeight;

    /**
     * The type extra is read back in initViews, which falls back to 20 when it is absent.
     */
    public static void open(Context context, int type) {
        Intent intent = new Intent(context, AllProjectUserActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_project_rank;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setLightStatusBar(getWindow(), false);
        // Looks up the platform's status bar height resource by name; resourceId is 0 when it is
        // not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // Falls back to the app's own status_bar_height dimension when the platform value is
        // missing or the API level is below 23.
        if (statusHeight==0||Build.VERSION.SDK_INT<23){
            statusHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        }
        // Pads the bar down by the status bar height so its content sits below the status bar,
        // then makes it 44 dp plus that height tall.
        nav_layout.setPadding(nav_layout.getPaddingLeft(), statusHeight, nav_layout.getPaddingRight(),0);
        navHeight = UIUtils.dpToPx(44f);
        FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams) nav_layout.getLayoutParams();
        layoutParams.height=navHeight+statusHeight;
        nav_layout.setLayoutParams(layoutParams);
        // view_bg receives the same LayoutParams object, so the background behind the bar gets the
        // same height.
        view_bg.setLayoutParams(layoutParams);

        mType = getIntent().getIntExtra("type", 20);
        if (mType == 20) {
            tv_title.setText("支点热议媒体排行榜");
        } else {
            tv_title.setText("支点热议项目排行榜");
        }

        adapter = new AllProjectAdapter(this);
        refreshLayout.setAdapter(adapter);
        adApi = new AdApi();
        // Pull-to-refresh is off; the first page comes from the fetchUsers(true) call below, and
        // later pages come only from load-more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                fetchUsers(false);
            }
        });
        fetchUsers(true);
        scrollHeight=UIUtils.dpToPx(100);
        // fade in the navigation background and title while scrolling
        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // offset adds up every dy since creation, so it tracks how far the list has
                // scrolled in total.
                offset = offset + dy;
                if (offset <= scrollHeight) {
                    // Alpha rises linearly with scroll: with a scrollHeight of 300 px, an offset
                    // of 150 px gives 0.5, and beyond 300 px both stay fully opaque.
                    float alpha = ((float) offset / (float) scrollHeight);
                    view_bg.setAlpha(alpha);
                    tv_title.setAlpha(alpha);
                } else {
                    view_bg.setAlpha(1);
                    tv_title.setAlpha(1);
                }
            }
        });
    }

    /**
     * Builds the podium header from the first three entries and adds it to the adapter. With a
     * null list or fewer than three entries nothing is added, and onNext then hands the adapter
     * the whole list instead.
     */
    private void initHeadView(final List<MemberJson> list) {
        if (list != null && list.size() > 2) {
            View headerView = LayoutInflater.from(AllProjectUserActivity.this).inflate(R.layout.layout_project_all_header, refreshLayout.getRecyclerView(), false);
            ImageView iv_rank_type = (ImageView) headerView.findViewById(R.id.iv_rank_type);
            WebImageView wiv_avatar_two = (WebImageView) headerView.findViewById(R.id.wiv_avatar_two);
            WebImageView wiv_avatar_one = (WebImageView) headerView.findViewById(R.id.wiv_avatar_one);
            WebImageView wiv_avatar_three = (WebImageView) headerView.findViewById(R.id.wiv_avatar_three);
            TextView tv_two = (TextView) headerView.findViewById(R.id.tv_two);
            TextView tv_one = (TextView) headerView.findViewById(R.id.tv_one);
            TextView tv_three = (TextView) headerView.findViewById(R.id.tv_three);
            TextView tv_time = (TextView) headerView.findViewById(R.id.tv_time);
            LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) iv_rank_type.getLayoutParams();
            // The top margin clears the overlaid navigation bar (status bar plus 44 dp) and adds
            // 20 dp.
            lp.setMargins(0,navHeight+statusHeight+UIUtils.dpToPx(20f),0,0);
            iv_rank_type.setLayoutParams(lp);
            wiv_avatar_one.setImageURI(list.get(0).avatar);
            wiv_avatar_two.setImageURI(list.get(1).avatar);
            wiv_avatar_three.setImageURI(list.get(2).avatar);
            tv_one.setText(list.get(0).nick);
            tv_two.setText(list.get(1).nick);
            tv_three.setText(list.get(2).nick);
            if (mType == 20) {
                iv_rank_type.setImageResource(R.drawable.ic_project_media);
            } else {
                iv_rank_type.setImageResource(R.drawable.ic_project_project);
            }
            // ranking period: six days starting from a start day derived from the day of week
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            int d = cal.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. On a Wednesday d is 4, so the
            // start is 9 days back (the previous Monday) and the end is 6 days after that, 3 days
            // back (the Sunday). On a Sunday d is 1, so the span runs from the Monday six days ago
            // through today. The largest product, 12 days in milliseconds, still fits in an int.
            long startTime = System.currentTimeMillis() - (d + 5) * 24 * 3600 * 1000;
            long endTime = startTime + 6 * 24 * 3600 * 1000L;
            tv_time.setText("本期排行：" + BHTimeUtils.getProjectTimeFormat(startTime) + "-" + BHTimeUtils.getProjectTimeFormat(endTime));
            // Each avatar opens that member's detail screen by uid; list is final, so the
            // listeners keep the page that built this header.
            wiv_avatar_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberDetailActivity.open(AllProjectUserActivity.this, list.get(0).uid);
                }
            });
            wiv_avatar_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberDetailActivity.open(AllProjectUserActivity.this, list.get(1).uid);
                }
            });
            wiv_avatar_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberDetailActivity.open(AllProjectUserActivity.this, list.get(2).uid);
                }
            });
            adapter.addHeaderView(headerView);
        }
    }

    @OnClick({R.id.back, R.id.iv_share})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_share:
                // Sharing needs at least three entries, because the image header always reads
                // indices 0 to 2.
                if (mDataList == null || mDataList.size() < 3) {
                    return;
                }
                final ShareManager shareManager = new ShareManager(AllProjectUserActivity.this);
                // The sheet reports the chosen share target as tag, which is passed straight to
                // ShareManager.share once the image view is built.
                BHBottomSheet sheet = new BHBottomSheet(AllProjectUserActivity.this, new BHBottomSheet.OnSheetItemClickListener() {
                    @Override
                    public void onSheetItemClicked(int tag) {
                        // build an off-screen ranking image to share
                        View shareView = LayoutInflater.from(AllProjectUserActivity.this).inflate(R.layout.layout_share_project, null);
                        LinearLayout ll_container= (LinearLayout) shareView.findViewById(R.id.ll_container);
                        View headerView = LayoutInflater.from(AllProjectUserActivity.this).inflate(R.layout.layout_project_share_header, null, false);
                        ImageView iv_rank_type = (ImageView) headerView.findViewById(R.id.iv_rank_type);
                        CircleImageView wiv_avatar_two = (CircleImageView) headerView.findViewById(R.id.wiv_avatar_two);
                        CircleImageView wiv_avatar_one = (CircleImageView) headerView.findViewById(R.id.wiv_avatar_one);
                        CircleImageView wiv_avatar_three = (CircleImageView) headerView.findViewById(R.id.wiv_avatar_three);
                        TextView tv_two = (TextView) headerView.findViewById(R.id.tv_two);
                        TextView tv_one = (TextView) headerView.findViewById(R.id.tv_one);
                        TextView tv_three = (TextView) headerView.findViewById(R.id.tv_three);
                        TextView tv_time = (TextView) headerView.findViewById(R.id.tv_time);
                        LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) iv_rank_type.getLayoutParams();
                        // Unlike the list header, this margin leaves out the status bar height.
                        lp.setMargins(0,navHeight+UIUtils.dpToPx(20f),0,0);
                        iv_rank_type.setLayoutParams(lp);
                        for (int i = 0; i < 3; i++) {
                            // Avatars are decoded from files in Fresco's main disk cache, keyed by
                            // avatar URL, inside this click callback. An avatar that is not yet
                            // cached leaves its image view unset, because nothing is fetched here.
                            FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(mDataList.get(i).avatar));
                            if (resource != null) {
                                Bitmap bitmap = BitmapFactory.decodeFile(resource.getFile().getPath());
                                if (i == 0) {
                                    wiv_avatar_one.setImageBitmap(bitmap);
                                } else if (i == 1) {
                                    wiv_avatar_two.setImageBitmap(bitmap);
                                } else {
                                    wiv_avatar_three.setImageBitmap(bitmap);
                                }
                            }
                        }
                        tv_one.setText(mDataList.get(0).nick);
                        tv_two.setText(mDataList.get(1).nick);
                        tv_three.setText(mDataList.get(2).nick);
                        if (mType == 20) {
                            iv_rank_type.setImageResource(R.drawable.ic_project_media);
                        } else {
                            iv_rank_type.setImageResource(R.drawable.ic_project_project);
                        }
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(System.currentTimeMillis());
                        int d = cal.get(Calendar.DAY_OF_WEEK);
                        long startTime = System.currentTimeMillis() - (d + 5) * 24 * 3600 * 1000;
                        long endTime = startTime + 6 * 24 * 3600 * 1000L;
                        tv_time.setText("本期排行：" + BHTimeUtils.getProjectTimeFormat(startTime) + "-" + BHTimeUtils.getProjectTimeFormat(endTime));
                        ll_container.addView(headerView);
                        // Rows cover ranks 4 to 10 at most: i starts at 3 and stops before 10, and
                        // tv_num shows i + 1. A 25-entry page therefore yields seven rows numbered
                        // 4 to 10, and a 3-entry page yields none.
                        for (int i = 3; i < mDataList.size(); i++) {
                            if (i >= 10) {
                                break;
                            }
                            View view = LayoutInflater.from(AllProjectUserActivity.this).inflate(R.layout.item_all_project_share, null, false);
                            TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
                            ImageView avatarView = (ImageView) view.findViewById(R.id.avatarView);
                            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                            FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(mDataList.get(i).avatar));
                            if (resource != null) {
                                Bitmap bitmap = BitmapFactory.decodeFile(resource.getFile().getPath());
                                avatarView.setImageBitmap(bitmap);
                            }
                            tv_num.setText(String.valueOf(i + 1));
                            tv_name.setText(mDataList.get(i).nick);
                            ll_container.addView(view);
                        }
                        View view_code = LayoutInflater.from(AllProjectUserActivity.this).inflate(R.layout.layoute_code, null, false);
                        ImageView iv_code = (ImageView) view_code.findViewById(R.id.iv_code);
                        String url;
                        // The QR code encodes a share link carrying an invite code. Guests always
                        // get a fixed fallback code; signed-in users get their own, or the same
                        // fixed code when theirs is empty.
                        if (AccountManager.getInstance().getAccount().isGuest()) {
                            url = "https://share.example/h5/mr?ic=" + "AEZQBQ";
                        } else {
                            String code = AccountManager.getInstance().getAccount().getInvite();
                            if (TextUtils.isEmpty(code)) {
                                code = "AEZQBQ";
                            }
                            url = "https://share.example/h5/mr?ic=" + code;
                        }
                        iv_code.setImageBitmap(QRCodeUtil.createQRImage(url));
                        ll_container.addView(view_code);
                        // The view is never attached to a window, so it would stay at zero size.
                        // It is therefore measured at exactly the screen width with unbounded
                        // height and laid out at its measured size before ShareManager.share
                        // receives it.
                        ll_container.measure(View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        ll_container.layout(0, 0, ll_container.getMeasuredWidth(), ll_container.getMeasuredHeight());
                        shareManager.share(ll_container, tag);
                    }
                });
                sheet.showShare(true, false);
                break;
        }
    }

    /**
     * Loads one page of ranked users for mType. A refresh clears cursor to fetch the first page
     * and replaces the data and header; otherwise it continues from the cursor saved by the
     * previous response and appends.
     */
    private void fetchUsers(final boolean isRefresh) {
        if (isRefresh) {
            cursor = null;
        }
        // Results are delivered on the main thread, so the callbacks can touch views directly.
        adApi.getShowUsers(mType, cursor).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SearchUserDataJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // After the toast, a failed first load shows the error view, whose click retries
                // from the first page; a failed load-more only finishes the footer with an error.
                ToastUtil.showLENGTH_SHORT(e.getMessage());
                if (isRefresh) {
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
            public void onNext(SearchUserDataJson users) {
                // The cursor is saved first, so the next load-more continues after this page.
                cursor = users.cursor;
                if (isRefresh) {
                    mDataList = users.list;
                    initHeadView(users.list);
                    // the first three users are shown in the header
                    if (users.list != null && users.list.size() > 2) {
                        // subList is a view backed by users.list, which mDataList also holds. With
                        // exactly three entries it is empty, leaving only the header.
                        adapter.setData(users.list.subList(3, users.list.size()));
                    } else {
                        adapter.setData(users.list);
                    }
                    // A null list leaves the empty view as it was; an empty list shows the empty
                    // state.
                    if (users.list != null) {
                        if (users.list.size() == 0) {
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showEmpty();
                        } else {
                            empty_view.setVisibility(View.GONE);
                        }
                    }

                } else {
                    // Load-more pages go only to the adapter; mDataList and the header keep the
                    // first page.
                    adapter.addData(users.list);
                }
                // has_more enables or disables load-more after a refresh. After a load-more, it
                // chooses between a normal finish and a no-more-data finish.
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                    if (users.has_more) {
                        refreshLayout.resetNoMoreData();
                        refreshLayout.setEnableLoadmore(true);
                    } else {
                        refreshLayout.setEnableLoadmore(false);
                    }
                } else {
                    if (users.has_more) {
                        refreshLayout.finishLoadmore();
                    } else {
                        refreshLayout.finishLoadmoreWithNoMoreData();
                    }
                }
            }
        });
    }
}
