/*
 * Search screen that switches between a start panel of history and hot-word chips and a result
 * panel of six paged result fragments under a tab indicator. Each edit of the field stores the
 * trimmed text in the static key. When that text is non-empty, it asks whichever page fragment is
 * visible and attached to search it. Tapping a chip fills the field and so runs the same path. On
 * pause, a non-empty key is added to a local recent-history list and sent as a hot-word update,
 * and onDestroy then resets key.
 */
package io.ixrizo.community.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeBackPage;

import io.ixrizo.community.R;
import io.ixrizo.community.api.search.SearchService;
import io.ixrizo.community.common.RefreshListener;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.search.HotDataJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.search.fragment.SearchAllFragment;
import io.ixrizo.community.ui.search.fragment.SearchBaseFragment;
import io.ixrizo.community.ui.search.fragment.SearchFlashFragment;
import io.ixrizo.community.ui.search.fragment.SearchMarketFragment;
import io.ixrizo.community.ui.search.fragment.SearchPostFragment;
import io.ixrizo.community.ui.search.fragment.SearchTagFragment;
import io.ixrizo.community.ui.search.fragment.SearchUserFragment;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.FlowLayout;
import io.ixrizo.community.widget.indicator.CommonNavigator;
import io.ixrizo.community.widget.indicator.MagicIndicator;
import io.ixrizo.community.widget.indicator.SearchNavigatorAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements RefreshListener, ViewPager.OnPageChangeListener {

    /**
     * Extra key for a word to prefill; initViews puts it in the field and in key, and shows the
     * result panel.
     */
    public static final String INTENT_WORD = "word";
    @BindView(R.id.fl_layout_history)
    FlowLayout fl_layout_history;
    @BindView(R.id.fl_layout_hot)
    FlowLayout fl_layout_hot;
    @BindView(R.id.frame_history)
    View frame_history;
    @BindView(R.id.et_search)
    EditText et_search;
    @BindView(R.id.iv_delete)
    ImageView iv_delete;
    @BindView(R.id.ll_start)
    View ll_start;
    @BindView(R.id.ll_result)
    View ll_result;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.indicator)
    MagicIndicator magicIndicator;

    @BindView(R.id.ll_top)
    LinearLayout ll_top;

    /**
     * Tab order fixes page indices: initFragments fills fragments in this order, index 3 triggers
     * the market hint, and titles.length - 1 is the page flash mode jumps to.
     */
    private String[] titles = {"综合", "话题",  "用户", "行情", "帖子", "快讯"};
    /**
     * Sized from titles; initFragments fills it, then instantiateItem overwrites each slot with
     * the instance the pager actually attaches.
     */
    private SearchBaseFragment[] fragments = new SearchBaseFragment[titles.length];
    private SearchNavigatorAdapter navigatorAdapter;

    /**
     * Static, so it outlives this instance; it holds the last trimmed text, is read by search()
     * and onPause, and is reset to empty in onDestroy.
     */
    public static String key;

    /**
     * Both are one-shot: isFlash is cleared after the first non-empty edit jumps to the last page,
     * and isSelect after initViews selects page index.
     */
    private boolean isFlash, isSelect;
    /**
     * Page to select when isSelect is set; a value of 3 also sets the market hint and may show the
     * popup, whether or not isSelect is set.
     */
    private int index;

    public static void open(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sets only the flash flag, so the hint changes and the first typed key jumps to the last
     * page.
     */
    public static void open(Context context, boolean isFlash) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("flash", isFlash);
        context.startActivity(intent);
    }

    public static void open(Context context, String word) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(INTENT_WORD, word);
        context.startActivity(intent);
    }

    public static void open(Context context, boolean isSelect, int index) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("isSelect", isSelect);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initViews() {
        isFlash = getIntent().getBooleanExtra("flash", false);
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        index = getIntent().getIntExtra("index", 0) ;

        navigatorAdapter = new SearchNavigatorAdapter(titles);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);

        // With six pages this keeps up to four neighbours on each side alive; from page 0, pages 1
        // to 4 stay created but page 5 does not.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(this);
        navigatorAdapter.registerViewPager(viewPager);
        // getItem reads the fragments array only when the pager asks for a page, so initFragments
        // must fill it before the pager first populates.
        viewPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager()));
        initFragments();

        String word = getIntent().getStringExtra(INTENT_WORD);

        if (isFlash) {
            et_search.setHint("搜索快讯");
        }
        if (index == 3) {
            et_search.setHint(R.string.tag_search_market);
            showDailag();
        }
        // Runs before the text watcher is attached, so filling the field here starts no search and
        // no report; key and the panel visibility are set by hand instead.
        if (!TextUtils.isEmpty(word)) {
            et_search.setText(word);
            et_search.setSelection(word.length());
            key = word;

            iv_delete.setVisibility(View.VISIBLE);
            ll_start.setVisibility(View.GONE);
            ll_result.setVisibility(View.VISIBLE);
        }
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty: typing three spaces gives
                // key "" and shows the start panel again.
                key = s.toString().trim();
                if (key.length() == 0) {
                    iv_delete.setVisibility(View.INVISIBLE);
                    ll_start.setVisibility(View.VISIBLE);
                    ll_result.setVisibility(View.GONE);
                } else {
                    iv_delete.setVisibility(View.VISIBLE);
                    ll_start.setVisibility(View.GONE);
                    ll_result.setVisibility(View.VISIBLE);

                    // Jumps once to the last page before searching; clearing the flag leaves later
                    // edits on whatever page the user picks.
                    if (isFlash) {
                        viewPager.setCurrentItem(titles.length - 1);
                        isFlash = false;
                    }

                    // Runs on every change that leaves non-empty text, so each keystroke starts a
                    // search and is reported below.
                    search();

                    ReportManager.getInstance().clickSearch(key);
                }
            }
        });


        // Both fill the start panel: history comes from local preferences at once, and hot words
        // arrive when the network reply comes in.
        inflateHis();
        fetchHot();

        // Enter and search only hide the keyboard, since the watcher has already searched;
        // returning false lets the field handle the key as usual.
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_SEARCH:
                        Util.hideSoftInput(SearchActivity.this);
                        break;
                }
                return false;
            }
        });

        et_search.postDelayed(new Runnable() {
            @Override
            public void run() {
                Util.showSoftInput(et_search, SearchActivity.this);
            }
        }, 300);

        // Runs after the adapter is set, so the pager has pages to select; the flag is cleared so
        // this happens once.
        if (isSelect) {
            viewPager.setCurrentItem(index);
            isSelect = false;
        }
    }


    /**
     * Only fragments with a true visible hint that are also added get the key, so hidden pages are
     * not searched here. Every slot must be non-null, which initFragments and instantiateItem
     * provide. The loop variable shadows the index field.
     */
    private void search() {
        for (int index = 0; index < titles.length; index++) {
            if (fragments[index].getUserVisibleHint() && fragments[index].isAdded()) {
                fragments[index].search(key, true);
            }
        }
    }

    /**
     * Order must match titles; the market page is the only one built with arguments, both empty
     * strings.
     */
    private void initFragments() {
        fragments[0] = SearchAllFragment.newInstance();
        fragments[1] = SearchTagFragment.newInstance();
        fragments[2] = SearchUserFragment.newInstance();
        fragments[3] = SearchMarketFragment.newInstance("","");
        fragments[4] = SearchPostFragment.newInstance();
        fragments[5] = SearchFlashFragment.newInstance();
    }

    /**
     * Hides the history frame when nothing is stored. Otherwise it clears old chips so a repeat
     * call adds no duplicates, then adds one 33 dp tall chip per word with 10 dp right and bottom
     * margins. A tap sets the field text, which fires the watcher and searches.
     */
    private void inflateHis() {
        List<String> his = loadHistory();
        if (his.isEmpty()) {
            frame_history.setVisibility(View.GONE);
        } else {
            frame_history.setVisibility(View.VISIBLE);
            fl_layout_history.removeAllViews();
            for (final String word : his) {
                TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.view_search_hot, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dpToPx(33.0F));
                layoutParams.setMargins(0, 0, UIUtils.dpToPx(10.0F), UIUtils.dpToPx(10.0F));
                textView.setLayoutParams(layoutParams);
                textView.setText(word);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        et_search.setText(word);
                        et_search.setSelection(word.length());
                        UIUtils.hideSoftInput(SearchActivity.this);
                    }
                });
                fl_layout_history.addView(textView);
            }
        }
    }

    /**
     * Runs on every pause and before onDestroy clears key, so the last key is saved. The history
     * chips are not rebuilt here, so a new entry appears only when inflateHis runs in a later
     * instance. The hot-word update reply and any error are ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(key)) {
            putHistory(key);
            JSONObject json = new JSONObject();
            json.put("word", key);
            HttpEngine.getInstance().create(SearchService.class)
                    .updateHot(json)
                    .subscribe(new Subscriber<EmptyJson>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onNext(EmptyJson emptyJson) {

                        }
                    });
        }
    }

    /**
     * Clears the shared static key so a later instance does not start with this screen's last
     * search; onPause has already saved it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        key = "";
    }

    /**
     * Replies are moved to the main thread because onNext rebuilds views. On error nothing
     * changes, so the hot area keeps what it showed. Chips are built as in inflateHis, and a tap
     * runs the watcher's search path.
     */
    private void fetchHot() {
        HttpEngine.getInstance().create(SearchService.class)
                .hotData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HotDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(HotDataJson hotDataJson) {
                        fl_layout_hot.removeAllViews();
                        for (final String word : hotDataJson.list) {
                            TextView textView = (TextView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.view_search_hot, null);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dpToPx(33.0F));
                            layoutParams.setMargins(0, 0, UIUtils.dpToPx(10.0F), UIUtils.dpToPx(10.0F));
                            textView.setLayoutParams(layoutParams);
                            textView.setText(word);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    et_search.setText(word);
                                    et_search.setSelection(word.length());
                                    UIUtils.hideSoftInput(SearchActivity.this);
                                }
                            });
                            fl_layout_hot.addView(textView);
                        }
                    }
                });
    }


    @OnClick({R.id.back, R.id.iv_delete, R.id.iv_his_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.iv_delete:
                // Emptying the field fires the watcher with an empty key, which hides this button
                // and brings back the start panel.
                et_search.setText("");
                break;

            case R.id.iv_his_delete:
                // Removing the preference makes loadHistory return an empty list next time; the
                // frame is only hidden, not rebuilt.
                AppInstances.getCommonPreference()
                        .edit().remove("key_search_history").apply();
                frame_history.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * TAG_MORE selects page 1, and any other type, including USER_MORE, selects page 2. The jump
     * is skipped when viewPager is not bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jump(SearchMoreEvent event) {
        if (event != null && viewPager != null) {
            if (event.type == SearchAll.TAG_MORE) {
                viewPager.setCurrentItem(1);
            } else {
                viewPager.setCurrentItem(2);
            }
        }
    }

    /**
     * A missing or empty preference gives an empty list; otherwise the stored JSON array of
     * strings is parsed, most recent first.
     */
    private List<String> loadHistory() {
        List<String> list = new ArrayList<>();
        String record = AppInstances.getCommonPreference()
                .getString("key_search_history", null);
        if (!TextUtils.isEmpty(record)) {
            list = JSON.parseArray(record, String.class);
        }
        return list;
    }

    /**
     * Moves key to the front and drops its older copy, or inserts it and evicts the fifth entry
     * when five are stored. With [a,b,c,d,e], adding c gives [c,a,b,d,e] and adding f gives
     * [f,a,b,c,d]. The result is written back as a JSON array.
     */
    private void putHistory(String key) {
        List<String> list = new ArrayList<>();
        String record = AppInstances.getCommonPreference()
                .getString("key_search_history", null);
        if (!TextUtils.isEmpty(record)) {
            list = JSON.parseArray(record, String.class);
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        int find = -1; // 查找是否有key
        for (int i = 0; i < list.size(); ++i) {
            if (key.equals(list.get(i))) {
                find = i;
                break;
            }
        }
        if (find != -1) { // 已有则提升到第一位
            list.remove(find);
            list.add(0, key);
        } else {
            if (list.size() == 5) { // 满则移除第5位,插入到第一位
                list.remove(4);
                list.add(0, key);
            } else { // 未满则直接插入第一位
                list.add(0, key);
            }
        }
        AppInstances.getCommonPreference().edit()
                .putString("key_search_history", JSON.toJSONString(list)).apply();
    }

    @Override
    public void onRefreshed(boolean isSucceed, String errorMsg, int loadedCount, boolean isCache) {

    }

    @Override
    public void onLoadMore(boolean isSucceed, String errorMsg, boolean isCache) {

    }

    /**
     * instantiateItem may return a fragment the FragmentManager already holds, such as one
     * restored after recreation, without calling getItem. Storing that result keeps fragments
     * pointing at the instances search() must reach.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SearchBaseFragment fragment = (SearchBaseFragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        /**
         * Page count comes from titles, so titles and fragments must stay the same length.
         */
        @Override
        public int getCount() {
            return titles.length;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (magicIndicator != null) {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (magicIndicator != null) {
            magicIndicator.onPageSelected(position);
        }

        // Swipe-back is on only for the first page; on every other page it is off, so a rightward
        // swipe moves the pager instead.
        if (useSwipeBack()) {
            SwipeBackPage currentPage = SwipeBackHelper.getCurrentPage(this);
            if (currentPage != null) {
                if (position == 0) {
                    currentPage.setSwipeBackEnable(true);
                } else {
                    currentPage.setSwipeBackEnable(false);
                }
            }
        }

        Util.hideSoftInput(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (magicIndicator != null) {
            magicIndicator.onPageScrollStateChanged(state);
        }
    }

    /**
     * Shows the popup at most once until the preference is cleared, because the flag is set right
     * after showing. Posting to ll_top defers showing until ll_top can act as the anchor. A
     * focusable popup takes input focus, so dismissing it reshows the keyboard 300 ms later. The
     * transparent background and outside touch let a tap outside close it.
     */
    private void showDailag() {
        boolean isShow = AppInstances.getCommonPreference().getBoolean("show_pop_search_trading", false);
        if (!isShow) {
            ll_top.post(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater m = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View contentView = m.inflate(R.layout.layout_pop_search_trading, null);
                    PopupWindow mPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    mPop.setOutsideTouchable(true);
                    mPop.setFocusable(true);
                    mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            et_search.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Util.showSoftInput(et_search, SearchActivity.this);
                                }
                            }, 300);
                        }
                    });
                    mPop.showAsDropDown(ll_top);
                    AppInstances.getCommonPreference().edit().putBoolean("show_pop_search_trading", true).apply();
                }
            });
        }
    }
}
