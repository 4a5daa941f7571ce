/*
 * Maps Image objects to the IMAGE table through greenDAO's AbstractDao, keyed by an auto-assigned
 * _id. Columns keep one order across the Properties ordinals, the CREATE TABLE list, bindValues'
 * 1-based indexes and the readEntity offsets, and must be changed in all of them at once.
 * GroupsChatDbUtils reaches picture rows through the G_chat_id and Local_id properties, so those
 * two columns link a picture to its chat.
 */
package com.syvitia.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "IMAGE".
*/
public class ImageDao extends AbstractDao<Image, Long> {

    public static final String TABLENAME = "IMAGE";

    /**
     * Properties of entity Image.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key property maps the Java field id to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property G_chat_id = new Property(1, Integer.class, "g_chat_id", false, "G_CHAT_ID");
        public final static Property Local_id = new Property(2, Integer.class, "local_id", false, "LOCAL_ID");
        public final static Property Localpath = new Property(3, String.class, "localpath", false, "LOCALPATH");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Width = new Property(5, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(6, Integer.class, "height", false, "HEIGHT");
    };


    public ImageDao(DaoConfig config) {
        super(config);
    }
    
    public ImageDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is an INTEGER PRIMARY KEY and so the rowid. Inserting an Image with a null id lets
        // SQLite number it, as GroupsChatDbUtils does for new pictures.
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"G_CHAT_ID\" INTEGER ," + // 1: g_chat_id
                "\"LOCAL_ID\" INTEGER ," + // 2: local_id
                "\"LOCALPATH\" TEXT ," + // 3: localpath
                "\"URL\" TEXT ," + // 4: url
                "\"WIDTH\" INTEGER ," + // 5: width
                "\"HEIGHT\" INTEGER);"); // 6: height
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMAGE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Image entity) {
        // Clearing first means every null field reaches the row as NULL, instead of a value bound
        // for an earlier image.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, which for the rowid column means SQLite picks the key.
            stmt.bindLong(1, id);
        }
 
        Integer g_chat_id = entity.getG_chat_id();
        if (g_chat_id != null) {
            // Image starts g_chat_id and local_id at 0, so objects made through the no-argument
            // constructor store 0 here, not NULL, unless a setter put null.
            stmt.bindLong(2, g_chat_id);
        }
 
        Integer local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindLong(3, local_id);
        }
 
        String localpath = entity.getLocalpath();
        if (localpath != null) {
            stmt.bindString(4, localpath);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(6, width);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(7, height);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Image readEntity(Cursor cursor, int offset) {
        // NULL columns come back as null fields, not as the 0 defaults Image gives its fields,
        // because the full constructor overwrites every one.
        Image entity = new Image( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // g_chat_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // local_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // localpath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // width
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // height
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Image entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setG_chat_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLocal_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLocalpath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWidth(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setHeight(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Image entity, long rowId) {
        // The assigned rowid is written back into the Image, so its id is set as soon as the
        // insert returns.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Image entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets AbstractDao put the assigned key on the entity after an insert.
        return true;
    }
    
}
