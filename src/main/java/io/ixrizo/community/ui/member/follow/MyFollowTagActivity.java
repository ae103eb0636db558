/*
 * Loads a tag list once through FollowApi.myFollowTagsData, which takes no user id, and shows it
 * in a single list that never pages. initViews wires the RecyclerView to a MyFollowTagAdapter,
 * turns off both swipe gestures and then calls fetchMyTags. fetchMyTags handles the response on
 * the main thread. It splits the items into two groups by ttype, puts a marker entry before each
 * group that has items, and hands the flattened list to the adapter. On failure the EmptyView
 * shows an error, and clicking it repeats the same request.
 */
package io.ixrizo.community.ui.member.follow;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.ixrizo.community.R;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.member.MemberTagDataJson;
import io.ixrizo.community.json.member.MemberTagJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHBottomItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 加入的主题
 */

public class MyFollowTagActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.srl)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;


    private MyFollowTagAdapter adapter;
    private FollowApi followApi;
    private String cursor;
    private int mType;

    /**
     * Needs no extras, unlike UserFollowTagActivity.open, which passes a uid.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, MyFollowTagActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        // The layout must contain every id bound by ButterKnife in this class (tv_title,
        // recycler_view, srl, empty_view and btn_back), or binding fails.
        return R.layout.layout_list_fill;
    }

    @Override
    protected void initViews() {


        tv_title.setText("加入的主题");

        adapter = new MyFollowTagAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new BHBottomItemDecoration());

        followApi = new FollowApi();

        // Both gestures are off because the whole list comes back in one response and no cursor is
        // sent, so there is nothing to page or reload by swipe.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);

        // Runs last so that the adapter and followApi created above exist before any callback can
        // use them.
        fetchMyTags();
    }

    @OnClick(R.id.btn_back)
    public void onClick(View view) {
        finish();
    }



    private void fetchMyTags() {
        // observeOn puts every callback below on the main thread, which they need because each one
        // changes views.
        followApi.myFollowTagsData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberTagDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        empty_view.setVisibility(View.VISIBLE);
                        // The retry listener calls fetchMyTags again. A later success hides this
                        // error only when it returns a non-empty list.
                        empty_view.showError(new EmptyView.OnErrorClickListener() {
                            @Override
                            public void onErrorClick() {
                                fetchMyTags();
                            }
                        });
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(MemberTagDataJson memberTagDataJson) {

                        // A null list leaves the EmptyView as it was. An empty list shows the
                        // empty state. Any items hide it, which also clears an error left by an
                        // earlier failed attempt.
                        if (memberTagDataJson.list !=null){
                            if (memberTagDataJson.list.size() == 0) {
                                empty_view.setVisibility(View.VISIBLE);
                                empty_view.showEmpty();
                            } else {
                                empty_view.setVisibility(View.GONE);
                            }
                        }

                        List<MemberTagJson> list = new ArrayList<>();
                        List<MemberTagJson> commonList = new ArrayList<>();
                        List<MemberTagJson> coinList = new ArrayList<>();
                        // With a null list both groups stay empty, so setData receives an empty
                        // list.
                        if (memberTagDataJson.list != null) {
                            for (MemberTagJson tagJson:memberTagDataJson.list){
                                // Items with ttype 2 go to coinList and all others go to
                                // commonList, each group keeping the response order.
                                if (tagJson.ttype == 2){
                                    coinList.add(tagJson);
                                }else {
                                    commonList.add(tagJson);
                                }
                            }
                        }
                        // Example: items A(ttype 2), B(ttype 1), C(ttype 2) become [marker type 1,
                        // A with type 3, C, marker type 2, B with type 3]. The coinList group
                        // always comes before commonList.
                        if (!coinList.isEmpty()){
                            MemberTagJson temp = new MemberTagJson();
                            temp.type = 1;
                            list.add(temp);
                            // This sets type on the response object itself, marking only the first
                            // real item of each group.
                            coinList.get(0).type = 3;
                            list.addAll(coinList);
                        }
                        if (!commonList.isEmpty()){
                            MemberTagJson temp = new MemberTagJson();
                            temp.type = 2;
                            list.add(temp);
                            commonList.get(0).type = 3;
                            list.addAll(commonList);
                        }

                        // setData is called even when both groups are empty, so the adapter gets
                        // an empty list rather than keeping old rows.
                        adapter.setData(list);

                    }
                });


    }


}
