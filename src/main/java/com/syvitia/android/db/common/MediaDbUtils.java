/*
 * Wraps the media DAO with lookup, upsert, ordered listing and album-wide delete for the Media
 * table. insertMedia and updateMedia both resolve an incoming object to a stored row through
 * queryStoredMedia. That lookup tries the global id first and then the client album and media
 * pair. The stored row's id is copied onto the object before it is written. The only state is the
 * DAO taken once at construction.
 */
package com.syvitia.android.db.common;

import com.syvitia.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Media table helper bound to the shared common DAO session. A media is the same row as a stored
 * one when its g_media_id matches, or, before the server has given it one, when its
 * client_album_id and client_media_id both match.
 */
public class MediaDbUtils {

	/**
	 * Fetched from the common session in the constructor and reused by every call on this
	 * instance.
	 */
	private MediaDao mMediaDao;

	/**
	 * Needs AppContext's mDbManager and its common session ready before construction.
	 */
	public MediaDbUtils() {
		mMediaDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getMediaDao();
	}

	/**
	 * Upsert: a media already stored is updated in place (its row id is copied onto the given
	 * object), any other is inserted. A null media is ignored.
	 */
	public void insertMedia(Media media) {
		if (media != null) {
			Media mLocalMedia = queryStoredMedia(media);
			if (mLocalMedia == null) {
				// A new row gets its own key, whatever id the given object carries.
				media.setId(null);
				mMediaDao.insert(media);
			} else {
				// update() finds its row by the object's key, so the stored row's id has to be
				// copied on first.
				media.setId(mLocalMedia.getId());
				mMediaDao.update(media);
			}
		}
	}

	/**
	 * The stored row for this media, or null. The global id is tried first; ids of 0 never match.
	 */
	private Media queryStoredMedia(Media media) {
		List<Media> result = null;
		// A null or non-positive g_media_id skips this query, leaving result null so that the
		// client-id pair is tried next.
		if (media.getG_media_id() != null && media.getG_media_id().intValue() > 0) {
			result = mMediaDao.queryBuilder().where(MediaDao.Properties.G_media_id.eq(media.getG_media_id())).list();
		}
		// Also reached when the global id matched nothing. Both client ids must be positive;
		// otherwise result stays null or empty and the method returns null.
		if ((result == null || result.size() == 0) && media.getClient_album_id() != null
				&& media.getClient_album_id().intValue() > 0 && media.getClient_media_id() != null
				&& media.getClient_media_id().intValue() > 0) {
			result = mMediaDao.queryBuilder().where(MediaDao.Properties.Client_album_id.eq(media.getClient_album_id()),
					MediaDao.Properties.Client_media_id.eq(media.getClient_media_id())).list();
		}
		// When several rows match, the first one the query returns is used.
		return (result != null && result.size() > 0) ? result.get(0) : null;
	}

	/**
	 * Media of one server album, in the order they were stored.
	 */
	public List<Media> queryMediaByAlbumGlobalId(int g_album_id) {
		QueryBuilder<Media> qb = mMediaDao.queryBuilder().where(MediaDao.Properties.G_album_id.eq(g_album_id))
				.orderAsc(MediaDao.Properties.Id);
		return qb.list();
	}

	/**
	 * Media of one local album, ordered by their client ids 1..n.
	 */
	public List<Media> queryMediaByAlbumClientId(int client_album_id) {
		QueryBuilder<Media> qb = mMediaDao.queryBuilder()
				.where(MediaDao.Properties.Client_album_id.eq(client_album_id))
				.orderAsc(MediaDao.Properties.Client_media_id);
		return qb.list();
	}

	/**
	 * Rewrites the stored row of this media. A media without a row id (for example one parsed
	 * from the server) is matched by its g_media_id; a media that is not stored is left out.
	 */
	public void updateMedia(Media media) {
		if (media != null) {
			if (media.getId() == null) {
				Media mLocalMedia = queryStoredMedia(media);
				if (mLocalMedia == null) {
					return;
				}
				media.setId(mLocalMedia.getId());
			}
			// A media that already carries an id is written without any lookup, so that id has to
			// name an existing row.
			mMediaDao.update(media);
		}
	}

	/**
	 * Deletes every media whose album has this global id.
	 */
	public void deleteMediaById(int g_album_id) {
		QueryBuilder<Media> qb = mMediaDao.queryBuilder().where(MediaDao.Properties.G_album_id.eq(g_album_id));
		// Loads every matching row first and then deletes that list in one transaction.
		mMediaDao.deleteInTx(qb.list());
	}

}
