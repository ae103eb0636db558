/*
 * Shows a feature screen built from two network requests: a banner list, and a discover response
 * that holds detail items, hot-game images and featured content. onViewCreated wires the swipe
 * refresh, the banner holder and both recycler adapters, then calls refresh, which starts both
 * requests side by side. Their main-thread callbacks fill the views and keep the last results in
 * bannerList and featureDataJson. Those two fields decide whether a progress HUD shows, whether
 * the banner collapses, and whether an empty or error view appears. onClick reads the hot-game
 * list to open scheme links, and both onCreateView and onClick pass through analytics aspects.
 */
package io.ixrizo.community.ui.tag;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melsania.image.loader.FrescoLoader;
import cn.galbelor.appbase.network.HttpEngine;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.api.ad.AdService;
import io.ixrizo.community.api.discover.DiscoverApi;
import io.ixrizo.community.json.ad.BannerDataJson;
import io.ixrizo.community.json.ad.BannerJson;
import io.ixrizo.community.json.tag.feature.FeatureDataJson;
import io.ixrizo.community.json.tag.feature.FeatureJson;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.post.event.TagRefreshEvent;
import io.ixrizo.community.ui.tag.feature.FeatureBannerHolder;
import io.ixrizo.community.ui.tag.feature.FeatureContentAdapter;
import io.ixrizo.community.ui.tag.feature.FeatureDetailsAdapter;
import io.ixrizo.community.ui.tag.feature.MyLinearLayoutManager;
import io.ixrizo.community.utils.OpenActivityUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.EmptyView;
import io.ixrizo.community.widget.SDProgressHUD;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Fields other than the bound views outlive onDestroyView, so a recreated view starts with the
 * previous bannerList and featureDataJson still set, and refresh treats it as already loaded.
 */
public class FeatureFragment extends BaseFragment {

    // join points for the analytics aspects
    private static JoinPoint.StaticPart createViewJoinPoint = null;
    private static JoinPoint.StaticPart clickJoinPoint = null;

    private boolean isReview;

    @BindView(R.id.srl)
    SwipeRefreshLayout srl;

    //for banner
    @BindView(R.id.banner_container)
    ViewPager banner_viewpager;
    @BindView(R.id.banner_indicator_container)
    LinearLayout banner_indicator_container;
    /**
     * Drives the banner pager and its indicator container; it is rebuilt in each onViewCreated and
     * released only in onDestroy.
     */
    private FeatureBannerHolder bannerHolder;

    @BindView(R.id.recycler_view_details)
    RecyclerView recycler_view_details;

    @BindView(R.id.ll_hot_games) View ll_hot_games;
    @BindView(R.id.ll_games_second_third) View ll_games_second_third;
    @BindView(R.id.wiv_games_first) ImageView wiv_games_first;
    @BindView(R.id.wiv_games_second) ImageView wiv_games_second;
    @BindView(R.id.wiv_games_third) ImageView wiv_games_third;

    @BindView(R.id.recycler_view_content)
    RecyclerView recycler_view_content;

    /**
     * Built once by initContentHeader and then reused, so the same view can be removed and added
     * again as the content list empties and refills.
     */
    private TextView contentHeaderView;

    @BindView(R.id.empty_view)
    EmptyView empty_view;

    private DiscoverApi discoverApi = new DiscoverApi();

    /**
     * Last banner list shown. Each new response is compared with it so that an unchanged list does
     * not rebuild the pager, and a failed request checks it before collapsing the banner.
     */
    private List<BannerJson> bannerList;
    /**
     * Last discover response, null until the first success; while it is null, refresh shows the
     * HUD, a failure shows the retry view, and taps on game images do nothing.
     */
    private FeatureDataJson featureDataJson;
    /** The pending banner and discover requests, dropped with the view. */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    private FeatureDetailsAdapter detailsAdapter;
    private FeatureContentAdapter contentAdapter;

    static {
        initJoinPoints();
    }

