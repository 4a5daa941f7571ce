/*
 * Shows a grid of images from a list of location strings, one cell per string, and picks a loader
 * by the form of each string. Strings containing "http" go to the supplied ImageLoader with
 * "!normal" appended and a loading drawable. Any other string goes to the application-wide image
 * fetcher with a thumbnail placeholder. Cells are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.syvitia.android.publicchannel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvitia.android.AppContext;
import com.syvitia.android.home.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ImageUtils;

import java.util.List;

public class BlogContentGridViewAdapter extends BaseAdapter {

	private List<String> image_urls;

	private LayoutInflater mInflater;
	
	private Context mcontext;

	private ImageLoader mImageLoader;

	public BlogContentGridViewAdapter(Context context, List<String> image_urls, ImageLoader imageloader) {

		this.mcontext = context;
		this.image_urls = image_urls;
		this.mImageLoader = imageloader;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the list reference; call notifyDataSetChanged afterwards so the grid redraws with
	 * the new entries.
	 */
	public void updateList(List<String> image_urls) {
		this.image_urls = image_urls;
	}

	@Override
	public int getCount() {
		return image_urls.size();
	}

	@Override
	public Object getItem(int position) {
		return image_urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_item_certification, null);
			holder = new ViewHolder();
			
			holder.iv_content_image = (ImageView) convertView.findViewById(R.id.certification_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String url = image_urls.get(position);
		
		// Null or empty entries skip loading, so a recycled cell keeps the image it showed before.
		if (url != null && !url.isEmpty()) {
			// Matches "http" anywhere in the string, so https addresses also take this branch.
			if (url.contains("http")) {
				Drawable defaultDrawable = ImageUtils.getDrawableByResource(mcontext, R.drawable.image_in_loading);
				mImageLoader.get(url+"!normal", holder.iv_content_image, defaultDrawable);
			}
			else {
				AppContext.getInstance().mImageFetcher.loadImage(url, holder.iv_content_image, R.drawable.photo_thumbnail);
			}
		}
		return convertView;
	}
	

	private class ViewHolder {

		private ImageView iv_content_image;
	}
	
}
