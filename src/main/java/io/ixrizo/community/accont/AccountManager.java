/*
 * A lazily created singleton that reads the stored account JSON once when built and then holds it
 * as an AccountImpl. Each login-like request yields a UserAccountJson that run handles on the main
 * thread: it replaces and stores the account, then calls the callback. sendCode only reports
 * success or failure. The account field is read and replaced under the manager's lock, and the
 * AccountImpl setters call back into store().
 */
package io.ixrizo.community.accont;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import io.ixrizo.community.api.account.AccountApi;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.account.GuestAccountJson;
import io.ixrizo.community.json.account.UserAccountJson;
import io.ixrizo.community.utils.AppInstances;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Keeps the guest or signed-in account in the common preferences and runs the account requests
 * (guest register, login, register, reset password, send code, logout) through AccountApi.
 */
public class AccountManager {

    private static final String kAccountKey = "key_account";

    /**
     * Told the outcome of an account request on the main thread; onError gets the server's message.
     */
    public interface AccountCallback {
        void onSuccess(String msg);

        void onError(String msg);
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built manager.
     */
    private static volatile AccountManager sInstance;

    private AccountImpl mAccount;

    public static AccountManager getInstance() {
        if (sInstance == null) {
            synchronized (AccountManager.class) {
                if (sInstance == null) {
                    sInstance = new AccountManager();
                }
            }
        }
        return sInstance;
    }

    private AccountManager() {
        String json = AppInstances.getCommonPreference().getString(kAccountKey, null);
        // No stored JSON or an empty string leads to an empty account.
        UserAccountJson user = TextUtils.isEmpty(json) ? null : JSON.parseObject(json, UserAccountJson.class);
        mAccount = new AccountImpl(user);
    }

    /**
     * synchronized so callers see the object that saveToPreference most recently put in place.
     */
    public synchronized AccountImpl getAccount() {
        return mAccount;
    }

    public String getId() {
        return getAccount().getUserId();
    }

    public String getToken() {
        return getAccount().json().token;
    }

    /**
     * Makes the given user the current account and stores it.
     */
    public synchronized void saveToPreference(UserAccountJson user) {
        // The new AccountImpl starts with mVType 0, so any value set on the old one is dropped.
        mAccount = new AccountImpl(user);
        store();
    }

    synchronized void store() {
        // The whole account is serialized on each call; apply writes it to disk in the background.
        AppInstances.getCommonPreference().edit().putString(kAccountKey, JSON.toJSONString(mAccount.json())).apply();
    }

    public void guestRegister(AccountCallback callback) {
        // The guest reply wraps the user, and map unwraps it so run stores it like any other
        // account.
        run(new AccountApi().guestRegister().map(new Func1<GuestAccountJson, UserAccountJson>() {
            @Override
            public UserAccountJson call(GuestAccountJson guest) {
                return guest.user;
            }
        }), callback);
    }

    public void login(String name, String pwd, String region, AccountCallback callback) {
        run(new AccountApi().login(name, pwd, region), callback);
    }

    public void register(String name, String pwd, String code, String inviteCode, String region, AccountCallback callback) {
        run(new AccountApi().register(name, pwd, code, inviteCode, region), callback);
    }

    public void resetPwd(String name, String pwd, String code, String region, AccountCallback callback) {
        run(new AccountApi().resetPwd(name, pwd, code, region), callback);
    }

    /**
     * The server answers a logout with the guest account that takes over.
     */
    public void logout(AccountCallback callback) {
        run(new AccountApi().logout(), callback);
    }

    public void sendCode(String name, String region, final AccountCallback callback) {
        // Nothing is stored, and success always carries an empty message.
        new AccountApi().sendCode(name, region)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // getMessage can be null, so the callback may receive null.
                        callback.onError(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson emptyJson) {
                        callback.onSuccess("");
                    }
                });
    }

    /**
     * Stores the account a request answers with, then tells the callback.
     */
    private void run(Observable<UserAccountJson> request, final AccountCallback callback) {
        // observeOn puts both the storing and the callback on the main thread; the thread the
        // request itself runs on is whatever AccountApi's observable uses.
        request.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserAccountJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e.getMessage());
                    }

                    @Override
                    public void onNext(UserAccountJson user) {
                        // A reply with no uid counts as a failure, and the current account stays
                        // as it was.
                        if (user == null || TextUtils.isEmpty(user.uid)) {
                            callback.onError("account missing in reply");
                            return;
                        }
                        saveToPreference(user);
                        callback.onSuccess("");
                    }
                });
    }
}
