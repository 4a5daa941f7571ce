/*
 * Shows a web page, passed in the launching intent under "info", inside an HTML5WebView with
 * share, back and loading views around it. onCreate reads the url and the "activity" extra, which
 * for message and system-message hides sharing and sets the title. It then builds the web view,
 * whose close callback hides the loading layer. Both the back button and the back key go through
 * finished(), which reads the appLunch preference and opens the splash screen before finishing
 * when that value is false.
 */
package com.syvitia.android.parenting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.common.BaseActivity;
import com.syvitia.android.home.R;
import com.syvitia.android.kindgarten.util.CommonShareUtils;
import com.syvitia.android.main.ui.SplashActivity;
import com.syvitia.android.ui.widget.HTML5WebView;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.umeng.socialize.media.UMImage;

public class UMengPushDetailActivity extends BaseActivity {

	private LinearLayout mLoadingLayout;// 加载中
	private FrameLayout mLoadParentLayout;
	private LinearLayout mFailLayout;// 网络加载失败
	private HTML5WebView mWebView;
	private ImageView mShareBtn;
	private TextView mTitle;
	private String mActivity;

	private String mUrl;
	private FrameLayout mContentView;

	private SharePreferenceUtil spUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getIntent().getStringExtra("info");// Message_Info活动页详情
		mActivity = getIntent().getStringExtra("activity");
		// Any other value of the activity extra leaves the share button visible and the title as
		// laid out.
		if (mActivity.equals("message")) {
			mShareBtn.setVisibility(View.GONE);
			mTitle.setText("公告详情");
		} else if (mActivity.equals("system_message")) {
			mShareBtn.setVisibility(View.GONE);
			mTitle.setText("系统公告");
		}
		initHTML5WebView();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_umeng_push_detail;
	}

	@Override
	protected void findViewById() {
		mShareBtn = (ImageView) findViewById(R.id.iv_share);
		mBackBtn = (ImageView) findViewById(R.id.id_back_btn);
		mContentView = (FrameLayout) findViewById(R.id.content_view);
		mLoadParentLayout = (FrameLayout) findViewById(R.id.id_loading_layout);
		mLoadingLayout = (LinearLayout) findViewById(R.id.id_loading);
		mFailLayout = (LinearLayout) findViewById(R.id.id_fail);
		mTitle = (TextView) findViewById(R.id.mTitle);
		mBackBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finished();
			}
		});
		mShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShareMethod();
			}
		});
	}

	/**
	 * 友盟分享
	 */
	private void mShareMethod() {
		UMImage mThumb = new UMImage(this, R.drawable.ic_launcher);
		// 分享的简介
		String mIntroduction = "来自于彩虹家园的分享～";
		// Shares the same url the page loaded, with the launcher icon as its thumbnail.
		CommonShareUtils.share(this, mUrl, mThumb, "彩虹家园", mIntroduction);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finished();
		}
		// After finished() runs, the key event is still passed on to the base class.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回：应用未启动时先打开启动页
	 */
	private void finished() {
		spUtils = new SharePreferenceUtil(getApplicationContext(), "caihong");
		// appLunch defaults to true when missing, so only a stored false leads to the splash
		// screen.
		boolean appLunch = spUtils.getBooleanValue("appLunch", true);
		if (appLunch) {
			finish();
		} else {
			Intent intent = new Intent(UMengPushDetailActivity.this,
					SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 加载网页
	 */
	private void initHTML5WebView() {
		mWebView = new HTML5WebView(this);
		mWebView.loadUrl(mUrl);
		mWebView.setCloseListener(new HTML5WebView.CloseProgressDialogListener() {
			@Override
			public void closeDiog() {
				// Hides the loading parent layout once the web view calls back.
				mLoadParentLayout.setVisibility(View.GONE);
			}
		});
		// The web view's own layout wrapper, not the web view itself, is added to the content
		// frame.
		mContentView.addView(mWebView.getLayout());
	}
}
