/*
 * Screen that searches tags: with empty text it shows the default list from TagApi.searchTag, and
 * otherwise the results of TagApi.tagQuery for the trimmed text. Every text change starts a new
 * request. searchKey holds the current query, and each response checks it on the main thread, so
 * replies for older text are dropped. A failed request shows the error view, whose retry repeats
 * the same request. Clicks on back and delete run inside a try/finally, so the click aspect is
 * told about every click after the handler runs, even if the handler throws.
 */
package io.ixrizo.community.ui.tag;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.api.tag.TagApi;
import io.ixrizo.community.json.tag.TagDiscoverJson;
import io.ixrizo.community.json.tag.TagListJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.search.adapter.SearchTagAdapter;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.widget.BHItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SearchTagActivity extends BaseActivity {
    private static JoinPoint.StaticPart onClickStaticPart = null;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.et_search)
    EditText et_search;
    @BindView(R.id.iv_delete)
    ImageView iv_delete;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.back)
    TextView tv_back;
    private String searchKey;
    private SearchTagAdapter adapter;
    private TagApi tagApi;

    static {
        initStaticParts();
    }

    // Join point description used by the click-tracking aspect
    private static void initStaticParts() {
        Factory factory = new Factory("SearchTagActivity.java", SearchTagActivity.class);
        // Describes onClick(View) as a method-execution join point; onClick pairs this static part
        // with the clicked view each time it runs.
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "io.ixrizo.community.ui.tag.SearchTagActivity",
                "android.view.View", "view", "", "void"), 123);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_flash_search;
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, SearchTagActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        // adapter and tagApi must be set before searchTag() at the end of this method, which uses
        // both.
        adapter = new SearchTagAdapter(this);
        refreshLayout.getRecyclerView().addItemDecoration(new BHItemDecoration());
        refreshLayout.setAdapter(adapter);
        tagApi = new TagApi();
        // Pull-to-refresh and load-more are both off, so the list is only replaced by the next
        // search, never paged.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the RecyclerView still handle the touch, so scrolling works
                // while the keyboard is dismissed.
                UIUtils.hideSoftInput(SearchTagActivity.this);
                return false;
            }
        });
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if(TextUtils.isEmpty(searchKey)){
                    searchTag();
                }else{
                    search(searchKey);
                }
            }
        });
        // Initial load runs while searchKey is still null; TextUtils.isEmpty treats null as empty,
        // so this reply is shown.
        searchTag();

        et_search.setHint(getResources().getString(R.string.tag_search_tag));
        tv_back.setText(getResources().getString(R.string.tv_back));
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Search or Enter only hides the keyboard; the query itself is started by the text
                // watcher below.
                if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER){
                    Util.hideSoftInput(SearchTagActivity.this);
                }
                // Returning false leaves the key event to the EditText's normal handling.
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming makes whitespace-only input count as empty: typing "  " gives "", hides
                // the delete icon and reloads the default list.
                searchKey = editable.toString().trim();
                if(searchKey.length()==0){
                    iv_delete.setVisibility(View.INVISIBLE);
                    searchTag();
                }else{
                    iv_delete.setVisibility(View.VISIBLE);
                    search(searchKey);
                }
            }
        });
    }

    @OnClick({R.id.back, R.id.iv_delete})
    public void onClick(View view) {
        try {
            // The join point is built before the switch so the finally block can hand it to the
            // aspect whichever branch runs.
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
            try {
                switch (view.getId()) {
                    case R.id.back:
                        finish();
                        break;
                    case R.id.iv_delete:
                        // Setting empty text fires afterTextChanged, which hides the delete icon
                        // and reloads the default list.
                        et_search.setText("");
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } catch (Throwable undeclared) {
            // rethrow lets any checked throwable leave onClick without a throws clause.
            throw rethrow(undeclared);
        }
    }

    /**
     * Loads the default tag list, used whenever the query is empty. A response is ignored once
     * the current text is no longer empty.
     */
    private void searchTag() {
        // observeOn moves the callbacks to the main thread, so they can touch views and read
        // searchKey safely against the text watcher.
        tagApi.searchTag().observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<TagDiscoverJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error replaces the list with the error state; its retry click calls
                        // searchTag again.
                        empty_view.setVisibility(View.VISIBLE);
                        empty_view.showError(new EmptyView.OnErrorClickListener() {
                            @Override
                            public void onErrorClick() {
                                searchTag();
                            }
                        });
                    }

                    @Override
                    public void onNext(TagDiscoverJson tagDataJson) {
                        if(!TextUtils.isEmpty(searchKey)){
                            return;
                        }
                        if(tagDataJson.list==null||tagDataJson.list.isEmpty()){
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showEmpty();
                            return;
                        }
                        empty_view.setVisibility(View.GONE);
                        adapter.setData(tagDataJson.list);
                    }
                });
    }

    public void search(final String key){
        // key is final and captured, so both the retry and the stale-reply check use the text this
        // request was made for.
        tagApi.tagQuery(key).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<TagListJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        empty_view.setVisibility(View.VISIBLE);
                        empty_view.showError(new EmptyView.OnErrorClickListener() {
                            @Override
                            public void onErrorClick() {
                                search(key);
                            }
                        });
                    }

                    @Override
                    public void onNext(TagListJson tagListJson) {

                        // Replies for text that is no longer typed are dropped before the empty
                        // check, so an outdated reply cannot change the empty state.
                        if (!key.equals(searchKey)) {
                            return;
                        }
                        if(tagListJson.list == null || tagListJson.list.isEmpty()){
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showEmpty();
                            return;
                        }
                        empty_view.setVisibility(View.GONE);
                        if (key.equals(searchKey)) {
                            // Scrolls back to the top so the new result set starts at its first
                            // item.
                            refreshLayout.getRecyclerView().scrollToPosition(0);
                            adapter.setData(tagListJson.list);
                        }
                    }
                });
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
