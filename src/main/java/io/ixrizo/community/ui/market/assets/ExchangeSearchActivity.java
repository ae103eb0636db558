/*
 * Lets the user search the tags of one category and shows the matching tags in a list. The caller
 * picks the category through open, and initViews reads it back. Every edit of the search box runs
 * search with the trimmed text. search sends the key and the category to TagApi.tagQuery and
 * handles the reply on the main thread. A reply is applied only if its key still equals searchKey,
 * so only the latest typed text can fill the list. For categories other than 2, an empty result is
 * replaced by one placeholder "other" tag.
 */
package io.ixrizo.community.ui.market.assets;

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

import com.alibaba.fastjson.JSONArray;

import io.ixrizo.community.R;
import io.ixrizo.community.api.tag.TagApi;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.tag.TagListJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.widget.BHItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ExchangeSearchActivity extends BaseActivity {


    @BindView(R.id.et_search)
    EditText et_search;
    @BindView(R.id.back)
    TextView tv_back;
    @BindView(R.id.iv_delete)
    ImageView iv_delete;

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;

    @BindView(R.id.empty_view)
    EmptyView empty_view;
    private int type;//2代表币种  3代表交易所  4代表钱包
    private AssetTagSearchAdapter adapter;
    private TagApi tagApi;
    /**
     * Holds the latest trimmed search text. onNext compares each reply's key against it, and it
     * starts empty so the reply to the first search("") is accepted.
     */
    private String searchKey = "";

    /**
     * The category goes in the "ttypes" extra. initViews falls back to 2 when the extra is
     * missing.
     */
    public static void open(Context context, int type) {
        Intent intent = new Intent(context, ExchangeSearchActivity.class);
        intent.putExtra("ttypes", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_flash_search;
    }

    @Override
    protected void initViews() {
        type = getIntent().getIntExtra("ttypes", 2);
        adapter = new AssetTagSearchAdapter(this);

        refreshLayout.getRecyclerView().addItemDecoration(new BHItemDecoration());
        refreshLayout.setAdapter(adapter);
        tagApi = new TagApi();

        // Both gestures are turned off, so results come from the first empty query and from later
        // text edits.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        // Touching the list hides the keyboard. Returning false leaves the touch to the
        // RecyclerView, so it still scrolls and handles clicks as usual.
        refreshLayout.getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtils.hideSoftInput(ExchangeSearchActivity.this);
                return false;
            }
        });

        // Loads the whole list for this category before the user types anything.
        search("");

        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if (TextUtils.isEmpty(searchKey)) {
                    search("");
                } else {
                    search(searchKey);
                }
            }
        });

        // Picks the hint for the category. Any other type value keeps the layout's own hint.
        switch (type) {
            case 2:
                et_search.setHint(getResources().getString(R.string.tag_search_coin));
                break;
            case 3:
                et_search.setHint(getResources().getString(R.string.tag_search_exchange));
                break;
            case 4:
                et_search.setHint(getResources().getString(R.string.tag_search_wallet));
                break;
        }
        tv_back.setText(getResources().getString(R.string.tv_back));

        // Enter or the search key only hides the keyboard, because every text change already
        // starts a search. Returning false lets the EditText handle the key too.
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Util.hideSoftInput(ExchangeSearchActivity.this);
                }

                return false;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because the text is trimmed, a box holding only spaces counts as empty: the
                // delete icon is hidden and the full list is requested again.
                searchKey = s.toString().trim();
                if (searchKey.length() == 0) {
                    iv_delete.setVisibility(View.INVISIBLE);
                    search("");
                } else {
                    iv_delete.setVisibility(View.VISIBLE);
                    search(searchKey);
                }

            }
        });

    }

    @OnClick({R.id.back, R.id.iv_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Clearing the text fires afterTextChanged, which resets searchKey, hides this icon
            // and reloads the full list.
            case R.id.iv_delete:
                et_search.setText("");
                break;
        }
    }

    /**
     * The key is captured per call, so the retry handler and the staleness check in onNext both
     * use the text this request was made with.
     */
    public void search(final String key) {

        // The API takes an array of categories. Here it always holds just the one this screen was
        // opened with.
        JSONArray ttypes = new JSONArray();
        ttypes.add(type);
        tagApi.tagQuery(key, ttypes)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TagListJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        //加载失败
                        empty_view.setVisibility(View.VISIBLE);
                        // Retry sends the same key again. If the box has changed since then, the
                        // reply is dropped in onNext.
                        empty_view.showError(new EmptyView.OnErrorClickListener() {
                            @Override
                            public void onErrorClick() {
                                search(key);
                            }
                        });
                    }

                    @Override
                    public void onNext(TagListJson tagListJson) {
                        // Replies can arrive out of order while the user types. For example, a
                        // slow reply for "bt" that arrives after "btc" was typed is ignored,
                        // because its key no longer equals searchKey.
                        if (!TextUtils.equals(key, searchKey)) {
                            return;
                        }
                        // Outside category 2, an empty but non-null list gets one placeholder tag
                        // with tid "other" and this category's ttype, so the user still has
                        // something to pick. A null list goes to the empty view instead.
                        if (tagListJson.list != null && tagListJson.list.isEmpty() && type != 2) {
                            BaseTagJson others = new BaseTagJson();
                            others.tid = "other";
                            others.name = "其他";
                            others.ttype = type;
                            tagListJson.list.add(others);
                            empty_view.setVisibility(View.GONE);
                            // Goes back to the top so a new result set is not shown scrolled to
                            // the old position.
                            refreshLayout.getRecyclerView().scrollToPosition(0);
                            adapter.setData(tagListJson.list);
                        } else if (tagListJson.list != null && !tagListJson.list.isEmpty()) {
                            empty_view.setVisibility(View.GONE);
                            refreshLayout.getRecyclerView().scrollToPosition(0);
                            adapter.setData(tagListJson.list);
                        } else {
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showEmpty();
                        }
                    }
                });
    }
}
