/*
 * Toast helpers that ignore empty messages and any call made off the main thread. Most show a
 * Toast on the application context directly. The short variant instead posts a ToastEvent and
 * replaces messages that look like network errors.
 */
package io.ixrizo.community.utils;

import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import cn.melsania.base.BaseApplication;

import org.greenrobot.eventbus.EventBus;

public class ToastUtil {


    /**
     * show  toast if Network error be replaced
     */
    public static void showLENGTH_SHORT(String message){

        if (TextUtils.isEmpty(message))
            return;

        if (!checkCanShowToast())
            return;

        String show = message;

        // The substring match is case-sensitive apart from the two spellings of exception. For
        // example, "Connection timed out" is replaced because it contains "time", and so is any
        // message that mentions time.
        if (show.contains("Exception") || message.contains("exception") || message.contains("host") || message.contains("connect") || message.contains("time")) {
            show = "网络不给力哦~";
        }
        // Nothing appears unless some subscriber handles ToastEvent.
        EventBus.getDefault().post(new ToastEvent(show));
    }


    /**
     * show toast
     */
    public static void show(String message) {

        if (TextUtils.isEmpty(message))
            return;

        if (!checkCanShowToast())
            return;

        Toast.makeText(BaseApplication.getAppContext(),message,Toast.LENGTH_SHORT).show();
    }

    /**
     * show long toast
     */
    public static void showLENGTH_LONG(String message){

        if (TextUtils.isEmpty(message))
            return;

        if (!checkCanShowToast())
            return;

        Toast.makeText(BaseApplication.getAppContext(),message,Toast.LENGTH_LONG).show();
    }

    public static void showLENGTH_SHORT_CENTER(String message) {

        if (TextUtils.isEmpty(message))
            return;

        if (!checkCanShowToast())
            return;

        Toast toast = Toast.makeText(BaseApplication.getAppContext(), message, Toast.LENGTH_SHORT);
        // Gravity CENTER with zero offsets puts the toast in the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * True only on the main looper thread. Calls from background threads are silently dropped
     * rather than posted to the main thread.
     */
    private static boolean checkCanShowToast(){

        // 子线程不能使用Toast
        if (Thread.currentThread() == Looper.getMainLooper().getThread()){
            // current Thread is mainThread  可以Toast
            return true;
        }
        // current Thread is not MainThread
        return false;
    }

}
