/*
 * Shows a web page in a WebView under a title bar with a back button. The intent's input type and
 * optional blog choose the title, and its URL loads with JavaScript and DOM storage on while a
 * progress bar tracks loading. initTitle sees the blog only if initData has run before it. Links
 * open inside the view, and the back key walks the page history before the screen closes.
 */
package com.syvitia.android.web;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.publicchannel.Blog;

/**
 * 网页：商城、关于我们的网站("input_type" 为 "web")，或公共频道帖子的页面("publicchannel")
 */
public class WeiDianWebActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mImageBtnBack;
	private TextView mTitleView;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private String mInputType;
	private Blog mBlog;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_weidian_web;
	}

	@Override
	protected void findViewById() {
		mImageBtnBack = (ImageView) findViewById(R.id.back);
		mImageBtnBack.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.title_name);
		mTitleView.setVisibility(View.VISIBLE);
		mWebView = (WebView) findViewById(R.id.wv_weidian);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_weidian_loading);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mInputType = getIntent().getStringExtra("input_type");
		if ("publicchannel".equals(mInputType)) {
			// Only a public-channel page reads the blog. For other types mBlog stays null, so
			// onReceivedTitle uses the page's title and initTitle shows the loading title.
			mBlog = (Blog) getIntent().getSerializableExtra("publicchannel_blog");
		}
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 链接在本页面里打开
				return false;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// 帖子页面用帖子的标题，其他网页用网页的标题
				if (mBlog == null && !TextUtils.isEmpty(title)) {
					mTitleView.setText(title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				mProgressBar.setProgress(newProgress);
				// The bar hides once progress reaches 100 and shows again when a later navigation
				// reports less.
				mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		String url = getIntent().getStringExtra("web_url");
		// Without a web_url extra nothing loads, and the title keeps the text initTitle gave it.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	protected void initTitle() {
		// A blog's title falls back to its owner's name, then to a fixed string; the page's own
		// title never replaces these.
		if (mBlog != null) {
			if (!TextUtils.isEmpty(mBlog.title)) {
				mTitleView.setText(mBlog.title);
			} else if (mBlog.owner != null && !TextUtils.isEmpty(mBlog.owner.name)) {
				mTitleView.setText(mBlog.owner.name);
			} else {
				mTitleView.setText(R.string.publicchannel_blog_title);
			}
		} else {
			mTitleView.setText(R.string.web_loading_title);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页里后退
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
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
