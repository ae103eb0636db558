/*
 * Extends the JsBridge web view with a fixed set of named handlers that the loaded page's
 * JavaScript calls to drive native screens. Each handler parses its JSON payload with fastjson
 * into a small bean, checks it, then opens an activity, shows a toast or dialog, shares, or copies
 * text. Only checkHandler and getDeviceInfo send a value back through the callback; every other
 * handler leaves it unused. Many handlers honor a closeCurrent flag by finishing the hosting
 * Activity after starting the next screen. Guarded screens send guest users through LoginActivity
 * first and resume in its success callback, and URL opening goes through the private openWindow
 * method.
 */
package io.ixrizo.community.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.ServerHelper;
import io.ixrizo.community.bean.data.JSBrowseImages;
import io.ixrizo.community.bean.data.JSCheck;
import io.ixrizo.community.bean.data.JSCopy;
import io.ixrizo.community.bean.data.JSGlobalShare;
import io.ixrizo.community.bean.data.JSInvite;
import io.ixrizo.community.bean.data.JSOpenAirdrop;
import io.ixrizo.community.bean.data.JSOpenBase;
import io.ixrizo.community.bean.data.JSOpenCreatePost;
import io.ixrizo.community.bean.data.JSOpenPost;
import io.ixrizo.community.bean.data.JSOpenQuote;
import io.ixrizo.community.bean.data.JSOpenSearch;
import io.ixrizo.community.bean.data.JSOpenShare;
import io.ixrizo.community.bean.data.JSOpenTag;
import io.ixrizo.community.bean.data.JSOpenUser;
import io.ixrizo.community.bean.data.JSOpenWallet;
import io.ixrizo.community.bean.data.JSOpenWindow;
import io.ixrizo.community.bean.data.JSToast;
import io.ixrizo.community.bean.data.JSUpdate;
import io.ixrizo.community.bean.data.JSopenCertification;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.config.UpdateJson;
import io.ixrizo.community.network.filedownload.FileDownloadManager;
import io.ixrizo.community.ui.airdrop.AirDropListActivity;
import io.ixrizo.community.ui.airdrop.MyWalletActivity;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.auth.LoginSuccessCallback;
import io.ixrizo.community.ui.market.CoinDetailActivity;
import io.ixrizo.community.ui.mediabrowse.MediaBrowseActivity;
import io.ixrizo.community.ui.member.AllProjectUserActivity;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.my.real.RealNameIdActivity;
import io.ixrizo.community.ui.my.reward.MyPvtActivity;
import io.ixrizo.community.ui.post.create.PostCreateImageActivity;
import io.ixrizo.community.ui.post.create.PostCreateLinkActivity;
import io.ixrizo.community.ui.post.create.PostCreateTextActivity;
import io.ixrizo.community.ui.post.create.PostCreateVoteActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.ui.search.SearchActivity;
import io.ixrizo.community.ui.security.ETHWalletActivity;
import io.ixrizo.community.ui.tagdetail.TagDetailActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ShareManager;
import io.ixrizo.community.utils.SheetUtil;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHAlertDialog;

import java.util.ArrayList;

/**
 * The view must sit in an Activity context, because many handlers cast getContext() to Activity to
 * finish it, and that cast throws ClassCastException for any other context.
 */
public class BHWebView extends BridgeWebView {

    /**
     * All three constructors only delegate to BridgeWebView; handler registration happens in init,
     * not here.
     */
    public BHWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BHWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BHWebView(Context context) {
        super(context);
    }

