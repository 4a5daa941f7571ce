/*
 * Maps MediaAlbumTrack to MEDIA_ALBUM_TRACK in the same way MediaAlbumDao maps albums. Properties,
 * the DDL, bindValues, readKey and both readEntity methods share one six-column order: the bind
 * index is the Property ordinal plus one, and the cursor position is the ordinal plus offset. The
 * album link is a plain INTEGER column with no foreign key or index. Deleting an album therefore
 * leaves its tracks, and MediaAlbumDbUtils deletes them itself when it replaces an album.
 */
package com.syvitia.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MEDIA_ALBUM_TRACK".
*/
public class MediaAlbumTrackDao extends AbstractDao<MediaAlbumTrack, Long> {

    public static final String TABLENAME = "MEDIA_ALBUM_TRACK";

    /**
     * Properties of entity MediaAlbumTrack.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Cp_media_album_track_id = new Property(0, Long.class, "cp_media_album_track_id", true, "CP_MEDIA_ALBUM_TRACK_ID");
        /**
         * Not a key. MediaAlbumDbUtils filters on it with eq and sorts each album's tracks by
         * Cp_media_album_track_id.
         */
        public final static Property Cp_media_album_id = new Property(1, Long.class, "cp_media_album_id", false, "CP_MEDIA_ALBUM_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Audio_url = new Property(3, String.class, "audio_url", false, "AUDIO_URL");
        public final static Property Video_url = new Property(4, String.class, "video_url", false, "VIDEO_URL");
        public final static Property Duration = new Property(5, Integer.class, "duration", false, "DURATION");
    };


    public MediaAlbumTrackDao(DaoConfig config) {
        super(config);
    }
    
    public MediaAlbumTrackDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The track id is the rowid, so track ids are unique across all albums. insertOrReplace
        // with a known id replaces that row even if it belonged to another album.
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_ALBUM_TRACK\" (" + //
                "\"CP_MEDIA_ALBUM_TRACK_ID\" INTEGER PRIMARY KEY ," + // 0: cp_media_album_track_id
                "\"CP_MEDIA_ALBUM_ID\" INTEGER ," + // 1: cp_media_album_id
                "\"TITLE\" TEXT ," + // 2: title
                "\"AUDIO_URL\" TEXT ," + // 3: audio_url
                "\"VIDEO_URL\" TEXT ," + // 4: video_url
                "\"DURATION\" INTEGER);"); // 5: duration
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_ALBUM_TRACK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MediaAlbumTrack entity) {
        // Only after clearBindings are unbound parameters NULL. Without it, a null field would
        // reuse the previous track's value.
        stmt.clearBindings();
 
        Long cp_media_album_track_id = entity.getCp_media_album_track_id();
        if (cp_media_album_track_id != null) {
            stmt.bindLong(1, cp_media_album_track_id);
        }
 
        Long cp_media_album_id = entity.getCp_media_album_id();
        if (cp_media_album_id != null) {
            stmt.bindLong(2, cp_media_album_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String audio_url = entity.getAudio_url();
        if (audio_url != null) {
            stmt.bindString(4, audio_url);
        }
 
        String video_url = entity.getVideo_url();
        if (video_url != null) {
            stmt.bindString(5, video_url);
        }
 
        Integer duration = entity.getDuration();
        if (duration != null) {
            // bindLong widens the Integer; SQLite stores it as INTEGER, and getInt reads it back
            // unchanged.
            stmt.bindLong(6, duration);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key on its own, without building an entity, and yields null for a NULL column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MediaAlbumTrack readEntity(Cursor cursor, int offset) {
        // duration comes back as null for a NULL column rather than the 0 a new track starts with.
        MediaAlbumTrack entity = new MediaAlbumTrack( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cp_media_album_track_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // cp_media_album_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // audio_url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // video_url
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // duration
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaAlbumTrack entity, int offset) {
        // The refill leaves isCurrentPlayingTrack as it was, since that field is not a column.
        entity.setCp_media_album_track_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCp_media_album_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAudio_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVideo_url(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDuration(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MediaAlbumTrack entity, long rowId) {
        // rowId is the new track id because the key is INTEGER PRIMARY KEY. Writing it into the
        // entity lets later updates and the identity scope use it.
        entity.setCp_media_album_track_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MediaAlbumTrack entity) {
        if(entity != null) {
            return entity.getCp_media_album_track_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
