/*
 * Backs a list of albums with one row each and, inside each row, a three-column grid of that
 * album's media. Every list change goes through a synchronized method that merges incoming albums
 * by Album.equals or matches media by g_media_id, then calls notifyDataSetChanged. The exception
 * is updateVideoMedia, which writes to the database and does not notify. getMinGlobalId and
 * getMaxGlobalId read the edges of the loaded g_album_id range from the same list.
 */
package com.syvitia.android.photowall;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.AlbumDbUtils;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.home.R;
import com.syvitia.android.ui.widget.NoScrollGridView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片墙列表：相册按 g_album_id 从新到旧排列，每行显示标题、时间、描述、评论数和相册里的图片/视频封面。
 * 点击一张图片或视频进入它的评论页 AlbumCommentActivity。
 */
public class AlbumWallAdapter extends BaseAdapter {
	private Context mContext;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	/**
	 * Public and changed in place by the methods below; getCount and getView read it directly.
	 */
	public List<Album> mAllAlbums = new ArrayList<Album>();

	public AlbumWallAdapter(Context context, ImageLoader imageLoader) {
		mContext = context;
		mImageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 较新的相册加在最前面；已列出的相册 (Album.equals) 用新数据替换。
	 */
	public synchronized void appendAlbumListFirst(List<Album> albums) {
		if (albums == null || albums.size() == 0) {
			return;
		}
		// New albums are gathered first and then inserted in one step, so they keep their incoming
		// order. For example, [A5, A4] plus [A7, A6, A5'] gives [A7, A6, A5', A4], with A5
		// replaced in place.
		List<Album> newAlbums = new ArrayList<Album>();
		for (Album album : albums) {
			int index = mAllAlbums.indexOf(album);
			if (index > -1) {
				mAllAlbums.set(index, album);
			} else {
				newAlbums.add(album);
			}
		}
		mAllAlbums.addAll(0, newAlbums);
		notifyDataSetChanged();
	}

	/**
	 * 较旧的相册加在最后面；已列出的相册 (Album.equals) 用新数据替换。
	 */
	public synchronized void appendAlbumListLast(List<Album> albums) {
		if (albums == null || albums.size() == 0) {
			return;
		}
		for (Album album : albums) {
			int index = mAllAlbums.indexOf(album);
			if (index > -1) {
				mAllAlbums.set(index, album);
			} else {
				// Appended in incoming order after everything that is already shown.
				mAllAlbums.add(album);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 列表中最小的非 0 g_album_id，没有时为 0。
	 */
	public synchronized int getMinGlobalId() {
		int min = 0;
		for (Album album : mAllAlbums) {
			// A null id counts as 0 and 0 is skipped, so ids [0, 12, 7] give 7.
			int id = album.getG_album_id() == null ? 0 : album.getG_album_id().intValue();
			if (id > 0 && (min == 0 || id < min)) {
				min = id;
			}
		}
		return min;
	}

	/**
	 * 列表中最大的 g_album_id，没有时为 0。
	 */
	public synchronized int getMaxGlobalId() {
		int max = 0;
		for (Album album : mAllAlbums) {
			// A null id counts as 0, so ids [null, 12, 7] give 12; negative ids never beat the
			// starting 0.
			int id = album.getG_album_id() == null ? 0 : album.getG_album_id().intValue();
			if (id > max) {
				max = id;
			}
		}
		return max;
	}

	/**
	 * 用新数据替换各相册中 g_media_id 相同的图片/视频。
	 */
	public synchronized void updateMedia(Media media) {
		for (Album album : mAllAlbums) {
			if (album.data == null) {
				continue;
			}
			for (int i = 0; i < album.data.size(); i++) {
				// Ids are compared as int, and the loop does not stop at the first hit, so every
				// copy of the media in every album is replaced.
				if ((int) album.data.get(i).getG_media_id() == (int) media.getG_media_id()) {
					album.data.set(i, media);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 同一相册 (g_album_id) 换上新的评论数。
	 */
	public synchronized void refreshAlbumDiscusses(Album album) {
		for (Album current : mAllAlbums) {
			// Albums with a null id never match. Only total_discussions is copied; the rest of the
			// row keeps its data.
			if (current.getG_album_id() != null && album.getG_album_id() != null
					&& current.getG_album_id().intValue() == album.getG_album_id().intValue()) {
				current.setTotal_discussions(album.getTotal_discussions());
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 收藏的视频放进它所属的相册 (media 的 g_album_id) 的最前面并存入数据库；
	 * 相册里已有同一视频时用新数据替换。不通知刷新。
	 */
	public synchronized void updateVideoMedia(Media media, AlbumDbUtils dbUtils) {
		for (Album album : mAllAlbums) {
			if (album.getG_album_id() == null
					|| album.getG_album_id().intValue() != (int) media.getG_album_id()) {
				continue;
			}
			if (album.data == null) {
				album.data = new ArrayList<Media>();
			}
			boolean replaced = false;
			for (int i = 0; i < album.data.size(); i++) {
				if ((int) album.data.get(i).getG_media_id() == (int) media.getG_media_id()) {
					album.data.set(i, media);
					replaced = true;
				}
			}
			// The count and the stored album change only when the media was new to the album; a
			// replacement keeps the count as it was.
			if (!replaced) {
				album.data.add(0, media);
				album.setNumbers(album.data.size());
				dbUtils.updateAlbumt(album);
			}
		}
		// Runs once whether or not any loaded album matched, so the media is stored even when its
		// album is not in the list.
		dbUtils.getMediaUtils().insertMedia(media);
	}

	@Override
	public int getCount() {
		return mAllAlbums.size();
	}

	@Override
	public Album getItem(int position) {
		return mAllAlbums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when albums are inserted at the front.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null != convertView) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.listitem_albumwall, null);
			holder = new ViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.tv_album_title);
			holder.mTime = (TextView) convertView.findViewById(R.id.tv_album_time);
			holder.mText = (TextView) convertView.findViewById(R.id.tv_album_text);
			holder.mDiscussions = (TextView) convertView.findViewById(R.id.tv_album_discussions);
			holder.mMedias = (NoScrollGridView) convertView.findViewById(R.id.gv_album_medias);
			holder.mMedias.setNumColumns(3);
			convertView.setTag(holder);
		}

		final Album album = mAllAlbums.get(position);
		holder.mTitle.setText(album.getTitle());
		if (album.getCreated_at() != null) {
			// created_at becomes relative time text; a null value blanks the field so that a
			// recycled row shows no stale time.
			holder.mTime.setText(UIUtils.getTimeAgo(album.getCreated_at().longValue(), mContext));
		} else {
			holder.mTime.setText("");
		}
		if (!TextUtils.isEmpty(album.getText())) {
			holder.mText.setVisibility(View.VISIBLE);
			holder.mText.setText(album.getText());
		} else {
			holder.mText.setVisibility(View.GONE);
		}
		// A null count is shown as 0, giving "0条评论".
		int discussions = album.getTotal_discussions() == null ? 0 : album.getTotal_discussions().intValue();
		holder.mDiscussions.setText(discussions + "条评论");

		// A missing data list becomes an empty grid, so the click listener below never indexes a
		// null list.
		final List<Media> medias = album.data != null ? album.data : new ArrayList<Media>();
		// A new grid adapter and a new listener are set on every bind, so a recycled row always
		// shows and opens the media of this position.
		holder.mMedias.setAdapter(new MediaGridAdapter(medias));
		holder.mMedias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Media media = medias.get(index);
				Intent intent = new Intent(mContext, AlbumCommentActivity.class);
				// This compiles only because Media is Serializable or Parcelable; the album's
				// title and text are sent along with it.
				intent.putExtra("album_comment_media", media);
				intent.putExtra("album_comment_type", media.getType());
				intent.putExtra("album_title", album.getTitle());
				intent.putExtra("album_describe", album.getText());
				UIUtils.startActivityWrapper(mContext, intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView mTitle;
		TextView mTime;
		TextView mText;
		TextView mDiscussions;
		NoScrollGridView mMedias;
	}

	/**
	 * 一个相册里的图片/视频：图片显示原图，视频显示封面并带播放标记。
	 */
	private class MediaGridAdapter extends BaseAdapter {
		private List<Media> mMedias;

		MediaGridAdapter(List<Media> medias) {
			mMedias = medias;
		}

		@Override
		public int getCount() {
			return mMedias.size();
		}

		@Override
		public Object getItem(int position) {
			return mMedias.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.gridview_item_album_media, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_album_media);
			ImageView playIcon = (ImageView) convertView.findViewById(R.id.iv_album_media_play);
			Media media = mMedias.get(position);
			// Any type other than "video" is shown from its url. Both branches set the play icon,
			// so a recycled cell never keeps a stale one.
			if ("video".equals(media.getType())) {
				playIcon.setVisibility(View.VISIBLE);
				mImageLoader.get(media.getCover_url(), image);
			} else {
				playIcon.setVisibility(View.GONE);
				mImageLoader.get(media.getUrl(), image);
			}
			return convertView;
		}
	}
}
