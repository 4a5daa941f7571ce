/*
 * Handles clicks and dismissals of push notifications from the Umeng push SDK. handleMessage
 * routes each message: dismissals go to a hook, and auto-update messages show an update dialog
 * through reflection. Clicks choose an action first from after_open; failing that, they use
 * whichever of url, activity or custom is non-blank, and otherwise launch the app. The open
 * methods build intents with FLAG_ACTIVITY_NEW_TASK, because the context need not be an activity.
 * They copy the message's extra map into the intent through putExtras, then start it. openActivity
 * also checks a stored flag and the signed-in user id to choose the target screen.
 */
package com.syvitia.android.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syvitia.android.App;
import com.syvitia.android.AppContext;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.UTrack;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.UmLog;
import com.umeng.message.common.UmengMessageDeviceConfig;
import com.umeng.message.entity.UMessage;
import com.umeng.message.proguard.c;
import com.umeng.message.proguard.l;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UMengClickHander implements UHandler {
	/**
	 * The tag takes the SDK's default click handler class name, so these log lines appear under
	 * that name.
	 */
	private static final String TAG = UmengNotificationClickHandler.class.getName();
    private SharePreferenceUtil spUtils;
    public  UMengClickHander(){
        // The preference store is opened through the application instance. openActivity reads its
        // appLunch flag.
        spUtils=new SharePreferenceUtil(App.getInstance(),"caihong");
    }
	/**
	 * A recognised after_open value runs its action and returns at once; otherwise the fields are
	 * tried in order url, activity, custom. For example, with after_open empty, url blank and
	 * activity "album", openActivity runs. Any exception from a branch is printed and swallowed,
	 * so a malformed message does nothing instead of crashing.
	 */
	public void handleMessage(Context context, UMessage uMessage) {
		
		try {
			if (!uMessage.clickOrDismiss) {
                dismissNotification(context, uMessage);
			} else if (TextUtils.equals("autoupdate", uMessage.display_type)&&
					PushAgent.getInstance(context).isIncludesUmengUpdateSDK()) {  //是否是自动更新消息
               autoUpdate(context, uMessage);
			} else {  
				//不为消息默认值，使用自定义的点击事件
				if(!TextUtils.isEmpty(uMessage.after_open)) {
					if("notificationpullapp".equals(uMessage.display_type)) {
						if (TextUtils.equals("go_appurl", uMessage.after_open)) {
							openAppUrl(context, uMessage);
							return;
						}
					}else {
						if (TextUtils.equals("go_url", uMessage.after_open)) {
							openUrl(context, uMessage);
                     
							return;
						} else if (TextUtils.equals("go_activity", uMessage.after_open)) {
							openActivity(context, uMessage);
							return;
						} else if (TextUtils.equals("go_custom", uMessage.after_open)) {
							dealWithCustomAction(context, uMessage);
							return;
						} else if (TextUtils.equals("go_app", uMessage.after_open)) {
							launchApp(context, uMessage);
							return;
						}
					}
					
				}

				// The fallback chain skips pull-app messages, so such a message acts only when
				// after_open is go_appurl.
				if(!"notificationpullapp".equals(uMessage.display_type)) {
					if (uMessage.url != null && !TextUtils.isEmpty(uMessage.url.trim())) {
						openUrl(context, uMessage);
					} else if (uMessage.activity != null && !TextUtils.isEmpty(uMessage.activity.trim())) {
						openActivity(context, uMessage);
					} else if (uMessage.custom != null && !TextUtils.isEmpty(uMessage.custom.trim())) {
						dealWithCustomAction(context, uMessage);
					} else { 
						launchApp(context, uMessage);
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void dismissNotification(Context context, UMessage msg) {
	
	}
	
	/**
	 * The update classes are looked up by name at runtime. If they are absent, the exception is
	 * printed and no dialog appears. The dialog is requested only when updateInfo is non-null.
	 */
	public void autoUpdate(Context context, UMessage msg) {
		try {
			Object updateInfo = l.a(context).g();
			Class<?> cls = Class.forName("com.umeng.update.UmengUpdateAgent");
			Class<?> clsInfo = Class.forName("com.umeng.update.UpdateResponse");
			Method method = cls.getMethod("showUpdateDialog",
					new Class[] { Context.class, clsInfo });
			if (updateInfo != null) {
				method.invoke(cls, new Object[] { context,
						clsInfo.cast(updateInfo) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * custom must hold JSON: p is used as the target package, pu as the url, ju as a fallback web
	 * url, and en equal to 1 triggers the url rewrite. A null or empty custom returns at once, and
	 * a JSON parse error is printed.
	 */
	private void openAppUrl(Context context, UMessage msg) {
		String pkg = null;
		String url = null;
		String juHuaUrl = null;
		int enCrypt = 0;
		try {
			String ext = msg.custom;
			if (ext != null && !ext.equals("")) {
				JSONObject objectExt = new JSONObject(ext);
				pkg = objectExt.optString("p");
				url = objectExt.optString("pu");
				juHuaUrl = objectExt.optString("ju");
				enCrypt = objectExt.optInt("en");
			} else {
				return;
			}
			
			final Intent it = new Intent();
			
			String[] schemaSplit = url.split("://");
			if(schemaSplit != null && schemaSplit.length < 2) {
				return;
			}
			String[] content = schemaSplit[1].split("/");
			if(content != null && content.length < 1) {
				return;
			}
			String path = content[0];
			if(enCrypt == 1) { //加密
				String[] urlSplit = url.split(path + "/");
				String encrptContent = "";
				try {
					StringBuilder sb = new StringBuilder();
					if(urlSplit != null && urlSplit.length >= 2) {
						sb.append(urlSplit[1]);
					}
					sb.append("&umessage=").append(msg.getRaw().toString());
					sb.append("&thirdkey=").append(PushAgent.getInstance(context).getMessageAppkey());
					UmLog.d(TAG, "url:" + sb.toString());
					encrptContent = c.a(sb.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				url = urlSplit[0] + path + "/" + encrptContent;
			}
			
			it.setData(Uri.parse(url));
			it.setPackage(pkg);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// When getDataData(pkg) is true and an activity matching url and pkg exists, the built
			// intent starts. Otherwise the ju url, if non-blank, is opened with a view intent.
			// Each outcome reports its own code to trackMsgPulled, and exceptions in the installed
			// branch are dropped silently.
			if (UmengMessageDeviceConfig.getDataData(pkg)) {
				try {
					boolean isExit = UmengMessageDeviceConfig.isIntentExist(context, url, pkg);
					if (isExit) {
						//已安装，则启动跳转页面
						UTrack.getInstance(context).trackMsgPulled(msg, 62);
						context.startActivity(it);
					} else {
						//未安装，跳转至巨划算
						UTrack.getInstance(context).trackMsgPulled(msg, 61);
						if(juHuaUrl != null && !TextUtils.isEmpty(juHuaUrl.trim())) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(juHuaUrl));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}
				} catch (Exception e) {}
			} else {
				//跳转至巨划算
				UTrack.getInstance(context).trackMsgPulled(msg, 60);
				if(juHuaUrl != null && !TextUtils.isEmpty(juHuaUrl.trim())) {
					Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(juHuaUrl));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}  
	}
	
	/**
	 * Blank or null urls are ignored. The extras are copied into the view intent before it starts.
	 */
	public void openUrl(Context context, UMessage msg) {
		if (msg.url != null && !TextUtils.isEmpty(msg.url.trim())) {
			UmLog.d(TAG, "handleMessage(): open url: " + msg.url);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.url));
			putExtras(intent, msg);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	/**
	 * The trimmed activity name and the extra "info" are passed as extras. An intent starts only
	 * when appLunch is false or the user id is non-zero. A user id of 0 targets SplashActivity;
	 * otherwise "album" targets AlbumWallActivity, and "system_message", "message" and "issue"
	 * target UMengPushDetailActivity. Example: with appLunch true and user id 0, nothing starts.
	 */
	public void openActivity(Context context, UMessage msg) {
		Intent intent = new Intent();
		putExtras(intent, msg);
		
		if (msg.activity != null && !TextUtils.isEmpty(msg.activity.trim())) {
			Map<String, String> extra = msg.extra;
			String className="";
			intent.putExtra("activity", msg.activity.trim());
            intent.putExtra("info",extra.get("info"));
            if (!spUtils.getBooleanValue("appLunch",false)||AppContext.getInstance()
                    .mAccountManager.getUUid()!=0){
                if (AppContext.getInstance()
                        .mAccountManager.getUUid() == 0) {
                    className = "com.syvitia.android.main.ui.SplashActivity";
                } else {
                    switch (msg.activity.trim()) {
                        case "album":
                            className = "com.syvitia.android.photowall.AlbumWallActivity";
                            break;
                        case "system_message":
                        case "message":
                        case "issue":
                            className = "com.syvitia.android.parenting.UMengPushDetailActivity";
                            break;
                        default:
                            break;
                    }
                }

                intent.setClassName(context, className);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

		}
	}
	
	/**
	 * The app's own launcher intent is reused. If the package has no launcher activity, only an
	 * error is logged.
	 */
	public void launchApp(Context context, UMessage msg) {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent == null) {
			UmLog.e(TAG, "handleMessage(): cannot find app: " + context.getPackageName());
		} else {
			launchIntent.setPackage(null);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			putExtras(launchIntent, msg);
			context.startActivity(launchIntent);
			UmLog.d(TAG, "handleMessage(): lunach app: " + context.getPackageName());
		}
	}
	
	public void dealWithCustomAction(Context context, UMessage msg) {
		

	}

	
	/**
	 * Returns the same intent it was given. It is left unchanged when the intent, the message or
	 * its extra map is null. Entries with a null key are skipped, but null values are still put.
	 */
	private Intent putExtras(Intent launchIntent, UMessage msg) {
		if (launchIntent != null && msg != null) {
			if (msg.extra != null) {
				Set<Entry<String, String>> entrys = msg.extra.entrySet();
				String key = null;
				String value = null;
				Iterator<Entry<String, String>> ite = entrys.iterator();
				Entry<String, String> entry = null;
				while (ite.hasNext()) {
					entry = ite.next();
					key = entry.getKey();
					value = entry.getValue();
					if (key != null) {
						launchIntent.putExtra(key, value);
					}
				}
			}
		}
		return launchIntent;
	}
	

}
