/*
 * An empty subclass that inherits all of its WeChat callback handling from Umeng's
 * WXCallbackActivity.
 */
package com.syvitia.android.home.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {


}
