/*
 * Static helpers that turn numbers into display strings with DecimalFormat patterns and the 万
 * (10,000) and 亿 (100,000,000) units, copy text to the clipboard, launch APK-install and
 * app-settings screens, compare dotted version strings, pick rise and fall colors, find the
 * visible fragment's class name, and trim strings. The class keeps no state of its own; the color
 * helpers read the SettingManager singleton and getFormatUSDCNY reads AppController's coin unit.
 * The two invite-code copy helpers build a string and hand it to copyTxt, so clipboard access sits
 * in one place; the other methods can be called in any order.
 */
package io.ixrizo.community.utils;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.melsania.base.BaseApplication;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.widget.post.PostCommentSpanUtil;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class BHUtils {

    /**
     * 版本对比
     */
    public static boolean isBuildVersionCompatibleWith(int api) {
        return Build.VERSION.SDK_INT >= api;
    }

    /**
     * 数量大小规则： 1w以下 正常显示
     * 1w及以上  1.2w
     */
    public static String getNumStyle(int number) {
        // Numbers under 10000 print as plain integers; larger ones are divided by 10000 and
        // rounded to one decimal by DecimalFormat's default half-even mode, e.g. 12345 gives
        // 1.2345, which becomes "1.2万", and 10000 gives "1万" because "#" drops a zero fraction.
        String num_li;
        if (number >= 10000) {
            float num = (float) number / 10000;
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.#");
            num_li = decimalFormat.format(num) + "万";
        } else {
            num_li = String.valueOf(number);
        }
        return num_li;
    }

    /**
     * 数量大小规则： 1w 1.2w
     */
    public static String getPvtStyle(long number) {
        String result;
        // The input is first scaled down by 100, so 5000 gives 50 and prints "50", while 123456789
        // gives 1234567.89, then 123.456789 after the 万 division, then "123.5万".
        float pvt = (float) number / (float) 100;
        if (pvt >= 10000) {
            float num = pvt / 10000;

            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.#");
            result = decimalFormat.format(num) + "万";
        } else {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.##");
            result = decimalFormat.format(pvt);
        }
        return result;
    }

    /**
     * 保留小数点后几位
     */
    public static String getCoin(double coin, int decimal) {
        String coinNum;
        // Builds a pattern of the form "#." plus one "#" per requested place, e.g. decimal 3 gives
        // "#.###", so 1.23456 prints "1.235" and 2.0 prints "2"; a decimal of zero or less skips
        // formatting, and String.valueOf keeps the ".0".
        if (decimal > 0) {
            String posStr = "#.";
            for (int i = 0; i < decimal; i++) {
                posStr += "#";
            }
            DecimalFormat pDecimalFormat = new DecimalFormat();
            pDecimalFormat.applyPattern(posStr);
            coinNum = pDecimalFormat.format(coin);
        } else {
            coinNum = String.valueOf(coin);
        }
        return coinNum;
    }

    //价格计算
    public static String getPrice(float price) {
        String priceStr;
        // Prices between 0 and 10 keep up to four decimals, prices of 10 or more keep two, zero
        // shows the placeholder "-.--", and negative values or NaN fail every comparison and fall
        // to String.valueOf.
        if (price > 0 && price < 10) {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.####");
            priceStr = decimalFormat.format(price);
        } else if (price >= 10) {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.##");
            priceStr = decimalFormat.format(price);
        } else if (price == 0) {
            priceStr = "-.--";
        } else {
            priceStr = String.valueOf(price);
        }
        return priceStr;
    }

    public static String getPercent(double percent) {
        String percentD;
        // Zero is special-cased so it shows "0.00" instead of the "0" that "#.##" would produce.
        if (percent != 0) {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.##");
            percentD = decimalFormat.format(percent);
        } else {
            percentD = "0.00";
        }
        return percentD;
    }

    public static String getPercentText(double percent) {
        String percentD;
        if (percent != 0) {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.##");
            // The fraction is multiplied by 100 before formatting, e.g. 0.1234 becomes "12.34%".
            percentD = decimalFormat.format(percent * 100) + "%";
        } else {
            percentD = "0.00%";
        }
        return percentD;
    }

    //金额显示
    public static String getMoney(double money) {
        String moeyD;
        // Each band takes digits by truncating casts rather than rounding, and negative amounts
        // are handled on Math.abs with a "-" prefix. For example 123456789 gives num1 = 1, num2 =
        // 23456789 / 1e7 = 2 and num3 = 3456789 / 1e6 = 3, so "1.23亿".
        if (money >= 1e8) {
            int num1 = (int) (money / 1e8);
            int num2 = (int) (money % 1e8 / 1e7);
            int num3 = (int) (money % 1e7 / 1e6);
            moeyD = "" + num1 + "." + num2 + num3 + "亿";
        } else if (money <= -1e8) {
            double newMoney = Math.abs(money);
            int num1 = (int) (newMoney / 1e8);
            int num2 = (int) (newMoney % 1e8 / 1e7);
            int num3 = (int) (newMoney % 1e7 / 1e6);
            moeyD = "-" + num1 + "." + num2 + num3 + "亿";
        } else if (money >= 1e6) {
            int num = (int) (money / 1e4);
            moeyD = "" + num + "万";
        } else if (money <= -1e6) {
            int num = (int) (Math.abs(money) / 1e4);
            moeyD = "-" + num + "万";
        } else if (money >= 1e4) {
            int num1 = (int) (money / 1e4);
            int num2 = (int) (money % 1e4 / 1e3);
            int num3 = (int) (money % 1e3 / 1e2);
            moeyD = "" + num1 + "." + num2 + num3 + "万";
        } else if (money <= -1e4) {
            double newMoney = Math.abs(money);
            int num1 = (int) (newMoney / 1e4);
            int num2 = (int) (newMoney % 1e4 / 1e3);
            int num3 = (int) (newMoney % 1e3 / 1e2);
            moeyD = "-" + num1 + "." + num2 + num3 + "万";
        } else {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.##");
            moeyD = decimalFormat.format(money);
        }
        return moeyD;
    }

    //仓位显示
    public static String getPositionMoney(double money) {
        DecimalFormat pDecimalFormat = new DecimalFormat();
        pDecimalFormat.applyPattern("#.########");
        return pDecimalFormat.format(money);
    }

    //逗号计算
    public static String getCommaMoney(double money) {
        String moeyD;
        // Only amounts above 1e8 switch to the 亿 form; anything else gets grouping commas and up
        // to two decimals, e.g. 1234567.891 gives "1,234,567.89".
        if (money > 1e8) {
            int num1 = (int) (money / 1e8);
            int num2 = (int) (money % 1e8 / 1e7);
            int num3 = (int) (money % 1e7 / 1e6);
            moeyD = "" + num1 + "." + num2 + num3 + "亿";
        } else if (money <= -1e8) {
            double newMoney = Math.abs(money);
            int num1 = (int) (newMoney / 1e8);
            int num2 = (int) (newMoney % 1e8 / 1e7);
            int num3 = (int) (newMoney % 1e7 / 1e6);
            moeyD = "-" + num1 + "." + num2 + num3 + "亿";
        } else {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#,###.##");
            moeyD = decimalFormat.format(money);
        }
        return moeyD;
    }

    //市场汇率换算
    public static String getMarketMoney(float money) {
        String result;
        // The number of decimals grows as the magnitude shrinks, using bands above 1, above 0.01
        // and above 0.0001, so small rates stay readable; e.g. 0.005 falls in the third band and
        // prints "0.005".
        if (Math.abs(money) > 1) {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.##");
            result = decimalFormat.format(money);
        } else if (Math.abs(money) > 0.01) {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.####");
            result = decimalFormat.format(money);
        } else if (Math.abs(money) > 0.0001) {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.######");
            result = decimalFormat.format(money);
        } else {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.########");
            result = decimalFormat.format(money);
        }
        return result;
    }

    //BTC ETH的显示
    public static String getBTCETH(float money) {
        String result;
        // Values above 10 keep two decimals, values above 1 keep four, and everything else,
        // including zero and negatives, keeps up to eight.
        if (money > 10) {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.##");
            result = decimalFormat.format(money);
        } else if (money > 1) {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.####");
            result = decimalFormat.format(money);
        } else {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.########");
            result = decimalFormat.format(money);
        }
        return result;
    }

    //埋数据时的refer
    public static String getReferByTag(int tag) {
        String refer;
        // Tags 104 and 105 share "OT"; any tag not listed yields an empty string, so callers get a
        // non-null value in every case.
        switch (tag) {
            case 101://微信 朋友
                refer = "WS";
                break;
            case 102://微信 朋友圈
                refer = "WT";
                break;
            case 103://qq
                refer = "QQ";
                break;
            case 104:
            case 105:
                refer = "OT";
                break;
            default:
                refer = "";
                break;
        }
        return refer;
    }

    /**
     * 复制文本
     *
     * @param txt 复制的文本内容
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyTxt(String txt) {
        // API level 11 and above use the content ClipboardManager with a ClipData; older levels
        // use the text ClipboardManager. The application context is used, so callers need not pass
        // a Context.
        if (isBuildVersionCompatibleWith(Build.VERSION_CODES.HONEYCOMB)) {
            android.content.ClipboardManager cmb = (android.content.ClipboardManager)
                    BaseApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text_label", txt);
            cmb.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager)
                    BaseApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(txt);
        }
    }

    /**
     * 复制文本
     * 文章  platform 文章来源
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyPostTxtHasInviteCode(String txt, String url) {
        // The text goes through PostCommentSpanUtil.changeText with a null second argument, and
        // the result has a fixed source line and the link appended before being copied.
        PostCommentSpanUtil postCommentSpanUtil = new PostCommentSpanUtil();
        CharSequence content = postCommentSpanUtil.changeText(txt, null);
        String text = content + "\n文章来源 支点社区" + "\n链接：" + url;
        copyTxt(text);
    }

    /**
     * 复制文本
     * 评论  platform 评论来源
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyCommentHasInviteCode(String txt, String url) {
        // This builds the same string as the post variant except for the source label in the
        // appended line.
        PostCommentSpanUtil postCommentSpanUtil = new PostCommentSpanUtil();
        CharSequence content = postCommentSpanUtil.changeText(txt, null);
        String text = content + "\n评论来源 支点社区" + "\n链接：" + url;
        copyTxt(text);
    }

    public static void openApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri dataUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//适配安卓N
            //provider authorities
            dataUri = FileProvider.getUriForFile(context, "io.ixrizo.community.fileprovider", file);
            //Granting Temporary Permissions to a URI
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            dataUri = Uri.fromFile(file);
        }
        intent.setDataAndType(dataUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean checkNeedUpdate(String net) {
        // The local version is fixed in code; both strings are split on dots and compared segment
        // by segment as integers, and a segment that is not a number makes parseInt throw
        // NumberFormatException.
        String local = "3.8.0";
        boolean needUpdate = false;
        String[] array_l = local.split("\\.");
        String[] array_n = net.split("\\.");
        if (array_l != null && array_n != null) {
            int lc = array_l.length;
            int nc = array_n.length;
            // When the remote version has fewer segments than the local one, the method returns
            // false without comparing any segment.
            if (nc <= lc) {
                if (lc == nc) {
// The first segment that differs decides the result, e.g. remote "3.10.0" against local "3.8.0"
// compares 3 = 3, then 10 > 8, and returns true. Equal versions leave needUpdate false. Both
// breaks end the same loop.
next:
                    for (int i = 0; i < lc; i++) {
                        if (Integer.parseInt(array_n[i]) > Integer.parseInt(array_l[i])) {
                            needUpdate = true;
                            break;
                        }
                        if (Integer.parseInt(array_n[i]) < Integer.parseInt(array_l[i])) {
                            needUpdate = false;
                            break next;
                        }
                    }
                }
            } else {
                // 线上版本号段数多于本地时视为需要更新
                needUpdate = true;
            }
        }

        return needUpdate;
    }

    //获取向上的Drawable 设置
    public static Drawable getUpDrawable(Context context) {
        Drawable upDrawable;
        // The "up is red" setting swaps the two tag backgrounds, and getDownDrawable mirrors this
        // choice, so rises and falls always get opposite colors.
        if (SettingManager.getInstance().getUpRed())
            upDrawable = context.getResources().getDrawable(R.drawable.bg_tag_red_color);
        else
            upDrawable = context.getResources().getDrawable(R.drawable.bg_tag_green_color);
        return upDrawable;
    }

    //获取向下的Drawable 设置
    public static Drawable getDownDrawable(Context context) {
        Drawable upDrawable;
        if (SettingManager.getInstance().getUpRed())
            upDrawable = context.getResources().getDrawable(R.drawable.bg_tag_green_color);
        else
            upDrawable = context.getResources().getDrawable(R.drawable.bg_tag_red_color);
        return upDrawable;
    }

    //获取向上的文字颜色
    public static int getUpTextColor(Context context) {
        int upColor;
        // This uses the same swap as the drawables: CR for rises when up-red is on, CT_4
        // otherwise. getDownTextColor below returns the opposite color.
        if (SettingManager.getInstance().getUpRed())
            upColor = context.getResources().getColor(R.color.CR);
        else
            upColor = context.getResources().getColor(R.color.CT_4);
        return upColor;
    }

    public static int getDownTextColor(Context context) {
        int downColor;
        if (SettingManager.getInstance().getUpRed())
            downColor = context.getResources().getColor(R.color.CT_4);
        else
            downColor = context.getResources().getColor(R.color.CR);
        return downColor;
    }

    public static String getActionByString(Context context, String type) {
        // The label is matched against the localized resource strings, so it must equal the
        // current language's text exactly; any unmatched label, including null, maps to "CNY".
        if (TextUtils.equals(context.getResources().getString(R.string.market_cny), type)) {
            return "CNY";
        } else if (TextUtils.equals(context.getResources().getString(R.string.market_usd), type)) {
            return "USD";
        } else if (TextUtils.equals(context.getResources().getString(R.string.market_btc), type)) {
            return "BTC";
        } else if (TextUtils.equals(context.getResources().getString(R.string.market_eth), type)) {
            return "ETH";
        } else {
            return "CNY";
        }
    }

    public static String getSimpleName(Context context) {
        try {
            // The cast throws when the context is not a FragmentActivity; the catch then leads to
            // the context's own class name.
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            List<Fragment> fragmentList = fragmentActivity.getSupportFragmentManager().getFragments();
            // Only when more than one top-level fragment exists does it look for the visible one;
            // it returns the first child with a true user-visible hint whose parent is not hidden,
            // or else the first visible parent without multiple children, in list order.
            if (fragmentList.size() > 1) {
                for (Fragment fragment : fragmentList) {
                    //遍历子View 获取当前可见的
                    List<Fragment> childList = fragment.getChildFragmentManager().getFragments();
                    //viewPage
                    if (childList.size() > 1) {
                        for (Fragment childFragment : childList) {
                            if (childFragment.getUserVisibleHint() && !fragment.isHidden()) {
                                return childFragment.getClass().getSimpleName();
                            }
                        }
                    } else {
                        if (!fragment.isHidden() && fragment.getUserVisibleHint()) {
                            return fragment.getClass().getSimpleName();
                        }
                    }
                }
            } else {
                return context.getClass().getSimpleName();
            }

        } catch (Exception e) {
        }
        // Reached when no fragment matched or an exception was swallowed.
        return context.getClass().getSimpleName();
    }

    //按当前计价单位格式化金额
    public static String getFormatUSDCNY(Context context, String realValue) {
        if (context == null) {
            return "";
        }

        // Any unit other than "USD" uses the default money format string, with realValue filled
        // into its placeholder.
        if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")) {
            return context.getResources().getString(R.string.money_usd, realValue);
        } else {
            return context.getResources().getString(R.string.money, realValue);
        }
    }

    //获取通知栏状态
    public static boolean isNotificationEnabled(Context context) {
        // The result is read through NotificationManagerCompat, so the same call works across API
        // levels.
        NotificationManagerCompat notification = NotificationManagerCompat.from(context);
        return notification.areNotificationsEnabled();
    }

    public static void openNotificationPermission(Context context) {
        Intent localIntent = new Intent();
        // This opens the app's system details screen, built from a "package" Uri of this app's
        // package name, where the user can change the notification setting.
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getApplicationContext().getPackageName(), null);
        localIntent.setData(uri);
        context.startActivity(localIntent);
    }

    //去掉小数点末尾多余0
    public static String subZeroAndDot(double d){
        // toPlainString avoids scientific notation, such as "1.0E-5", that would defeat the
        // trimming below.
        String s = BigDecimal.valueOf(d).toPlainString();
        // Trimming is limited to strings with a decimal point, so integer zeros survive, e.g.
        // 100.0 becomes "100.0", then "100.", then "100", and 1.50 becomes "1.5".
        if(s.indexOf(".") > 0){
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }



    //去掉字符串末尾个开头多余的回车

    public static String cropString(String string){
        if (!TextUtils.isEmpty(string)) {
            int start = 0;
            int end = string.length();
            // Only one leading and one trailing newline are removed, e.g. "\n\nabc\n" gives start
            // 1 and end 5, leaving "\nabc".
            if (string.startsWith("\n")) {
                start = string.indexOf("\n") + 1;
            }
            if (string.endsWith("\n")) {
                end = string.lastIndexOf("\n");
            }
            // A string that is a single "\n" gives start 1 and end 0, so this check fails and the
            // string comes back unchanged rather than throwing from substring.
            if (start >= 0 && end <= string.length() && end-start >= 0) {
                string = string.substring(start, end);
            }
        }
        return string;
    }



}
