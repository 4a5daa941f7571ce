/*
 * Shows a notice or notification page in an HTML5WebView and links it to the image browser and the
 * comment screen. initData builds the web view from the launching intent's extras and only then
 * looks up the title and buttons. It has to, because the layout is inflated and set here by hand,
 * not through getLayoutId. The page calls back through a JavaScript interface to open tapped
 * images, and the reply row opens NotifyCommentActivity with the same notice id. The web view's
 * state is saved and restored through the saved-instance bundle when the activity is recreated.
 */
package com.syvitia.android.shoolnotice;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.ui.widget.HTML5WebView;

import java.util.ArrayList;

/**
 * 
 * 类描述：校园公告详情,通知详情
 * 
 */
public class NotifyDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private HTML5WebView content;

    private Handler handler;

    private TextView title;

    private Long messageId;

    protected ProgressDialog progressDialog;

    private boolean isNotification;

    private void initHTML5WebView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The boolean extra chooses the URL source: "notification_url" for notifications,
        // otherwise "notice_url".
        messageId = intent.getExtras().getLong("notice_id");
        isNotification = intent.getExtras().getBoolean(
                "isNotification");
        String url = null;
        if (isNotification) {
            url = intent.getStringExtra("notification_url");
        } else {
            url = intent.getExtras().getString("notice_url");
        }
        content = new HTML5WebView(this);

        // A recreated activity restores the web view's history instead of loading the URL again.
        if (savedInstanceState != null) {
            content.restoreState(savedInstanceState);// 从之前的状态中恢复
        } else {
            content.loadUrl(url);
        }
        LayoutInflater inflater = LayoutInflater
                .from(getApplicationContext());
        View view = inflater.inflate(R.layout.activity_notify_detail, null);
        FrameLayout fl_content = (FrameLayout) view
                .findViewById(R.id.fl_content);

        fl_content.addView(content.getLayout());

        // Sets the layout by hand, so initView's findViewById calls work only after this line.
        setContentView(view);

        // Pages reach WebInterface under the name "chjy".
        content.addJavascriptInterface(new WebInterface(), "chjy");
    }

    private void initView() {
        // 回复列表
        View reply = findViewById(R.id.ll_notify_reply);
        reply.setOnClickListener(this);

        title = (TextView) findViewById(R.id.title_name);

        View back = findViewById(R.id.back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
    }

    /**
     * 供网页调用的JS接口，点击图片时打开图片浏览界面
     *
     */
    class WebInterface {

        private ArrayList<String> photos;

        /**
         * Index of the tapped image within photos, taken from the last item of the string the page
         * passes.
         */
        private int currentPosition = 0;

        @JavascriptInterface
        public void onClickImg(String urls) {
            getNotifyAlbums(urls);
            startNotifyImgBrowerActivity();
        }

        /**
         * 参数为逗号分隔的图片地址，最后一项为当前点击图片的位置
         */
        public void getNotifyAlbums(String urls) {
           

            // For "a.jpg,b.jpg,1", currentPosition becomes 1 and photos becomes [a.jpg, b.jpg]. If
            // the last item is not an integer, parseInt throws before photos is rebuilt.
            String[] allPhotos = urls.split(",");
            currentPosition = Integer.parseInt(allPhotos[allPhotos.length - 1]);

            photos = new ArrayList<String>();
            if (allPhotos != null && allPhotos.length > 0) {
                for (int i = 0; i < allPhotos.length; i++) {
                    if (i != allPhotos.length - 1) {
                        photos.add(allPhotos[i]);
                    }
                }
               
            }

        }

        /**
         * Hands the image list, the tapped index and the notice id to the image browser.
         */
        public void startNotifyImgBrowerActivity() {
            Intent intent = new Intent(mCurrentActivity,
                    NotifyImgBrowerActivity.class);
            intent.putStringArrayListExtra("medias",
                    photos);
            intent.putExtra("album_position",
                    currentPosition);
            intent.putExtra("notice_id", messageId);
            startActivity(intent);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in initHTML5WebView.
        content.saveState(outState);// 保存当前状态
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // A screen opened from a notification is finished directly; otherwise the normal back
            // handling runs.
            if (isNotification) {
                this.finish();
            } else {
                onBackPressed();
            }
        } else if (v.getId() == R.id.ll_notify_reply) {
            // 进入回复详情
            startCommentActivity();
        }

    }

    public void showProgressDialog() {
        if (!isFinishing() && progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.tips_webview_loading));
        progressDialog.show();
    }

    public void closeProgressDialog() {

        if (progressDialog != null)
            progressDialog.dismiss();

    }

    private void startCommentActivity() {
        Intent replyIntent = new Intent(getApplicationContext(),
                NotifyCommentActivity.class);
        replyIntent.putExtra("notice_id", messageId);
        startActivity(replyIntent);
    }

    private void tranasmit() {

    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, when the web view has history, the activity finishes; if a custom view is
        // showing it is also hidden and the key is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && content.canGoBack()) {
            this.finish();
            if (content.inCustomView()) {
                content.hideCustomView();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected int getLayoutId() {
        // 0 because initHTML5WebView inflates and sets the layout itself.
        return 0;
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initTitle() {
        // title is assigned in initView, so this needs initData to have run first.
        title.setText(R.string.title_notify_detial);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
            }

        };
        initHTML5WebView(savedInstanceState);
        initView();

    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        // No receiver is registered, which matches the empty broadcast filter.
        return false;
    }

}
