/*
 * Shows the user's profile page. On view creation it paints member JSON cached in preferences,
 * then refresh() fires three requests (member detail, badge counts, asset totals). Their
 * main-thread results fill the views, write back to the account and preferences, and post EventBus
 * events. Activity and airdrop entries are built from JSON read from preferences and are shown or
 * hidden on each refresh. The key_me_count preference holds a badge total: refresh sets it, the
 * fans and wallet clicks lower it, and each change is followed by a RefreshBadgeEvent. Click
 * handlers send guests to the login screen before most destinations.
 */
package io.ixrizo.community.ui.my;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.asset.AssetApi;
import io.ixrizo.community.api.config.BaseApi;
import io.ixrizo.community.api.member.MemberService;
import io.ixrizo.community.json.MedalJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.assets.AssetsDataJson;
import io.ixrizo.community.json.config.ActivityJson;
import io.ixrizo.community.json.member.MemberDataJson;
import io.ixrizo.community.json.my.BadgeJson;
import io.ixrizo.community.network.AuthRefreshEvent;
import io.ixrizo.community.ui.UpdateMeTabIconEvent;
import io.ixrizo.community.ui.airdrop.AirDropListActivity;
import io.ixrizo.community.ui.airdrop.MyWalletActivity;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.auth.LoginStateChangeEvent;
import io.ixrizo.community.ui.auth.LoginSuccessCallback;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.market.assets.AssetsActivity;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.member.follow.UserFollowsActivity;
import io.ixrizo.community.ui.member.funs.UserFunsActivity;
import io.ixrizo.community.ui.my.event.RefreshBadgeEvent;
import io.ixrizo.community.ui.my.real.RealNameIdActivity;
import io.ixrizo.community.ui.my.real.RealNameStatusActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.OpenActivityUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.FlowLayout;
import io.ixrizo.community.widget.WebImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class MeFragment extends BaseFragment {
    /**
     * isRegisting blocks a second guest registration while one is pending. isRefreshIng is true
     * from the start of refresh() until the member-detail request answers or fails; the badge and
     * asset requests do not touch it.
     */
    private boolean isRegisting, isRefreshIng;
    private BaseApi baseApi = new BaseApi();
    AssetApi assetApi= new AssetApi();
    /** The pending requests of refresh(), dropped with the view. */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    @BindView(R.id.wiv_avatar)
    WebImageView wiv_avatar;
    @BindView(R.id.tv_funs_count)
    TextView tv_funs_count;
    @BindView(R.id.tv_pvt_count)
    TextView tv_pvt_count;
    @BindView(R.id.tv_user_count)
    TextView tv_user_count;
    @BindView(R.id.view_circle)
    View view_circle;
    @BindView(R.id.pvt_circle)
    View pvt_circle;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.iv_v)
    ImageView iv_v;
    @BindView(R.id.tv_zid)
    TextView tv_zid;
    @BindView(R.id.tv_real_status)
    TextView tv_real_status;
    @BindView(R.id.tv_real_name)
    TextView tv_real_name;
    @BindView(R.id.fl_together)
    View fl_together;
    @BindView(R.id.tv_dcp)
    TextView tv_dcp;
    @BindView(R.id.tv_invite_text)
    TextView tv_invite_text;
    @BindView(R.id.ll_activity)
    View ll_activity;
    @BindView(R.id.line_margin)
    View line_margin;
    @BindView(R.id.line_activity)
    View line_activity;
    @BindView(R.id.tv_activity_title)
    TextView tv_activity_title;
    @BindView(R.id.tv_ye)
    TextView tv_ye;
    @BindView(R.id.tv_activity_text)
    TextView tv_activity_text;
    @BindView(R.id.ll_airdrop)
    View ll_airdrop;
    @BindView(R.id.line_real_name)
    View line_real_name;
    @BindView(R.id.ll_real_name)
    View ll_real_name;
    @BindView(R.id.line_airdrop)
    View line_airdrop;
    @BindView(R.id.tv_airdrop_text)
    TextView tv_airdrop_text;
    @BindView(R.id.tv_airdrop_title)
    TextView tv_airdrop_title;
    @BindView(R.id.tv_asset)
    TextView tv_asset;
    @BindView(R.id.ll_tags)
    FlowLayout ll_tags;
    private double total_value;
    private MemberJson memberJson;
    /**
     * Starts as an empty object rather than null, so the fans and wallet click handlers can read
     * it before the first badge response arrives.
     */
    private BadgeJson badgeJson = new BadgeJson();
    /**
     * Set only by refresh() from the key_airdrop preference; the airdrop click handler uses this
     * cached copy rather than parsing the preference again.
     */
    private ActivityJson airdropJson;

    public MeFragment() {

    }

    public static MeFragment newInstance() {
        MeFragment fragment = new MeFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife binds every @BindView field here, so all later view access depends on this
        // view having been created first.
        View view = inflater.inflate(R.layout.fragment_me, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Paints the last saved profile, written by refresh() under key_user_data, so the page is
        // not blank while the network request runs.
        String data = AppInstances.getCommonPreference().getString("key_user_data", null);
        if (!TextUtils.isEmpty(data)) {
            memberJson = JSON.parseObject(data, MemberJson.class);
            if (memberJson != null) {
                setUserData(memberJson);
            }
        }
        // Runs even when no cached profile exists; on a first launch the views stay at their
        // layout defaults until the request answers.
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes each time the fragment is shown again, unless a member request is still in
        // flight, so switching tabs quickly does not stack duplicate requests.
        if (!hidden && !isRefreshIng) {
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        // clear() unsubscribes every pending request so no callback touches views that are being
        // unbound. Unlike unsubscribe(), it leaves the CompositeSubscription usable, so refresh()
        // can add new requests after the view is created again.
        subscriptions.clear();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while hidden because onHiddenChanged already covers the moment the fragment
        // becomes visible.
        if (!isHidden() && !isRefreshIng) refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginStateChange(LoginStateChangeEvent event) {
        // Reloads the profile after any login or logout so the name, counts and badges match the
        // new account.
        if (!isRefreshIng) refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void authRefresh(AuthRefreshEvent event) {
        // On an auth refresh with a non-guest account, the fragment registers a guest account
        // instead. The flag keeps repeated events from starting parallel registrations.
        if (isRegisting) return;
        if (!AccountManager.getInstance().getAccount().isGuest()) {
            isRegisting = true;
            AccountManager.getInstance().guestRegister(new AccountManager.AccountCallback() {
                @Override
                public void onSuccess(String msg) {
                    // Reset before the view work below so a later event can retry even if that
                    // work fails.
                    isRegisting = false;
                    view_circle.setVisibility(View.INVISIBLE);
                    pvt_circle.setVisibility(View.INVISIBLE);
                    // A guest has no pending fans or wallet changes, so the badge total is zeroed.
                    // The two events then reload this page and the badge.
                    AppInstances.getCommonPreference().edit().putInt("key_me_count", 0).apply();
                    EventBus.getDefault().post(new LoginStateChangeEvent());
                    EventBus.getDefault().post(new RefreshBadgeEvent());
                }

                @Override
                public void onError(String msg) {
                    isRegisting = false;
                }
            });
        }
    }

    /**
     * Every response is observed on the main thread because each subscriber writes to views.
     */
    private void refresh() {
        // Cleared only in the member request's callbacks; the activity, airdrop and asset parts
        // below neither set nor clear it.
        isRefreshIng = true;
        JSONObject params = new JSONObject();
        subscriptions.add(HttpEngine.getInstance().create(MemberService.class)
                .myDetail(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        isRefreshIng = false;
                    }

                    @Override
                    public void onNext(MemberDataJson memberDataJson) {
                        isRefreshIng = false;
                        // Kept in memberJson so setMedal and the real-name click handler can read
                        // the latest profile later.
                        memberJson = memberDataJson.user;
                        MemberJson data = memberDataJson.user;
                        // Copies server-side account flags into the shared account and persists
                        // them, so other screens see the same values without a request of their
                        // own.
                        AccountManager.getInstance().getAccount().setVType(data.vtype);
                        AccountManager.getInstance().getAccount().setInviteCode(data.invite_code);
                        AccountManager.getInstance().getAccount().setRec(data.partner_rec);
                        AccountManager.getInstance().getAccount().setHasWithdrawPwd(data.has_withdraw_passwd);
                        AccountManager.getInstance().getAccount().setRead_mining_uid(data.read_mining_uid);
                        AccountManager.getInstance().getAccount().saveToPreference();
                        // The same JSON that onViewCreated reads at the next launch.
                        AppInstances.getCommonPreference().edit().putString("key_user_data", JSON.toJSONString(data)).apply();
                        setUserData(data);
                    }
                }));
        subscriptions.add(baseApi.badgeMe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BadgeJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    // A failed badge request leaves the old red dots and the stored total as they
                    // were.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BadgeJson data) {
                        badgeJson = data;
                        // The stored total is the sum of both badge counts. For example,
                        // new_fans_to_me 3 and wallet_changed 2 store 5; the fans click later
                        // subtracts 3 and the wallet click subtracts 1.
                        AppInstances.getCommonPreference().edit().putInt("key_me_count", data.new_fans_to_me + data.wallet_changed).apply();
                        setBadge(data);
                        EventBus.getDefault().post(new RefreshBadgeEvent());
                    }
                }));
        // Entry data is stored under the plain key "key". When that value is missing, the rows
        // keep whatever visibility they already had. When it is present, an entry is shown only if
        // it has both a title and a scheme, since the click handler needs the scheme to navigate.
        String data = AppInstances.getCommonPreference().getString("key", null);
        if (!TextUtils.isEmpty(data)) {
            ActivityJson activityJson = JSON.parseObject(data, ActivityJson.class);
            if (activityJson != null && !TextUtils.isEmpty(activityJson.title) && !TextUtils.isEmpty(activityJson.scheme)) {
                ll_activity.setVisibility(View.VISIBLE);
                line_activity.setVisibility(View.VISIBLE);
                tv_activity_title.setText(activityJson.title);
                tv_activity_text.setText(activityJson.desc);
                // line_margin is only ever made visible in this method, by either the activity or
                // the airdrop entry, and is never hidden here.
                line_margin.setVisibility(View.VISIBLE);
            } else {
                ll_activity.setVisibility(View.GONE);
                line_activity.setVisibility(View.GONE);
            }
        }
        String dataDirdrop = AppInstances.getCommonPreference().getString("key_airdrop", null);
        if (!TextUtils.isEmpty(dataDirdrop)) {
            airdropJson = JSON.parseObject(dataDirdrop, ActivityJson.class);
            // Unlike the activity entry, the airdrop entry needs only a title; without a scheme
            // its click opens the airdrop list instead.
            if (airdropJson != null && !TextUtils.isEmpty(airdropJson.title)) {
                ll_airdrop.setVisibility(View.VISIBLE);
                line_airdrop.setVisibility(View.VISIBLE);
                tv_airdrop_title.setText(airdropJson.title);
                tv_airdrop_text.setText(airdropJson.desc);
                line_margin.setVisibility(View.VISIBLE);
            } else {
                ll_airdrop.setVisibility(View.GONE);
                line_airdrop.setVisibility(View.GONE);
            }
        }
        subscriptions.add(assetApi.getMyAssets().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AssetsDataJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(AssetsDataJson assetsDataJson) {
                // A response without assets leaves the previous total on screen.
                if (assetsDataJson == null || assetsDataJson.assets == null) return;
                // The total is shown in USD only when the app's market unit is exactly "USD"; any
                // other unit falls back to the CNY total.
                if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")) {
                    tv_asset.setText(BHUtils.getCommaMoney(assetsDataJson.assets.total_values.USD) + " USD");
                } else {
                    tv_asset.setText(BHUtils.getCommaMoney(assetsDataJson.assets.total_values.CNY) + " CNY");
                }

            }
        }));
    }

    /**
     * Fills the header from a member record; it is called with cached data at startup and again
     * with fresh data after each refresh.
     */
    private void setUserData(final MemberJson data) {
        // Guests get a fixed label instead of the record's nick.
        if (AccountManager.getInstance().getAccount().isGuest()) {
            tv_name.setText("未登录");
        } else {
            tv_name.setText(data.nick);
        }
        if (TextUtils.isEmpty(data.sign))
            tv_dcp.setText(getActivity().getResources().getString(R.string.empty_sign));
        else
            tv_dcp.setText(data.sign);
        // Each recognised verification type picks its badge drawable and prefixes five spaces to
        // the sign text set just above, so this block must run after the sign is chosen. Any other
        // type hides the icon and leaves the text unpadded.
        if (data.vtype == 2) {
            iv_v.setImageResource(R.drawable.ic_v);
            iv_v.setVisibility(View.VISIBLE);
            tv_dcp.setText("     " + tv_dcp.getText());
        } else if (data.vtype == 3) {
            iv_v.setImageResource(R.drawable.ic_v_blue);
            iv_v.setVisibility(View.VISIBLE);
            tv_dcp.setText("     " + tv_dcp.getText());
        } else if(data.vtype == 4){
            iv_v.setImageResource(R.drawable.ic_v_talent);
            iv_v.setVisibility(View.VISIBLE);
            tv_dcp.setText("     " + tv_dcp.getText());
        }else if(memberJson.vtype ==5){
            iv_v.setImageResource(R.drawable.ic_v_pivot);
            iv_v.setVisibility(View.VISIBLE);
            tv_dcp.setText("     " + tv_dcp.getText());
        } else {
            iv_v.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(data.zid))
            tv_zid.setVisibility(View.GONE);
        else {
            tv_zid.setVisibility(View.VISIBLE);
            tv_zid.setText("ZID: " + data.zid);
        }
        // Status 4 shows the verified marker and removes the real-name row and its divider. Every
        // other status keeps the row so the user can open it.
        if (data.real_auth_status == 4) {
            tv_real_status.setVisibility(View.VISIBLE);
            ll_real_name.setVisibility(View.GONE);
            line_real_name.setVisibility(View.GONE);
        } else {
            tv_real_status.setVisibility(View.GONE);
            ll_real_name.setVisibility(View.VISIBLE);
            line_real_name.setVisibility(View.VISIBLE);
        }
        if (data.partner_channel) {
            fl_together.setVisibility(View.VISIBLE);
        } else {
            fl_together.setVisibility(View.GONE);
        }
        // setMedal reads the memberJson field, not this parameter, so its result depends on that
        // field already holding the record to show.
        setData(data);
        setMedal();
        // Each call installs a fresh listener that captures this call's record, replacing the one
        // set by the previous call.
        tv_zid.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                BHUtils.copyTxt(data.zid);
                ToastUtil.showLENGTH_SHORT("已复制到剪切板");
                return true;
            }
        });
    }

    private void setMedal() {
        // Members with a vtype other than 1 get a sign tap that opens a fixed post. Vtype 1
        // members, and the case where no record is loaded, get a tap that opens login for guests
        // and the user's own profile otherwise.
        if (memberJson != null && memberJson.vtype != 1) {
            tv_dcp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailActivity.open(getActivity(), "5b20df34c30bc05301201441", false);
                }
            });
        } else {
            tv_dcp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AccountManager.getInstance().getAccount().isGuest()) {
                        LoginActivity.open(getActivity(), 5);
                    } else {
                        MemberDetailActivity.open(getActivity(), AccountManager.getInstance().getId());
                    }
                }
            });
        }
        // Old medal views are removed before inflating so repeated refreshes do not pile up
        // duplicates. With no medals the container is only hidden, and its previous children
        // remain inside it.
        if (memberJson != null && memberJson.medals != null && !memberJson.medals.isEmpty()) {
            ll_tags.setVisibility(View.VISIBLE);
            ll_tags.removeAllViews();
            for (MedalJson item : memberJson.medals) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_medal, null);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_name.setText(item.name);
                WebImageView webImageView = (WebImageView) view.findViewById(R.id.wiv_medal);
                webImageView.setImageURI(item.url);
                ll_tags.addView(view);
            }
            ll_tags.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailActivity.open(getActivity(), "5b20df5f4bf25d7591f016f0", false);
                }
            });
        } else
            ll_tags.setVisibility(View.GONE);
    }

    private void setData(final MemberJson data) {
        // Counts pass through BHUtils.getNumStyle; the PVT amount is shown as the raw string, with
        // "0 PVT" when it is empty.
        tv_funs_count.setText(BHUtils.getNumStyle(data.fans_num));
        tv_user_count.setText(BHUtils.getNumStyle(data.f_user_num));
        tv_ye.setText(BHUtils.getNumStyle(data.contribute_score));
        wiv_avatar.setImageURI(data.avatar);
        if (TextUtils.isEmpty(data.pvt_num)) {
            tv_pvt_count.setText("0 PVT");
        } else {
            tv_pvt_count.setText(data.pvt_num + " PVT");
        }
        tv_invite_text.setText(data.invite_ad);
        // Statuses 1 and 3 use the CR colour, and all other statuses use CT_3.
        if (data.real_auth_status != 3 && data.real_auth_status != 1) {
            tv_real_name.setTextColor(getActivity().getResources().getColor(R.color.CT_3));
        } else {
            tv_real_name.setTextColor(getActivity().getResources().getColor(R.color.CR));
        }
        // Status 1 shows the server-supplied prompt text and 2 to 4 show fixed labels; any other
        // value keeps the text from the previous call.
        switch (data.real_auth_status) {
            case 1:
                tv_real_name.setText(data.real_auth_ad);
                break;
            case 2:
                tv_real_name.setText("审核中");
                break;
            case 3:
                tv_real_name.setText("已驳回");
                break;
            case 4:
                tv_real_name.setText("已实名");
                break;
        }
        // Passes the avatar so the tab bar can show it; this is posted on every profile fill,
        // cached or fresh.
        EventBus.getDefault().post(new UpdateMeTabIconEvent(data.avatar));
    }

    /**
     * Shows each red dot only for a positive count; zero or negative hides it.
     */
    private void setBadge(final BadgeJson data) {
        if (data.new_fans_to_me > 0) {
            view_circle.setVisibility(View.VISIBLE);
        } else {
            view_circle.setVisibility(View.GONE);
        }
        if (data.wallet_changed > 0) {
            pvt_circle.setVisibility(View.VISIBLE);
        } else {
            pvt_circle.setVisibility(View.GONE);
        }
    }


    /**
     * ButterKnife routes all of these ids to the one handler below; an id removed from this list
     * stops reacting to taps even if a case for it remains.
     */
    @OnClick({R.id.ll_setting, R.id.ll_real_name, R.id.ll_activity, R.id.ll_collect, R.id.ll_pvt_count,
            R.id.fl_together, R.id.ll_user_count, R.id.ll_ye, R.id.ll_funs_count,
            R.id.ll_invite, R.id.ll_header, R.id.tv_zid, R.id.tv_name, R.id.wiv_avatar,
            R.id.ll_airdrop, R.id.ll_my_asset, R.id.tv_my_page})

    public void onClick(View view) {
        switch (view.getId()) {
            // All header parts lead to the user's own profile; guests are sent to the login screen
            // with request code 5 instead.
            case R.id.tv_my_page:
            case R.id.wiv_avatar:
            case R.id.tv_zid:
            case R.id.tv_name:
            case R.id.ll_header:
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(getActivity(), 5);
                    return;
                }
                MemberDetailActivity.open(getActivity(), AccountManager.getInstance().getId());
                break;
            case R.id.ll_my_asset:
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    // For guests, login is opened with a callback that reports the click and opens
                    // the assets screen after a successful login, so the user lands where they
                    // tapped.
                    LoginActivity.open(getActivity(), 100, new LoginSuccessCallback() {
                        @Override
                        public void loginSuccess() {
                            ReportManager.getInstance().clickAsset(total_value);
                            AssetsActivity.open(getActivity());
                        }
                    });
                    return;
                }
                ReportManager.getInstance().clickAsset(total_value);
                AssetsActivity.open(getActivity());
                break;
            case R.id.fl_together:
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(getActivity(), 5);
                    return;
                }
                // A community URI stored in preferences takes precedence; without one, the
                // built-in MyTogetherActivity screen opens.
                String community = AppInstances.getCommonPreference().getString("key_community", null);
                if(TextUtils.isEmpty(community)){
                    MyTogetherActivity.open(getActivity());
                }else{
                    Uri uri = Uri.parse(community);
                    OpenActivityUtils.handleUri(getActivity(), uri, false);
                }
                break;
            case R.id.ll_invite: {
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(getActivity(), 5);
                    return;
                }
                // The invite URL comes from preferences, with a built-in deep link as the
                // fallback.
                String url = AppInstances.getCommonPreference().getString("key_invite_url", null);
                if (TextUtils.isEmpty(url))
                    url = "pivochain://ixrizo.io?action=openWindow&url=https://www.web.example/h5/invite&external=0&need_user_info=1";
                Uri uri = Uri.parse(url);
                OpenActivityUtils.handleUri(getActivity(), uri, false);
                break;
            }
            case R.id.ll_user_count:
                // Opens follows and fans for the current account id without a guest check, unlike
                // most other entries.
                UserFollowsActivity.open(getActivity(), AccountManager.getInstance().getId());
                break;
            case R.id.ll_collect:
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(getActivity(), 5);
                    return;
                }
                MyCollectionActivity.open(getActivity());
                break;
            case R.id.ll_funs_count:
                UserFunsActivity.open(getActivity(), AccountManager.getInstance().getId());
                // Hides the dot at once and subtracts the last known fan count from the stored
                // total before the badge is refreshed.
                view_circle.setVisibility(View.GONE);
                if(badgeJson!=null){
                    int count = AppInstances.getCommonPreference().getInt("key_me_count", 0);
                    count -= badgeJson.new_fans_to_me;
                    AppInstances.getCommonPreference().edit().putInt("key_me_count", count).apply();
                    EventBus.getDefault().post(new RefreshBadgeEvent());
                }
                break;
            case R.id.ll_setting:
                SettingActivity.open(getActivity());
                break;
            case R.id.ll_pvt_count:
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(getActivity(), 5);
                    return;
                }
                MyWalletActivity.open(getActivity());
                pvt_circle.setVisibility(View.GONE);
                if(badgeJson!=null){
                    int count = AppInstances.getCommonPreference().getInt("key_me_count", 0);
                    // Subtracts a fixed 1, not wallet_changed, so the stored total drops by one
                    // however many wallet changes were counted.
                    count -= 1;
                    AppInstances.getCommonPreference().edit().putInt("key_me_count", count).apply();
                    EventBus.getDefault().post(new RefreshBadgeEvent());
                }
                ReportManager.getInstance().clickWalletList();
                break;
            case R.id.ll_ye:
                PostDetailActivity.open(getActivity(), "5aab461a4bf25d040705a303", false);
                break;
            case R.id.ll_real_name:
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(getActivity(), 5);
                    return;
                }
                // Status 1 opens the ID entry screen, and any other status opens the status
                // screen; with no profile loaded, the tap does nothing.
                if (memberJson != null) {
                    if (memberJson.real_auth_status == 1) {
                        RealNameIdActivity.open(getActivity());
                    } else {
                        RealNameStatusActivity.open(getActivity());
                    }
                }
                break;
            case R.id.ll_activity:
                // The activity entry is parsed again from preferences at tap time, so a value
                // stored after the last refresh is used here.
                String data = AppInstances.getCommonPreference().getString("key", null);
                if (!TextUtils.isEmpty(data)) {
                    ActivityJson activityJson = JSON.parseObject(data, ActivityJson.class);
                    if (activityJson == null) return;
                    // A login is demanded only when the entry asks for a normal user and the
                    // account is a guest; other entries open even for guests.
                    if (activityJson.need_normal_user_login && AccountManager.getInstance().getAccount().isGuest()) {
                        LoginActivity.open(getActivity(), 5);
                        return;
                    }
                    if (!TextUtils.isEmpty(activityJson.scheme)) {
                        Uri uri = Uri.parse(activityJson.scheme);
                        OpenActivityUtils.handleUri(getActivity(), uri, false);
                    }
                }
                break;
            case R.id.ll_airdrop:
                // A null value means no airdrop entry was parsed, so the tap is ignored.
                if (airdropJson == null) return;
                if (airdropJson.need_normal_user_login && AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(getActivity(), 5);
                    return;
                }
                if (TextUtils.isEmpty(airdropJson.scheme)) {
                    AirDropListActivity.open(getActivity(), airdropJson.title);
                    ReportManager.getInstance().clickAirDrop();
                } else {
                    Uri uri = Uri.parse(airdropJson.scheme);
                    OpenActivityUtils.handleUri(getActivity(), uri, false);
                }
                break;
        }
    }

    /**
     * Guests go to the login screen. Signed-in users get a confirmation dialog whose confirm
     * button logs out.
     */
    private void login() {
        if (AccountManager.getInstance().getAccount().isGuest()) {
            LoginActivity.open(getActivity(), 5);
        } else {
            new BHAlertDialog.Builder(getActivity())
                    .setCancel("取消", null)
                    .setConfirm("退出登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AccountManager.getInstance().logout(new AccountManager.AccountCallback() {
                                @Override
                                public void onSuccess(String msg) {
                                    // Posts the same event that loginStateChange handles, then
                                    // zeroes the badge state and empties the key_open_ad
                                    // preference before notifying the badge.
                                    EventBus.getDefault().post(new LoginStateChangeEvent());
                                    view_circle.setVisibility(View.INVISIBLE);
                                    pvt_circle.setVisibility(View.INVISIBLE);
                                    AppInstances.getCommonPreference().edit().putInt("key_me_count", 0).apply();
                                    AppInstances.getCommonPreference().edit().putString("key_open_ad", "").apply();
                                    EventBus.getDefault().post(new RefreshBadgeEvent());
                                }

                                @Override
                                public void onError(String msg) {
                                    // On a failed logout the user stays signed in and only the
                                    // error message is shown.
                                    ToastUtil.showLENGTH_SHORT(msg);
                                }
                            });
                        }
                    })
                    .setMessage("确定要退出登录吗？")
                    .show();
        }
    }
}
