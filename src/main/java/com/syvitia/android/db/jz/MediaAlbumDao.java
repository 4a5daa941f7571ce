/*
 * Maps MediaAlbum to the MEDIA_ALBUM table. Properties names the five columns by ordinal,
 * createTable and dropTable run the DDL, bindValues writes an entity into an insert or update
 * statement, and the two readEntity methods build or refill an entity from a cursor. The DDL
 * column order, the Property ordinals, the bind indexes (ordinal plus one) and the cursor offsets
 * must all agree, so adding a column means changing every one of them. Only the scalar fields are
 * stored.
 */
package com.syvitia.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MEDIA_ALBUM".
*/
public class MediaAlbumDao extends AbstractDao<MediaAlbum, Long> {

    public static final String TABLENAME = "MEDIA_ALBUM";

    /**
     * Properties of entity MediaAlbum.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag makes cp_media_album_id the primary key, and
         * MediaAlbumDbUtils sorts and pages on it.
         */
        public final static Property Cp_media_album_id = new Property(0, Long.class, "cp_media_album_id", true, "CP_MEDIA_ALBUM_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Author = new Property(2, String.class, "author", false, "AUTHOR");
        public final static Property Cover_image = new Property(3, String.class, "cover_image", false, "COVER_IMAGE");
        public final static Property Media_type = new Property(4, String.class, "media_type", false, "MEDIA_TYPE");
    };


    public MediaAlbumDao(DaoConfig config) {
        super(config);
    }
    
    public MediaAlbumDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes the id SQLite's rowid. An insert with a null id therefore gets
        // a new one, which updateKeyAfterInsert writes back.
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_ALBUM\" (" + //
                "\"CP_MEDIA_ALBUM_ID\" INTEGER PRIMARY KEY ," + // 0: cp_media_album_id
                "\"TITLE\" TEXT ," + // 1: title
                "\"AUTHOR\" TEXT ," + // 2: author
                "\"COVER_IMAGE\" TEXT ," + // 3: cover_image
                "\"MEDIA_TYPE\" TEXT);"); // 4: media_type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_ALBUM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MediaAlbum entity) {
        // A null field is simply left unbound. Without clearing, a reused statement would keep the
        // previous entity's value there instead of NULL.
        stmt.clearBindings();
 
        Long cp_media_album_id = entity.getCp_media_album_id();
        if (cp_media_album_id != null) {
            stmt.bindLong(1, cp_media_album_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(3, author);
        }
 
        String cover_image = entity.getCover_image();
        if (cover_image != null) {
            stmt.bindString(4, cover_image);
        }
 
        String media_type = entity.getMedia_type();
        if (media_type != null) {
            stmt.bindString(5, media_type);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; it is nonzero when the table
        // is read after another one's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MediaAlbum readEntity(Cursor cursor, int offset) {
        // Each column is tested for NULL first, because getLong would read NULL as 0 and lose the
        // difference.
        MediaAlbum entity = new MediaAlbum( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cp_media_album_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // author
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cover_image
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // media_type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaAlbum entity, int offset) {
        // Refills an existing object, such as one already held in the identity scope, so other
        // references see the new values. data and currentPlayingTrack are left as they were.
        entity.setCp_media_album_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAuthor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover_image(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMedia_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MediaAlbum entity, long rowId) {
        // The rowid equals the INTEGER PRIMARY KEY, so rowId is the album id even when the entity
        // had none before the insert.
        entity.setCp_media_album_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MediaAlbum entity) {
        if(entity != null) {
            return entity.getCp_media_album_id();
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
