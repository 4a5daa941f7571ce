/*
 * Shows one homework picture given as the "homework_picture_url" extra. A value containing "http"
 * is loaded through ImageLoader, which also drives the progress bar. Any other value is treated as
 * a local file path and loaded through the app-wide ImageFetcher when that file exists. The screen
 * registers no broadcast receiver.
 */
package com.syvitia.android.homework;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syvitia.android.AppContext;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.localcache.ImageFetcher;

import java.io.File;

public class ShowPictureActivity extends BaseActivity
{
	private ImageLoader mImageLoader;
	private ImageFetcher mImageFetcher;
	private ImageView imageView;
	private ProgressBar progressbar;
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.back)
			{
				finish();
			}
		}
	};
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_homework_show_pic;
	}

	@Override
	protected void initTitle()
	{
		
	}

	@Override
	protected void findViewById()
	{
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this.onClickListener);
		
		imageView = (ImageView) findViewById(android.support.design.R.id.image);
		progressbar = (ProgressBar) findViewById(R.id.loading);
	}

	@Override
	protected void initData(Bundle savedInstanceState)
	{
		String pic_url = getIntent().getExtras().getString("homework_picture_url");
		mImageLoader = new ImageLoader(this, R.drawable.photo_thumbnail);
		mImageFetcher = AppContext.getInstance().mImageFetcher;
		// Any string containing "http" anywhere counts as remote.
		if (pic_url.contains("http"))
		{
			// 表示从服务器端下载图片
			mImageLoader.get(pic_url, imageView, progressbar);
		}
		else if (!TextUtils.isEmpty(pic_url) && new File(pic_url).exists())
		{
			// The progress bar is hidden before the local load starts.
			progressbar.setVisibility(View.GONE);
			mImageFetcher.loadImage(pic_url, imageView,
					R.drawable.albumbrower_thumbnail, true);
		}
		
	}
	
	protected void setBroadcastFilter(IntentFilter filter)
	{

	}
	
	/**
	 * Returning false goes with the empty filter above, since this screen handles no broadcasts.
	 */
	protected boolean registerReceiver()
	{
		return false;
	}

}
