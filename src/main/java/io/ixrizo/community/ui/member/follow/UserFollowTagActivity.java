/*
 * Loads the tag list for the user whose uid came in the starting intent, through
 * FollowApi.userFollowTagsData, and shows it in one list that never pages. It differs from
 * MyFollowTagActivity only in reading that uid and passing it to the request; the grouping and
 * marker entries are the same. initViews reads the uid first and then calls fetchUserTags last.
 * fetchUserTags handles the response on the main thread. On failure the EmptyView shows an error
 * whose click repeats the request with the same uid.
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

public class UserFollowTagActivity extends BaseActivity {


    /**
     * Intent extra key shared by open, which writes it, and initViews, which reads it.
     */
    public static final String INTENT_UID = "uid";
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.srl)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;


    private String mUid;
    private MyFollowTagAdapter adapter;
    private FollowApi followApi;
    private String cursor;
    private int mType;

    /**
     * The uid is stored as a string extra under INTENT_UID, and this screen reads it back once in
     * initViews.
     */
    public static void open(Context context,String uid) {
        Intent intent = new Intent(context, UserFollowTagActivity.class);
        intent.putExtra(INTENT_UID,uid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list_fill;
    }

    @Override
    protected void initViews() {

        // getStringExtra returns null when the extra is absent, and that null is passed unchanged
        // to userFollowTagsData.
        mUid = getIntent().getStringExtra(INTENT_UID);


        tv_title.setText("加入的主题");

        adapter = new MyFollowTagAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new BHBottomItemDecoration());

        followApi = new FollowApi();

        // Both gestures are off because the whole list comes back in one response, with no cursor
        // sent.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);

        // Called last so that mUid, the adapter and followApi are all set before the request and
        // its callbacks use them.
        fetchUserTags();
    }

    @OnClick(R.id.btn_back)
    public void onClick(View view) {
        finish();
    }



    private void fetchUserTags() {
        // observeOn puts the callbacks on the main thread because each one changes views.
        followApi.userFollowTagsData(mUid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberTagDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        empty_view.setVisibility(View.VISIBLE);
                        // The retry repeats the request with the same mUid. A later non-empty
                        // result hides this error.
                        empty_view.showError(new EmptyView.OnErrorClickListener() {
                            @Override
                            public void onErrorClick() {
                                fetchUserTags();
                            }
                        });
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(MemberTagDataJson memberTagDataJson) {

                        // A null list leaves the EmptyView unchanged. An empty list shows the
                        // empty state, and any items hide it.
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
                        if (memberTagDataJson.list != null) {
                            for (MemberTagJson tagJson:memberTagDataJson.list){
                                // Items with ttype 2 are collected apart from all others, keeping
                                // the response order within each group.
                                if (tagJson.ttype == 2){
                                    coinList.add(tagJson);
                                }else {
                                    commonList.add(tagJson);
                                }
                            }
                        }
                        // Example: items X(ttype 1), Y(ttype 2) become [marker type 1, Y with type
                        // 3, marker type 2, X with type 3]. The ttype 2 group always comes first.
                        if (!coinList.isEmpty()){
                            MemberTagJson temp = new MemberTagJson();
                            temp.type = 1;
                            list.add(temp);
                            // This changes the response object, marking only the first item of
                            // each group with type 3.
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

                        // An empty result still reaches setData, so no stale rows stay after a
                        // reload.
                        adapter.setData(list);

                    }
                });


    }


}
