/*
 * Maps Notice objects to rows of the NOTICE table for greenDAO. It creates and drops the table,
 * binds an entity's fields to statement parameters for insert and update, and rebuilds entities
 * from cursor rows. bindValues uses each Properties ordinal plus one as the 1-based bind index.
 * readEntity reads at the cursor offset plus the ordinal. Ordinals, bind indexes and cursor
 * positions must therefore stay aligned with the CREATE TABLE column order. g_message_id is both
 * the primary key and the value handed back as the key after an insert.
 */
package com.syvitia.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NOTICE".
*/
public class NoticeDao extends AbstractDao<Notice, Long> {

    public static final String TABLENAME = "NOTICE";

    /**
     * Properties of entity Notice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument marks this property as the primary key; NoticeDbUtils orders,
         * filters, loads and deletes by it.
         */
        public final static Property G_message_id = new Property(0, Long.class, "g_message_id", true, "G_MESSAGE_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Summary = new Property(2, String.class, "summary", false, "SUMMARY");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Image_url = new Property(4, String.class, "image_url", false, "IMAGE_URL");
        public final static Property Teacher_name = new Property(5, String.class, "teacher_name", false, "TEACHER_NAME");
        public final static Property Publish_time = new Property(6, Integer.class, "publish_time", false, "PUBLISH_TIME");
        public final static Property Read = new Property(7, Integer.class, "read", false, "READ");
        public final static Property Unread = new Property(8, Integer.class, "unread", false, "UNREAD");
        public final static Property Discussions = new Property(9, Integer.class, "discussions", false, "DISCUSSIONS");
    };


    public NoticeDao(DaoConfig config) {
        super(config);
    }
    
    public NoticeDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as it is, instead of making execSQL
        // throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // G_MESSAGE_ID declared INTEGER PRIMARY KEY is an alias of SQLite's rowid, so a row
        // inserted with a null key gets a fresh value.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTICE\" (" + //
                "\"G_MESSAGE_ID\" INTEGER PRIMARY KEY ," + // 0: g_message_id
                "\"TITLE\" TEXT ," + // 1: title
                "\"SUMMARY\" TEXT ," + // 2: summary
                "\"URL\" TEXT ," + // 3: url
                "\"IMAGE_URL\" TEXT ," + // 4: image_url
                "\"TEACHER_NAME\" TEXT ," + // 5: teacher_name
                "\"PUBLISH_TIME\" INTEGER ," + // 6: publish_time
                "\"READ\" INTEGER ," + // 7: read
                "\"UNREAD\" INTEGER ," + // 8: unread
                "\"DISCUSSIONS\" INTEGER);"); // 9: discussions
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTICE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Notice entity) {
        // The statement is reused across entities, and a null field skips its bind. Clearing first
        // makes that parameter NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long g_message_id = entity.getG_message_id();
        if (g_message_id != null) {
            stmt.bindLong(1, g_message_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(3, summary);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(5, image_url);
        }
 
        String teacher_name = entity.getTeacher_name();
        if (teacher_name != null) {
            stmt.bindString(6, teacher_name);
        }
 
        // Integer columns are bound through bindLong; a null counter or time is stored as NULL,
        // not as 0.
        Integer publish_time = entity.getPublish_time();
        if (publish_time != null) {
            stmt.bindLong(7, publish_time);
        }
 
        Integer read = entity.getRead();
        if (read != null) {
            stmt.bindLong(8, read);
        }
 
        Integer unread = entity.getUnread();
        if (unread != null) {
            stmt.bindLong(9, unread);
        }
 
        Integer discussions = entity.getDiscussions();
        if (discussions != null) {
            stmt.bindLong(10, discussions);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, counted from offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Notice readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal. A NULL column becomes a null field,
        // which replaces the field's default of 0.
        Notice entity = new Notice( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // g_message_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // summary
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // image_url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // teacher_name
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // publish_time
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // read
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // unread
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // discussions
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Notice entity, int offset) {
        // Fills an existing object in place, with the same column mapping as the constructing
        // variant above.
        entity.setG_message_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSummary(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImage_url(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTeacher_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPublish_time(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setRead(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUnread(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setDiscussions(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Notice entity, long rowId) {
        // SQLite's assigned rowid is the G_MESSAGE_ID value, so it is written back to the entity.
        // An entity inserted with an id gets that same id back.
        entity.setG_message_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Notice entity) {
        if(entity != null) {
            return entity.getG_message_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows update() on Notice objects, which NoticeDbUtils.updateNotice and bulkRefresh
        // depend on.
        return true;
    }
    
}
