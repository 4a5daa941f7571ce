/*
 * Draws the picked certification pictures in a grid and appends one extra cell for adding a
 * picture. The list is held by reference, so changes the caller makes to it appear after
 * notifyDataSetChanged. updateList replaces the reference. Network paths go through the
 * ImageLoader passed in. Local paths go through the app-wide image fetcher with a thumbnail
 * placeholder.
 */
package com.syvitia.android.certification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvitia.android.AppContext;
import com.syvitia.android.home.R;
import com.syvitia.android.utils.ImageLoader;

import java.util.List;

/**
 * Grid of the certification pictures picked so far, followed by one "add picture" cell at
 * position image_urls.size(). A picture is loaded from the network when its path contains "http",
 * otherwise from the local file.
 */
public class CertificationImageAdapter extends BaseAdapter {

	private List<String> image_urls;

	private LayoutInflater mInflater;

	private ImageLoader mImageLoader;

	public CertificationImageAdapter(Context context, List<String> image_urls, ImageLoader imageloader) {
		this.image_urls = image_urls;
		this.mImageLoader = imageloader;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference; the grid redraws after notifyDataSetChanged is called.
	 */
	public void updateList(List<String> image_urls) {
		this.image_urls = image_urls;
	}

	/**
	 * With three pictures getCount is 4 and position 3 is the add cell. An empty list still gives
	 * the single add cell.
	 */
	@Override
	public int getCount() {
		// one extra cell for adding a picture
		return image_urls.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so it returns null, which callers can tell apart from a
		// picture path.
		return position < image_urls.size() ? image_urls.get(position) : null;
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

		if (position == image_urls.size()) {
			// Every branch sets an image, so a recycled cell does not keep the picture from its
			// old position.
			holder.iv_content_image.setImageResource(android.R.drawable.ic_input_add);
		} else {
			String url = image_urls.get(position);
			// Any path containing "http", https URLs included, uses the network loader. Everything
			// else is treated as a local file path.
			if (url.contains("http")) {
				mImageLoader.get(url, holder.iv_content_image);
			} else {
				AppContext.getInstance().mImageFetcher.loadImage(url, holder.iv_content_image, R.drawable.photo_thumbnail);
			}
		}
		return convertView;
	}

	private class ViewHolder {

		private ImageView iv_content_image;
	}
}
