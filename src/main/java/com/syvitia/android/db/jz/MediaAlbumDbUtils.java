/*
 * Reads and writes the album cache through the jz session's album and track DAOs. Every read pages
 * on cp_media_album_id with at most PAGE_SIZE albums and returns the page newest first.
 * attachTracks then fills each album's data with one extra query per album. bulkInsert is the
 * write path: it replaces an album together with its tracks.
 */
package com.syvitia.android.db.jz;

import com.syvitia.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Collections;
import java.util.List;

/**
 * Media album (专家课堂) cache of the jz database. Lists come largest cp_media_album_id first, and
 * each album comes with its tracks in data.
 */
public class MediaAlbumDbUtils {

    /**
     * Albums read per page.
     */
    public static final int PAGE_SIZE = 10;

    private MediaAlbumDao mMediaAlbumDao;
    private MediaAlbumTrackDao mMediaAlbumTrackDao;

    public MediaAlbumDbUtils() {
        // Both DAOs come from one session, so they use one database.
        JZ_DaoSession session = AppContext.getInstance().mDbManager.getJzDaoSession();
        mMediaAlbumDao = session.getMediaAlbumDao();
        mMediaAlbumTrackDao = session.getMediaAlbumTrackDao();
    }

    /**
     * The PAGE_SIZE newest albums.
     */
    public List<MediaAlbum> queryFirstPageMediaAlbum() {
        QueryBuilder<MediaAlbum> qb = mMediaAlbumDao.queryBuilder()
                .orderDesc(MediaAlbumDao.Properties.Cp_media_album_id).limit(PAGE_SIZE);
        return attachTracks(qb.list());
    }

    /**
     * A page next to an album id, newest first.
     *
     * @param isIncludeSelf whether the album with this id itself may be in the page
     * @param isOlder       true for the albums below the id (the next page), false for those above
     */
    public List<MediaAlbum> queryMediaAlbumByMediaAlbumId(long cp_media_album_id, boolean isIncludeSelf,
                                                          boolean isOlder) {
        QueryBuilder<MediaAlbum> qb = mMediaAlbumDao.queryBuilder();
        if (isOlder) {
            // Older pages read downward from the id, so descending order with the limit yields the
            // nearest albums, already newest first.
            qb.where(isIncludeSelf ? MediaAlbumDao.Properties.Cp_media_album_id.le(cp_media_album_id)
                    : MediaAlbumDao.Properties.Cp_media_album_id.lt(cp_media_album_id));
            qb.orderDesc(MediaAlbumDao.Properties.Cp_media_album_id);
        } else {
            // Newer pages sort ascending so the limit keeps the albums closest to the id, and the
            // list is reversed below. For example, with ids 1 to 30, id 15 and isIncludeSelf
            // false, the query gives 16..25, returned as 25..16.
            qb.where(isIncludeSelf ? MediaAlbumDao.Properties.Cp_media_album_id.ge(cp_media_album_id)
                    : MediaAlbumDao.Properties.Cp_media_album_id.gt(cp_media_album_id));
            qb.orderAsc(MediaAlbumDao.Properties.Cp_media_album_id);
        }
        qb.limit(PAGE_SIZE);
        List<MediaAlbum> albums = qb.list();
        if (!isOlder) {
            Collections.reverse(albums);
        }
        return attachTracks(albums);
    }

    /**
     * Stores each album, replacing the one with the same id, with its tracks. A null list does
     * nothing.
     */
    public void bulkInsert(List<MediaAlbum> albums) {
        if (albums != null && albums.size() > 0) {
            for (MediaAlbum album : albums) {
                if (album != null && album.cp_media_album_id != null) {
                    mMediaAlbumDao.insertOrReplace(album);
                    // The album's stored tracks are deleted before the new ones are written, so a
                    // track no longer in album.data does not remain.
                    mMediaAlbumTrackDao.deleteInTx(queryTracks(album.cp_media_album_id));
                    if (album.data != null) {
                        for (MediaAlbumTrack track : album.data) {
                            // Each track gets the album id here, so queryTracks finds it even if
                            // the incoming track lacked one.
                            track.setCp_media_album_id(album.cp_media_album_id);
                            mMediaAlbumTrackDao.insertOrReplace(track);
                        }
                    }
                }
            }
        }
    }

    private List<MediaAlbumTrack> queryTracks(long cp_media_album_id) {
        return mMediaAlbumTrackDao.queryBuilder()
                .where(MediaAlbumTrackDao.Properties.Cp_media_album_id.eq(cp_media_album_id))
                .orderAsc(MediaAlbumTrackDao.Properties.Cp_media_album_track_id).list();
    }

    private List<MediaAlbum> attachTracks(List<MediaAlbum> albums) {
        for (MediaAlbum album : albums) {
            // An album read from the table always has a key, because the INTEGER PRIMARY KEY
            // column cannot hold NULL.
            album.data = queryTracks(album.cp_media_album_id);
        }
        return albums;
    }

}
