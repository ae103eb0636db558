/*
 * Hands out shared app-wide objects: a "common" SharedPreferences file, a per-user preferences
 * file named "spref" plus the current account's user id, and a Fresco DefaultExecutorSupplier
 * sized to the processor count. The common file and the executor are created on first use and then
 * cached in statics. The user file is looked up again on every call, so it follows whichever
 * account is current.
 */
package io.ixrizo.community.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.melsania.base.BaseApplication;

import com.facebook.imagepipeline.core.DefaultExecutorSupplier;

import io.ixrizo.community.accont.AccountImpl;
import io.ixrizo.community.accont.AccountManager;

public class AppInstances {
    private static final String kCommonPreference = "common";

    private static SharedPreferences commonPreference;
    private static DefaultExecutorSupplier poolExecutor;

    public static SharedPreferences getCommonPreference() {
        if (null == commonPreference) {
            commonPreference = BaseApplication.getAppContext().getSharedPreferences(kCommonPreference, Context.MODE_PRIVATE);
        }
        return commonPreference;
    }

    public static SharedPreferences getUserPreference(){
        AccountImpl account = AccountManager.getInstance().getAccount();
        SharedPreferences pref = BaseApplication.getAppContext().getSharedPreferences("spref" + account.getUserId(), Context.MODE_PRIVATE);
        return pref;
    }

    public static DefaultExecutorSupplier getPoolExecutor(){
        if(null == poolExecutor){
            poolExecutor = new DefaultExecutorSupplier(Runtime.getRuntime().availableProcessors());
        }
        return poolExecutor;
    }
}
