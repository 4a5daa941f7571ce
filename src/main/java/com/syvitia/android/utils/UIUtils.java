/*
 * Static helpers in several groups: launching screens; reading package and device information,
 * including a device id that stays the same across calls; hashing and HMAC signing; phone number
 * checks; dp conversion and storage space; image view sizing; and text for relative time and
 * durations. getTimeAgo and TimeUtils work together: TimeUtils.getStandardDate feeds it seconds,
 * and it falls back to TimeUtils.TimeStempTODate for older times. Failures in package lookup and
 * HMAC give fallback values, while digest failures throw.
 */
package com.syvitia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.Config;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 设备信息、签名摘要、尺寸换算等界面通用方法。
 */
public class UIUtils {

	private static final String KEY_PHONE_UID = "phone_uid";

	/* 11 位手机号：1 开头，第二位 3-9 */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 启动页面。不是从 Activity 启动时加上 NEW_TASK。
	 */
	public static void startActivityWrapper(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			// The platform rejects startActivity from a non-Activity context without NEW_TASK.
			// Note that the caller's Intent is modified.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * versionCode 的文本，作为请求头 api-version 发送。取不到时为 "0"。
	 */
	public static String getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return String.valueOf(info != null ? info.versionCode : 0);
	}

	/**
	 * versionName，取不到时为 ""。
	 */
	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null && info.versionName != null ? info.versionName : "";
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	/**
	 * 设备标识：ANDROID_ID；没有时生成一个 UUID 并存入 caihong 配置，以后都用它。
	 */
	public static String getPhoneUid(Context context) {
		// ANDROID_ID can be null or empty, which leads to the stored fallback.
		String uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(uid)) {
			SharePreferenceUtil sp = new SharePreferenceUtil(context, Config.SharedPreferenceFileName.CAIHONG);
			uid = sp.getStringValue(KEY_PHONE_UID, "");
			if (TextUtils.isEmpty(uid)) {
				// A hyphen-free UUID is 32 hex characters. Storing it makes later calls return the
				// same value.
				uid = UUID.randomUUID().toString().replace("-", "");
				sp.writeStringValue(KEY_PHONE_UID, uid);
			}
		}
		return uid;
	}

	/**
	 * HmacSHA1(key, data) 的 Base64（无换行）。key 为空时按 HMAC 的定义用空密钥计算：
	 * 空密钥补零后与一个 0 字节的密钥相同。
	 */
	public static String hmac_sha1(String data, String key) {
		try {
			byte[] keyBytes = TextUtils.isEmpty(key) ? new byte[1] : key.getBytes("UTF-8");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(keyBytes, "HmacSHA1"));
			byte[] result = mac.doFinal(data.getBytes("UTF-8"));
			// NO_WRAP keeps the result on one line with no trailing newline.
			return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including null data, gives an empty string rather than an exception.
			return "";
		}
	}

	/**
	 * SHA-1 摘要的小写十六进制文本，登录、注册、重置密码时代替明文密码发送。
	 */
	public static String sha1Hash(String text) {
		return digestHex("SHA-1", text);
	}

	/**
	 * 磁盘缓存的文件名：MD5 的小写十六进制文本。
	 */
	public static String hashKeyForDisk(String key) {
		return digestHex("MD5", key);
	}

	private static String digestHex(String algorithm, String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking turns the signed byte into 0–255. Single digits are padded so every byte
				// takes two characters; for example, 0x0A becomes "0a".
				String hex = Integer.toHexString(0xFF & b);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The Java platform must provide MD5, SHA-1 and UTF-8, so these branches are treated
			// as unreachable.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean validateMobilePhonenumber(String number) {
		// Null gives false instead of throwing.
		return number != null && MOBILE_PATTERN.matcher(number).matches();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel for positive values: 3 dp at
		// density 1.5 gives 4.5 + 0.5, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 外部存储上剩余可用的字节数；没有挂载外部存储时看内部存储。
	 */
	public static long getAvailableSpaceInBytes() {
		String path = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory().getPath()
				: Environment.getDataDirectory().getPath();
		StatFs stat = new StatFs(path);
		return stat.getAvailableBytes();
	}

	/**
	 * 按原图宽高比设置 ImageView 的尺寸：宽为 showWidth，高为 showWidth * height / width。
	 * 宽不大于 0 时不改动。
	 */
	public static void setImageViewSize(ImageView imageView, int height, int width, int showWidth) {
		if (width <= 0) {
			return;
		}
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// Widening to long keeps the product from overflowing. Example: showWidth 300 with a
		// 600-high, 400-wide image gives 300 * 600 / 400 = 450.
		int showHeight = (int) ((long) showWidth * height / width);
		// A view that has no layout params yet gets a new plain ViewGroup.LayoutParams.
		if (params == null) {
			params = new ViewGroup.LayoutParams(showWidth, showHeight);
		} else {
			params.width = showWidth;
			params.height = showHeight;
		}
		imageView.setLayoutParams(params);
	}

	/**
	 * 距今多久，time 为秒级时间戳：刚刚、X分钟前、X小时前、X天前，超过 30 天显示日期。
	 */
	public static String getTimeAgo(long time, Context context) {
		// A timestamp in the future makes diff negative and yields "刚刚".
		long diff = System.currentTimeMillis() / 1000 - time;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 60 * 60) {
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 60 * 60) {
			// Whole hours are truncated: 7300 seconds gives 7300 / 3600 = 2 followed by the hour
			// unit.
			return diff / (60 * 60) + Config.TimeUnit.HOUR + "前";
		} else if (diff < 30 * 24 * 60 * 60) {
			return diff / (24 * 60 * 60) + Config.TimeUnit.DAY + "前";
		}
		return TimeUtils.TimeStempTODate(time, "yyyy-MM-dd");
	}

	/**
	 * 把秒数显示成时长，如 3725 显示为 "1小时2分5秒"，前面为 0 的单位省略。
	 */
	public static void setTime(TextView textView, long seconds, Context context) {
		long hour = seconds / 3600;
		long minute = seconds % 3600 / 60;
		long second = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (hour > 0) {
			sb.append(hour).append(Config.TimeUnit.HOUR);
		}
		// Minutes appear whenever hours do, even when zero, so 3605 gives 1, 0 and 5 with their
		// units. Seconds always appear, so 0 gives "0" and the second unit.
		if (hour > 0 || minute > 0) {
			sb.append(minute).append(Config.TimeUnit.MINUTES);
		}
		sb.append(second).append(Config.TimeUnit.SECOND);
		textView.setText(sb.toString());
	}
}
