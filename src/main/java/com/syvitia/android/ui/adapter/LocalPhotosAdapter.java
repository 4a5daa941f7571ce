/*
 * Backs a grid of local photos from a list of LocalPhotoBean, which setDatas replaces and addDatas
 * extends. Neither method calls notifyDataSetChanged, so the caller must refresh the grid after
 * changing the data. getView loads each photo's path through the application's image fetcher and
 * shows the selection mark from the bean's isSelected flag.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.LocalPhotoBean;
import com.syvitia.android.home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片网格：每格显示一张图片，选中的图片带选中标记。
 */
public class LocalPhotosAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<LocalPhotoBean> mPhotos = new ArrayList<LocalPhotoBean>();

	public LocalPhotosAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addDatas(List<LocalPhotoBean> photos) {
		if (photos != null) {
			// Null is ignored. After setDatas, this appends into the list the caller passed in.
			mPhotos.addAll(photos);
		}
	}

	/**
	 * 换成另一个目录的图片，列表按引用持有。
	 */
	public void setDatas(List<LocalPhotoBean> photos) {
		mPhotos = photos != null ? photos : new ArrayList<LocalPhotoBean>();
	}

	@Override
	public int getCount() {
		return mPhotos.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_item_localphoto, null);
			holder = new ViewHolder();
			holder.mPhoto = (ImageView) convertView.findViewById(R.id.iv_localphoto);
			holder.mSelected = (ImageView) convertView.findViewById(R.id.iv_localphoto_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LocalPhotoBean photo = mPhotos.get(position);
		// photo_thumbnail is passed to the fetcher along with the path and the view.
		AppContext.getInstance().mImageFetcher.loadImage(photo.photoPath, holder.mPhoto, R.drawable.photo_thumbnail);
		// Set on every bind, so a recycled cell does not keep another photo's mark.
		holder.mSelected.setVisibility(photo.isSelected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		ImageView mPhoto;
		ImageView mSelected;
	}
}
