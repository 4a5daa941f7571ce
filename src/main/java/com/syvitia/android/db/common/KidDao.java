/*
 * Maps Kid objects to the KID table through greenDAO's AbstractDao, with kid_id as both key and
 * column. The three columns keep the same order in Properties, the CREATE TABLE list, bindValues'
 * 1-based indexes and the readEntity offsets. AbstractDao relies on that order on every insert,
 * update and load.
 */
package com.syvitia.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "KID".
*/
public class KidDao extends AbstractDao<Kid, Long> {

    public static final String TABLENAME = "KID";

    /**
     * Properties of entity Kid.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Marked as the primary key, so getKey, readKey and updateKeyAfterInsert all work on
         * kid_id; there is no separate _id column.
         */
        public final static Property Kid_id = new Property(0, Long.class, "kid_id", true, "KID_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Avatar_url = new Property(2, String.class, "avatar_url", false, "AVATAR_URL");
    };


    public KidDao(DaoConfig config) {
        super(config);
    }
    
    public KidDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // KID_ID as INTEGER PRIMARY KEY is the rowid. A kid given a kid_id keeps it, and one
        // without gets the next free rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"KID\" (" + //
                "\"KID_ID\" INTEGER PRIMARY KEY ," + // 0: kid_id
                "\"NAME\" TEXT ," + // 1: name
                "\"AVATAR_URL\" TEXT);"); // 2: avatar_url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KID\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Kid entity) {
        // Unbound parameters are NULL, so clearing first keeps the values of a previously bound
        // kid out of this row.
        stmt.clearBindings();
 
        Long kid_id = entity.getKid_id();
        if (kid_id != null) {
            // Bound at index 1 even on update; AbstractDao binds the key again after the columns
            // to find the row.
            stmt.bindLong(1, kid_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(3, avatar_url);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Kid readEntity(Cursor cursor, int offset) {
        // Positional arguments, so the order must match Kid's constructor: kid_id, name,
        // avatar_url.
        Kid entity = new Kid( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // kid_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // avatar_url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Kid entity, int offset) {
        entity.setKid_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Kid entity, long rowId) {
        // Writes SQLite's rowid back as kid_id; for a kid inserted with a kid_id the two are
        // equal.
        entity.setKid_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Kid entity) {
        if(entity != null) {
            return entity.getKid_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets AbstractDao call updateKeyAfterInsert on inserted kids.
        return true;
    }
    
}
