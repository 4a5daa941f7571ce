/*
 * Feeds a ListView with one row per track, reusing row views through a holder kept in each view's
 * tag. setAlbumTrackList swaps the whole list, and every row shows the same album cover. Which row
 * counts as playing comes from each track's own flag, and its icon comes from the player's state
 * at bind time, so the caller must refresh the list when either changes.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.db.jz.MediaAlbumTrack;
import com.syvitia.android.home.R;
import com.syvitia.android.manager.MediaPlayManager;
import com.syvitia.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑的曲目列表：每行显示专辑封面、序号和曲目标题。正在播放的曲目被标为选中，
 * 并按播放器状态显示暂停或播放图标。
 */
public class TrackListAdapter extends BaseAdapter {

	private ImageLoader mImageLoader;

	/**
	 * Supplies the cover for every row; when it is null, rows keep the default cover.
	 */
	private MediaAlbum mMediaAlbum;

	private LayoutInflater mInflater;

	private List<MediaAlbumTrack> mTracks = new ArrayList<MediaAlbumTrack>();

	public TrackListAdapter(Context context, ImageLoader imageLoader, MediaAlbum mediaAlbum) {
		this.mImageLoader = imageLoader;
		this.mMediaAlbum = mediaAlbum;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 列表按引用持有，并刷新。
	 */
	public void setAlbumTrackList(List<MediaAlbumTrack> tracks) {
		// A null list becomes an empty one, so getCount and getView never meet null.
		mTracks = tracks != null ? tracks : new ArrayList<MediaAlbumTrack>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTracks.size();
	}

	/**
	 * 位置越界 (如点到列表头) 时返回 null。
	 */
	@Override
	public MediaAlbumTrack getItem(int position) {
		if (position < 0 || position >= mTracks.size()) {
			return null;
		}
		return mTracks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent; the list attaches the row itself.
			convertView = mInflater.inflate(R.layout.jz_listitem_track, null);
			holder = new ViewHolder();
			holder.mCover = (ImageView) convertView.findViewById(R.id.jz_iv_track_cover);
			holder.mIndex = (TextView) convertView.findViewById(R.id.jz_tv_track_index);
			holder.mTitle = (TextView) convertView.findViewById(R.id.jz_tv_track_title);
			holder.mState = (ImageView) convertView.findViewById(R.id.jz_iv_track_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MediaAlbumTrack track = mTracks.get(position);
		// Rows are numbered from 1: position 0 shows "1".
		holder.mIndex.setText(String.valueOf(position + 1));
		holder.mTitle.setText(track.getTitle());
		// Reset before loading, so a reused row does not keep its old image while the new load
		// runs.
		holder.mCover.setImageResource(R.drawable.jz_cover_default);
		if (mMediaAlbum != null) {
			mImageLoader.get(mMediaAlbum.getCover_image(), holder.mCover);
		}
		if (track.isCurrentPlayingTrack) {
			convertView.setSelected(true);
			// While the player is playing, the playing row offers pause; when it is paused, that
			// row offers play like every other row.
			holder.mState.setImageResource(MediaPlayManager.getInstance().isPlaying() ? R.drawable.jz_audio_pause : R.drawable.jz_audio_play);
		} else {
			convertView.setSelected(false);
			holder.mState.setImageResource(R.drawable.jz_audio_play);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView mCover;
		TextView mIndex;
		TextView mTitle;
		ImageView mState;
	}
}
