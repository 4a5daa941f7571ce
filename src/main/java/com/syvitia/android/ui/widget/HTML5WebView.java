/*
 * Configures itself once in init and routes page events through two inner clients. MyWebViewClient
 * keeps every link in this view and reports when a page starts and finishes; MyWebChromeClient
 * swaps the page for a full-screen view. That swap needs the frame built by getLayout, and until
 * it exists such requests are refused. mCustomView, mCustomViewCallback and the two containers are
 * the state shared by both clients and the public methods.
 */
package com.syvitia.android.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.syvitia.android.shoolnotice.NotifyDetailActivity;

/**
 * WebView for notice and push pages: JavaScript and DOM storage on, links open in place, and a
 * page's full-screen video is shown over the page. A screen built in code adds {@link #getLayout()},
 * which holds this view plus the full-screen container.
 */
public class HTML5WebView extends WebView {

	/**
	 * Told when the page has finished loading, so the screen can hide its loading cover.
	 */
	public interface CloseProgressDialogListener {
		void closeDiog();
	}

	private Context mContext;
	private FrameLayout mLayout;
	/**
	 * Holds this view; it is hidden while a full-screen view is shown.
	 */
	private FrameLayout mContentView;
	private FrameLayout mCustomViewContainer;
	private View mCustomView;
	/**
	 * Kept so the page can be told when its full-screen view is closed.
	 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private MyWebChromeClient mWebChromeClient;
	private CloseProgressDialogListener mCloseListener;

	public HTML5WebView(Context context) {
		super(context);
		init(context);
	}

	public HTML5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		WebSettings s = getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		// Pinch zoom works without the on-screen zoom buttons.
		s.setBuiltInZoomControls(true);
		s.setDisplayZoomControls(false);
		mWebChromeClient = new MyWebChromeClient();
		setWebChromeClient(mWebChromeClient);
		setWebViewClient(new MyWebViewClient());
	}

	public void setCloseListener(CloseProgressDialogListener listener) {
		mCloseListener = listener;
	}

	/**
	 * The frame to add to the screen: this view with the full-screen video container above it.
	 */
	public FrameLayout getLayout() {
		// Built once; later calls return the same frame, so this view is added to a parent only
		// once.
		if (mLayout == null) {
			mLayout = new FrameLayout(mContext);
			mContentView = new FrameLayout(mContext);
			mCustomViewContainer = new FrameLayout(mContext);
			mCustomViewContainer.setBackgroundColor(Color.BLACK);
			mCustomViewContainer.setVisibility(View.GONE);
			mContentView.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mLayout.addView(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Added last, so it draws above the page.
			mLayout.addView(mCustomViewContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		return mLayout;
	}

	/**
	 * True from the moment a full-screen view is shown until hideCustomView or the page closes it.
	 */
	public boolean inCustomView() {
		return mCustomView != null;
	}

	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Refused at once when a view is already shown or getLayout was never called; the page
			// is then told the view is hidden.
			if (mCustomView != null || mCustomViewContainer == null) {
				callback.onCustomViewHidden();
				return;
			}
			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;
			mContentView.setVisibility(View.GONE);
			mCustomViewContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (mCustomView == null) {
				return;
			}
			mCustomView.setVisibility(View.GONE);
			mCustomViewContainer.removeView(mCustomView);
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			// The page is told only after the view has been removed and the container hidden.
			mCustomViewCallback.onCustomViewHidden();
			mContentView.setVisibility(View.VISIBLE);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads in this view; returning true keeps the system from handling it as
			// well.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The notice screen's own dialog is shown only when this view lives in that screen;
			// the listener is told only when loading finishes.
			if (mContext instanceof NotifyDetailActivity) {
				((NotifyDetailActivity) mContext).showProgressDialog();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mContext instanceof NotifyDetailActivity) {
				((NotifyDetailActivity) mContext).closeProgressDialog();
			}
			// Called for every finished page, including each link that is followed.
			if (mCloseListener != null) {
				mCloseListener.closeDiog();
			}
		}
	}
}
