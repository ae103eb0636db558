/*
 * Shows a paged market list of trading pairs for one tag id, with a horizontal row of quote-coin
 * chips and a sort filter window that can both restart the list. onViewCreated reads the tid and
 * coin list from the arguments that newInstance builds, sets up the list, headers and chips, and
 * then calls advanceFilter(true). advanceFilter is the only method that calls QuoteApi: it sends
 * the shared fields to_tid, mTid, sort_key, sort_direction and cursor, and then either replaces or
 * appends the rows. Chip taps and filter choices update those fields before reloading from the
 * first page, and load-more continues from the saved cursor. onCreateView and the click handlers
 * each pass a join point to the analytics aspects.
 */
package io.ixrizo.community.ui.market;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.json.quote.PairJson;
import io.ixrizo.community.json.quote.QuotePairDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.tagdetail.TagDetailRefreshEvent;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.BHHorizontalScrollView;
import io.ixrizo.community.widget.EmptyView;
import io.ixrizo.community.widget.MarketFilterWindow;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ExchangeMarketFragment extends BaseFragment {
    // join point descriptors handed to the analytics aspects
    private static JoinPoint.StaticPart onCreateViewPart = null;
    private static JoinPoint.StaticPart onClickPart = null;
    private static JoinPoint.StaticPart headerClickPart = null;
    private static JoinPoint.StaticPart toCoinClickPart = null;

    static {
        // This must run before any instance method calls Factory.makeJP, because makeJP reads
        // these static descriptors.
        initJoinPoints();
    }

    /**
     * ButterKnife.bind in createFragmentView assigns these views, so they are null until
     * onCreateView has run.
     */
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.ll_sticky)
    View ll_sticky;
    @BindView(R.id.title_scroll_view)
    BHHorizontalScrollView title_scroll_view;
    @BindView(R.id.iv_arrow_left)
    ImageView iv_arrow_left;
    @BindView(R.id.iv_arrow_right)
    ImageView iv_arrow_right;
    @BindView(R.id.ll_title_price)
    View ll_title_price;
    @BindView(R.id.ll_title_rise_rank)
    View ll_title_rise_rank;
    @BindView(R.id.ll_title_name)
    View ll_title_name;
    @BindView(R.id.ll_sticky_exchange)
    View ll_sticky_exchange;
    @BindView(R.id.img_filter)
    ImageView img_filter;
    /**
     * Holds the market pair rows: advanceFilter replaces its data on a refresh and appends to it
     * on load-more. It also holds the spacer and search headers added in onViewCreated.
     */
    MarketSimpleAdapter adapter;
    @BindView(R.id.rv_to_coin)
    RecyclerView rv_to_coin;


    /**
     * A single window, reused for every filter click, whose callback writes sort_key and
     * sort_direction.
     */
    private MarketFilterWindow window;

    QuoteApi quoteApi = new QuoteApi();

    /**
     * Backs ToCoinAdapter. When the arguments carried coins, index 0 is the extra "全部" entry and
     * the pairs follow in their given order.
     */
    private List<ToCoin> toCoinList = new ArrayList<>();
    private ToCoinAdapter toCoinAdapter = new ToCoinAdapter();
    private String to_tid = "";
    /**
     * These are the default sort parameters sent to quoteTagPairs until the filter window reports
     * a choice.
     */
    private String sort_key = "volume24hour";
    private int sort_direction = -1;
    private int count;
    /**
     * null asks quoteTagPairs for the first page. Each response stores its own cursor here, so the
     * next load-more continues after it.
     */
    private String cursor = null;
    /**
     * Holds the latest page request, so that a refresh or onDestroy can cancel it.
     */
    private Subscription pageSubscription;

    private String mTid;

    /**
     * Builds one descriptor for onCreateView and one each for the three click handlers. The
     * aspects receive these as the static part of each join point.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("ExchangeMarketFragment.java", ExchangeMarketFragment.class);
        onCreateViewPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.market.ExchangeMarketFragment",
                        "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                        "inflater:container:savedInstanceState", "", "android.view.View"), 77);
        onClickPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "io.ixrizo.community.ui.market.ExchangeMarketFragment",
                        "android.view.View", "v", "", "void"), 130);
        headerClickPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "io.ixrizo.community.ui.market.ExchangeMarketFragment$2",
                        "android.view.View", "v", "", "void"), 117);
        toCoinClickPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "io.ixrizo.community.ui.market.ExchangeMarketFragment$ToCoinAdapter$1", "android.view.View",
                        "v", "", "void"), 180);
    }

    /**
     * The keys "tid" and "to-coins" must match the ones that onViewCreated reads back.
     */
    public static ExchangeMarketFragment newInstance(String tid, ArrayList<PairJson> toCoin) {
        ExchangeMarketFragment fragment = new ExchangeMarketFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tid", tid);
        bundle.putParcelableArrayList("to-coins", toCoin);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * This is the real body of onCreateView, run when the aspect proceeds through
     * OnCreateViewClosure. It inflates the layout without a parent and binds every annotated view
     * before onViewCreated uses them.
     */
    static final View createFragmentView(ExchangeMarketFragment fragment, LayoutInflater inflater,
                                         ViewGroup container, Bundle savedInstanceState, JoinPoint point) {
        View view = inflater.inflate(R.layout.fragment_tag_market, null);
        ButterKnife.bind(fragment, view);
        return view;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        try {
            // The state array order (fragment, inflater, container, bundle, join point) must match
            // the indices that OnCreateViewClosure.run casts. The View returned by the aspect
            // becomes this fragment's view.
            JoinPoint point = Factory.makeJP(onCreateViewPart, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] state = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new OnCreateViewClosure(state)
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pull-to-refresh is off, so the refresh branch of the listener only runs through the
        // calls to advanceFilter(true) in this class, while load-more continues from the cursor.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(true);
        // The arguments are read without a null check, so the fragment must be created through
        // newInstance.
        Bundle arguments = getArguments();
        mTid = arguments.getString("tid");
        // The chip list is filled before rv_to_coin gets toCoinAdapter, so the first layout
        // already shows the chips.
        createToCoinList(arguments.getParcelableArrayList("to-coins"));
        iv_arrow_left.setVisibility(View.INVISIBLE);
        adapter = new MarketSimpleAdapter(getActivity());
        refreshLayout.setAdapter(adapter);
        window = new MarketFilterWindow(getActivity());
        setLayout();
        initScrollListener();
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                advanceFilter(true);
            }

            @Override
            public void onLoadMore() {
                advanceFilter(false);

            }
        });
        ll_sticky_exchange.findViewById(R.id.divider_view).setVisibility(View.GONE);
        img_filter.setVisibility(View.VISIBLE);

        // This 10dp spacer is added first and so sits at adapter position 0. refreshHeader relies
        // on that to show the sticky bar once the spacer scrolls away.
        View header = new View(getActivity());
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(10)));
        adapter.addHeaderView(header);
        // The second header is the search and filter row, and tapping anywhere on it opens the
        // filter window.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_market_search, null);
        headerView.findViewById(R.id.divider_view).setVisibility(View.GONE);
        View filter = headerView.findViewById(R.id.img_filter);
        filter.setVisibility(View.VISIBLE);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The join point is built for the anonymous listener. The finally block
                    // reports the click to the aspect even if toggleFilterDialog throws.
                    JoinPoint point = Factory.makeJP(headerClickPart, this, this, v);
                    try {
                        toggleFilterDialog(v);
                    } finally {
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                    }
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }
        });
        adapter.addHeaderView(headerView);
        rv_to_coin.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rv_to_coin.setAdapter(toCoinAdapter);
        // Loads the first page with the default sort and the empty to_tid.
        advanceFilter(true);
    }

    @OnClick({R.id.name_container, R.id.ll_header})
    public void onClick(View v) {
        try {
            // Both bound ids open the filter window. The aspect is told about the ButterKnife
            // click in the finally block, whatever the outcome.
            JoinPoint point = Factory.makeJP(onClickPart, this, this, v);
            try {
                switch (v.getId()) {
                    case R.id.name_container:
                    case R.id.ll_header:
                        toggleFilterDialog(v);
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * A selection overwrites both sort fields and then reloads with isRefresh true. That resets
     * the cursor, so the new order starts at page one and is not appended to the old one.
     */
    private void toggleFilterDialog(View v) {
        window.show(v, "", new MarketFilterWindow.OnMarketFilterSelectCallback() {
            @Override
            public void onSelect(String sort_key, int sort_direction) {
                ExchangeMarketFragment.this.sort_key = sort_key;
                ExchangeMarketFragment.this.sort_direction = sort_direction;
                advanceFilter(true);
            }
        });
    }

    /**
     * A null or empty list leaves toCoinList as it was (empty on first use), so no chips appear
     * and to_tid stays "". With three pairs the list gets four entries, and the selected "全部"
     * entry comes first.
     */
    private void createToCoinList(ArrayList<PairJson> toCoin) {
        if (toCoin != null && toCoin.size() > 0) {
            toCoinList.clear();
            ToCoin all = new ToCoin();
            all.symbol = "全部";
            all.isSelected = true;
            toCoinList.add(all);
            for (PairJson pairJson : toCoin) {
                toCoinList.add(new ToCoin(pairJson));
            }
        }
    }

    /**
     * isRefresh true means a new first page that replaces the rows. false means the next page,
     * which is appended after the rows already shown.
     */
    private void advanceFilter(final boolean isRefresh) {
        if (isRefresh) cursor = null;
        // A refresh cancels the request still in flight, so a late page of the old order is not
        // appended after the new first page.
        if (isRefresh && pageSubscription != null && !pageSubscription.isUnsubscribed()) {
            pageSubscription.unsubscribe();
            refreshLayout.finishLoadmore();
        }
        // The arguments are the current fields at call time, so callers must update to_tid or the
        // sort fields before calling. Results are observed on the main thread because they touch
        // views.
        pageSubscription = quoteApi.quoteTagPairs("", to_tid, mTid, sort_key, sort_direction, 0, cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QuotePairDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error message is always toasted. The empty view only appears for a
                        // failed refresh when no rows are shown yet, and its retry calls this
                        // method again as a refresh.
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            if (adapter.getData().isEmpty()) {
                                empty_view.setVisibility(View.VISIBLE);
                                empty_view.showError(new EmptyView.OnErrorClickListener() {
                                    @Override
                                    public void onErrorClick() {
                                        advanceFilter(true);
                                    }
                                });
                            }
                        } else {
                            // A failed load-more keeps the rows that are already shown.
                            refreshLayout.finishLoadmoreWithError();
                        }
                    }

                    @Override
                    public void onNext(QuotePairDataJson tagQuoteJson) {
                        if (tagQuoteJson != null) {
                            // The cursor is saved before branching, so the next load-more
                            // continues from this response whether it was a refresh or not.
                            cursor = tagQuoteJson.cursor;
                            if (isRefresh) {
                                // The rows are replaced, and the empty view switches by list size.
                                // A null xch_pairs leaves the empty view as it was.
                                adapter.setData(tagQuoteJson.xch_pairs);
                                if (tagQuoteJson.xch_pairs != null) {
                                    if (tagQuoteJson.xch_pairs.size() == 0) {
                                        empty_view.setVisibility(View.VISIBLE);
                                        empty_view.showEmpty();
                                    } else {
                                        empty_view.setVisibility(View.GONE);
                                    }
                                }
                                // Jumps to the top so the new first page is seen from its start.
                                refreshLayout.getRecyclerView().scrollToPosition(0);
                            } else {
                                adapter.addData(tagQuoteJson.xch_pairs);

                            }
                            if (isRefresh) {
                                refreshLayout.finishRefresh();
                                // On a refresh, has_more decides whether load-more stays on.
                                // resetNoMoreData clears the no-more state left by an earlier
                                // list.
                                if (tagQuoteJson.has_more) {
                                    refreshLayout.resetNoMoreData();
                                    refreshLayout.setEnableLoadmore(true);
                                } else {
                                    refreshLayout.setEnableLoadmore(false);
                                }
                            } else {
                                // On a load-more, a false has_more marks the end, so no further
                                // page is requested.
                                if (tagQuoteJson.has_more) {
                                    refreshLayout.finishLoadmore();
                                } else {
                                    refreshLayout.finishLoadmoreWithNoMoreData();
                                }
                            }
                        } else {
                            // A null body counts as empty on a refresh and as an error on a
                            // load-more. The cursor is left unchanged.
                            if (isRefresh) {
                                empty_view.setVisibility(View.VISIBLE);
                                empty_view.showEmpty();
                            } else {
                                refreshLayout.finishLoadmoreWithError();

                            }
                        }
                    }
                });
    }


    private void initScrollListener() {
        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll step re-evaluates the sticky bar.
                Log.e("filter", "10dp: " + UIUtils.dpToPx(10) + "  dy: " + dy);
                refreshHeader();
            }
        });
    }


    private void refreshHeader() {
        // The cast assumes the refresh layout's RecyclerView uses a LinearLayoutManager.
        LinearLayoutManager layoutManager = ((LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager());
        int position = layoutManager.findFirstVisibleItemPosition();
        // Position 0 is the spacer header, so the sticky exchange bar shows as soon as the spacer
        // is no longer the first visible item, and it hides again at the top.
        if (position != 0) {
            ll_sticky_exchange.setVisibility(View.VISIBLE);
        } else {
            ll_sticky_exchange.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the screen width in parts of 2, 1.5 and 1.5 fifths, which together fill the width.
     * For a 1080px screen, 1080/5 = 216, giving 432px for the name column and 324px each for price
     * and change.
     */
    private void setLayout() {
        //设置标题的宽度
        ViewGroup.LayoutParams ll_nameLayoutParams = ll_title_name.getLayoutParams();
        ll_nameLayoutParams.width = (int) ((float) UIUtils.getScreenWidth() / (float) 5 * 2);
        ll_title_name.setLayoutParams(ll_nameLayoutParams);
        ll_title_name.setTag(true);
        //设置标题的宽度
        ViewGroup.LayoutParams ll_priceLayoutParams = ll_title_price.getLayoutParams();
        ll_priceLayoutParams.width = (int) ((float) UIUtils.getScreenWidth() / (float) 5 * 1.5);
        ll_title_price.setLayoutParams(ll_priceLayoutParams);
        //设置标题的宽度
        ViewGroup.LayoutParams ll_rise_rankLayoutParams = ll_title_rise_rank.getLayoutParams();
        ll_rise_rankLayoutParams.width = (int) ((float) UIUtils.getScreenWidth() / (float) 5 * 1.5);
        ll_title_rise_rank.setLayoutParams(ll_rise_rankLayoutParams);
    }

    /**
     * Runs on the main thread and only reloads while this fragment is the visible one, scrolling
     * to the top and clearing the empty view first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPage(TagDetailRefreshEvent event) {
        if (event != null && getUserVisibleHint()) {
            empty_view.setVisibility(View.GONE);
            refreshLayout.getRecyclerView().scrollToPosition(0);
            advanceFilter(true);
        }
    }


    @Override
    public void onDestroy() {
        // Cancels the pending page request, so its onNext or onError is not delivered after the
        // fragment is destroyed.
        if (pageSubscription != null) {
            pageSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Draws the quote-coin chips from toCoinList. At most one chip is selected, and that chip is
     * shown selected and bold.
     */
    private class ToCoinAdapter extends RecyclerView.Adapter<ToCoinViewHolder> {

        @Override
        public ToCoinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ToCoinViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_to_coin, parent, false));
        }

        @Override
        public void onBindViewHolder(ToCoinViewHolder holder, final int position) {
            final ToCoin toCoin = toCoinList.get(position);
            holder.tv.setText(toCoin.symbol);
            if (toCoin.isSelected) {
                holder.tv.setSelected(true);
                holder.tv.setTypeface(null, Typeface.BOLD);
            } else {
                holder.tv.setSelected(false);
                holder.tv.setTypeface(null, Typeface.NORMAL);
            }
            // The listener captures this binding's position and entry, so a tap applies to the row
            // as it was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JoinPoint point = Factory.makeJP(toCoinClickPart, this, this, v);
                        try {
                            // to_tid is set on every tap, even when the chip is already selected.
                            // A reload only happens when the chip was not selected before.
                            to_tid = toCoin.tid;
                            if (!toCoin.isSelected) {//如果没被选中，进行处理
                                // Selecting this index and clearing every other index keeps the
                                // selection exclusive. notifyDataSetChanged then redraws all chips
                                // before the list reloads from page one.
                                toCoinList.get(position).isSelected = true;
                                for (int i = 0; i < toCoinList.size(); i++) {
                                    if (position != i) {
                                        toCoinList.get(i).isSelected = false;
                                    }
                                }
                                notifyDataSetChanged();
                                advanceFilter(true);
                            }
                        } finally {
                            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                        }
                    } catch (Throwable e) {
                        throw sneakyThrow(e);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return toCoinList.size();
        }
    }

    private class ToCoinViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public ToCoinViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv);
        }
    }

    /**
     * Reuses PairJson's symbol and tid and adds the chip's selection flag. The no-argument
     * constructor is used only for the leading "全部" entry.
     */
    private class ToCoin extends PairJson {
        boolean isSelected;

        ToCoin(PairJson pairJson) {
            this.symbol = pairJson.symbol;
            this.tid = pairJson.tid;
        }

        ToCoin() {

        }
    }
}
