/*
 * Lists expert-class media albums on top of JzListAdapter, sorted by cp_media_album_id from
 * largest to smallest. setAlbumList replaces the whole list, appendAlbumList merges further pages,
 * and getSmallestMediaId gives the smallest id for the next request. Unlike the other lists here,
 * both entry points always refresh, even when the incoming page is null or empty. getItem is
 * inherited, so out-of-range positions return null.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.home.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家课堂专辑列表：按 cp_media_album_id 从新到旧排列，每行显示封面、标题、作者、集数和总时长。
 */
public class ProfessionClassListAdapter extends JzListAdapter<MediaAlbum> {

	/**
	 * Compared with the album's media type to decide whether the video mark is shown.
	 */
	private static final String MEDIA_TYPE_VIDEO = "video";

	public List<MediaAlbum> mAllMediaAlbums = new ArrayList<MediaAlbum>();

	private Context mContext;

	private ImageLoader mImageLoader;

	private LayoutInflater mInflater;

	public ProfessionClassListAdapter(Context context, ImageLoader imageLoader) {
		this.mContext = context;
		this.mImageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 用这一组专辑替换列表并刷新。
	 */
	public void setAlbumList(List<MediaAlbum> albums) {
		mAllMediaAlbums.clear();
		// The list is cleared first, so albums missing from the new list are dropped. A null or
		// empty list still triggers a refresh and leaves the list empty.
		appendAlbumList(albums);
	}

	/**
	 * 合并一页专辑：已有的同 id 专辑被替换，其余加入，再按 id 从大到小排序并刷新。
	 */
	public void appendAlbumList(List<MediaAlbum> albums) {
		// The merge result is ignored, so the list refreshes even when nothing was added.
		merge(albums);
		notifyDataSetChanged();
	}

	@Override
	protected List<MediaAlbum> items() {
		return mAllMediaAlbums;
	}

	@Override
	protected long idOf(MediaAlbum album) {
		return album.cp_media_album_id;
	}

	/**
	 * 列表中最小的 cp_media_album_id，列表为空时为 0。
	 */
	public long getSmallestMediaId() {
		return smallestId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.jz_listitem_mediaalbum, null);
			holder = new ViewHolder();
			holder.mCover = (ImageView) convertView.findViewById(R.id.jz_iv_album_cover);
			holder.mVideoTag = (ImageView) convertView.findViewById(R.id.jz_iv_album_video);
			holder.mTitle = (TextView) convertView.findViewById(R.id.jz_tv_album_title);
			holder.mAuthor = (TextView) convertView.findViewById(R.id.jz_tv_album_author);
			holder.mTracks = (TextView) convertView.findViewById(R.id.jz_tv_album_tracks);
			holder.mDuration = (TextView) convertView.findViewById(R.id.jz_tv_album_duration);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MediaAlbum album = mAllMediaAlbums.get(position);
		holder.mTitle.setText(album.getTitle());
		if (!TextUtils.isEmpty(album.getAuthor())) {
			holder.mAuthor.setVisibility(View.VISIBLE);
			holder.mAuthor.setText(album.getAuthor());
		} else {
			holder.mAuthor.setVisibility(View.GONE);
		}
		// The episode count is the size of the album's data list. Null data shows "共0集", and 12
		// entries show "共12集".
		int tracks = album.data != null ? album.data.size() : 0;
		holder.mTracks.setText("共" + tracks + "集");
		UIUtils.setTime(holder.mDuration, album.getTotalDuration(), mContext);
		// The constant is the receiver of equals, so a null media type just hides the mark.
		holder.mVideoTag.setVisibility(MEDIA_TYPE_VIDEO.equals(album.getMedia_type()) ? View.VISIBLE : View.GONE);
		// The default cover is set first, so a recycled row does not show another album's image.
		holder.mCover.setImageResource(R.drawable.jz_cover_default);
		mImageLoader.get(album.getCover_image(), holder.mCover);
		return convertView;
	}

	private static class ViewHolder {
		ImageView mCover;
		ImageView mVideoTag;
		TextView mTitle;
		TextView mAuthor;
		TextView mTracks;
		TextView mDuration;
	}
}
