/*
 * Hosts a single WebView with JavaScript and DOM storage turned on, a loading overlay holding
 * either a spinner or a failure view, and a back button. The WebViewClient switches the overlay to
 * the failure view on errors, tapping that view reloads the page, and the WebChromeClient copies
 * each page title into the header.
 */
package com.syvitia.android.kindgarten.kindergartenmap;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;

/**
 * Loads the page given in the "url" extra and shows its title in the header. The loading overlay
 * is hidden 500 ms after progress reaches 100, unless the failure view is showing.
 */
public class KindergartenWebActivity extends BaseActivity {

    private WebView mWebView;
    private ImageView mBackBtn;
    private TextView mTitle;
    private FrameLayout mLoadingLayout;
    private LinearLayout mLoading,mFail;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kindergarten_web;
    }

    @Override
    protected void findViewById() {
        mWebView = (WebView)findViewById(R.id.id_web_view);
        mBackBtn = (ImageView)findViewById(R.id.id_back_btn);
        mTitle = (TextView)findViewById(R.id.id_title);
        mLoadingLayout = (FrameLayout)findViewById(R.id.id_loading_layout);
        mLoading = (LinearLayout)findViewById(R.id.id_loading);
        mFail = (LinearLayout)findViewById(R.id.id_fail);
        initWebView();
        // Finishes first, then destroys the WebView and clears the reference. Because the field is
        // null afterwards, no code may use mWebView after this tap.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KindergartenWebActivity.this.finish();
                mWebView.destroy();
                mWebView = null;
            }
        });
        // The overlay is still visible from the error, so only its content swaps back to the
        // spinner before the reload.
        mFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoading.setVisibility(View.VISIBLE);
                mFail.setVisibility(View.GONE);
                mWebView.reload();
            }
        });
    }

    private void initWebView(){
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // setMixedContentMode exists only from Lollipop onward. Compatibility mode lets a secure
        // page load some insecure content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // This encoding is used for pages that declare no charset of their own.
        settings.setDefaultTextEncodingName("gb2312");
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                mFail.setVisibility(View.VISIBLE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mTitle.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Each time progress reaches 100, a separate delayed check is posted. The
                // visibility test runs when the delay ends, so a failure reported within those 500
                // ms keeps the overlay up.
                if ( newProgress == 100){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mFail.getVisibility() != View.VISIBLE)
                                mLoadingLayout.setVisibility(View.GONE);
                        }
                    },500);
                }
            }
        });
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mUrl = getIntent().getStringExtra("url");
        // A missing or empty url loads nothing.
        if( !TextUtils.isEmpty(mUrl))
            mWebView.loadUrl(mUrl);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter intentFilter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }
}
