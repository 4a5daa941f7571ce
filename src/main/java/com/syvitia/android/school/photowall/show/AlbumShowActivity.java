/*
 * Shows a list of album photos, passed in through the launching intent, as swipeable full-screen
 * pages and keeps currentPosition in step with the pager. Each page is a zoomable view whose
 * picture Glide loads on demand, and the counter text and comment button are refreshed on every
 * page change. The download button hands the current photo's URL to a background runnable whose
 * status codes come back through a main-thread Handler as toasts. Comments added in the comment
 * screen are summed and returned, with the caller's position, when the screen closes.
 */
package com.syvitia.android.school.photowall.show;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syvitia.android.common.BaseActivity;
import com.syvitia.android.home.R;
import com.syvitia.android.school.photowall.AlbumWallEntity;
import com.syvitia.android.ui.widget.photoview.PhotoView;
import com.syvitia.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示大图，评论页面传递的id是g_media_id
 */
public class AlbumShowActivity extends BaseActivity {
    private ViewPager mViewPager;
    private PhotoPagerAdapter adapter;
    private List<AlbumWallEntity.DataBean> mDatas = new ArrayList<>();
    private TextView mShowNumberText;
    private ImageView mBackBtn;
    private TextView mDownLoadBtn;
    private TextView mResponseBtn;
    private String photo_id;//专辑id
    /**
     * Index into mDatas of the page on screen; the download and comment buttons both read it, so
     * it must stay within 0..size-1.
     */
    private int currentPosition;
    /**
     * Running total of comments added across every trip to the comment screen, handed back to the
     * caller in doFinish.
     */
    private int addCount;
    private ProgressBar mProgressBar;
    private int backPosition;//返回前一个页面使用的position
    /**
     * Created by a field initializer on the activity's thread, so its messages are handled there;
     * the download thread posts its state codes (1, 2, 3) here so toasts are shown on the UI
     * thread, and other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
//                   下载成功
                    ToastUtil.toast(getApplicationContext(), "保存图片成功");
                    break;
                case 2:
//                   下载失败
                    ToastUtil.toast(getApplicationContext(), "保存图片失败");
                    break;
                case 3:
//                    已保存成功
                    ToastUtil.toast(getApplicationContext(), "该图片已保存");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_show;
    }

    @Override
    protected void findViewById() {
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mResponseBtn = (TextView) findViewById(R.id.mResponseBtn);
        mDownLoadBtn = (TextView) findViewById(R.id.mDownLoadBtn);
        mShowNumberText = (TextView) findViewById(R.id.mShowNumberText);
        mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        mBackBtn = (ImageView) findViewById(R.id.mBackBtn);
        // initData writes to the counter text and the comment button, so it must run only after
        // the views above have been looked up.
        initData();
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {


            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
                // Pager positions start at 0, so the third page of ten shows as 3/10.
                mShowNumberText.setText((position + 1) + "/" + mDatas.size());
                mResponseBtn.setText("评论(" + mDatas.get(currentPosition).getDiscussions() + ")");
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFinish();
            }
        });
        mDownLoadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mDatas.get(currentPosition).getUrl();
                downLoadImage(url);
            }
        });
        mResponseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlbumShowActivity.this, AlbumArgumentActivity.class);
                // The media id is converted to a String before it is sent; request code 5 is what
                // onActivityResult matches on.
                intent.putExtra("id", mDatas.get(currentPosition).getG_media_id() + "");
                intent.putExtra("photo_id", photo_id);
                startActivityForResult(intent, 5);
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        adapter = new PhotoPagerAdapter();
        // Replaces the empty default list with the caller's list; the caller must send "data" and
        // a starting index "p2" inside it, since the texts below index into the list straight
        // away.
        mDatas = (List<AlbumWallEntity.DataBean>) getIntent().getSerializableExtra("data");
        currentPosition = getIntent().getIntExtra("p2", 0);
        photo_id = getIntent().getStringExtra("photo_id");
        // Only handed back unchanged in doFinish; -1 when the caller sent no p1.
        backPosition = getIntent().getIntExtra("p1", -1);
        mShowNumberText.setText((currentPosition + 1) + "/" + mDatas.size());
        mResponseBtn.setText("评论("+mDatas.get(currentPosition).getDiscussions()+")");
        mViewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(currentPosition);
    }


    /**
     * The Glide fetch and file write block, so they run on a new thread; its results arrive on
     * that thread and are forwarded to the Handler rather than touching views.
     */
    private void downLoadImage(String url) {
        //        启动子线程下载
        DownLoadImageService service = new DownLoadImageService(getApplicationContext(),
                url, new DownLoadImageService.ImageDownLoadCallBack() {
            @Override
            public void onDownLoadState(int state) {
                handler.sendEmptyMessage(state);
            }
        });
        new Thread(service).start();
    }

    /**
     * Builds one page per photo when the pager asks and removes it when the pager drops it; the
     * page view itself is the key object, which is why isViewFromObject compares by identity.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PhotoView view = new PhotoView(AlbumShowActivity.this);
            // A single progress bar serves all pages: it is shown when any page starts loading and
            // hidden when any load completes or fails.
            mProgressBar.setVisibility(View.VISIBLE);
            Glide.with(AlbumShowActivity.this)
                    .load(mDatas.get(position).getUrl())
                    .error(R.drawable.ic_error)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            view.setImageDrawable(resource);
                            mProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            view.setImageDrawable(errorDrawable);
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    /**
     * 活动监听返回操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes through doFinish so the caller still gets the comment total and
                // position.
                doFinish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void doFinish() {
        Intent intent = new Intent();
        intent.putExtra("addcount", addCount);
        intent.putExtra("position", backPosition);
        // Result code 5 carries addcount and position so the caller can update the comment count
        // of the photo at backPosition.
        setResult(5, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 5) {
                // The comment screen reports how many comments it added; the number is added to
                // addCount and to the current photo, so 4 existing plus 2 added shows 评论(6).
                int count = data.getIntExtra("addcount", 0);
                addCount += count;
                mDatas.get(currentPosition).setDiscussions(mDatas.get(currentPosition).getDiscussions() + count);
                mResponseBtn.setText("评论(" + mDatas.get(currentPosition).getDiscussions() + ")");
            }
        }
    }
}
