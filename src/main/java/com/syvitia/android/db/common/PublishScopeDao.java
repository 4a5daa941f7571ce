/*
 * Maps PublishScope objects to the PUBLISH_SCOPE table for greenDAO. It creates and drops the
 * table, binds fields for writes and rebuilds objects from cursors. The id sits in the _id column,
 * while scope and name are plain text columns. Properties ordinals, the 1-based bind indexes and
 * the cursor offsets all follow the column order id, scope, name, so a new column has to be added
 * consistently in all of them.
 */
package com.syvitia.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PUBLISH_SCOPE".
*/
public class PublishScopeDao extends AbstractDao<PublishScope, Long> {

    public static final String TABLENAME = "PUBLISH_SCOPE";

    /**
     * Properties of entity PublishScope.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Unlike the key in NoticeDao, this property maps to the column named _id, which queries
         * have to use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Scope = new Property(1, String.class, "scope", false, "SCOPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
    };


    public PublishScopeDao(DaoConfig config) {
        super(config);
    }
    
    public PublishScopeDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id declared INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting with a null id
        // produces a new key.
        db.execSQL("CREATE TABLE " + constraint + "\"PUBLISH_SCOPE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SCOPE\" TEXT ," + // 1: scope
                "\"NAME\" TEXT);"); // 2: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUBLISH_SCOPE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PublishScope entity) {
        // Clearing first keeps a null scope or name from inheriting a value bound for a previous
        // entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String scope = entity.getScope();
        if (scope != null) {
            stmt.bindString(2, scope);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column counted from offset, or null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PublishScope readEntity(Cursor cursor, int offset) {
        // NULL columns produce null fields; the arguments are passed in column order.
        PublishScope entity = new PublishScope( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // scope
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PublishScope entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setScope(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PublishScope entity, long rowId) {
        // Stores the rowid SQLite assigned back into the object, so a newly inserted scope carries
        // its key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PublishScope entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Permits update() on PublishScope rows.
        return true;
    }
    
}