    /**
     * Runs the library's own setup through super.init() first, then registers the handlers. Each
     * handler name is the string page scripts use to call in, so renaming one here breaks the page
     * side.
     */
    @Override
    public void init() {
        super.init();


        // Lets the page ask whether a named feature is supported. It replies "1" only when the
        // name is listed in JSCheck.SUPPORT, and "0" for a null payload, an empty name or an
        // unlisted name.
        registerHandler("checkHandler", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSCheck check = JSON.parseObject(data, JSCheck.class);
                if (check == null || TextUtils.isEmpty(check.name) || !JSCheck.SUPPORT.contains(check.name)) {
                    function.onCallBack("0");
                } else {
                    function.onCallBack("1");
                }
            }

        });

        // Shows an update prompt only when the page payload parses and an update record is cached
        // under key_update_data in the common preferences. In any other case it does nothing, and
        // it never replies to the page.
        registerHandler("showUpgrade", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSUpdate jsUpdate = JSON.parseObject(data, JSUpdate.class);

                if(jsUpdate != null){
                    String jsonUpdate = AppInstances.getCommonPreference().getString("key_update_data",null);
                    if(!TextUtils.isEmpty(jsonUpdate)){
                        // Declared final so the confirm listener can capture it. The download URL
                        // comes from this stored record, while the dialog message comes from the
                        // page's text.
                        final UpdateJson json = JSON.parseObject(jsonUpdate,UpdateJson.class);
                        if(json != null){
                            new BHAlertDialog.Builder(getContext()).setCancel("取消",null)
                                    .setConfirm("更新", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Confirming first shows a toast, then starts the APK
                                            // download. The cancel button is given a null
                                            // listener.
                                            ToastUtil.showLENGTH_SHORT("开始下载");
                                            FileDownloadManager.startAPKDownload(json.url);

                                        }
                                    }).setMessage(jsUpdate.text).show();
                        }
                    }
                }
            }

        });

        // A null payload or empty text is dropped silently, and the page gets no reply either way.
        registerHandler("toast", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSToast jsToast = JSON.parseObject(data, JSToast.class);
                if (jsToast == null || TextUtils.isEmpty(jsToast.text)) {

                } else {
                    ToastUtil.showLENGTH_SHORT(jsToast.text);
                }
            }
        });

        registerHandler("getDeviceInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Ignores the payload and replies with whatever ServerHelper.getHeadString()
                // returns.
                function.onCallBack(ServerHelper.getHeadString());
            }
        });

        registerHandler("shareInviteCode", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSInvite jsInvite = JSON.parseObject(data, JSInvite.class);
                // Shares only when an invite code is present. The whole bean, not just the code,
                // is passed to ShareManager.shareInvite.
                if (jsInvite == null || TextUtils.isEmpty(jsInvite.code)) {

                } else {
                    ShareManager shareManager = new ShareManager(getContext());
                    shareManager.shareInvite(jsInvite);
                }
            }
        });

        registerHandler("openWindow", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Declared final so the login callback below can rewrite its url and reopen it
                // after a guest signs in.
                final JSOpenWindow jsOpenWindow = JSON.parseObject(data, JSOpenWindow.class);

                if (jsOpenWindow == null || TextUtils.isEmpty(jsOpenWindow.url)) {

                } else {
                    // The session goes only to pages on the app's own web host.
                    if (jsOpenWindow.need_user_info && TextUtils.equals(Uri.parse(jsOpenWindow.url).getHost(),
                            Uri.parse(ServerHelper.getWebAddress("")).getHost())) {
                        // Both branches rewrite the URL with ServerHelper.getHeaderUrl before
                        // opening. For a guest, the rewrite and the open happen only inside
                        // loginSuccess, so nothing opens until login reports success.
                        if (AccountManager.getInstance().getAccount().isGuest() ) {
                            // 游客模式跳到登录界面
                            LoginActivity.open(getContext(), 7, new LoginSuccessCallback() {
                                @Override
                                public void loginSuccess() {
                                    jsOpenWindow.url = ServerHelper.getHeaderUrl(jsOpenWindow.url);
                                    openWindow(jsOpenWindow);
                                }
                            });
                        } else {
                            jsOpenWindow.url = ServerHelper.getHeaderUrl(jsOpenWindow.url);
                            openWindow(jsOpenWindow);

                        }
                    } else {
                        // Reached when need_user_info is false or the host differs from the app's
                        // web host. For example, need_user_info true with a different host still
                        // opens the url unchanged.
                        openWindow(jsOpenWindow);
                    }
                }
            }
        });

        // Finishes the hosting Activity, whatever the payload holds.
        registerHandler("closeWindow", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                ((Activity)getContext()).finish();
            }
        });

        registerHandler("openSearch", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSOpenSearch jsOpenSearch = JSON.parseObject(data, JSOpenSearch.class);
                // A missing payload is replaced by a default bean, so the search screen still
                // opens with that bean's word and closeCurrent can be read without a null check.
                if (jsOpenSearch == null) jsOpenSearch = new JSOpenSearch();
                SearchActivity.open(getContext(),jsOpenSearch.word);
                if(jsOpenSearch.closeCurrent){
                    ((Activity)getContext()).finish();
                }
            }
        });

        registerHandler("globalShare", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Passes the parsed payload straight to ShareManager.shareGlobal, with no null or
                // field check here.
                JSGlobalShare jsGlobalShare = JSON.parseObject(data, JSGlobalShare.class);
                ShareManager shareManager = new ShareManager(getContext());
                shareManager.shareGlobal(jsGlobalShare);
            }
        });

        registerHandler("addToClipboard", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSCopy jsCopy =  JSON.parseObject(data, JSCopy.class);
                // A null payload returns early. An empty code copies nothing and shows no toast;
                // only a non-empty code is copied and confirmed.
                if (jsCopy == null) return;
                if(!TextUtils.isEmpty(jsCopy.code)){
                    BHUtils.copyTxt(jsCopy.code);
                    ToastUtil.showLENGTH_SHORT("已复制到剪切板");
                }
            }
        });

        registerHandler("browseImages", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSBrowseImages jsBrowseImages = JSON.parseObject(data, JSBrowseImages.class);
                if (jsBrowseImages == null) return;
                // The raw ArrayList cast requires imgs to be an ArrayList instance at runtime, or
                // it throws ClassCastException. index is passed along unchanged.
                MediaBrowseActivity.open(getContext(), (ArrayList) jsBrowseImages.imgs,jsBrowseImages.index);
            }
        });

        registerHandler("openTag", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSOpenTag jsOpenTag = JSON.parseObject(data, JSOpenTag.class);
                if (jsOpenTag == null) return;
                // tid is copied into a BaseTagJson and read back out, so TagDetailActivity
                // receives exactly the tid the page sent.
                BaseTagJson tagJson = new BaseTagJson();
                tagJson.tid = jsOpenTag.tid;
                TagDetailActivity.open(getContext(),tagJson.tid);
                if(jsOpenTag.closeCurrent){
                    ((Activity)getContext()).finish();
                }
            }
        });

        registerHandler("openQuote", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSOpenQuote jsOpenQuote = JSON.parseObject(data, JSOpenQuote.class);
                if (jsOpenQuote == null) return;
                // Forwards tid and xch_pair_id, with a literal 0 as the third argument.
                CoinDetailActivity.open(getContext(),jsOpenQuote.tid, jsOpenQuote.xch_pair_id, 0);
                if(jsOpenQuote.closeCurrent){
                    ((Activity)getContext()).finish();
                }
            }
        });

        registerHandler("openPost", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSOpenPost jsOpenPost = JSON.parseObject(data, JSOpenPost.class);
                if (jsOpenPost == null) return;
                // An empty cid opens the post itself with false as the flag. A non-empty cid opens
                // it through openFromComment with that comment id.
                if(TextUtils.isEmpty(jsOpenPost.cid)){
                    PostDetailActivity.open(getContext(),jsOpenPost.pid, false);
                }else{
                    PostDetailActivity.openFromComment(getContext(),jsOpenPost.pid,jsOpenPost.cid);
                }
                if(jsOpenPost.closeCurrent){
                    ((Activity)getContext()).finish();
                }


            }
        });
        registerHandler("openCertification", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSopenCertification jSopenCertification = JSON.parseObject(data, JSopenCertification.class);
                // The certification screen opens even when the payload fails to parse; only the
                // closeCurrent check depends on the parsed bean.
                RealNameIdActivity.open(getContext());
                if(jSopenCertification != null && jSopenCertification.closeCurrent){
                    ((Activity)getContext()).finish();
                }


            }
        });
        registerHandler("openUser", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSOpenUser jsOpenUser = JSON.parseObject(data, JSOpenUser.class);
                if (jsOpenUser == null) return;
                MemberDetailActivity.open(getContext(),jsOpenUser.uid);
                if(jsOpenUser.closeCurrent){
                    ((Activity)getContext()).finish();
                }
            }
        });
        registerHandler("openShare", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSOpenShare jsOpenShare = JSON.parseObject(data, JSOpenShare.class);
                if (jsOpenShare == null) return;
                ShareManager shareManager = new ShareManager(getContext());
                shareManager.share(jsOpenShare);
            }
        });
        registerHandler("openAirDrop", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSOpenAirdrop jsOpenAirdrop = JSON.parseObject(data, JSOpenAirdrop.class);
                // Guests go through LoginActivity, and the airdrop list opens only on
                // loginSuccess. Signed-in users go straight there. The closeCurrent check runs
                // right after either branch, without waiting for login.
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    //游客模式跳到登录界面
                    LoginActivity.open(getContext(), 7, new LoginSuccessCallback() {
                        @Override
                        public void loginSuccess() {
                            AirDropListActivity.open(getContext());
                        }
                    });
                } else {
                    AirDropListActivity.open(getContext());

                }
                if(jsOpenAirdrop != null && jsOpenAirdrop.closeCurrent){
                    ((Activity)getContext()).finish();
                }
            }
        });
        registerHandler("openWallet", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSOpenWallet jsOpenWallet = JSON.parseObject(data, JSOpenWallet.class);
                // Same guest-login pattern as openAirDrop, ending in MyWalletActivity.
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    //游客模式跳到登录界面
                    LoginActivity.open(getContext(), 7, new LoginSuccessCallback() {
                        @Override
                        public void loginSuccess() {
                            MyWalletActivity.open(getContext());
                        }
                    });
                } else {
                    MyWalletActivity.open(getContext());
                }
                if(jsOpenWallet != null && jsOpenWallet.closeCurrent){
                    ((Activity)getContext()).finish();
                }
            }
        });
        registerHandler("openPVTWallet", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSOpenBase jsOpenBase = JSON.parseObject(data, JSOpenBase.class);
                // Same guest-login pattern, ending in MyPvtActivity. The generic JSOpenBase bean
                // supplies only the closeCurrent flag.
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    //游客模式跳到登录界面
                    LoginActivity.open(getContext(), 7, new LoginSuccessCallback() {
                        @Override
                        public void loginSuccess() {
                            MyPvtActivity.open(getContext());
                        }
                    });
                } else {
                    MyPvtActivity.open(getContext());
                }
                if(jsOpenBase != null && jsOpenBase.closeCurrent){
                    ((Activity)getContext()).finish();
                }
            }
        });
        registerHandler("openAllProject", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSOpenBase jsOpenBase = JSON.parseObject(data, JSOpenBase.class);
                // Differs from openAllMedia only in the literal passed to
                // AllProjectUserActivity.open: 10 here, 20 there.
                AllProjectUserActivity.open(getContext(),10);

                if(jsOpenBase != null && jsOpenBase.closeCurrent){
                    ((Activity)getContext()).finish();
                }
            }
        });
        registerHandler("openAllMedia", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSOpenBase jsOpenBase = JSON.parseObject(data, JSOpenBase.class);
                AllProjectUserActivity.open(getContext(),20);
                if(jsOpenBase != null && jsOpenBase.closeCurrent){
                    ((Activity)getContext()).finish();
                }
            }
        });
        registerHandler("openBindingWallet", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSOpenBase jsOpenBase = JSON.parseObject(data, JSOpenBase.class);
                // Opens the wallet binding screen with two null arguments and no guest check.
                ETHWalletActivity.open(getContext(),null,null);
                if(jsOpenBase != null && jsOpenBase.closeCurrent){
                    ((Activity)getContext()).finish();
                }
            }
        });
        registerHandler("openCreatePost", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSOpenCreatePost jsOpenCreatePost = JSON.parseObject(data, JSOpenCreatePost.class);
                // A missing payload becomes a default bean, so the mode chain and closeCurrent
                // still run.
                if (jsOpenCreatePost == null) jsOpenCreatePost = new JSOpenCreatePost();
                // Mode 0 opens the create sheet, 1 image, 2 link, 3 text and 5 vote. A mode of 4
                // or any other value opens nothing, yet closeCurrent can still finish the page.
                if(jsOpenCreatePost.mode == 0){
                    SheetUtil.showCreatePost(getContext());
                }else if(jsOpenCreatePost.mode == 1){
                    PostCreateImageActivity.open(getContext());
                }else if(jsOpenCreatePost.mode == 2){
                    PostCreateLinkActivity.open(getContext());
                }else if(jsOpenCreatePost.mode == 3){
                    PostCreateTextActivity.open(getContext());
                }else if(jsOpenCreatePost.mode == 5){
                    PostCreateVoteActivity.open(getContext());
                }
                if(jsOpenCreatePost.closeCurrent){
                    ((Activity)getContext()).finish();

                }
            }
        });
    }



    /**
     * Shared by the openWindow handler and its login callback. An external value equal to the
     * string "1" hands the URL to the system as an ACTION_VIEW intent; any other value, null
     * included, opens it in WebActivity. Exceptions from parsing or starting the intent, such as
     * no app able to handle it, are swallowed, so the closeCurrent step still runs.
     */
    private void openWindow(JSOpenWindow jsOpenWindow) {
        if("1".equals(jsOpenWindow.external)){
            try {
                Uri uri = Uri.parse(jsOpenWindow.url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            } catch (Exception ignored) {

            }
        }else{
            WebActivity.open(getContext(), jsOpenWindow.url);
        }
        if(jsOpenWindow.closeCurrent){
            ((Activity)getContext()).finish();
        }
    }

}
