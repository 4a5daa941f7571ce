/*
 * Feeds the camera ListView from one mutable list of CameraInfo that callers fill through the add
 * methods. Each row shows a section header whenever its school or class differs from the row
 * above, a status text built from device_sw and is_online, and a thumbnail; only the last row
 * shows the latest update time. addCameraInfo skips duplicates and re-sorts by school and then
 * class, while addDatas appends without sorting. Removing the last entry sends the camera_empty
 * broadcast.
 */
package com.syvitia.android.camera;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.CameraInfo;
import com.syvitia.android.home.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraListAdapter extends BaseAdapter {

	public LayoutInflater mLayoutInflater;

	public Context mContext;
	
	public List<CameraInfo> mCameraList;
	


	private static final int[] COLORS = new int[]{ R.color.item_option_bg, R.color.green_light, R.color.orange_light,R.color.red_light };

	/**
	 * Appends in the order given, without the duplicate check or the sort that addCameraInfo does;
	 * the caller must call notifyDataSetChanged.
	 */
	public void addDatas(List<CameraInfo> datas) {
		mCameraList.addAll(datas);
	}

	public ImageLoader mImageLoader;

	/**
	 * Rows are inflated through mLayoutInflater, so getView needs the non-null context that sets
	 * it here.
	 */
	public CameraListAdapter(Context context,ImageLoader mImageLoader) {
		if (context != null) {
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		this.mContext = context;
		this.mImageLoader=mImageLoader;
		mCameraList = new ArrayList<CameraInfo>();
		Collections.sort(mCameraList, new CameraInfoCompaator());
	}

	@Override
	public int getCount() {
		return mCameraList.size();
	}

	@Override
	public CameraInfo getItem(int position) {
		return mCameraList.get(position);
	}

	/**
	 * Does not notify the list view.
	 */
	synchronized public void clean() {
		mCameraList.clear();
	}
	
	/**
	 * Skips an entry already present according to equals; otherwise adds it and re-sorts by school
	 * and then class.
	 */
	synchronized public void addCameraInfo(CameraInfo cameraInfo) {
		if (!mCameraList.contains(cameraInfo)) {
			mCameraList.add(cameraInfo);
			notifyDataSetChanged();
			Collections.sort(mCameraList, new CameraInfoCompaator());
		}
	}

	/**
	 * Copies device_sw, audio_sw and is_online into every entry whose device_id matches, ignoring
	 * case; all other fields stay unchanged.
	 */
	synchronized public void updateCameraInfoByDeviceId(CameraInfo cameraInfo) {
		for (CameraInfo currentCamera : mCameraList) {
			if (currentCamera.device_id.equalsIgnoreCase(cameraInfo.device_id)) {
				currentCamera.device_sw = cameraInfo.device_sw;
				currentCamera.audio_sw = cameraInfo.audio_sw;
				currentCamera.is_online = cameraInfo.is_online;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first equal entry. The break is required, because changing the list inside
	 * the for-each would make the next iteration throw ConcurrentModificationException.
	 */
	synchronized public void removeCameraInfo(CameraInfo cameraInfo) {
		if (mCameraList != null && mCameraList.size() > 0) {
			for (CameraInfo currentCamera : mCameraList) {
				if (currentCamera.equals(cameraInfo)) {
					mCameraList.remove(currentCamera);
					break;
				}
			}
			notifyDataSetChanged();
			if (mCameraList.size() == 0) {
				AppContext.getInstance().getBroadcast().sendBroadcast("camera_empty", 1048581);
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled rows keep their Holder in the view tag, so the findViewById lookups run only when a
	 * row is first inflated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CameraInfo cameraInfo = mCameraList.get(position);
		Holder holder;
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();

			convertView = mLayoutInflater.inflate(R.layout.listitem_camerainfo, null);
			holder.cameradescr = (TextView) convertView.findViewById(R.id.tv_cameradescr);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_camerathumb);
			holder.sectionheader = (TextView) convertView.findViewById(R.id.section_header);
			holder.camerastatus = (TextView) convertView.findViewById(R.id.tv_camera_status);
			holder.lastupdatetime = (TextView) convertView.findViewById(R.id.lastupdate_time);
			convertView.setTag(holder);
		}

		// A header appears when the school changes, or when the class changes within the same
		// school. Example: rows (school 1, class 0), (1, 2), (1, 2), (4, 0) get headers reading
		// the school name, the class name, none, and the school name.
		if (position > 0) {
			holder.sectionheader.setVisibility(View.GONE);
			int beforeposition = position-1;
			CameraInfo beforecameraInfo = mCameraList.get(beforeposition);
			if (beforecameraInfo.school_id == cameraInfo.school_id) {
				if (beforecameraInfo.class_id != cameraInfo.class_id) {
					holder.sectionheader.setVisibility(View.VISIBLE);
					holder.sectionheader.setText(cameraInfo.class_name);
				}
			} else {
				holder.sectionheader.setVisibility(View.VISIBLE);
				// A class_id of 0 labels the header with the school name instead of a class name.
				if (cameraInfo.class_id == 0) {
					holder.sectionheader.setText(cameraInfo.school_name);
				} else {
					holder.sectionheader.setText(cameraInfo.class_name);
				}
			}
		} else {
			holder.sectionheader.setVisibility(View.VISIBLE);
			if (cameraInfo.class_id == 0) {
				holder.sectionheader.setText(cameraInfo.school_name);
			} else {
				holder.sectionheader.setText(cameraInfo.class_name);
			}

		}

		holder.cameradescr.setText(cameraInfo.desc);
		// device_sw 0 means powered off; 1 shows online or offline according to is_online.
		if (cameraInfo.device_sw == 0) {
			holder.camerastatus.setText(mContext.getString(R.string.camera_status_poweroff));
		} else if (cameraInfo.device_sw == 1) {
			if (cameraInfo.is_online) {
				holder.camerastatus.setText(mContext.getString(R.string.camera_status_online));
			}else {
				holder.camerastatus.setText(mContext.getString(R.string.camera_status_offline));
			}
		}

		// Only the last row shows the update footer.
		if (position == (getCount() - 1)) {
			holder.lastupdatetime.setVisibility(View.VISIBLE);
			holder.lastupdatetime.setText(getLastUpdateTime());
		} else {
			holder.lastupdatetime.setVisibility(View.GONE);
		}
		// cam_type must not be null. For qianyan and jbox cameras no thumbnail_url is requested.
		// Both branches size the image against the screen width minus 32dp, converted to pixels.
		if (!cameraInfo.cam_type.equals("qianyan") && !cameraInfo.cam_type.equals("jbox")) {
			UIUtils.setImageViewSize(holder.thumbnail, 144, 255,AppContext.mScreenWidth - UIUtils.dip2px(mContext, 32.0F));
			mImageLoader.get(cameraInfo.thumbnail_url, holder.thumbnail);
		} else {
			UIUtils.setImageViewSize(holder.thumbnail, 144, 255,AppContext.mScreenWidth - UIUtils.dip2px(mContext, 32.0F));
			mImageLoader.get(null, holder.thumbnail, (Drawable) null);
		}

		return convertView;
	}

	/**
	 * 
	 * @return 最后更新时间
	 */
	public String getLastUpdateTime() {
		// Takes the largest last_update across all entries. Values 100, 250 and 0 give 250, which
		// is formatted by getTimeAgo into the camera_lastupdate_time text. An empty list, or one
		// where every value is 0, gives an empty string.
		long lastesttime = 0;
		if (mCameraList != null && mCameraList.size() > 0) {
			for (CameraInfo cameraInfo : mCameraList) {
				if (cameraInfo.last_update > lastesttime) {
					lastesttime = cameraInfo.last_update;
				}
			}
		}
		return lastesttime > 0 ? mContext.getString(R.string.camera_lastupdate_time, UIUtils.getTimeAgo(lastesttime, mContext)): "";
	}

	public static class Holder {
		public TextView cameradescr;
		public TextView lastupdatetime;

		public TextView sectionheader;

		public TextView camerastatus;
		public ImageView thumbnail;
	}

	/**
	 * Sorts ascending by school_id and then by class_id, and treats a null on either side as
	 * equal. Example: (school 2, class 5) against (2, 7) gives -1, and (3, 0) against (2, 9) gives
	 * 1.
	 */
	class CameraInfoCompaator implements Comparator<CameraInfo> {

		@Override
		public int compare(CameraInfo before, CameraInfo after) {
			if (before == null || after == null) {
				return 0;
			} else {
				if (before.school_id < after.school_id) {
					return -1;
				} else if (before.school_id > after.school_id) {
					return 1;
				} else {
					if (before.class_id < after.class_id ) {
						return -1;
					} else if (before.class_id > after.class_id ) {
						return 1;
					} else {
						return 0;
					}
				}
			}
		}

	}

}
