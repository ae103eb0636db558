/*
 * Wraps the stored UserAccountJson for the current account. Its getters read fields, and its
 * setters change a field and then have AccountManager store the whole account. A null user becomes
 * an empty UserAccountJson, so the getters never dereference null.
 */
package io.ixrizo.community.accont;

import android.text.TextUtils;

import io.ixrizo.community.json.account.UserAccountJson;

/**
 * The current account (guest or signed in) as the screens read it, over the stored
 * UserAccountJson. A guest has login type 0; a signed-in user has a login type above 0.
 */
public class AccountImpl {

    private final UserAccountJson mUser;
    /**
     * Kept only in memory and not stored; it is lost when AccountManager replaces this object.
     */
    private int mVType;

    AccountImpl(UserAccountJson user) {
        mUser = user == null ? new UserAccountJson() : user;
    }

    UserAccountJson json() {
        return mUser;
    }

    /**
     * Stores the account after its fields were changed.
     */
    public void saveToPreference() {
        AccountManager.getInstance().store();
    }

    public boolean isGuest() {
        // A positive login type with an empty token still counts as a guest.
        return mUser.ltype <= 0 || TextUtils.isEmpty(mUser.token);
    }

    public String getUserId() {
        return mUser.uid;
    }

    public String getNick() {
        return mUser.nick;
    }

    public String getAvatar() {
        return mUser.avatar;
    }

    public String getInvite() {
        return mUser.invite_code;
    }

    public void setInviteCode(String inviteCode) {
        mUser.invite_code = inviteCode;
        AccountManager.getInstance().store();
    }

    public boolean getHasPwd() {
        return mUser.has_withdraw_passwd;
    }

    public void setHasWithdrawPwd(boolean hasWithdrawPwd) {
        mUser.has_withdraw_passwd = hasWithdrawPwd;
        AccountManager.getInstance().store();
    }

    public boolean getRec() {
        return mUser.partner_rec;
    }

    public void setRec(boolean rec) {
        mUser.partner_rec = rec;
        AccountManager.getInstance().store();
    }

    public String getRead_mining_uid() {
        return mUser.read_mining_uid;
    }

    public void setRead_mining_uid(String readMiningUid) {
        mUser.read_mining_uid = readMiningUid;
        AccountManager.getInstance().store();
    }

    public int getVtype() {
        return mVType;
    }

    public void setVType(int vType) {
        mVType = vType;
    }
}
