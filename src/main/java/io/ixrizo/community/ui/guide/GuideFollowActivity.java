/*
 * Runs the onboarding step where a new visitor picks topics and users to follow before reaching
 * the main screen. On start it registers a guest account, saves it, and fills a three-column grid
 * with headers plus the returned tags and users, preselecting those with status 30. Taps in the
 * item holders arrive as SelectFollowEvent posts, which keep tagList and userList in step with the
 * choices and enable the button once five are chosen. The button sends both id lists to the follow
 * service, then opens the main screen, saves a preference flag and closes this screen.
 */
package io.ixrizo.community.ui.guide;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.account.AccountApi;
import io.ixrizo.community.api.follow.FollowService;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.GuideFollowJson;
import io.ixrizo.community.json.account.GuestAccountJson;
import io.ixrizo.community.json.account.UserAccountJson;
import io.ixrizo.community.ui.MainActivity;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.SDProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GuideFollowActivity extends BaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tv_follow)
    TextView tv_follow;
    private GuideAdapter adapter;
    private AccountApi accountApi;

    /**
     * Set only by a successful guest registration; the follow button does nothing while it is
     * null.
     */
    private UserAccountJson userAccountJson;
    /**
     * Number of items the server preselected (status 30) at load time, used only for the first
     * button label.
     */
    private int count;
    /**
     * Ids of chosen users and tags; together they decide whether the button is enabled and form
     * the follow request body.
     */
    private List<String> userList = new ArrayList<>();
    private List<String> tagList = new ArrayList<>();

    public static void open(Context context){
        Intent intent = new Intent(context,GuideFollowActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initViews() {
        accountApi = new AccountApi();
        adapter = new GuideAdapter(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // Follow item cells take one of the three columns, so they sit three to a row; titles,
        // headers and the margin row take all three and fill a whole line.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == R.layout.item_guide_item
                        ||adapter.getItemViewType(position) == R.layout.item_guide_user_item) {
                    return 1;
                }else{
                    return 3;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        fetchData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  followSelect(SelectFollowEvent event){
        if(event !=null && event.followJson != null){
            GuideFollowJson followJson = event.followJson;
            if(followJson.isFollow){//选中
                if(followJson.isUser){
                    userList.add(followJson.uid);
                }else{
                    tagList.add(followJson.tid);
                }
                // Reaching five choices enables the button and swaps the count label for the fixed
                // start text; for example, four chosen plus one tap gives 5 and enables it.
                if(userList.size()+tagList.size() >= 5){
                    tv_follow.setEnabled(true);
                    tv_follow.setText("开始使用");
                }else{
                    tv_follow.setText(getString(R.string.guide_btn,userList.size()+tagList.size()));
                }
            }else{//没有选中
                if(followJson.isUser){
                    // The scan keeps the last matching index, so a single entry is removed even if
                    // the id appears twice; an id not in the list leaves it unchanged.
                    int userIndex = -1;
                    for(int i = 0;i < userList.size();i++){
                        if(followJson.uid.equals(userList.get(i))){
                            userIndex = i;
                        }
                    }
                    if(userIndex != -1){
                        userList.remove(userIndex);
                    }
                }else{
                    int tagIndex = -1;
                    for(int i = 0;i < tagList.size();i++){
                        if(followJson.tid.equals(tagList.get(i))){
                            tagIndex = i;
                        }
                    }
                    if(tagIndex != -1){
                        tagList.remove(tagIndex);
                    }
                }
                // Dropping below five disables the button again and restores the count label; for
                // example, five chosen minus one gives 4.
                if(userList.size()+tagList.size() < 5){
                    tv_follow.setEnabled(false);
                    tv_follow.setText(getString(R.string.guide_btn,userList.size()+tagList.size()));
                }
            }

        }
    }

    @OnClick({R.id.tv_login, R.id.tv_follow})
    public void onClick(View view) {
        switch (view.getId()) {
            //立刻登录
            case R.id.tv_login:
                LoginActivity.open(this,1);
                break;
            case R.id.tv_follow:
                // Ignored until fetchData has stored the guest account.
                if (userAccountJson != null) {
                    follow();
                }
                break;
        }
    }

    private void follow(){
        // The body carries the chosen ids as two arrays, new_tids and new_uids; each list is
        // turned into a JSON string and parsed back to get a JSONArray.
        JSONObject object = new JSONObject();
        JSONArray arrayTids = JSON.parseArray(JSON.toJSONString(tagList));
        object.put("new_tids",arrayTids);
        JSONArray arrayUids = JSON.parseArray(JSON.toJSONString(userList));
        object.put("new_uids",arrayUids);
        SDProgressHUD.showProgressHUB(this);
        HttpEngine.getInstance().create(FollowService.class)
                .follow(object)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDProgressHUD.dismiss(GuideFollowActivity.this);
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson entity) {
                        SDProgressHUD.dismiss(GuideFollowActivity.this);
                        MainActivity.open(GuideFollowActivity.this);
                        AppInstances.getCommonPreference().edit().putBoolean("key_is_guide_follow",true).apply();
                        finish();
                    }
                });
    }

    /**
     * 获取数据,获取token后执行保存 并全返回登录数据
     */
    public void fetchData() {
        SDProgressHUD.showProgressHUB(this);
        // Registration runs on an IO thread and its result is handled on the main thread, where
        // the views and lists are touched.
        accountApi.guestRegister().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GuestAccountJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed registration leaves the grid empty and userAccountJson null, so
                        // the follow button stays inert.
                        SDProgressHUD.dismiss(GuideFollowActivity.this);
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(GuestAccountJson guestAccountJson) {
                        SDProgressHUD.dismiss(GuideFollowActivity.this);
                        userAccountJson = guestAccountJson.user;
                        AccountManager.getInstance().saveToPreference(userAccountJson);
                        // Row order is fixed: title, tag header, tags, user header, users, margin;
                        // the span lookup and holder factory rely on these type ids.
                        List<GuideFollowJson> list = new ArrayList<>();
                        GuideFollowJson title = new GuideFollowJson();
                        title.type = R.layout.item_guide_title;
                        list.add(title);
                        GuideFollowJson tagText = new GuideFollowJson();
                        tagText.type = R.layout.item_guide_text_tag;
                        list.add(tagText);
                        // Tags keep the type they arrived with and only their selection is set
                        // here; preselected ones go straight into tagList, so they count toward
                        // the five.
                        for(GuideFollowJson tags : guestAccountJson.tags){
                            tags.isFollow = tags.status == 30;
                            if(tags.status == 30){
                                tagList.add(tags.tid);
                                count++;
                            }
                        }
                        list.addAll(guestAccountJson.tags);
                        GuideFollowJson userText = new GuideFollowJson();
                        userText.type = R.layout.item_guide_text_user;
                        list.add(userText);
                        for(GuideFollowJson users : guestAccountJson.users){
                            // Users are marked and given the user item layout here, which routes
                            // them to the same holder as tags with a one-column span.
                            users.isUser = true;
                            users.type = R.layout.item_guide_user_item;
                            users.isFollow = users.status == 30;
                            if(users.status ==30){
                                userList.add(users.uid);
                                count++;
                            }
                        }
                        list.addAll(guestAccountJson.users);
                        GuideFollowJson margin = new GuideFollowJson();
                        margin.type = R.layout.item_guide_margin;
                        list.add(margin);
                        adapter.setData(list);
                        // Example: two preselected tags and three preselected users give count 5,
                        // so the label is first set with 5 and then replaced by the start text
                        // with the button enabled.
                        tv_follow.setText(getString(R.string.guide_btn,count));
                        if(count >= 5){
                            tv_follow.setEnabled(true);
                            tv_follow.setText("开始使用");
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the progress HUD shows, keeping the screen open until the
        // request dismisses it.
        if(SDProgressHUD.isShowing(this)){

        }else {
            super.onBackPressed();
        }
    }
}
