/*
 * A tag picker: it fetches tag groups through TagService and shows them as pages behind a vertical
 * tab indicator, one TagSelectFragment per page, while a search box queries TagApi and lists the
 * matches in a RecyclerView. The launch extras set type and a market flag, and type 1 with a
 * stored history adds a leading history tab. A picked tag arrives as a TagSelectEvent on the main
 * thread. It is moved to the front of a history capped at ten, saved under key_tag_history in the
 * common preference store, and the screen then closes. initPages and the inner pager adapter share
 * the list, titles and tags fields, which keeps tab titles and page fragments aligned.
 */
package io.ixrizo.community.ui.post.tag;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSON;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeBackPage;

import io.ixrizo.community.R;
import io.ixrizo.community.api.tag.TagApi;
import io.ixrizo.community.api.tag.TagService;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.tag.TagGroupDataJson;
import io.ixrizo.community.json.tag.TagGroupJson;
import io.ixrizo.community.json.tag.TagListJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.tag.TagSelectFragment;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHItemDecoration;
import io.ixrizo.community.widget.EmptyView;
import io.ixrizo.community.widget.SlideViewPager;
import io.ixrizo.community.widget.indicator.CommonNavigator;
import io.ixrizo.community.widget.indicator.MagicIndicator;
import io.ixrizo.community.widget.indicator.PaddingVerticalNavigatorAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class TagSelectActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @BindView(R.id.indicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.viewpager)
    SlideViewPager viewPager;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.et_search)
    EditText editText;
    @BindView(R.id.iv_delete)
    ImageView iv_delete;
    @BindView(R.id.fl_search)
    View fl_search;

    /**
     * Search result adapter, created in initSearch; the text watcher either clears it or lets
     * search fill it.
     */
    private TagSelectAdapter adapter;

    private PaddingVerticalNavigatorAdapter navigatorAdapter;

    /**
     * Tag groups from the tagGroups response; pager positions index into this list, shifted by one
     * when the history tab is shown.
     */
    private List<TagGroupJson> list;
    /**
     * Tab titles; their count is the page count the pager adapter reports.
     */
    private String[] titles;
    private String cursor;

    private int type;
    /**
     * History JSON read once in initPages; the pager adapter tests it again, so a tag saved later
     * by putHistory adds no history tab until the screen is opened again.
     */
    private String tags;
    /**
     * From the market extra; when it is true and there are more than two tabs, initPages opens on
     * the second tab.
     */
    private boolean mIsMarket;

    /**
     * Opens the picker to choose a topic for a post (type 1), as the old composer does.
     */
    public static void open(Context context) {
        open(context, 1);
    }

    /**
     * Starts the picker with the given type and no market extra, so mIsMarket reads false.
     */
    public static void open(Context context, int type) {
        Intent intent = new Intent(context, TagSelectActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void open(Context context, int type, boolean isMarket) {
        Intent intent = new Intent(context, TagSelectActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("market", isMarket);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tags;
    }

    @Override
    protected void initViews() {
        viewPager.setSlide(false);

        // A missing extra defaults to 1. type decides in initPages and the pager adapter whether a
        // history tab exists, and it is passed to every page fragment and to the search adapter.
        type = getIntent().getIntExtra("type", 1);

        mIsMarket = getIntent().getBooleanExtra("market",false);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the delete icon and the result panel and empties the results.
                // Any other text, even spaces only, is trimmed and searched, so spaces alone send
                // an empty query.
                if (s.toString().length() == 0) {
                    iv_delete.setVisibility(View.INVISIBLE);
                    fl_search.setVisibility(View.GONE);
                    adapter.clear();
                } else {
                    iv_delete.setVisibility(View.VISIBLE);
                    fl_search.setVisibility(View.VISIBLE);
                    search(s.toString().trim());
                }
            }
        });


        // Loads the tag groups once, handling the result on the main thread; an error only shows
        // its message as a toast, and a null response is ignored, leaving the pager without pages.
        HttpEngine.getInstance().create(TagService.class).tagGroups()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TagGroupDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(TagGroupDataJson json) {
                        if (json != null) {
                            initPages(json.list);
                        }
                    }
                });


        // Creates the search adapter last; the watcher above only reaches it after the text
        // changes, and by then it exists.
        initSearch();
    }

    /**
     * Used only by search; the group list comes through the HttpEngine TagService instead.
     */
    TagApi tagApi = new TagApi();

    /**
     * The latest search request, kept so that the next search can cancel it.
     */
    private Subscription searchSubscription;


    /**
     * Cancels any search still in flight before starting a new one, so a slower response for an
     * older word cannot overwrite the results for the latest one.
     */
    private void search(String word) {
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        searchSubscription = tagApi.tagQuery(word)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TagListJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the empty view shows an error; clicking it re-runs this
                        // search with the same word.
                        empty_view.setVisibility(View.VISIBLE);
                        empty_view.showError(new EmptyView.OnErrorClickListener() {
                            @Override
                            public void onErrorClick() {
                                search(word);
                            }
                        });
                    }

                    @Override
                    public void onNext(TagListJson json) {
                        // An empty or null list shows the empty view and leaves the adapter's
                        // previous rows unchanged; otherwise the rows are replaced.
                        if (json.list == null || json.list.isEmpty()) {
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showEmpty();
                        } else {
                            empty_view.setVisibility(View.GONE);
                            adapter.setData(json.list);
                        }
                    }
                });
    }

    private void initSearch() {
        adapter = new TagSelectAdapter(this,type);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new BHItemDecoration());
        recyclerView.setAdapter(adapter);
    }

    private void initPages(List<TagGroupJson> list) {
        // A null or empty group list returns early, so the pager gets no adapter and no tabs
        // appear.
        if (list == null || list.isEmpty()) {
            return;
        }
        //如果fragment有历史的tag 把这个放在第一个
        tags = AppInstances.getCommonPreference().getString("key_tag_history", null);
        this.list = list;

        // With type 1 and stored history, tab 0 is the history tab and group i moves to tab i + 1;
        // for example, 3 groups give titles [历史, g0, g1, g2]. Otherwise titles match groups one to
        // one.
        if (type == 1 && !TextUtils.isEmpty(tags)) {
            titles = new String[list.size() + 1];
            for(int i = 0;i < list.size();i++){
                titles[i + 1] = list.get(i).name;
            }
            titles[0] = "历史";
        }else{
            titles = new String[list.size()];
            for(int i = 0;i < list.size();i++){
                titles[i] = list.get(i).name;
            }
        }

        TagSelectPagerAdapter adapter = new TagSelectPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        navigatorAdapter = new PaddingVerticalNavigatorAdapter(titles);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setVertical(true);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // The activity listens for page changes; they drive the indicator and the swipe-back
        // switch in onPageSelected.
        viewPager.addOnPageChangeListener(this);
        navigatorAdapter.registerViewPager(viewPager);
        // Market mode selects tab 1 only when there are at least three tabs; otherwise the pager
        // keeps its default first page.
        if(mIsMarket){
            if(titles.length > 2){
                viewPager.setCurrentItem(1);
            }
        }else {
            viewPager.setCurrentItem(0);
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

        //只有在第一页时才允许滑动返回
        if (useSwipeBack()) {
            // This runs only when useSwipeBack() is true; if there is no current SwipeBackPage,
            // selecting a page leaves swipe-back as it was.
            SwipeBackPage swipeBackPage = SwipeBackHelper.getCurrentPage(this);
            if (swipeBackPage != null) {
                if (position == 0) {
                    swipeBackPage.setSwipeBackEnable(true);
                } else {
                    swipeBackPage.setSwipeBackEnable(false);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (magicIndicator != null) {
            magicIndicator.onPageScrollStateChanged(state);
        }
    }

    @OnClick({R.id.back, R.id.iv_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Clearing the text fires afterTextChanged with an empty string, which hides the panel
            // and empties the results.
            case R.id.iv_delete:
                editText.setText("");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tagSelect(TagSelectEvent event) {
        // A null event, or one without a tag, is ignored and the screen stays open; otherwise the
        // tag is saved to history before the screen finishes.
        if (event == null || event.tagJson == null) {
            return;
        }
        putHistory(event.tagJson);
        finish();
    }

    private void putHistory(BaseTagJson json) {
        List<BaseTagJson> list = new ArrayList<>();
        // Reads the stored history afresh rather than using the tags field, which initPages filled
        // before any pick.
        String tags = AppInstances.getCommonPreference().getString("key_tag_history", null);
        if (!TextUtils.isEmpty(tags)) {
            list = JSON.parseArray(tags, BaseTagJson.class);
        }
        int position = -1;
        // Duplicates are matched by tid; json.tid must be non-null, because equals is called on
        // it.
        for (int i = 0; i < list.size(); i++) {
            if (json.tid.equals(list.get(i).tid)) {
                position = i;
                break;
            }
        }
        // Keeps most-recent-first order with at most ten entries: picking B from [A, B, C] gives
        // [B, A, C], and a new tag on a full list of ten drops the last entry before going to the
        // front.
        if (position != -1) {
            list.remove(position);
            list.add(0, json);
        } else {
            if (list.size() == 10) {
                list.remove(9);
                list.add(0, json);
            } else {
                list.add(0, json);
            }
        }
        // Writes the whole list back as a JSON array under the key that initPages and the pager
        // adapter read.
        AppInstances.getCommonPreference().edit().putString("key_tag_history", JSON.toJSONString(list)).apply();
    }

    /**
     * Builds one TagSelectFragment per title; its branch must match the one in initPages, or
     * getItem would index past list or skip a group.
     */
    class TagSelectPagerAdapter extends FragmentPagerAdapter {

        public TagSelectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // With the history tab, position 0 gets the history key and position p loads group p -
            // 1; for example, tab 2 shows list.get(1).
            if (type == 1 && !TextUtils.isEmpty(tags)) {
                if (position == 0) {
                    return TagSelectFragment.newInstance("history", type);
                } else {
                    return TagSelectFragment.newInstance(list.get(position - 1).gid, type);
                }
            } else {
                return TagSelectFragment.newInstance(list.get(position).gid, type);
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the result rows before teardown; any exception here is swallowed so that
        // super.onDestroy always runs.
        try {
            if (recyclerView != null) {
                recyclerView.getLayoutManager().removeAllViews();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
