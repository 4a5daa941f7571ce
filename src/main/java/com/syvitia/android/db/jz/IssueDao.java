/*
 * Maps Issue objects to the ISSUE SQLite table for greenDAO's AbstractDao. Only cp_issue_id, title
 * and updated_at are columns, in that order across the Property ordinals, CREATE TABLE, bind
 * indexes and cursor offsets. The data list of items is neither written nor read here and is kept
 * through InformationDao instead.
 */
package com.syvitia.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ISSUE".
*/
public class IssueDao extends AbstractDao<Issue, Long> {

    public static final String TABLENAME = "ISSUE";

    /**
     * Properties of entity Issue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The issue's own id is the key, so insertOrReplace with an id already stored replaces
         * that row.
         */
        public final static Property Cp_issue_id = new Property(0, Long.class, "cp_issue_id", true, "CP_ISSUE_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Updated_at = new Property(2, Long.class, "updated_at", false, "UPDATED_AT");
    };


    public IssueDao(DaoConfig config) {
        super(config);
    }
    
    public IssueDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CP_ISSUE_ID as INTEGER PRIMARY KEY aliases the SQLite row id, allowing one row per issue
        // id.
        db.execSQL("CREATE TABLE " + constraint + "\"ISSUE\" (" + //
                "\"CP_ISSUE_ID\" INTEGER PRIMARY KEY ," + // 0: cp_issue_id
                "\"TITLE\" TEXT ," + // 1: title
                "\"UPDATED_AT\" INTEGER);"); // 2: updated_at
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ISSUE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Issue entity) {
        // Old bindings are cleared so a null field below is written as NULL.
        stmt.clearBindings();
 
        Long cp_issue_id = entity.getCp_issue_id();
        if (cp_issue_id != null) {
            stmt.bindLong(1, cp_issue_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Long updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            // A null updated_at is stored as NULL rather than 0.
            stmt.bindLong(3, updated_at);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Issue readEntity(Cursor cursor, int offset) {
        // Column offset + i feeds constructor argument i; with offset 0, updated_at comes from
        // column 2. data stays null.
        Issue entity = new Issue( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cp_issue_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // updated_at
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Issue entity, int offset) {
        // Overwrites the three column fields of an existing Issue and leaves data as it was.
        entity.setCp_issue_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpdated_at(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Issue entity, long rowId) {
        // If an issue was inserted with a null id, the row id SQLite chose becomes its
        // cp_issue_id.
        entity.setCp_issue_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Issue entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getCp_issue_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks Issue as not read-only for AbstractDao.
        return true;
    }
    
}
