/*
 * Maps Media objects to the MEDIA table through greenDAO's AbstractDao, keyed by an auto-assigned
 * _id. Thirteen columns run in one order through the Properties ordinals, the CREATE TABLE list,
 * bindValues' indexes 1 to 13 and the readEntity offsets 0 to 12, so a column change must touch
 * all four. The only value that changes form is pickable, kept as a Boolean in Media and as an
 * INTEGER here.
 */
package com.syvitia.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MEDIA".
*/
public class MediaDao extends AbstractDao<Media, Long> {

    public static final String TABLENAME = "MEDIA";

    /**
     * Properties of entity Media.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key property maps the Java field id to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property G_media_id = new Property(1, Integer.class, "g_media_id", false, "G_MEDIA_ID");
        public final static Property G_album_id = new Property(2, Integer.class, "g_album_id", false, "G_ALBUM_ID");
        public final static Property Client_album_id = new Property(3, Integer.class, "client_album_id", false, "CLIENT_ALBUM_ID");
        public final static Property Client_media_id = new Property(4, Integer.class, "client_media_id", false, "CLIENT_MEDIA_ID");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        public final static Property Cover_url = new Property(7, String.class, "cover_url", false, "COVER_URL");
        public final static Property Localpath = new Property(8, String.class, "localpath", false, "LOCALPATH");
        public final static Property Status = new Property(9, Integer.class, "status", false, "STATUS");
        public final static Property Discussions = new Property(10, Integer.class, "discussions", false, "DISCUSSIONS");
        /**
         * Boolean in Java, INTEGER in the table; bindValues and readEntity translate between the
         * two.
         */
        public final static Property Pickable = new Property(11, Boolean.class, "pickable", false, "PICKABLE");
        public final static Property Created_at = new Property(12, Integer.class, "created_at", false, "CREATED_AT");
    };


    public MediaDao(DaoConfig config) {
        super(config);
    }
    
    public MediaDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Apart from "_id", which is the rowid, no column has a constraint, so several rows may
        // share a g_media_id or a client id pair.
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"G_MEDIA_ID\" INTEGER ," + // 1: g_media_id
                "\"G_ALBUM_ID\" INTEGER ," + // 2: g_album_id
                "\"CLIENT_ALBUM_ID\" INTEGER ," + // 3: client_album_id
                "\"CLIENT_MEDIA_ID\" INTEGER ," + // 4: client_media_id
                "\"TYPE\" TEXT ," + // 5: type
                "\"URL\" TEXT ," + // 6: url
                "\"COVER_URL\" TEXT ," + // 7: cover_url
                "\"LOCALPATH\" TEXT ," + // 8: localpath
                "\"STATUS\" INTEGER ," + // 9: status
                "\"DISCUSSIONS\" INTEGER ," + // 10: discussions
                "\"PICKABLE\" INTEGER ," + // 11: pickable
                "\"CREATED_AT\" INTEGER);"); // 12: created_at
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Media entity) {
        // Clearing first is needed because null fields are skipped below. Skipped parameters are
        // then NULL, not the previous media's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so SQLite numbers a new row itself.
            stmt.bindLong(1, id);
        }
 
        Integer g_media_id = entity.getG_media_id();
        if (g_media_id != null) {
            // Integer values are widened to long for SQLite. Indexes run one past the Properties
            // ordinal: g_media_id, ordinal 1, binds at index 2.
            stmt.bindLong(2, g_media_id);
        }
 
        Integer g_album_id = entity.getG_album_id();
        if (g_album_id != null) {
            stmt.bindLong(3, g_album_id);
        }
 
        Integer client_album_id = entity.getClient_album_id();
        if (client_album_id != null) {
            stmt.bindLong(4, client_album_id);
        }
 
        Integer client_media_id = entity.getClient_media_id();
        if (client_media_id != null) {
            stmt.bindLong(5, client_media_id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
 
        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(8, cover_url);
        }
 
        String localpath = entity.getLocalpath();
        if (localpath != null) {
            stmt.bindString(9, localpath);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, status);
        }
 
        Integer discussions = entity.getDiscussions();
        if (discussions != null) {
            stmt.bindLong(11, discussions);
        }
 
        Boolean pickable = entity.getPickable();
        if (pickable != null) {
            // true is stored as 1 and false as 0; a null pickable is left unbound and so stored as
            // NULL.
            stmt.bindLong(12, pickable ? 1L: 0L);
        }
 
        Integer created_at = entity.getCreated_at();
        if (created_at != null) {
            // The last index, 13, matches the thirteen columns of createTable.
            stmt.bindLong(13, created_at);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset; NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Media readEntity(Cursor cursor, int offset) {
        // Arguments go to Media's constructor by position, in the same order as its parameters and
        // the columns: id first, created_at last.
        Media entity = new Media( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // g_media_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // g_album_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // client_album_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // client_media_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // url
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cover_url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // localpath
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // status
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // discussions
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // pickable
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // created_at
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Media entity, int offset) {
        // Refills an existing Media in place. Every field is overwritten, and NULL columns become
        // null rather than the class defaults.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setG_media_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setG_album_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setClient_album_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setClient_media_id(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCover_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLocalpath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setDiscussions(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        // Reads the INTEGER as a short and treats any nonzero value as true, the inverse of the
        // 1/0 written by bindValues.
        entity.setPickable(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setCreated_at(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Media entity, long rowId) {
        // Puts the rowid SQLite assigned onto the Media, so a new row's id is known right after
        // insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Media entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets AbstractDao set the key on the entity after an insert.
        return true;
    }
    
}
