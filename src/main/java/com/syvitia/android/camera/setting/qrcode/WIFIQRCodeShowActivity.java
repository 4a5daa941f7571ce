/*
 * Shows the configuration string from the launching intent as a QR code for a camera to scan, with
 * the Wi-Fi name and password as text below it. findViewById must bind the views before initTitle
 * and initData use them. initData sizes the code to the screen and hands the string to
 * createQRCode. No broadcast receiver is registered, and the back button only finishes the page.
 */
package com.syvitia.android.camera.setting.qrcode;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示WIFIListSelectActivity生成的配置字符串的二维码，让相机扫描
 */
public class WIFIQRCodeShowActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "WIFIQRCodeShowActivity";
	private ImageView mImageBtnBack;
	private TextView mTitleView, mTitleClass;
	private ImageView iv_qrcode;
	private TextView tv_ssid, tv_pwd;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_wifiqrcode_show;
	}

	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.wifi_qrcode_title_show);
	}

	@Override
	protected void findViewById() {
		mImageBtnBack = (ImageView) findViewById(R.id.back);
		mImageBtnBack.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.title_name);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleClass = (TextView) findViewById(R.id.title_class);
		mTitleClass.setVisibility(View.GONE);
		iv_qrcode = (ImageView) findViewById(R.id.iv_wifi_qrcode);
		tv_ssid = (TextView) findViewById(R.id.tv_wifi_qrcode_ssid);
		tv_pwd = (TextView) findViewById(R.id.tv_wifi_qrcode_pwd);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// WIFIListSelectActivity的extra：配置字符串、wifi名称和密码
		String msg = getIntent().getStringExtra("ssid_pwd_myuserid");
		tv_ssid.setText(getString(R.string.wifi_qrcode_ssid, getIntent().getStringExtra("WifiSSID")));
		tv_pwd.setText(getString(R.string.wifi_qrcode_pwd, getIntent().getStringExtra("WifiPWD")));
		// On a 1080 by 1920 screen the short side is 1080, so the code is requested at 1080 * 4 /
		// 5 = 864 pixels square; integer division floors odd results.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 二维码边长取屏幕短边的80%
		int size = Math.min(dm.widthPixels, dm.heightPixels) * 4 / 5;
		// A missing or empty configuration extra makes createQRCode return null, and the image
		// view keeps whatever the layout gives it.
		Bitmap bitmap = createQRCode(msg, size);
		if (bitmap != null) {
			iv_qrcode.setImageBitmap(bitmap);
		}
	}

	/**
	 * 把字符串编成黑白的二维码图片，失败返回null
	 */
	private Bitmap createQRCode(String content, int size) {
		// Null or empty content and a non-positive size return null before any encoding, so a
		// caller only needs one null check.
		if (content == null || content.length() <= 0 || size <= 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			// The UTF-8 hint encodes non-ASCII names and passwords as UTF-8 bytes, and a margin of
			// 1 leaves a one-module quiet zone instead of the default four.
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			// The bitmap takes the matrix's own width and height, because the matrix can come out
			// larger than requested when the data needs more modules.
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixel (x, y) is stored at y * width + x, the row-major layout that setPixels
					// reads with a stride of width.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			// The writer throws this when the content cannot be encoded, for example when it is
			// too long for a QR code.
			Log.e(TAG, "create qrcode fail: " + e.getMessage());
			return null;
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