    /**
     * Builds static descriptions of the onCreateView and onClick signatures once per class load;
     * on each call, makeJP pairs them with the instance and the arguments.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("FeatureFragment.java", FeatureFragment.class);
        createViewJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.tag.FeatureFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 87);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "io.ixrizo.community.ui.tag.FeatureFragment", "android.view.View",
                "view", "", "void"), 145);
    }

    public static FeatureFragment newInstance() {
        FeatureFragment fragment = new FeatureFragment();
        return fragment;
    }

    /**
     * Runs as the body of onCreateView from inside the analytics advice: it inflates the layout
     * with no parent and binds the annotated view fields, which every later method relies on.
     */
    static final View createViewAroundBody(FeatureFragment fragment, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint point) {
        View view = inflater.inflate(R.layout.fragment_feature, null);
        ButterKnife.bind(fragment, view);
        return view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Packs the arguments into a closure that FragmentAspectj's around advice runs; any
        // throwable is rethrown unchanged through sneakyThrow, because onCreateView cannot declare
        // checked exceptions.
        try {
            JoinPoint point = Factory.makeJP(createViewJoinPoint, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] args = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new FeatureFragmentCreateViewClosure(args)
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A pull-to-refresh calls the same refresh as the first load, but once data exists it
        // shows only the swipe spinner, not the HUD.
        srl.setProgressBackgroundColorSchemeResource(R.color.CB);
        srl.setColorSchemeResources(R.color.CM);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // The holder and both adapters must exist before refresh runs, because the request
        // callbacks call into them.
        bannerHolder = new FeatureBannerHolder(getActivity(), banner_viewpager, banner_indicator_container);

        initDetails();
        initContent();
        refresh();
    }

    private void initDetails() {
        // Lays out the detail items in four equal columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        recycler_view_details.setLayoutManager(layoutManager);
        detailsAdapter = new FeatureDetailsAdapter(getActivity());
        recycler_view_details.setAdapter(detailsAdapter);
    }

    private void initContent() {
        LinearLayoutManager layoutManager = new MyLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_view_content.setLayoutManager(layoutManager);
        contentAdapter = new FeatureContentAdapter(getActivity());
        recycler_view_content.setAdapter(contentAdapter);
    }

    private void initContentHeader() {
        // A header is added only when the adapter has none, so repeated successful loads do not
        // stack headers.
        if (contentHeaderView == null) {
            contentHeaderView = new TextView(getActivity());
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView
                    .LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            contentHeaderView.setLayoutParams(layoutParams);
            contentHeaderView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            contentHeaderView.setPadding(UIUtils.dpToPx(15f), UIUtils.dpToPx(20f), 0, UIUtils.dpToPx(20f));
            contentHeaderView.setTextSize(17f);
            contentHeaderView.setTextColor(getActivity().getResources().getColor(R.color.CT_1));
            contentHeaderView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            contentHeaderView.setBackgroundColor(getActivity().getResources().getColor(R.color.CB));
            // Fixed title text for the featured-content section.
            contentHeaderView.setText("精选内容");
        }
        if (contentAdapter.getHeadViewCount() <= 0) {
            contentAdapter.addHeaderView(contentHeaderView);
        }
    }

    /**
     * Maps a tapped image to a hot-game entry the same way updateGamesLayout placed them. With two
     * games the first image is hidden, so the second and third images open entries 0 and 1. With
     * three or more, the three images open entries 0, 1 and 2. No data, or a list too short for
     * that image, makes the tap do nothing.
     */
    @OnClick({R.id.wiv_games_first, R.id.wiv_games_second, R.id.wiv_games_third})
    public void onClick(View view) {
        try {
            // The join point is built before handling, so the click aspect in finally reports the
            // tap even when opening the scheme throws.
            JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, view);
            List<FeatureJson> hotGames = null;
            try {
                if (featureDataJson != null) {
                    hotGames = featureDataJson.hot_games_list;
                }
                switch (view.getId()) {
                    case R.id.wiv_games_first:
                        if (hotGames != null && hotGames.size() > 0) {
                            openScheme(hotGames.get(0).scheme_url);
                        }
                        break;
                    case R.id.wiv_games_second:
                        if (hotGames != null && hotGames.size() > 1) {
                            if (hotGames.size() == 2) {
                                openScheme(hotGames.get(0).scheme_url);
                            } else if (hotGames.size() >= 3) {
                                openScheme(hotGames.get(1).scheme_url);
                            }
                        }
                        break;
                    case R.id.wiv_games_third:
                        if (hotGames != null && hotGames.size() > 1) {
                            if (hotGames.size() == 2) {
                                openScheme(hotGames.get(1).scheme_url);
                            } else if (hotGames.size() >= 3) {
                                openScheme(hotGames.get(2).scheme_url);
                            }
                        }
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Null and empty URLs are ignored; any other URL is parsed and passed to OpenActivityUtils
     * with false as its flag.
     */
    private void openScheme(String scheme_url) {
        if (!TextUtils.isEmpty(scheme_url))
            OpenActivityUtils.handleUri(getActivity(), Uri.parse(scheme_url), false);
    }

    /**
     * Runs on the main thread when a TagRefreshEvent is delivered. srl is null while no view is
     * bound, and a fragment whose user-visible hint is false ignores the event, so only the
     * visible page reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void featureRefresh(TagRefreshEvent event) {
        if (srl != null && getUserVisibleHint()) {
            srl.setRefreshing(true);
            refresh();
        }
    }

    /**
     * The two requests run independently, and each one's callbacks dismiss the HUD, so it closes
     * when whichever finishes first returns.
     */
    private void refresh() {
        if (featureDataJson == null)
            SDProgressHUD.showProgressHUB(getActivity());

        loadBanner();
        discover();
    }

    /**
     * The subscription joins subscriptions so that onDestroyView can drop it, and it is observed
     * on the main thread because the callbacks touch views.
     */
    private void loadBanner() {
        subscriptions.add(HttpEngine.getInstance().create(AdService.class).tagBanner()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BannerDataJson>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDProgressHUD.dismiss(getActivity());
                srl.setRefreshing(false);
                ToastUtil.showLENGTH_SHORT(e.getMessage());
                // The pager collapses to height 0 only when no banner has been shown yet; an
                // earlier list stays visible after a failed refresh.
                if (bannerList == null || bannerList.isEmpty()) {
                    ViewGroup.LayoutParams layoutParams = banner_viewpager.getLayoutParams();
                    layoutParams.height = 0;
                    banner_viewpager.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onNext(BannerDataJson bannerDataJson) {
                SDProgressHUD.dismiss(getActivity());
                srl.setRefreshing(false);
                // Skips the rebuild when every new item is already in bannerList (through
                // contains, so BannerJson's equals decides) and the sizes match. For example, old
                // [A,B] and new [B,A] keeps the pager, while new [A,B,C] rebuilds it.
                if (bannerList != null && bannerDataJson.list != null) {
                    boolean isSame = true;
                    for (BannerJson json : bannerDataJson.list) {
                        if(!bannerList.contains(json)){
                            isSame = false;
                            break;
                        }
                    }
                    if(isSame && bannerDataJson.list.size() == bannerList.size()){
                        return;
                    }
                }
                bannerList = bannerDataJson.list;
                bannerHolder.initBanner(bannerList);
            }
        }));
    }

    private void discover() {
        // Uses the same subscription handling and main-thread delivery as loadBanner.
        subscriptions.add(discoverApi.discoverAll().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FeatureDataJson>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDProgressHUD.dismiss(getActivity());
                ToastUtil.showLENGTH_SHORT(e.getMessage());
                // The error view and its retry appear only when nothing was loaded before;
                // otherwise the old content stays and only the toast shows.
                if (featureDataJson == null) {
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
            public void onNext(FeatureDataJson dataJson) {
                SDProgressHUD.dismiss(getActivity());
                featureDataJson = dataJson;
                // Counts as empty when the response is null or all three lists are null or empty;
                // one non-empty list is enough to hide the empty view.
                if(featureDataJson == null || ((featureDataJson.details_list == null || featureDataJson.details_list
                        .isEmpty()) && (featureDataJson.hot_games_list == null || featureDataJson.hot_games_list.isEmpty
                        ()) && (featureDataJson.featured_contents_list == null || featureDataJson.featured_contents_list
                        .isEmpty()))){
                    empty_view.setVisibility(View.VISIBLE);
                    empty_view.showEmpty();
                } else {
                    empty_view.setVisibility(View.GONE);
                }
                // All three sections are updated from the new response; updateGamesLayout hides
                // the game row when the list is null or empty.
                detailsAdapter.setData(featureDataJson.details_list);
                updateGamesLayout(featureDataJson.hot_games_list);
                contentAdapter.setData(featureDataJson.featured_contents_list);
                // The header follows the content list: it is added when the list has items and
                // removed when it has none, so an emptied list leaves no title behind.
                if(featureDataJson.featured_contents_list != null && !featureDataJson.featured_contents_list
                        .isEmpty()){
                    initContentHeader();
                } else if(contentAdapter.getHeadViewCount() > 0){
                    contentAdapter.removeHeaderView(contentHeaderView);
                }
            }
        }));
    }

    /**
     * Chooses a layout by count: 1 shows only the wide first image, 2 shows only the second and
     * third row, and 3 or more shows all three images and ignores entries after index 2.
     */
    private void updateGamesLayout(List<FeatureJson> hot_games_list) {
        if(hot_games_list != null && !hot_games_list.isEmpty()){
            ll_hot_games.setVisibility(View.VISIBLE);
            switch (hot_games_list.size()){
                case 1:
                    wiv_games_first.setVisibility(View.VISIBLE);
                    ll_games_second_third.setVisibility(View.GONE);
                    oneGameImage(hot_games_list);
                    break;
                case 2:
                    wiv_games_first.setVisibility(View.GONE);
                    ll_games_second_third.setVisibility(View.VISIBLE);
                    twoGameImages(hot_games_list);
                    break;
                default:
                    wiv_games_first.setVisibility(View.VISIBLE);
                    ll_games_second_third.setVisibility(View.VISIBLE);
                    threeGameImages(hot_games_list);
                    break;
            }
        } else {
            ll_hot_games.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the wide first-image size but sets its bottom margin to zero, because the row below
     * it is hidden.
     */
    private void oneGameImage(List<FeatureJson> hot_games_list) {
        setFirstImgParams();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wiv_games_first.getLayoutParams();
        layoutParams.bottomMargin = 0;
        wiv_games_first.setLayoutParams(layoutParams);
        loadBigImage(wiv_games_first, hot_games_list.get(0).img_url);
    }

    private void twoGameImages(List<FeatureJson> hot_games_list) {
        setSecondThirdImgParams(wiv_games_second);
        setSecondThirdImgParams(wiv_games_third);
        loadBigImage(wiv_games_second, hot_games_list.get(0).img_url);
        loadBigImage(wiv_games_third, hot_games_list.get(1).img_url);
    }

    private void threeGameImages(List<FeatureJson> hot_games_list) {
        setFirstImgParams();
        setSecondThirdImgParams(wiv_games_second);
        setSecondThirdImgParams(wiv_games_third);
        loadBigImage(wiv_games_first, hot_games_list.get(0).img_url);
        loadBigImage(wiv_games_second, hot_games_list.get(1).img_url);
        loadBigImage(wiv_games_third, hot_games_list.get(2).img_url);
    }

    /**
     * Fills the screen width minus 32dp at an 88:345 ratio. For example, a 1080px screen at 3x
     * density gives width 1080 - 96 = 984 and height (int)(984 * 88 / 345f) = 250.
     */
    private void setFirstImgParams() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wiv_games_first.getLayoutParams();
        // 88 : 345
        layoutParams.width = UIUtils.getScreenWidth() - UIUtils.dpToPx(32f);
        layoutParams.height = (int)(layoutParams.width * 88 / 345f);
        layoutParams.bottomMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.item_margin);
        wiv_games_first.setLayoutParams(layoutParams);
    }

    /**
     * Each image takes half of the screen width minus 40dp, at a 144:168 ratio. For example,
     * 1080px at 3x gives (1080 - 120) / 2 = 480 wide and (int)(480 * 144 / 168f) = 411 high.
     */
    private void setSecondThirdImgParams(ImageView wiv) {
        ViewGroup.LayoutParams layoutParams = wiv.getLayoutParams();
        // 144 : 168
        layoutParams.width = (UIUtils.getScreenWidth() - UIUtils.dpToPx(40f)) / 2;
        layoutParams.height = (int)(layoutParams.width * 144 / 168f);
        wiv.setLayoutParams(layoutParams);
    }

    /**
     * Decodes the image at the view's layout-param size, so the matching set...ImgParams call must
     * come first; the game-image helpers keep that order.
     */
    private void loadBigImage(ImageView imageView, String url) {
        FrescoLoader.with().resize(imageView.getLayoutParams().width, imageView.getLayoutParams().height).url(url).cornersRadius(UIUtils
                .dpToPx(2f)).placeholder(getResources().getDrawable(R.drawable.ic_placeholder_avatar)).into(imageView);
    }

    /**
     * Calls clear rather than unsubscribe, which keeps the composite usable: the fragment and this
     * field survive to the next onCreateView, whose refresh adds to it again.
     */
    @Override
    public void onDestroyView() {
        // The dropped requests would have dismissed the first load's HUD.
        subscriptions.clear();
        SDProgressHUD.dismiss(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // bannerHolder lives as long as the fragment, not the view, so it is released here.
        super.onDestroy();
        if (bannerHolder != null) {
            bannerHolder.onDestroy();
        }
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
