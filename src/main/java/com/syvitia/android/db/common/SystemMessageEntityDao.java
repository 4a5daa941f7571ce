/*
 * Maps SystemMessageEntity objects to the SYSTEM_MESSAGE_ENTITY table for greenDAO. Unlike the
 * other tables here, the key is a text ID that each object must carry itself. The update timestamp
 * and the is_up flag are primitive values kept in NOT NULL columns. is_up is stored as 1 or 0 and
 * read back as true for any non-zero value. As in the other DAOs, Properties ordinals, bind
 * indexes and cursor offsets follow the CREATE TABLE column order.
 */
package com.syvitia.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.syvitia.android.personal.SystemMessageEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SYSTEM_MESSAGE_ENTITY".
*/
public class SystemMessageEntityDao extends AbstractDao<SystemMessageEntity, String> {

    public static final String TABLENAME = "SYSTEM_MESSAGE_ENTITY";

    /**
     * Properties of entity SystemMessageEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * A String key property, which is why the DAO's key type parameter is String.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Discription = new Property(2, String.class, "discription", false, "DISCRIPTION");
        public final static Property Thumbnail = new Property(3, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property Updated_at = new Property(4, String.class, "updated_at", false, "UPDATED_AT");
        /**
         * Primitive long, so the value is always bound and matches the NOT NULL column.
         */
        public final static Property Update_timestamp = new Property(5, long.class, "update_timestamp", false, "UPDATE_TIMESTAMP");
        /**
         * Primitive boolean, kept in an INTEGER column as 1 or 0.
         */
        public final static Property Is_up = new Property(6, boolean.class, "is_up", false, "IS_UP");
    };


    public SystemMessageEntityDao(DaoConfig config) {
        super(config);
    }
    
    public SystemMessageEntityDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A TEXT primary key is not an alias of the rowid, so SQLite never generates ID. The NOT
        // NULL constraint makes an insert with a null id fail.
        db.execSQL("CREATE TABLE " + constraint + "\"SYSTEM_MESSAGE_ENTITY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT ," + // 1: title
                "\"DISCRIPTION\" TEXT ," + // 2: discription
                "\"THUMBNAIL\" TEXT ," + // 3: thumbnail
                "\"UPDATED_AT\" TEXT ," + // 4: updated_at
                "\"UPDATE_TIMESTAMP\" INTEGER NOT NULL ," + // 5: update_timestamp
                "\"IS_UP\" INTEGER NOT NULL);"); // 6: is_up
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYSTEM_MESSAGE_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SystemMessageEntity entity) {
        // Clearing first keeps a null text field from inheriting a value bound for the previous
        // entity on the reused statement.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String discription = entity.getDiscription();
        if (discription != null) {
            stmt.bindString(3, discription);
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(4, thumbnail);
        }
 
        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(5, updated_at);
        }
        // The primitive columns are bound unconditionally, in line with their NOT NULL
        // constraints; they have no null case to skip.
        stmt.bindLong(6, entity.getUpdate_timestamp());
        // true is stored as 1 and false as 0.
        stmt.bindLong(7, entity.getIs_up() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SystemMessageEntity readEntity(Cursor cursor, int offset) {
        // The timestamp and flag columns are read without isNull checks, relying on the NOT NULL
        // constraints. The flag reads as true for any non-zero value, so 1 gives true and 0 gives
        // false.
        SystemMessageEntity entity = new SystemMessageEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // discription
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // thumbnail
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // updated_at
            cursor.getLong(offset + 5), // update_timestamp
            cursor.getShort(offset + 6) != 0 // is_up
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SystemMessageEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDiscription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbnail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdated_at(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Same mapping as the constructing variant; is_up again treats any non-zero column value
        // as true.
        entity.setUpdate_timestamp(cursor.getLong(offset + 5));
        entity.setIs_up(cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(SystemMessageEntity entity, long rowId) {
        // The key cannot come from the rowid, so the entity's own id is returned and rowId is not
        // used.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(SystemMessageEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Permits update() for these entities, which are found by their text id.
        return true;
    }
    
}
