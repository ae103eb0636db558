package io.ixrizo.community.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * ================================================================
 * <p/>
 * 微信分享返回的Entry(不要修改类名)
 * <p/>
 * ================================================================
 */
public class WXEntryActivity extends WXCallbackActivity {

}
