/*
 * Fetches, in a single request, the tags a user follows and groups them for display. Entries with
 * ttype 2 and ttype 3 form their own groups, and every other ttype falls into a third group.
 * fetchUserTags puts the groups into one flat list, with a header entry before each group and a
 * marker type on each group's first entry. It then hands that list to MyFollowTagAdapter.
 * Pull-to-refresh and load-more are both switched off, so the only later fetch comes from the
 * retry action on the error view.
 */
package io.ixrizo.community.ui.member.follow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.member.MemberTagDataJson;
import io.ixrizo.community.json.member.MemberTagJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHBottomItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class UserFollowTagFragment extends BaseFragment {

    public static final String INTENT_UID = "uid";
    private String mUid;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    private int mType;
    private MyFollowTagAdapter adapter;
    private FollowApi followApi;
    private String cursor;

    public static UserFollowTagFragment newInstance(String uid) {
        UserFollowTagFragment fragment = new UserFollowTagFragment();
        Bundle b = new Bundle();
        // The literal key "uid" equals INTENT_UID, which onViewCreated uses to read the id back.
        b.putString("uid", uid);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmeng_tag_post, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This assumes the fragment was built through newInstance, so the arguments Bundle holds
        // the uid.
        mUid = getArguments().getString(INTENT_UID);
        adapter = new MyFollowTagAdapter(getActivity());
        refreshLayout.setAdapter(adapter);
        refreshLayout.getRecyclerView().addItemDecoration(
                new BHBottomItemDecoration());
        followApi = new FollowApi();
        // With both gestures disabled, the call below is the only request unless the user taps
        // retry after an error.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        fetchUserTags();
    }

    /**
     * Requests the user's followed tags and rebuilds the whole adapter list from each response,
     * with no paging or cursor.
     */
    private void fetchUserTags() {
        followApi.userFollowTagsData(mUid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberTagDataJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        empty_view.setVisibility(View.VISIBLE);
                        // Retry runs the full fetch again. A successful response with a non-empty
                        // list then hides the empty view.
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
                        // The empty view is shown or hidden only when list is non-null. A null
                        // list leaves its visibility unchanged, and the adapter still receives an
                        // empty list.
                        if (memberTagDataJson.list != null) {
                            if (memberTagDataJson.list.size() == 0) {
                                empty_view.setVisibility(View.VISIBLE);
                                empty_view.showEmpty();
                            } else {
                                empty_view.setVisibility(View.GONE);
                            }
                        }
                        // 根据type分类进行排序
                        List<MemberTagJson> followTags = new ArrayList<>();
                        List<MemberTagJson> postTags = new ArrayList<>();
                        List<MemberTagJson> coinTags = new ArrayList<>();
                        List<MemberTagJson> marketTags = new ArrayList<>();
                        if (memberTagDataJson.list != null) {
                            // The split is by ttype: 2 goes to coinTags, 3 to marketTags, and any
                            // other value, including 0, goes to postTags. Order within each group
                            // follows the server order.
                            for (MemberTagJson t : memberTagDataJson.list) {
                                if (t.ttype == 2){
                                    coinTags.add(t);
                                } else if (t.ttype == 3) {
                                    marketTags.add(t);
                                } else  {
                                    postTags.add(t);
                                }
                            }
                        }
                        // Groups are appended in a fixed order (coin, market, post), whatever
                        // order the server used. For example, ttypes [1, 2, 3, 2] become [header
                        // type 1, coin A, coin B, header type 5, market, header type 2, post].
                        List<MemberTagJson> arrayList = new ArrayList<>();
                        if (!coinTags.isEmpty()) {
                            // A header is a fresh MemberTagJson with only type set. Each group
                            // gets its own header value: 1 for coin, 5 for market, 2 for post.
                            MemberTagJson title = new MemberTagJson();
                            title.type = 1;
                            arrayList.add(title);
                            // This overwrites type on the first entry of the group with 3. The
                            // change is made on the object from the response, and the other
                            // entries keep the type they arrived with.
                            coinTags.get(0).type = 3;
                            arrayList.addAll(coinTags);
                        }
                        if (!marketTags.isEmpty()) {
                            MemberTagJson title = new MemberTagJson();
                            title.type = 5;
                            arrayList.add(title);
                            marketTags.get(0).type = 3;
                            arrayList.addAll(marketTags);
                        }
                        if (!postTags.isEmpty()) {
                            MemberTagJson title = new MemberTagJson();
                            title.type = 2;
                            arrayList.add(title);
                            postTags.get(0).type = 3;
                            arrayList.addAll(postTags);
                        }
                        // setData receives the full rebuilt list, headers included.
                        adapter.setData(arrayList);
                    }
                });
    }
}
